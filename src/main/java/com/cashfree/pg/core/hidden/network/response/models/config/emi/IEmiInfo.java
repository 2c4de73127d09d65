package com.cashfree.pg.core.hidden.network.response.models.config.emi;

/**
 * What a row of a bank's EMI list shows.
 */
public interface IEmiInfo {
}
