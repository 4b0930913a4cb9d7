package com.bradelor.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    public static String sha1(String text) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("sha1");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            //no handle
        }
        return result;
    }

    public static String md5(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | NullPointerException e) {
        }
        return "";
    }

    public static String getFontString(String fontCode) {

        try {
            String strCode = fontCode.replace("0x", "");
            int intCode = Integer.parseInt(strCode, 16);
            return new String(new int[]{intCode}, 0, 1);
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase();
    }

    public static String escapeJavaStyleString(String str) {
        StringWriter writer = new StringWriter();

        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            char ch = str.charAt(i);

            if (ch > 0xfff) {
                writer.write("\\u" + hex(ch));
            } else if (ch > 0xff) {
                writer.write("\\u0" + hex(ch));
            } else if (ch > 0x7f) {
                writer.write("\\u00" + hex(ch));
            } else if (ch < 32) {
                switch (ch) {
                    case '\b':
                        writer.write('\\');
                        writer.write('b');
                        break;
                    case '\n':
                        writer.write('\\');
                        writer.write('n');
                        break;
                    case '\t':
                        writer.write('\\');
                        writer.write('t');
                        break;
                    case '\f':
                        writer.write('\\');
                        writer.write('f');
                        break;
                    case '\r':
                        writer.write('\\');
                        writer.write('r');
                        break;
                    default:
                        if (ch > 0xf) {
                            writer.write("\\u00" + hex(ch));
                        } else {
                            writer.write("\\u000" + hex(ch));
                        }
                        break;
                }
            } else {
                switch (ch) {
                    case '\'':
                        writer.write('\\');
                        writer.write('\'');
                        break;
                    case '"':
                        writer.write('\\');
                        writer.write('"');
                        break;
                    case '\\':
                        writer.write('\\');
                        writer.write('\\');
                        break;
                    default:
                        writer.write(ch);
                        break;
                }
            }
        }
        return writer.toString();
    }

    public static String formatCurrencyFixedScale(double value, int scale) {

        final StringBuilder formatStr = new StringBuilder("#,##0");
        if (scale > 0) {
            formatStr.append(".");
        }
        for (int i = 0; i < scale; i++) {
            formatStr.append("0");
        }

        NumberFormat formatter = new DecimalFormat(formatStr.toString());
        return formatter.format(value);
    }

    public static String formatCurrency(double value, int scale) {

        final StringBuilder formatStr = new StringBuilder("#,##0");
        if (scale > 0) {
            formatStr.append(".");
        }
        for (int i = 0; i < scale; i++) {
            formatStr.append("#");
        }

        NumberFormat formatter = new DecimalFormat(formatStr.toString());
        return formatter.format(value);
    }

    public static String getVolumeString(Context context, double volume, String currentCurrency) {

        String strVolume = "-";

        if (!(volume > 0) || TextUtils.isEmpty(currentCurrency)) {
            return strVolume;
        }

        final String format = context.getString(R.string.coinjinja_watchlist_format);

        final boolean isCurrencyCase = "jp".equals(format) || "zh".equals(format);
        final double unit = isCurrencyCase ? 10000 : 1000;
        int step = 0;
        while (volume > unit) {
            volume = volume / unit;
            step++;
        }

        if (step == 0) {

            strVolume = "";
            int scale = CoinResource.getInstance().getDoubleScale(currentCurrency);
            if (scale < 0) {
                // not found, use (0) for values above 10000, otherwise (8)
                scale = Math.abs(volume) > 10000 ? 0 : 8;
            }
            strVolume += formatCurrencyFixedScale(volume, scale);
        } else {
            //has unit string
            final String strIdName = String.format("coinjinja_watchlist_volume_step_%d", step);
            final int id = context.getResources().getIdentifier(strIdName, "string", context.getPackageName());

            strVolume = "";
            strVolume += formatCurrency(volume, 2);
            strVolume += id > 0 ? context.getString(id) : "";
        }

        return strVolume;
    }

    private static String getDeviceSerial(Context context) {

        String serial = "";
        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            } else {
                serial = "";
            }

        } catch (Exception e) {
            serial = "";
        }


        return serial;
    }

    public static String getDeviceSerialNumber(Context context) {

        String serialNumber = "";
        try {
            serialNumber = getDeviceSerial(context);

            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serialNumber;
    }

    public static String getOldSalt(Context context) {

        String serialNumber = "";
        try {
            serialNumber = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return serialNumber != null && serialNumber.equalsIgnoreCase("unknown") ? serialNumber : null;
    }

    private static final String PREF_NAME = "device_data.xml";
    private static final String DEVICE_UID_KEY = "DEVICE_UID";

    public static String deviceUID(Context context) {

        // We overcome the lack of a unique identifier by generating one ourselves
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String deviceUID = prefs.getString(DEVICE_UID_KEY, null);
        if (TextUtils.isEmpty(deviceUID)) {

            // We need to manufacture a unique ID
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                    (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                    (Build.USER.length() % 10); //13 digits
            String serial = getDeviceSerialNumber(context);
            if (TextUtils.isEmpty(serial)) {
                String time = new SimpleDateFormat("_HHmmss").format(new Date());
                serial = "serial" + time;
            }

            final UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            deviceUID = uuid.toString().toUpperCase();

            // Write the value out to the prefs
            prefs.edit().putString(DEVICE_UID_KEY, deviceUID).apply();
        }

        return deviceUID;
    }

    public static String oldUserGroupTopic(Context context) {

        String uid = deviceUID(context);
        int retValue = 0;
        if (!TextUtils.isEmpty(uid)) {

            try {

                for (int i = 0; i < uid.length(); i++) {
                    char myChar = uid.charAt(i);
                    if (TextUtils.isDigitsOnly(String.valueOf(myChar))) {
                        retValue = Integer.parseInt(String.valueOf(myChar));
                        break;
                    }
                }
            } catch (Exception e) {
                // none process
            }
        }

        return "user_group_" + retValue;
    }

    public static String newUserGroupTopic(Context context) {

        String uid = deviceUID(context);
        int retValue = 0;
        if (!TextUtils.isEmpty(uid)) {

            try {

                for (int i = uid.length() - 1; i >= 0; i--) {
                    char myChar = uid.charAt(i);
                    if (TextUtils.isDigitsOnly(String.valueOf(myChar))) {
                        retValue = Integer.parseInt(String.valueOf(myChar));
                        break;
                    }
                }
            } catch (Exception e) {
                // none process
            }
        }

        return "user_group_" + retValue;
    }


    private static final String PREFERRED_LANGUAGE_KEY = "PREFERRED_LANGUAGE";

    public static boolean preferredLanguageChanged(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String oldValue = prefs.getString(PREFERRED_LANGUAGE_KEY, "");

        String newValue = preferredLanguage();

        if (!TextUtils.isEmpty(newValue) && !newValue.equals(oldValue)) {
            prefs.edit().putString(PREFERRED_LANGUAGE_KEY, newValue).apply();
            return true;
        }
        return false;
    }

    private static final String FCM_TOKEN_KEY = "FCM_TOKEN";

    public static String fcmToken(Context context, String token) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (token == null) {
            prefs.edit().remove(FCM_TOKEN_KEY).apply();
        } else if (!TextUtils.isEmpty(token)) {
            prefs.edit().putString(FCM_TOKEN_KEY, token).apply();
        } else {
            token = prefs.getString(FCM_TOKEN_KEY, "");
        }

        return token;
    }

    private static final String XM_TOKEN_KEY = "XM_TOKEN";

    public static String xmToken(Context context, String token) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (token == null) {
            prefs.edit().remove(XM_TOKEN_KEY).apply();
        } else if (!TextUtils.isEmpty(token)) {
            prefs.edit().putString(XM_TOKEN_KEY, token).apply();
        } else {
            token = prefs.getString(XM_TOKEN_KEY, "");
        }

        return token;
    }


    public static String preferredLanguage() {
        return Locale.getDefault().toString().replaceAll("_", "-");
    }


    private static final String PAD_STRING = "PKCS7Padding";
    private static final String TRANSFORM_AES_CBC = "AES/CBC/";
    private static final String KEY_AES = "AES";

    private static final String AES_ENCRYPT_KEY = "REPLACE_WITH_AES_KEY_24B";
    private static final String AES_ENCRYPT_IV = "243c11168f543769";

    private static final byte[] AES_ENCRYPT_BYTE_KEY = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private static final byte[] AES_ENCRYPT_BYTE_IV = new byte[]{
            8, 5, 1, 2, 8, 5, 1, 4, 1, 0, 1, 2, 6, 5, 8, 6
    };

    private static byte[] getByteKey(String spec) {
        return PAD_STRING.equals(spec) ? AES_ENCRYPT_BYTE_KEY : AES_ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] getByteIv(String spec) {
        return PAD_STRING.equals(spec) ? AES_ENCRYPT_BYTE_IV : AES_ENCRYPT_IV.getBytes(StandardCharsets.UTF_8);
    }

    public static HashMap<String, Object> numberFormat() {
        final DecimalFormat df = new DecimalFormat();
        final Locale locale = Locale.getDefault();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

        final HashMap<String, Object> numberSymbols = new HashMap<>();
        numberSymbols.put("nan", symbols.getNaN());
        numberSymbols.put("group", String.valueOf(symbols.getGroupingSeparator()));
        numberSymbols.put("decimal", String.valueOf(symbols.getDecimalSeparator()));
        numberSymbols.put("primaryGroupSize", df.getGroupingSize());
        numberSymbols.put("secondaryGroupSize", df.getGroupingSize());
        numberSymbols.put("plusSign", "+");
        numberSymbols.put("minusSign", String.valueOf(symbols.getMinusSign()));
        numberSymbols.put("percentSign", String.valueOf(symbols.getPercent()));
        return numberSymbols;
    }

    public static String[] getLocalDetail() {
        //supported tag
        final List<String> SUPPORTED_COUNTRIES = Arrays.asList("US", "JP", "CN", "KR");

        String preferred = preferredLanguage();
        String countryCode = "US";
        String languageCode = "en";
        if (!TextUtils.isEmpty(preferred)) {

            final String[] localeDetail = preferred.split("-#")[0].split("-");

            if ("ja".equalsIgnoreCase(localeDetail[0])) {
                countryCode = "JP";
                languageCode = "ja";
            } else if ("zh".equalsIgnoreCase(localeDetail[0])) {
                countryCode = "CN";
                languageCode = "zh";
            } else if ("ko".equalsIgnoreCase(localeDetail[0])) {
                countryCode = "KR";
                languageCode = "ko";
            }

            if (localeDetail.length > 1) {
                String cc = localeDetail[localeDetail.length - 1].toUpperCase();
                if (SUPPORTED_COUNTRIES.contains(cc)) {
                    countryCode = cc;
                }
            }
        }
        return new String[]{languageCode, countryCode};
    }

    public static String getLocaleTag() {
        final String[] localeDetail = getLocalDetail();
        return localeDetail[1];
    }

    public static String getCountryCode(Context context) {

        String countryCode = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        return countryCode;
    }

    public static String preferredLanguageTag() {
        final String[] localeDetail = getLocalDetail();
        return localeDetail[0];
    }

    public static String encodeProductCode(String code) {
        if (TextUtils.isEmpty(code)) {
            code = "";
        }

        final String key = "@f";
        if (!code.contains(key)) {
            try {
                code = URLEncoder.encode(code, "UTF-8");
                final String testStr = URLEncoder.encode("$", "UTF-8");
                final String repStr = "\\$";
                code = code.replaceAll(testStr, repStr);
            } catch (Exception e) {
            }
        }

        return code;
    }

    public static String getTextBySettingTitle(Context context, String key) {

        String value;
        String strIdName = "coinjinja_my_setting_" + key;

        final int id = context.getResources().getIdentifier(strIdName, "string", context.getPackageName());
        if (id > 0) {
            value = context.getString(id);
        } else {
            value = key;
        }
        return value;
    }

    public static String getTextBySettingSubTitle(Context context, String key) {

        String value = "";
        String strIdName = "coinjinja_my_setting_sub_" + key;

        final int id = context.getResources().getIdentifier(strIdName, "string", context.getPackageName());
        if (id > 0) {
            value = context.getString(id);
        }
        return value;
    }

    public static byte[] decryptBytes(byte[] encrypted, String spec)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return decryptBytes(encrypted, TRANSFORM_AES_CBC + spec, getByteKey(spec), getByteIv(spec));
    }

    public static byte[] encryptBytes(byte[] clearText, String spec)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encryptBytes(clearText, TRANSFORM_AES_CBC + spec, getByteKey(spec), getByteIv(spec));
    }

    private static byte[] decryptBytes(byte[] encrypted, String transformation, byte[] encryptKey, byte[] encryptIv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec secretKey = new SecretKeySpec(encryptKey, KEY_AES);
        IvParameterSpec iv = new IvParameterSpec(encryptIv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        return (cipher.doFinal(encrypted));
    }

    private static byte[] encryptBytes(byte[] clearText, String transformation, byte[] encryptKey, byte[] encryptIv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec key = new SecretKeySpec(encryptKey, KEY_AES);
        IvParameterSpec iv = new IvParameterSpec(encryptIv);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(clearText);
    }
}
