/*
 * Holds an account's currency code, address and raw balance and frozen amounts. The setters store
 * amounts as given, but the getters convert them into large currency units, so values read back
 * are on a different scale from those written.
 */
package cn.bravarex.chain.simplesdk.model;

import cn.bravarex.chain.simplesdk.constant.RpcConfig;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Balance implements Serializable {

    private int currency;

    private BigDecimal balance;

    private BigDecimal frozen;

    private String addr;

    public BigDecimal getBalance() {
        // Divides the stored amount by RpcConfig.CURRENCY_UNIT_LARGE to five decimal places with
        // half-up rounding. A balance that was never set throws here.
        return this.balance.divide(RpcConfig.CURRENCY_UNIT_LARGE, 5, RoundingMode.HALF_UP);
    }

    public BigDecimal getFrozen() {
        return this.frozen.divide(RpcConfig.CURRENCY_UNIT_LARGE, 5, RoundingMode.HALF_UP);
    }

    public void setCurrency(final int currency) {
        this.currency = currency;
    }

    public void setBalance(final BigDecimal balance) {
        this.balance = balance;
    }

    public void setFrozen(final BigDecimal frozen) {
        this.frozen = frozen;
    }

    public void setAddr(final String addr) {
        this.addr = addr;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getAddr() {
        return this.addr;
    }

    @Override
    public String toString() {
        // Goes through the converting getters, so it prints scaled amounts and fails if balance or
        // frozen is still null.
        return "Balance(currency=" + this.getCurrency() + ", balance=" + this.getBalance() + ", frozen=" + this.getFrozen() + ", addr=" + this.getAddr() + ")";
    }
}
