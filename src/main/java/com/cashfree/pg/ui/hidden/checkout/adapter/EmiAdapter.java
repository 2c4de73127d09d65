/*
 * Shows one bank's EMI plans as radio rows in a RecyclerView, plus a card-entry form row once a
 * plan is picked. Rows come from emiDetailInfos, and each plan row's position also indexes
 * emiOption's schemes. selectedPosition, which is -1 until a tap, decides which radio is checked
 * and whether the form is open. A plan tap reports to the listener, which is expected to append or
 * refresh the card row. That row shows the chosen scheme's total on its pay button and, when
 * tapped, builds EmiCardDetails from the typed fields. The card holder checks its fields as they
 * change and keeps pay disabled until all pass.
 */
package com.cashfree.pg.ui.hidden.checkout.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.Scheme;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EMIViewType;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiDetailInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPlan;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.IEmiInfo;
import com.cashfree.pg.ui.R;
import com.cashfree.pg.ui.hidden.checkout.subview.ButtonStyler;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.emi.EmiCardDetails;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.emi.EmiPaymentListener;
import com.cashfree.pg.ui.hidden.utils.CardType;
import com.cashfree.pg.ui.hidden.utils.CardUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class EmiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final EmiOption emiOption;
  private final List<EmiDetailInfo> emiDetailInfos;
  private final String currency;
  private final CFTheme theme;
  /**
   * -1 means no plan has been picked. The value indexes both the row list and
   * emiOption.getSchemes(), so plan rows must sit at the same indexes as their schemes.
   */
  private int selectedPosition = -1;
  /**
   * Must be set before any plan is tapped, because onPlanSelected calls it directly.
   */
  private EmiPaymentListener.EmiCardListener listener;

  public EmiAdapter(
      CFTheme theme, EmiOption emiOption, List<EmiDetailInfo> emiDetailInfos, String currency) {
    this.theme = theme;
    this.emiOption = emiOption;
    this.emiDetailInfos = emiDetailInfos;
    this.currency = currency;
  }

  @Override
  public int getItemCount() {
    return emiDetailInfos.size();
  }

  @Override
  public int getItemViewType(int position) {
    EmiDetailInfo emiDetailInfo = emiDetailInfos.get(position);
    // Defaults to the plan type. onCreateViewHolder treats every value other than the plan ordinal
    // as the card form.
    int viewType = EMIViewType.EMIPlan.ordinal();
    switch (emiDetailInfo.getEmiViewType()) {
      case EMIPlan:
        viewType = EMIViewType.EMIPlan.ordinal();
        break;
      case EMICard:
        viewType = EMIViewType.EMICard.ordinal();
        break;
    }
    return viewType;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Reads the holder's current position instead of the position argument.
    int adapterPosition = holder.getAdapterPosition();

    EMIViewType emiViewType = emiDetailInfos.get(adapterPosition).getEmiViewType();
    IEmiInfo iEmiInfo = emiDetailInfos.get(adapterPosition).getEmiInfo();

    switch (emiViewType) {
      case EMIPlan:
        EmiPlan emiPlan = (EmiPlan) iEmiInfo;
        EmiPlanViewHolder emiPlanViewHolder = (EmiPlanViewHolder) holder;
        emiPlanViewHolder.bindScheme(emiPlan.getScheme());
        // Rebinding sets the radio on every bind, so after notifyItemChanged on the old and new
        // rows only the selected row stays checked.
        emiPlanViewHolder.selectedRadio.setChecked(adapterPosition == selectedPosition);
        bindPlanSelection(emiPlanViewHolder);
        break;
      case EMICard:
        EmiCardViewHolder emiCardViewHolder = (EmiCardViewHolder) holder;
        // The card form only opens once a plan has been chosen
        if (selectedPosition > -1) {

          // The body is made visible only once; later binds refresh just the amount and the click
          // listener, so typed card fields are kept.
          if (emiCardViewHolder.cardInfoBody.getVisibility() != View.VISIBLE) {
            emiCardViewHolder.itemView.setActivated(true);
            emiCardViewHolder.cardInfoBody.setVisibility(View.VISIBLE);
          }
          // For example, with selectedPosition 2 the pay button shows the third scheme's total.
          Scheme selectedScheme = emiOption.getSchemes().get(selectedPosition);
          updateCardAmount(emiCardViewHolder, selectedScheme.getTotalAmount());
          // The scheme is read when pay is tapped, so a later plan choice that only re-posts the
          // amount is paid with its own months too.
          emiCardViewHolder.payButton.setOnClickListener(v -> onCardPayClicked(emiCardViewHolder, emiOption.getSchemes().get(selectedPosition), v));
        }
        break;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
    // With no payload, or for a plan row, this falls back to a full bind. A card row with a Double
    // payload, as sent by EmiBankAdapter when a different plan is picked, only gets its pay amount
    // restyled. Any other payload type does nothing.
    if (payloads.isEmpty() || !(holder instanceof EmiCardViewHolder)) {
      super.onBindViewHolder(holder, position, payloads);
    } else {
      if (payloads.get(0) instanceof Double) {
        updateCardAmount((EmiCardViewHolder) holder, (Double) payloads.get(0));
      }
    }
  }

  private void bindPlanSelection(EmiPlanViewHolder emiPlanViewHolder) {
    int adapterPosition = emiPlanViewHolder.getAdapterPosition();
    // The position is captured at bind time; the row is rebound whenever it changes, which
    // refreshes the captured value.
    emiPlanViewHolder.selectedRadio.setOnClickListener(v -> onPlanSelected(adapterPosition, v));
  }

  private void onPlanSelected(int position, View view) {
    int oldPosition = selectedPosition;
    selectedPosition = position;
    // The listener is told before the rows are refreshed, so it can append the card row first.
    listener.onCardSchemeSelected(emiOption, position);

    notifyItemChanged(oldPosition);
    // Rebinding the old and new rows moves the check mark, and their bind re-reads
    // selectedPosition.
    notifyItemChanged(selectedPosition);
  }

  private void onCardPayClicked(
      EmiCardViewHolder viewHolder, Scheme scheme, View view) {
    listener.onCardPay(
        createCardDetails(
            viewHolder, scheme.getMonths()));
  }

  private void updateCardAmount(EmiCardViewHolder viewHolder, double amount) {
    // ButtonStyler writes the currency and amount onto the pay button using the theme.
    ButtonStyler.style(viewHolder.payButton, currency, amount, theme);
  }

  public void setListener(EmiPaymentListener.EmiCardListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Any type other than the plan ordinal gets the card form layout.
    if (viewType == EMIViewType.EMIPlan.ordinal()) {
      View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.cf_dialog_item_emi_option_info, parent, false);
      return new EmiPlanViewHolder(view);
    } else {
      View view =
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.cf_item_payment_mode_card_emi, parent, false);
      return new EmiCardViewHolder(view, theme);
    }
  }

  public EmiCardDetails createCardDetails(
      EmiCardViewHolder viewHolder,
      int emiTenure) {

    // Expects the watcher-built MM/YY text: "12/27" splits into month "12" and year "27". Pay is
    // enabled only for 5-character dates, but text with no slash would make expiry[1] throw
    // ArrayIndexOutOfBoundsException.
    String[] expiry = viewHolder.dateInput.getText().toString().split("/");

    String month = expiry[0];
    String year = expiry[1];

    // The number is passed through CardUtils.stripFormatting before being packed, so the sent
    // value differs from the displayed text.
    String cardNumber = CardUtils.stripFormatting(viewHolder.numberInput.getText().toString());

    // The tenure comes from the scheme read at tap time, and the bank identifier is this adapter's
    // EmiOption nick.
    return new EmiCardDetails(
        viewHolder.holderInput.getText().toString(),
        cardNumber,
        month,
        year,
        viewHolder.cvvInput.getText().toString(),
        this.emiOption.getNick(),
        emiTenure);
  }

  /**
   * Holds one plan row: EMI amount, months, interest, total cost and a radio button whose checked
   * state the adapter controls.
   */
  static class EmiPlanViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView planText;

    private final AppCompatTextView monthText;

    private final AppCompatTextView interestText;

    private final AppCompatTextView costText;

    private final AppCompatRadioButton selectedRadio;

    public EmiPlanViewHolder(@NonNull View itemView) {
      super(itemView);
      this.planText = itemView.findViewById(R.id.emi_plan_tv);
      this.monthText = itemView.findViewById(R.id.emi_month_tv);
      this.interestText = itemView.findViewById(R.id.emi_interest_tv);
      this.costText = itemView.findViewById(R.id.emi_cost_tv);
      this.selectedRadio = itemView.findViewById(R.id.emi_selected_rb);
    }

    public void bindScheme(Scheme scheme) {
      // "%s" renders each scheme value through its string form, with no number formatting applied.
      this.planText.setText(String.format("%s", scheme.getEmiAmount()));
      this.monthText.setText(String.format("%s", scheme.getMonths()));
      this.interestText.setText(String.format("%s", scheme.getInterest()));
      this.costText.setText(String.format("%s", scheme.getTotalAmount()));
    }
  }

  /**
   * Holds the card form: holder name, number, expiry and CVV inputs, plus a pay button that starts
   * disabled. Every text change re-checks all fields, and focusing a field shows errors for the
   * fields before it.
   */
  static class EmiCardViewHolder extends RecyclerView.ViewHolder {

    private final CFTheme theme;
    private final LinearLayoutCompat cardInfoBody;
    private final TextInputLayout holderLayout;
    private final TextInputEditText holderInput;
    private final TextInputLayout numberLayout;
    private final TextInputEditText numberInput;
    private final ImageView cardTypeIcon;
    private final TextInputLayout dateLayout;
    private final TextInputEditText dateInput;
    private final TextInputLayout cvvLayout;
    private final TextInputEditText cvvInput;
    private final MaterialButton payButton;

    /**
     * Fields are ordered holder, number, date, cvv, and validateStep(step) checks only those with
     * a lower step.
     */
    private final int holderStep = 1;
    private final int numberStep = 2;
    private final int dateStep = 3;
    private final int cvvStep = 4;

    public EmiCardViewHolder(@NonNull View itemView, CFTheme theme) {
      super(itemView);
      this.theme = theme;

      cardInfoBody = itemView.findViewById(R.id.ll_card_info_body);
      holderLayout = itemView.findViewById(R.id.til_card_holder);
      holderInput = itemView.findViewById(R.id.tie_card_holder);
      numberLayout = itemView.findViewById(R.id.til_card_number);
      numberInput = itemView.findViewById(R.id.tie_card_number);
      cardTypeIcon = itemView.findViewById(R.id.iv_card_type);
      dateLayout = itemView.findViewById(R.id.til_card_date);
      dateInput = itemView.findViewById(R.id.tie_card_date);
      cvvLayout = itemView.findViewById(R.id.til_card_cvv);
      cvvInput = itemView.findViewById(R.id.tie_card_cvv);
      payButton = itemView.findViewById(R.id.btn_card);

      // State is reset before the watchers are attached, so the initial reset triggers no
      // validation.
      resetState();

      applyThemeColors();

      setFocusListeners();
      initListeners();
    }

    private void initListeners() {
      addHolderWatcher();

      addNumberWatcher();

      addDateWatcher();

      addCvvWatcher();
    }

    private void onNumberFocusChanged(View view, boolean hasFocus) {
      if (hasFocus) {
        // Entering the number field flags an invalid holder name typed before it.
        validateStep(numberStep);
      }
    }

    private void onDateFocusChanged(View view, boolean hasFocus) {
      if (hasFocus) {
        validateStep(dateStep);
      }
    }

    private void onCvvFocusChanged(View view, boolean hasFocus) {
      if (hasFocus) {
        validateStep(cvvStep);
      }
    }

    private void addCvvWatcher() {
      cvvInput.addTextChangedListener(
          new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Any edit hides that field's error until the next validation.
              cvvLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
              updatePayButtonState();
            }
          });
    }

    private void showDateExpiryError() {
      dateLayout.setError("Expiry in MM/YY.");
      dateLayout.setErrorEnabled(true);
    }

    private void showDateFormatError() {
      dateLayout.setError("Enter valid date in MM/YY.");
      dateLayout.setErrorEnabled(true);
    }

    private void showHolderError() {
      holderLayout.setError("Enter card holder's name.");
      holderLayout.setErrorEnabled(true);
    }

    private void showNumberError() {
      numberLayout.setError("Enter a valid card number.");
      numberLayout.setErrorEnabled(true);
    }

    private void addDateWatcher() {
      // A one-element array lets the anonymous watcher record the text before each edit.
      final String[] previous = new String[1];

      dateInput.addTextChangedListener(
          new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              previous[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              dateLayout.setErrorEnabled(false);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
              // Appends the month/year separator once the month has been typed
              if (previous[0].length() < s.length() && s.length() == 2) {
                // setText runs this watcher again. With previous "12" and new text "12/", the
                // length is 3, so the else branch updates the button. Backspacing from "12/" to
                // "12" shrinks the text, so no slash is re-added and the user can delete it.
                dateInput.setText(s + "/");
                // This puts the cursor after the inserted slash, at index 3.
                dateInput.setSelection(3);
              } else {
                updatePayButtonState();
              }
            }
          });
    }

    private void setFocusListeners() {
      numberInput.setOnFocusChangeListener((v, hasFocus) -> onNumberFocusChanged(v, hasFocus));
      dateInput.setOnFocusChangeListener((v, hasFocus) -> onDateFocusChanged(v, hasFocus));
      cvvInput.setOnFocusChangeListener((v, hasFocus) -> onCvvFocusChanged(v, hasFocus));
    }

    private void addHolderWatcher() {
      holderInput.addTextChangedListener(
          new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              holderLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
              updatePayButtonState();
            }
          });
    }

    private void addNumberWatcher() {
      numberInput.addTextChangedListener(
          new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              numberLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
              CardUtils.CardFormatResult result =
                  CardUtils.formatCardNumber(s.toString(), numberInput.getSelectionStart());
              CardType cardType = CardUtils.getCardType(s.toString());

              // A type with no icon hides the icon, for example while too few digits have been
              // typed to tell the type.
              if (cardType.getIconResource() == null) {

                cardTypeIcon.setVisibility(View.GONE);

              } else {

                cardTypeIcon.setImageResource(cardType.getIconResource());
                cardTypeIcon.setVisibility(View.VISIBLE);
              }

              if (result.needsUpdate()) {

                // setText runs this watcher again on the reformatted text, and the pay state is
                // updated on a pass that needs no reformatting.
                numberInput.setText(result.getText());
                numberInput.setSelection(result.getCursorPosition());

              } else {

                updatePayButtonState();
              }
            }
          });
    }

    @SuppressLint("RestrictedApi")
    private void applyThemeColors() {
      // Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
      // can parse.
      int color = Color.parseColor(theme.getNavigationBarBackgroundColor());

      // Enabled fields use the theme colour for the hint and disabled fields use gray; the box
      // stroke always uses the theme colour.
      int[][] states = new int[][] {new int[] {android.R.attr.state_enabled}, new int[] {-android.R.attr.state_enabled}};

      int[] colors = new int[] {
          color,
          Color.GRAY
      };

      ColorStateList stateList = new ColorStateList(states, colors);

      holderLayout.setBoxStrokeColor(color);
      holderLayout.setHintTextColor(stateList);
      numberLayout.setBoxStrokeColor(color);
      numberLayout.setHintTextColor(stateList);
      dateLayout.setBoxStrokeColor(color);
      dateLayout.setHintTextColor(stateList);
      cvvLayout.setBoxStrokeColor(color);
      cvvLayout.setHintTextColor(stateList);
    }

    private void resetState() {
      payButton.setEnabled(false);
      cardTypeIcon.setVisibility(View.GONE);
      holderLayout.setErrorEnabled(false);
      numberLayout.setErrorEnabled(false);
      dateLayout.setErrorEnabled(false);
      cvvLayout.setErrorEnabled(false);
    }

    private void updatePayButtonState() {

      // The button is disabled first, so every early return below leaves it disabled.
      payButton.setEnabled(false);

      // The name needs at least 3 characters after trimming, so "  Al " fails.
      if (holderInput.getText() == null || holderInput.getText().toString().trim().length() < 3) {
        return;
      }

      if (numberInput.getText() == null
          || !CardUtils.hasFullNumber(numberInput.getText().toString())) {
        return;
      }

      if (dateInput.getText() == null) {
        return;
      }

      String date = dateInput.getText().toString();

      // Only the full "MM/YY" form with exactly 5 characters goes on to expiry validation.
      if (date.length() != 5) {
        return;
      }

      if (!CardUtils.isValidExpiry(date)) {
        return;
      }

      // The CVV needs at least 3 characters after trimming; no upper bound is checked here.
      if (cvvInput.getText() == null || cvvInput.getText().toString().trim().length() < 3) {
        return;
      }

      payButton.setEnabled(true);
    }

    // Shows errors for the fields that come before the given step
    private void validateStep(int step) {

      // The holder name is first, so it has no earlier fields to check.
      if (step == holderStep) {
        return;
      }

      if (holderInput.getText() == null || holderInput.getText().toString().trim().length() < 3) {
        showHolderError();
      }

      if (step == numberStep) {
        return;
      }

      if (numberInput.getText() == null
          || !CardUtils.hasFullNumber(numberInput.getText().toString())) {
        showNumberError();
      }

      if (step == dateStep) {
        return;
      }

      // A date that is not 5 characters long, such as "1/2", gets the MM/YY expiry message. A
      // 5-character date that CardUtils.isValidExpiry rejects gets the "Enter valid date" message
      // instead.
      if (dateInput.getText() == null) {
        showDateExpiryError();
      } else {

        String date = dateInput.getText().toString();

        if (date.length() != 5) {
          showDateExpiryError();
        } else if (!CardUtils.isValidExpiry(date)) {
          showDateFormatError();
        }
      }
    }
  }
}
