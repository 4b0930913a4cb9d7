// Stand-in for NetworkConnectivityListener (com.joan.pruebas, not served here): only the members this app
// calls. Follows the system's connectivity broadcasts between startListening and stopListening and posts
// each registered handler its `what` on every change.
package com.joan.pruebas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class NetworkConnectivityListener {

    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    private final Map<Handler, Integer> handlers = new HashMap<>();
    private Context context;
    private State state = State.UNKNOWN;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            state = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                    ? State.NOT_CONNECTED : State.CONNECTED;
            for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
                entry.getKey().sendEmptyMessage(entry.getValue());
            }
        }
    };

    public void startListening(Context context) {
        if (this.context == null) {
            this.context = context;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stopListening() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
            state = State.UNKNOWN;
        }
    }

    public void registerHandler(Handler target, int what) {
        handlers.put(target, what);
    }

    public void unregisterHandler(Handler target) {
        handlers.remove(target);
    }

    public State getState() {
        return state;
    }
}
