// Stand-in for the MVBarcodeReader scanner library (telvanix.online.mvbarcodereader, not served here): only the
// members this app calls. There is no camera here: launchScanner ends as a scan the user closes, with
// RESULT_CANCELED and no data delivered to the activity's onActivityResult.
package telvanix.online.mvbarcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class MVBarcodeScanner {

    public enum ScanningMode {
        SINGLE_AUTO
    }

    private MVBarcodeScanner() {
    }

    public void launchScanner(Activity activity, int requestCode) {
        deliverCancel(activity, requestCode);
    }

    /**
     * Hands RESULT_CANCELED for requestCode to the activity's onActivityResult on the main thread, as the
     * framework does when the user closes the screen the real SDK opens.
     */
    private static void deliverCancel(Activity activity, int requestCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static class Builder {
        public Builder setScanningMode(ScanningMode mode) {
            return this;
        }

        public Builder setFormats(int... formats) {
            return this;
        }

        public MVBarcodeScanner build() {
            return new MVBarcodeScanner();
        }
    }
}
