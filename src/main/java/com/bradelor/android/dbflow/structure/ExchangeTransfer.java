/*
 * Holds one exchange transfer record in public fields, with BigDecimal amounts, Boolean flags and
 * Date times, and inherits database save and load support from BaseModel.
 */
package com.bradelor.android.dbflow.structure;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

public class ExchangeTransfer extends BaseModel {
  public int id;

  public int exchangeId;

  public String exchangeCode;

  public String transferId;

  public String coin;

  public BigDecimal amount;

  public Boolean isIn;

  public String memo;

  public BigDecimal commission;

  public String commissionCurrency;

  public Date time;

  public Boolean fromAPI;

  public Date createdAt;
}
