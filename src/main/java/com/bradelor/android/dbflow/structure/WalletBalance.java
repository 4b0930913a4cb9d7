/*
 * A DBFlow model holding one wallet's data string and time, linked by walletId and walletCode.
 */
package com.bradelor.android.dbflow.structure;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class WalletBalance extends BaseModel {
    public int id;

    public int walletId;

    public String walletCode;

    public String data;

    public Date time;
}
