package com.cashfree.pg.core.hidden.network.response.models.config.emi;

/**
 * One row of a bank's EMI list: a plan, or the card form (which carries no info).
 */
public class EmiDetailInfo {

    private final EMIViewType emiViewType;
    private final IEmiInfo emiInfo;

    /**
     * emiInfo is null for EMICard rows, as getEmiDetailInfoForCard builds them; EMIPlan rows carry
     * an EmiPlan.
     */
    public EmiDetailInfo(EMIViewType emiViewType, IEmiInfo emiInfo) {
        this.emiViewType = emiViewType;
        this.emiInfo = emiInfo;
    }

    public EMIViewType getEmiViewType() {
        return emiViewType;
    }

    public IEmiInfo getEmiInfo() {
        return emiInfo;
    }
}
