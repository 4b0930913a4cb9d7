/*
 * Carries values for one history record, matching HistoryItem's fields except the unique id and
 * the API flag. Amounts are BigDecimal and time is a Double, as in HistoryItem.
 */
package com.bradelor.android.react.datasource.payload;

import java.math.BigDecimal;

public class EditHistoryItem {
    public String accountCategory;
    public Integer accountId;
    public String accountType;
    public String recordType;
    public Integer recordId;
    public String baseCurrency;
    public String targetCurrency;
    public String slug;
    public BigDecimal unitPrice;
    public BigDecimal size;
    public BigDecimal commission;
    public String commissionCurrency;
    public String commissionSlug;
    public String memo;
    public Double time;
    public Boolean balanceDeduction;
}
