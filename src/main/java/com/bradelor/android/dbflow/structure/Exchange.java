/*
 * Maps one row of the exchange table: an auto-incremented id, a code and an alias; migration 4
 * copies this code into transaction and transfer rows.
 */
package com.bradelor.android.dbflow.structure;

import com.bradelor.android.dbflow.AssetDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

@Table(database = AssetDatabase.class, name = AssetDatabase.TABLE_EXCHANGE)
public class Exchange extends BaseModel {
    @PrimaryKey(autoincrement = true)
    public int id;

    @Column(name = "code")
    public String code;

    @Column(name = "alias")
    public String alias;

    /**
     * Empty constructor for the model adapter to instantiate; id stays 0 until a save assigns it.
     */
    public Exchange() {

    }

    public Exchange(String code, String alias) {
        this.code = code;
        this.alias = alias;
    }

    @Override
    public String toString() {
        return String.format("Exchange(id: %d, code: %s, alias: %s)", id, code, alias);
    }
}
