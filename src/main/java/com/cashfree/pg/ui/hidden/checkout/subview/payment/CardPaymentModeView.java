/*
 * Builds the card-payment section of checkout: a header that expands or collapses a form with
 * holder name, card number, MM/YY expiry and CVV fields, plus a pay button. Every field's text
 * watcher clears that field's error and reruns updateButtonState. updateButtonState checks the
 * fields in order and, only when all pass, fills cardDetails and enables the button. A pay click
 * hands cardDetails to the CardActionListener. Focusing a later field shows errors for the fields
 * before it.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.ui.R;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowToggle;
import com.cashfree.pg.ui.hidden.checkout.subview.ButtonStyler;
import com.cashfree.pg.ui.hidden.utils.CardType;
import com.cashfree.pg.ui.hidden.utils.CardUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CardPaymentModeView extends PaymentModeSection {

    /**
     * submitCard receives the holder name as typed, the card number with formatting stripped, the
     * two halves of the MM/YY field and the CVV. The inherited Expandable callbacks are told about
     * expanding and collapsing with PaymentMode.CARD.
     */
    public interface CardActionListener extends Expandable {
        void submitCard(String holderName, String cardNumber, String expiryMonth, String expiryYear, String cvv);
    }

    private final CardActionListener listener;
    private final CFTheme theme;

    /**
     * Stays null until the first updateButtonState run, which replaces it with a fresh object each
     * time. The pay button is enabled only after that run has filled every field, so onPayClick
     * reads a populated object.
     */
    private CardDetails cardDetails;

    private final RelativeLayout cardRoot;
    private final LinearLayoutCompat cardBody;

    private final LinearLayoutCompat iconContainer;
    private final AppCompatImageView iconImage;
    private final TextView titleText;
    private final ArrowToggle arrowToggle;

    private final TextInputLayout holderLayout;
    private final TextInputEditText holderInput;

    private final TextInputLayout numberLayout;
    private final TextInputEditText numberInput;
    private final ImageView cardTypeIcon;

    private final TextInputLayout expiryLayout;
    private final TextInputEditText expiryInput;

    private final TextInputLayout cvvLayout;
    private final TextInputEditText cvvInput;

    private final MaterialButton payButton;

    /**
     * The step numbers give the field order. validateField(n) checks only the fields numbered
     * below n, so focusing a field reports errors for the fields above it but never for itself.
     */
    private final int holderStep = 1;
    private final int numberStep = 2;
    private final int expiryStep = 3;
    private final int cvvStep = 4;

    /**
     * Toggled only by expand and collapse, and read by the header click, isExpanded and
     * resetIfExpanded.
     */
    private boolean expanded = false;

    public CardPaymentModeView(
            @NonNull ViewGroup parent,
            OrderDetails orderDetails,
            CFTheme theme,
            CardActionListener listener
    ) {
        // inflate with a non-null root attaches the layout to parent and returns parent, so the
        // findViewById calls below search the whole parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cf_item_payment_mode_card, parent);

        this.listener = listener;
        this.theme = theme;

        cardRoot = view.findViewById(R.id.rl_card_payment_mode);
        cardBody = view.findViewById(R.id.ll_card_body);

        iconContainer = view.findViewById(R.id.view_card_ic);
        iconImage = view.findViewById(R.id.iv_card_ic);
        titleText = view.findViewById(R.id.tv_card);

        arrowToggle = new ArrowToggle(
                view.findViewById(R.id.iv_card_arrow),
                theme
        );

        holderLayout = view.findViewById(R.id.til_card_holder);
        holderInput = view.findViewById(R.id.tie_card_holder);
        numberLayout = view.findViewById(R.id.til_card_number);
        numberInput = view.findViewById(R.id.tie_card_number);
        cardTypeIcon = view.findViewById(R.id.iv_card_type);
        expiryLayout = view.findViewById(R.id.til_card_date);
        expiryInput = view.findViewById(R.id.tie_card_date);
        cvvLayout = view.findViewById(R.id.til_card_cvv);
        cvvInput = view.findViewById(R.id.tie_card_cvv);

        payButton = view.findViewById(R.id.btn_card);

        // The theme is applied and the views are reset before any listener is attached, so this
        // setup fires none of the watchers or focus handlers.
        ButtonStyler.apply(payButton, orderDetails, theme);

        applyTheme();
        resetViews();
        setupListeners();
    }

    private void setupListeners() {
        setupFocusListeners();
        setupInputWatchers();

        payButton.setOnClickListener(this::onPayClick);

        cardRoot.setOnClickListener(this::onHeaderClick);
    }

    private void setupHolderWatcher() {

        holderInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An error shown by a focus check disappears as soon as the user edits that field.
                holderLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
    }

    @SuppressLint("RestrictedApi")
    private void applyTheme() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // theme colour fails while the view is being built.
        int primaryColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int primaryTextColor = Color.parseColor(theme.getPrimaryTextColor());

        // Hints take the primary colour while their field is enabled and grey while it is
        // disabled.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        primaryColor,
                        Color.GRAY
                }
        );

        ViewCompat.setBackgroundTintList(iconContainer, ColorStateList.valueOf(primaryColor));
        iconImage.setSupportImageTintList(ColorStateList.valueOf(primaryColor));

        holderLayout.setBoxStrokeColor(primaryColor);
        holderLayout.setHintTextColor(stateList);
        numberLayout.setBoxStrokeColor(primaryColor);
        numberLayout.setHintTextColor(stateList);
        expiryLayout.setBoxStrokeColor(primaryColor);
        expiryLayout.setHintTextColor(stateList);
        cvvLayout.setBoxStrokeColor(primaryColor);
        cvvLayout.setHintTextColor(stateList);

        titleText.setTextColor(primaryTextColor);
    }

    private void resetViews() {
        // The pay button starts disabled, and only a fully valid form turns it on.
        payButton.setEnabled(false);
        cardTypeIcon.setVisibility(View.GONE);
        holderLayout.setErrorEnabled(false);
        numberLayout.setErrorEnabled(false);
        expiryLayout.setErrorEnabled(false);
        cvvLayout.setErrorEnabled(false);
    }

    private void setupInputWatchers() {
        setupHolderWatcher();
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numberLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The formatter gets the raw text and the cursor position. When it reports that
                // the text needs updating, setText starts this watcher again with the new text,
                // and the button state is checked on that second pass, once no update is needed.
                CardUtils.CardFormatResult formatResult = CardUtils.formatCardNumber(s.toString(), numberInput.getSelectionStart());
                CardType cardType = CardUtils.getCardType(s.toString());

                // The card-type icon shows only for types that have an icon resource, and it is
                // hidden again when the digits no longer match one.
                if (cardType.getIconResource() == null) {
                    cardTypeIcon.setVisibility(View.GONE);
                } else {
                    cardTypeIcon.setImageResource(cardType.getIconResource());
                    cardTypeIcon.setVisibility(View.VISIBLE);
                }

                if (formatResult.needsUpdate()) {
                    numberInput.setText(formatResult.getText());
                    numberInput.setSelection(formatResult.getCursorPosition());
                } else {
                    updateButtonState();
                }
            }
        });

        addExpiryFormatter();

        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cvvLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
    }

    private void addExpiryFormatter() {
        // A one-element array gives the anonymous watcher somewhere it can write the text from
        // before each change.
        final String[] lastText = new String[1];

        expiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText[0] = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                expiryLayout.setErrorEnabled(false);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                // Example: typing "1" then "2" grows the text to two characters, so it becomes
                // "12/" with the cursor after the slash. That setText starts the watcher again
                // with three characters, so it falls through to updateButtonState. Deleting "/"
                // from "12/" shrinks the text, so the slash is not added back.
                if (lastText[0].length() < s.length()) {
                    // typing forward

                    if (s.length() == 2) {
                        expiryInput.setText(s + "/");
                        expiryInput.setSelection(3);
                        return;
                    }
                }

                updateButtonState();
            }
        });
    }

    private void setupFocusListeners() {
        numberInput.setOnFocusChangeListener(this::onNumberFocusChanged);
        expiryInput.setOnFocusChangeListener(this::onExpiryFocusChanged);
        cvvInput.setOnFocusChangeListener(this::onCvvFocusChanged);
    }

    /**
     * Moving into the number field checks only the holder name.
     */
    private void onNumberFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            validateField(numberStep);
        }
    }

    /**
     * Moving into the expiry field checks the holder name and the card number.
     */
    private void onExpiryFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            validateField(expiryStep);
        }
    }

    /**
     * Moving into the CVV field checks the holder name, the number and the expiry.
     */
    private void onCvvFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            validateField(cvvStep);
        }
    }

    private void onPayClick(View v) {
        listener.submitCard(
                cardDetails.holderName,
                cardDetails.number,
                cardDetails.month,
                cardDetails.year,
                cardDetails.cvv
        );
    }

    /**
     * When collapsing, the form is cleared before the listener is told, so a section it reopens
     * later starts empty. expand() sends its own expanded notice.
     */
    private void onHeaderClick(View clickedView) {
        if (expanded) {
            clearForm();
            collapse();
            listener.onPaymentModeCollapsed(PaymentMode.CARD);
        } else {
            expand();
        }
    }

    private void updateButtonState() {
        // Starting from an empty CardDetails and a disabled button means an early return on any
        // failed check leaves no stale data from an earlier valid state.
        cardDetails = new CardDetails();
        payButton.setEnabled(false);

        // Holder Name Validation
        if (holderInput.getText() == null ||
                holderInput.getText().toString().trim().length() < 3) {
            return;
        }

        // Card Number Validation
        if (numberInput.getText() == null || !CardUtils.hasFullNumber(numberInput.getText().toString())) {
            return;
        }

        // Expiry Validation
        if (expiryInput.getText() == null) {
            return;
        }

        // Expiry must be exactly five characters, for example "08/27", before isValidExpiry is
        // asked, so "8/27" is rejected here.
        String expiryVal = expiryInput.getText().toString();
        if (expiryVal.length() != 5) {
            return;
        }
        if (!CardUtils.isValidExpiry(expiryVal)) {
            return;
        }

        // Cvv Validation
        if (cvvInput.getText() == null || cvvInput.getText().toString().trim().length() < 3) {
            return;
        }

        // The holder name is stored untrimmed. Trimming is used only for the three-character
        // minimum above.
        cardDetails.holderName = holderInput.getText().toString();
        cardDetails.number = CardUtils.stripFormatting(numberInput.getText().toString());

        // The MM/YY text is split on the slash: "08/27" gives month "08" and year "27".
        String[] parseDate = expiryInput.getText().toString().split("/");
        cardDetails.month = parseDate[0];
        cardDetails.year = parseDate[1];
        cardDetails.cvv = cvvInput.getText().toString();

        payButton.setEnabled(true);
    }

    private void expand() {
        cardBody.setVisibility(View.VISIBLE);
        expanded = true;

        arrowToggle.showExpanded();

        // The listener is told only when opening. Closing is reported by onHeaderClick and not by
        // collapse().
        listener.onPaymentModeExpanded(PaymentMode.CARD);
    }

    private void collapse() {
        cardBody.setVisibility(View.GONE);
        expanded = false;

        arrowToggle.showCollapsed();
    }

    private void clearForm() {
        // Each setText("") fires that field's watcher, which also reruns updateButtonState. The
        // final setEnabled(false) leaves the button disabled either way.
        cardDetails = new CardDetails();

        holderInput.setText("");
        holderLayout.setErrorEnabled(false);

        numberInput.setText("");
        numberLayout.setErrorEnabled(false);

        expiryInput.setText("");
        expiryLayout.setErrorEnabled(false);

        cvvInput.setText("");
        cvvLayout.setErrorEnabled(false);

        payButton.setEnabled(false);
    }

    private void validateField(int field) {
        // Example: validateField(expiryStep) shows the holder and number errors, then returns
        // before checking expiry. A value of holderStep checks nothing.
        if (field == holderStep) return;

        if (holderInput.getText() == null || holderInput.getText().toString().trim().length() < 3) {
            showHolderNameError();
        }
        if (field == numberStep) return;

        if (numberInput.getText() == null || !CardUtils.hasFullNumber(numberInput.getText().toString())) {
            showNumberInvalidError();
        }
        if (field == expiryStep) return;

        // Expiry has two messages: one for a value that is not five characters long, and one for a
        // five-character value that isValidExpiry rejects.
        if (expiryInput.getText() == null) {
            showExpiryRequiredError();
        } else {
            String expiryVal = expiryInput.getText().toString();
            if (expiryVal.length() != 5) {
                showExpiryRequiredError();
            } else if (!CardUtils.isValidExpiry(expiryVal)) {
                showExpiryInvalidError();
            }
        }
    }

    private void showHolderNameError() {
        holderLayout.setError("Enter card holder's name.");
        holderLayout.setErrorEnabled(true);
    }

    /**
     * Public, unlike showHolderNameError, so callers outside this view can flag a holder name that
     * passed the local length check.
     */
    public void showHolderInvalidError() {
        holderLayout.setError("Enter valid card holder's name.");
        holderLayout.setErrorEnabled(true);
    }

    public void showNumberInvalidError() {
        numberLayout.setError("Enter a valid card number.");
        numberLayout.setErrorEnabled(true);
    }

    private void showExpiryRequiredError() {
        expiryLayout.setError("Expiry in MM/YY.");
        expiryLayout.setErrorEnabled(true);
    }

    private void showExpiryInvalidError() {
        expiryLayout.setError("Enter valid date in MM/YY.");
        expiryLayout.setErrorEnabled(true);
    }

    /**
     * Every field starts as an empty string, so a fresh instance set by clearForm or
     * updateButtonState holds no nulls.
     */
    private static class CardDetails {
        String holderName = "";
        String number = "";
        String month = "";
        String year = "";
        String cvv = "";
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void expandSection() {
        expand();
    }

    /**
     * Clears and closes the form without the collapse callback that a header click sends.
     */
    public void resetIfExpanded() {
        if (expanded) {
            clearForm();
            collapse();
        }
    }
}
