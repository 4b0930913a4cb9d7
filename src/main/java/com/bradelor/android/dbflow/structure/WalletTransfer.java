/*
 * Holds one wallet transfer as public fields, with amount and commission as BigDecimal and
 * timestamps as Date. Extending BaseModel lets DBFlow save, update and delete it through a model
 * adapter.
 */
package com.bradelor.android.dbflow.structure;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

public class WalletTransfer extends BaseModel {

    public int id;

    public int walletId;

    public Date time;

    public Date createdAt;

    public Boolean fromAPI;

    public String walletCode;

    public String slug;

    public String transferId;

    public BigDecimal amount;

    public String coin;

    public Boolean isIn;

    public String contractAddress;

    public String memo;

    public String commissionCurrency;

    public String commissionSlug;

    public BigDecimal commission;
}
