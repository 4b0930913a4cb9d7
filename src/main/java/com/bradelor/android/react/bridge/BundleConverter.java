/*
 * Converts a React Native ReadableMap into an Android Bundle, recursing into nested maps. Each key
 * is handled by its ReadableType. An array is classified by its first element's type and becomes a
 * list of Strings, a list of Bundles or a list of lists of Bundles; any other element type, or an
 * empty array, becomes an empty list. An exception while converting an array key is swallowed, and
 * that key is left out of the Bundle.
 */
package com.bradelor.android.react.bridge;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;

public class BundleConverter {
    public static Bundle toBundle(ReadableMap data) {
        Bundle bundle = new Bundle();
        final ReadableMapKeySetIterator it = data.keySetIterator();
        while (it.hasNextKey()) {
            final String key = it.nextKey();
            ReadableType type = data.getType(key);
            switch (type) {
                case Null:
                    // A JavaScript null becomes a null String entry, so the key is present and
                    // reads as null.
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, data.getBoolean(key));
                    break;
                case Number:
                    putNumber(bundle, data, key);
                    break;
                case String:
                    bundle.putString(key, data.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(data.getMap(key)));
                    break;
                case Array:
                    try {
                        // The first element alone sets the conversion; later elements of another
                        // type are skipped or end the conversion inside the helpers.
                        ReadableType elementType = getElementType(data.getArray(key));
                        if (ReadableType.Array == elementType)
                            bundle.putSerializable(key, toBundleArrays(data.getArray(key)));
                        else if (ReadableType.Map == elementType)
                            bundle.putParcelableArrayList(key, toBundle(data.getArray(key)));
                        else if (ReadableType.String == elementType)
                            bundle.putSerializable(key, toBundle(data.getArray(key), elementType));
                        else
                            bundle.putSerializable(key, new ArrayList<>());
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
        return bundle;
    }

    /**
     * Returns element 0's type, or null for a null or empty array; toBundle maps null to an empty
     * list.
     */
    private static ReadableType getElementType(ReadableArray array) {
        ReadableType elementType = null;
        if (null != array) {
            if (array.size() > 0) {
                elementType = array.getType(0);
            } else if (array.size() > 1) {
                elementType = array.getType(1);
            }
        }
        return elementType;
    }

    private static void putNumber(Bundle bundle, ReadableMap data, String key) {
        double value = data.getDouble(key);
        // Numbers arrive as doubles. A whole value within int range is stored as int, anything
        // else as double. For example, 3.0 gives putInt 3 and 2.5 gives putDouble 2.5. For 1e10
        // the cast clamps to Integer.MAX_VALUE, the comparison fails, and the value stays a
        // double.
        if (value == (int) value) {
            bundle.putInt(key, (int) value);
        } else {
            bundle.putDouble(key, value);
        }
    }

    private static ArrayList<Bundle> toBundle(ReadableArray data) {
        final ArrayList<Bundle> bundles = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.getType(i) == ReadableType.Map) {
                bundles.add(toBundle(data.getMap(i)));
            }
        }
        return bundles;
    }

    private static ArrayList<String> toBundle(ReadableArray data, ReadableType elementType) {
        final ArrayList<String> result = new ArrayList<>();
        if (elementType == ReadableType.String) {
            for (int i = 0; i < data.size(); i++) {
                if (data.getType(i) == ReadableType.String) {
                    result.add(data.getString(i));
                }
            }
        }
        return result;
    }

    /**
     * Each inner array becomes a list of Bundles. An inner array's conversion stops at its first
     * element that fails to convert and keeps the Bundles made so far; a null inner array adds an
     * empty list.
     */
    private static ArrayList<ArrayList<Bundle>> toBundleArrays(ReadableArray data) {
        final ArrayList<ArrayList<Bundle>> result = new ArrayList<>();
        try {
            for (int i = 0; i < data.size(); i++) {
                ReadableArray readableArray = data.getArray(i);
                if (null != readableArray) {
                    int size = readableArray.size();
                    ArrayList<Bundle> bundles = new ArrayList<>();
                    for (int j = 0; j < size; j++) {
                        try {
                            bundles.add(toBundle(readableArray.getMap(j)));
                        } catch (Exception ignored){
                            break;
                        }
                    }
                    result.add(bundles);
                } else {
                    result.add(new ArrayList<>());
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
