/*
 * Maps one exchange balance snapshot holding the exchange id and code, a data text and a
 * timestamp, indexed by exchange id alone and by exchange id with time.
 */
package com.bradelor.android.dbflow.structure;

import com.bradelor.android.dbflow.AssetDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.Index;
import com.raizlabs.android.dbflow.annotation.IndexGroup;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

@Table(database = AssetDatabase.class, name = AssetDatabase.TABLE_EXCHANGE_BALANCE,
        indexGroups ={
                @IndexGroup(number = 1,name = "exchangeBalanceIndex"),
                @IndexGroup(number = 2,name = "exchangeBalanceTimeIndex")
        })
public class ExchangeBalance extends BaseModel {
    @PrimaryKey(autoincrement = true)
    public int id;

    @Column(name = "exchange_id")
    @Index(indexGroups = {1,2})
    public int exchangeId;

    @Column(name = "exchange_code")
    public String exchangeCode;

    @Column
    public String data;

    // Stored as an INTEGER through the Date type converter; also the second key of index group 2.
    @Column
    @Index(indexGroups = {2})
    public Date time;
}
