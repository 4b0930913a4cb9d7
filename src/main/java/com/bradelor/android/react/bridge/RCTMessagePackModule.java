/*
 * Exposes MessagePack string encoding to React Native under the module name "ReactMessagePack".
 * pack encodes one Java string as a MessagePack string value and returns the bytes as a Latin-1
 * string. unpack maps that string back to bytes and decodes one string value. Neither method
 * rejects its promise: any failure is logged and resolved as an empty string.
 */
package com.bradelor.android.react.bridge;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.nio.charset.StandardCharsets;

public class RCTMessagePackModule extends ReactContextBaseJavaModule {
    public RCTMessagePackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactMessagePack";
    }

    @ReactMethod
    public void pack(String data, Promise promise) {
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packString(data);
            packer.close();
            // One char per packed byte (ISO-8859-1), so unpack gets the same bytes back.
            promise.resolve(new String(packer.toByteArray(), StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            Log.i("message-pack", e.getLocalizedMessage(), e);
            promise.resolve("");
        }
    }

    @ReactMethod
    public void unpack(String data, Promise promise) {
        try {
            // ISO-8859-1 turns each char back into one byte, which undoes the mapping in pack.
            // Only the first MessagePack value is read, and any bytes after it are ignored.
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data.getBytes(StandardCharsets.ISO_8859_1));
            promise.resolve(unpacker.unpackString());
        } catch (Exception e) {
            Log.i("message-pack", e.getLocalizedMessage(), e);
            promise.resolve("");
        }
    }

}
