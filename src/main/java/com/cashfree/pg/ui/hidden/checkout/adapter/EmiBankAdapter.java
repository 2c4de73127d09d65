/*
 * Lists EMI banks, each row a header that can open to show a nested EmiAdapter with that bank's
 * plans. Rows bind from a copy of paymentOptions, and each option's isEmiPlanViewExpanded decides
 * whether a bound row is open. A header tap only reports its position to detailListener, which is
 * expected to change that flag and rebind. Opening copies the option's detail rows into a fresh
 * list shared with the nested adapter. A first plan pick there appends the card row, and later
 * picks send the new total as a payload. clearData empties the lists and drops both listeners.
 */
package com.cashfree.pg.ui.hidden.checkout.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.Scheme;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiDetailInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPaymentOption;
import com.cashfree.pg.ui.R;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.emi.EmiCardDetails;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.emi.EmiPaymentListener;
import com.cashfree.pg.ui.hidden.utils.ThemeUtils;
import com.cashfree.pg.ui.hidden.utils.UrlUtils;
import com.cashfree.pg.ui.hidden.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmiBankAdapter extends RecyclerView.Adapter<EmiBankAdapter.EmiBankViewHolder> {

  private final OrderDetails orderDetails;
  private final CFTheme theme;
  /**
   * A copy of the caller's list, so later changes to the caller's list do not change the rows
   * shown here.
   */
  private final List<EmiPaymentOption> paymentOptions = new ArrayList<>();
  private EmiPaymentListener listener;
  private EmiPaymentListener.EmiBankListener detailListener;
  /**
   * Rows of the most recently expanded bank, emptied by {@link #clearData()}. Each row holder keeps
   * its own list too, and a row that collapses clears only that one.
   */
  private List<EmiDetailInfo> detailInfos = new ArrayList<>();

  public EmiBankAdapter(
      CFTheme theme,
      OrderDetails orderDetails,
      List<EmiPaymentOption> paymentOptions,
      EmiPaymentListener listener,
      EmiPaymentListener.EmiBankListener detailListener) {
    this.theme = theme;
    this.orderDetails = orderDetails;
    this.paymentOptions.clear();
    this.paymentOptions.addAll(paymentOptions);
    this.listener = listener;
    this.detailListener = detailListener;
  }

  @Override
  public int getItemCount() {
    return paymentOptions.size();
  }

  @Override
  public void onBindViewHolder(@NonNull EmiBankViewHolder holder, int position) {
    // Uses the holder's current position, and captures it for the click listener below.
    int adapterPosition = holder.getAdapterPosition();
    EmiPaymentOption paymentOption = paymentOptions.get(adapterPosition);
    holder.bind(paymentOption);

    if (paymentOption.isEmiPlanViewExpanded()) {
      // Each bind of an open row builds a new nested adapter over a fresh copy of the plans.
      expandDetails(holder, paymentOption);
    } else {
      collapseDetails(holder);
    }

    holder.bankInfoLayout.setOnClickListener(v -> onBankClicked(adapterPosition, v));
  }

  @NonNull
  @Override
  public EmiBankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.cf_dialog_item_emi_bank, parent, false);
    return new EmiBankViewHolder(view, theme);
  }

  public void clearData() {
    paymentOptions.clear();
    detailInfos.clear();
    listener = null;
    detailListener = null;
  }

  private void onBankClicked(int position, View view) {
    // Only the position is reported; opening or closing happens when the owner updates the flag
    // and rebinds.
    detailListener.onBankSelected(position);
  }

  private void collapseDetails(EmiBankViewHolder holder) {
    // This row's own list; size is taken before clearing so its nested adapter hears how many went.
    List<EmiDetailInfo> detailInfos = holder.detailInfos;
    int size = detailInfos.size();
    holder.setExpanded(false);

    // A row that was never opened has no nested adapter, so there is nothing to remove.
    if (holder.detailRecycler.getAdapter() == null || detailInfos == null) {
      return;
    }

    detailInfos.clear();
    // For example, four plan rows plus the card row gives a removal of five.
    holder.detailRecycler.getAdapter().notifyItemRangeRemoved(0, size);
  }

  private void expandDetails(EmiBankViewHolder holder, EmiPaymentOption paymentOption) {
    holder.setExpanded(true);
    // The copy lets the card row be appended without altering the option's own list, and it is
    // also recorded in the adapter field.
    detailInfos = new ArrayList<>(paymentOption.getEmiDetailInfo());
    holder.setupDetailList(paymentOption, detailInfos, orderDetails.getOrderCurrency(), listener);
  }

  /**
   * Holds one bank row: the clickable header with logo, name and arrow, and a collapsible section
   * holding that bank's nested plan list.
   */
  static class EmiBankViewHolder extends RecyclerView.ViewHolder {

    private final CFTheme theme;
    private final RelativeLayout bankInfoLayout;
    private final LinearLayoutCompat detailLayout;
    private final CFNetworkImageView bankImage;
    private final TextView bankNameText;
    private final AppCompatImageView arrowIcon;
    private final RecyclerView detailRecycler;

    private final DividerItemDecoration detailDivider;
    private final Drawable dividerDrawable;
    private List<EmiDetailInfo> detailInfos = new ArrayList<>();

    public EmiBankViewHolder(@NonNull View itemView, CFTheme theme) {
      super(itemView);
      this.theme = theme;
      bankInfoLayout = itemView.findViewById(R.id.rl_emi_bank_info);
      detailLayout = itemView.findViewById(R.id.ll_emi_detail);
      bankImage = itemView.findViewById(R.id.emi_bank_img);
      bankNameText = itemView.findViewById(R.id.tv_emi_bank_name);
      arrowIcon = itemView.findViewById(R.id.iv_emi_detail_arrow);
      detailRecycler = itemView.findViewById(R.id.emi_detail_rv);

      dividerDrawable =
          ResourcesCompat.getDrawable(
              itemView.getContext().getResources(),
              R.drawable.cf_emi_item_divider,
              itemView.getContext().getTheme());
      // The divider decoration is created once per holder and reused each time the nested list is
      // set up.
      detailDivider = new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL);
    }

    // Re-attaches the divider so it is never added twice
    private void refreshDivider() {
      if (detailDivider == null) {
        return;
      }

      // Removing before adding keeps a single divider when the row is bound again; a null drawable
      // keeps the default divider.
      detailRecycler.removeItemDecoration(detailDivider);
      if (dividerDrawable != null) {
        detailDivider.setDrawable(dividerDrawable);
      }

      detailRecycler.addItemDecoration(detailDivider);
    }

    public void bind(EmiPaymentOption paymentOption) {
      final String nick = paymentOption.getEmiOption().getNick();
      String url =
          UrlUtils.buildUrl(nick.toLowerCase(), ThemeUtils.getCurrent());
      this.bankNameText.setText(paymentOption.getEmiOption().getNick());
      this.bankImage.loadUrl(url, R.drawable.cf_ic_bank_placeholder);
      // Clearing the flag on each bind means the first plan pick after a rebind appends the card
      // row again to the fresh list.
      paymentOption.resetEmiCardDetailViewAddedFlag();
    }

    public void setExpanded(boolean expand) {
      // The activated state and the arrow direction follow the same open or closed flag as the
      // detail section.
      itemView.setActivated(expand);
      detailLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
      ViewUtils.updateArrow(arrowIcon, expand);
    }

    private void setupDetailList(
        EmiPaymentOption paymentOption,
        List<EmiDetailInfo> list,
        String currency,
        EmiPaymentListener listener) {
      // Keeping the list lets collapseDetails clear this same list later.
      detailInfos = list;
      EmiAdapter adapter = new EmiAdapter(theme, paymentOption.getEmiOption(), list, currency);
      adapter.setListener(new EmiPaymentListener.EmiCardListener() {
        @Override
        public void onCardPay(
            EmiCardDetails cardDetails) {
          listener.onCardPay(cardDetails);
        }

        @Override
        public void onCardSchemeSelected(EmiOption option, int schemePosition) {

          // The card form is appended on the first plan selection, later ones only update its amount
          if (!paymentOption.isEmiCardDetailViewAdded()) {
            EmiDetailInfo detailInfo = paymentOption.getEmiDetailInfoForCard();
            list.add(detailInfo);
            // The card row is the last index, list.size() - 1, right after it has been appended.
            adapter.notifyItemChanged(list.size() - 1);
          } else {
              Scheme selectedScheme = option.getSchemes().get(schemePosition);
              double totalAmount = selectedScheme
                  .getTotalAmount();
              // The Double payload makes EmiAdapter only restyle the pay amount, for example to a
              // new total of 10500.0, and keeps the typed card fields.
              adapter.notifyItemChanged(list.size() - 1, totalAmount);
          }
        }
      });
      // The plans are laid out as a vertical list in their natural order.
      detailRecycler.setLayoutManager(new LinearLayoutManagerWrapper(itemView.getContext(), RecyclerView.VERTICAL, false));
      detailRecycler.setAdapter(adapter);
      // The divider is refreshed after the new adapter is attached, so it applies to the new list.
      refreshDivider();
    }
  }
}
