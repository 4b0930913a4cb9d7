/*
 * Maps one trade on an exchange: currencies, a quantity, price and commission held as BigDecimal,
 * a buy flag, timestamps, a memo, and flags for API origin and balance deduction. The Boolean
 * fields may be null. In older databases, exchange_code, memo and balance_deduction exist only
 * after migrations 4, 3 and 5 add them.
 */
package com.bradelor.android.dbflow.structure;

import com.bradelor.android.dbflow.AssetDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

@Table(database = AssetDatabase.class, name = AssetDatabase.TABLE_EXCHANGE_TRANSACTION)
public class ExchangeTransaction extends BaseModel {
    @PrimaryKey(autoincrement = true)
    public int id;

    @Column(name = "exchange_id")
    public int exchangeId;

    @Column(name = "exchange_code")
    public String exchangeCode;

    @Column
    public String baseCurrency;

    @Column
    public String targetCurrency;

    @Column
    public String transactionId;

    @Column
    public BigDecimal commission;

    @Column
    public String commissionCurrency;

    @Column
    public BigDecimal quantity;

    @Column
    public BigDecimal unitPrice;

    @Column
    public Boolean isBuy;

    @Column
    public Date time;

    @Column
    public Date createdAt;

    @Column
    public String memo;

    @Column(name = "from_api")
    public Boolean fromAPI;

    @Column(name = "balance_deduction")
    public Boolean balanceDeduction;
}
