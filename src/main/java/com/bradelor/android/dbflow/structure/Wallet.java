/*
 * A DBFlow model for a wallet with a code, alias and address; its int id starts at 0 until set.
 */
package com.bradelor.android.dbflow.structure;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Wallet extends BaseModel {

    public int id;

    public String code;

    public String alias;

    public String address;

    public Wallet() {
    }

    public Wallet(String code, String alias, String address) {
        this.code = code;
        this.alias = alias;
        this.address = address;
    }

    @Override
    public String toString() {
        // The address is left out of this text.
        return String.format("Wallet(id: %d, code: %s, alias: %s)", id, code, alias);
    }
}
