/*
 * Sets the status and navigation bar colors and the light or dark look of their icons. modifyUIBar
 * reads colors from the current theme, picks a light or dark icon mode, then applies the colors
 * after darkening each one with a mask color. Each mode switch tries three routes in order: a
 * reflective MIUI hook, a reflective Flyme hook, then the standard API on M and later. It returns
 * 1, 2, 3, or 0 when none applied. The Activity overloads take that code and replay the same
 * route. setSystemUiVisibility replaces the whole flag value, so calls that set it undo one
 * another's flags.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUIBarUtils {

    /**
     * 给所有的activity 统一设置状态栏的背景颜色和字体颜色
     *
     * @param window
     */
    public static void modifyUIBar(Window window, int darkMode, boolean isAirDropQ) {

        // A null window leaves the bars untouched.
        if (window == null) {
            return;
        }

        // Any exception, including a failed theme lookup, is swallowed, and the bars keep whatever
        // state they had reached.
        try {
            // The mask color is composited over both bar colors before they are applied.
            int maskColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_mask_color);

            int color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_float);

            // In this branch the status bar becomes black and the navigation bar takes the float
            // background color. The icon mode is not touched.
            if (isAirDropQ) {
                SystemUIBarUtils.setUIBarColor(window, Color.BLACK, color, maskColor);
            } else {

                int mode = 0;

                // darkMode 1 goes through UIBarDarkMode, which clears the light-bar flags. Any
                // other value requests dark icons through UIBarLightMode.
                if (darkMode == 1) {

                    mode = SystemUIBarUtils.UIBarDarkMode(window);
                } else {
                    mode = SystemUIBarUtils.UIBarLightMode(window);
                }

                // Colors are applied only when a mode switch took effect. Mode 0 happens on a
                // device below M without either vendor hook.
                if (mode > 0) {
                    int statusBarColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_status_bar_color);

                    SystemUIBarUtils.setUIBarColor(window, statusBarColor, color, maskColor);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * The platform and support action bars are each hidden in their own try block, so a failure
     * with one does not skip the other.
     */
    public static void hideActionBar(AppCompatActivity activity) {
        try {
            if (activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
        } catch (Exception ignored) {
        }

        try {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 透明状态栏
     *
     * @param activity
     */
    public static void transparencyUIBar(Activity activity) {
        Window window = activity.getWindow();

        // The translucent flags override setStatusBarColor and setNavigationBarColor, so they are
        // cleared before the colors are set.
        //清除透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //清除透明导航栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // This replaces the whole visibility value, so any light-bar flags set earlier are
        // cleared.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Bar colors set with setStatusBarColor and setNavigationBarColor are only drawn while
        // this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setUIBarColor(Window window, int statusColor, int barColor, int maskColor) {

        if (window == null) {
            return;
        }
        window.setStatusBarColor(addBlackMask(maskColor, statusColor));
        window.setNavigationBarColor(addBlackMask(maskColor, barColor));
    }

    /**
     * The mask is drawn over the color according to the mask's alpha. For example, mask 0x80000000
     * (about half black) over opaque white 0xFFFFFFFF gives 0xFF7F7F7F. A fully transparent mask
     * returns the color unchanged.
     */
    private static int addBlackMask(int maskColor, int color) {
        return ColorUtils.compositeColors(maskColor, color);
    }

    /**
     * 返回当前手机的设置类型,方便恢复设置
     *
     * @param mWindow
     * @return int 0 表示无法修改,1表示MIUI,2表示flyme,3表示android6.0
     */
    public static int UIBarLightMode(Window mWindow) {
        if (mWindow == null) {
            return 0;
        }
        int result = 0;
        // On M and later, MIUISetUIBarLightMode sets the standard light flags before its
        // reflection step, so those flags stay set even when it returns false and the next route
        // is tried.
        if (SystemUIBarUtils.MIUISetUIBarLightMode(mWindow, true)) {
            result = 1;
        } else if (SystemUIBarUtils.FlymeSetUIBarLightMode(mWindow, true)) {
            result = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On R and later the insets controller is used. On O through Q both light flags are
            // set. On M and N only the status bar flag is set, because the light navigation bar
            // flag needs API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(mWindow, null);
                    windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
                    windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
                } catch (Exception exception) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // Mode 3 is reported even if the insets controller call threw, since that exception is
            // swallowed.
            result = 3;
        }
        return result;
    }

    /**
     * 按 mFlag 指定的方式把状态栏图标设置为深色
     *
     * @param activity
     * @param mFlag    获得当前手机的状态栏设置模式，用于恢复
     */
    public static void UIBarLightMode(Activity activity, int mFlag) {
        // mFlag is a mode code returned by UIBarLightMode or UIBarDarkMode. A code of 0 or any
        // unknown value does nothing, and the vendor helpers' return values are ignored here.
        if (mFlag == 1) {
            MIUISetUIBarLightMode(activity.getWindow(), true);
        } else if (mFlag == 2) {
            FlymeSetUIBarLightMode(activity.getWindow(), true);
        } else if (mFlag == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(activity.getWindow(), null);
                        windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
                        windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
                    } catch (Exception exception) {
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */

    public static boolean FlymeSetUIBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are read through reflection. If either is missing, the catch below
                // returns false, which is how a device without this hook is detected.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only the single dark-icon bit and leaves other bits in meizuFlags
                // unchanged.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified params are handed back to the window so the change is applied.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean MIUISetUIBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            // The public setExtraFlags method is looked up on the window's runtime class.
            Class clazz = window.getClass();
            try {
                // These standard flags are set before the reflection step, whatever its outcome.
                // When dark is false, visibility is reset to 0, which clears every flag, not just
                // the light ones.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (dark) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);//状态栏及导航栏黑色图标
                        } else {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏黑色字体
                        }
                    } else {
                        window.getDecorView().setSystemUiVisibility(0);
                    }
                }

                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask. Passing the flag as both sets that
                    // bit, while passing 0 with the flag as mask clears it.
                    setExtraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    setExtraFlagsMethod.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // True only when the class, field and method were all found and the invoke
                // succeeded.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Uses the same route order as UIBarLightMode with dark set to false and returns the same mode
     * codes. The standard route resets visibility to 0, which removes all flags.
     */
    public static int UIBarDarkMode(Window mWindow) {
        if (mWindow == null) {
            return 0;
        }
        int result = 0;
        if (SystemUIBarUtils.MIUISetUIBarLightMode(mWindow, false)) {
            result = 1;
        } else if (SystemUIBarUtils.FlymeSetUIBarLightMode(mWindow, false)) {
            result = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWindow.getDecorView().setSystemUiVisibility(0);
            result = 3;
        }
        return result;
    }

    /**
     * 按 mFlag 指定的方式把状态栏图标恢复为浅色
     *
     * @param activity
     * @param mFlag    获得当前手机的状态栏设置模式，用于恢复
     */
    public static void UIBarDarkMode(Activity activity, int mFlag) {
        // Replays the route named by mFlag. Mode 3 resets visibility to 0 directly, and 0 or
        // unknown codes do nothing.
        if (mFlag == 1) {
            MIUISetUIBarLightMode(activity.getWindow(), false);
        } else if (mFlag == 2) {
            FlymeSetUIBarLightMode(activity.getWindow(), false);
        } else if (mFlag == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }
}
