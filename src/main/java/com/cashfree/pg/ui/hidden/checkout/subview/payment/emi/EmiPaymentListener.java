/*
 * Callbacks of the EMI views: paying with card details, a scheme picked by its index within an
 * option, and a bank picked by its list position.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment.emi;

import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;

public interface EmiPaymentListener {

    void onCardPay(EmiCardDetails cardDetails);

    interface EmiCardListener {
        void onCardPay(EmiCardDetails cardDetails);

        void onCardSchemeSelected(EmiOption option, int schemePosition);
    }

    interface EmiBankListener {
        void onBankSelected(int position);
    }
}
