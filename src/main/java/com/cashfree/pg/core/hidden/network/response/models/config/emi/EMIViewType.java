/*
 * Row kind in a bank's EMI list: a plan row or the card form row.
 */
package com.cashfree.pg.core.hidden.network.response.models.config.emi;

public enum EMIViewType {
    EMIPlan,
    EMICard
}
