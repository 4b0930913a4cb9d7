/*
 * Parses a flat balance JSON object into two maps. Keys without an underscore become balances,
 * keys ending in "_reserved" in any case become frozen balances, and "success" and other
 * underscore keys are dropped. info keeps a JSON string of the kept entries.
 */
package com.bradelor.android.datasource;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Trade {

    /**
     * Account is an inner class, so constructing one needs an enclosing Trade instance.
     */
    public class Account {
        public Account(JSONObject json) {
            Iterator<String> iterator = json.keys();
            balance = new HashMap<String, Double>();
            frozenBalance = new HashMap<String, Double>();
            JSONObject jsonObject = new JSONObject();

            while(iterator.hasNext()) {
                String key = iterator.next();

                if("success".equals(key))
                    continue;

                double value;
                try {
                    // Values that fail to parse become 0, so a value like "abc" is stored as 0.0
                    // instead of aborting the loop.
                    value = Double.parseDouble(json.optString(key, "0"));
                } catch (NumberFormatException e) {
                    value = 0;
                }

                try {
                    if (!key.contains("_")) {
                        balance.put(key, value);
                        jsonObject.put(key, value);
                        continue;
                    }

                    if (key.toLowerCase().endsWith("_reserved")) {
                        frozenBalance.put(key, value);
                        jsonObject.put(key, value);
                    }
                } catch (JSONException e) { }
            }

            info = jsonObject.toString();
        }

        public String info;
        HashMap<String, Double> balance;
        HashMap<String, Double> frozenBalance;
    }


}
