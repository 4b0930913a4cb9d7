package com.bradelor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelor.android.activity.SchemeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start here: runs the manifest's launcher under Robolectric with the backend
 * stand-in, prints the texts the screen shows and writes its picture to target/screen.png.
 * A deep link given as -Dlink=coinmarket://... goes in through SchemeActivity as Android
 * delivers it. Run: mvn -q test -Dtest=AppLauncher [-Dlink=...]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> root = AppTestSupport.launchController();
        Activity shown = root.get();
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            // The main screen goes to the background while the link's activity comes up, and
            // back to the front when the link opens no screen of its own.
            root.pause();
            Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            Activity next = AppTestSupport.startNext();
            if (next != null) {
                shown = next;
            } else {
                root.resume();
            }
        }
        long settle = System.currentTimeMillis() + 3000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > settle);

        View decor = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
