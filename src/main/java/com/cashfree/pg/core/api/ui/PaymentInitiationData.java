/*
 * Carries a payment request from the checkout to its listener. Only the mode is fixed at
 * construction. The id, image data and name start as null and the save flag starts as false, each
 * until its setter is called.
 */
package com.cashfree.pg.core.api.ui;

import com.cashfree.pg.core.api.state.PaymentMode;

/**
 * What the checkout asks to pay with: the mode and, for UPI, the app or UPI id chosen.
 */
public class PaymentInitiationData {

    private final PaymentMode paymentMode;
    private String id;
    private String imageRawData;
    private String name;
    /**
     * Stays false unless setSaveMethod(true) is called.
     */
    private boolean saveMethod;

    public PaymentInitiationData(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageRawData() {
        return imageRawData;
    }

    public void setImageRawData(String imageRawData) {
        this.imageRawData = imageRawData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSaveMethod() {
        return saveMethod;
    }

    public void setSaveMethod(boolean saveMethod) {
        this.saveMethod = saveMethod;
    }
}
