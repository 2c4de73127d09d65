package com.cashfree.pg.core.hidden.network.response.models.config;

import java.util.List;

/**
 * A bank that offers EMI, by its short name, with its plans.
 */
public class EmiOption {

    /**
     * A short bank name such as "HDFC".
     */
    private final String nick;
    /**
     * Plans keep the order they are given in.
     */
    private final List<Scheme> schemes;

    public EmiOption(String nick, List<Scheme> schemes) {
        this.nick = nick;
        this.schemes = schemes;
    }

    public String getNick() {
        return nick;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }
}
