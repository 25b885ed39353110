/*
 * Static helpers for a payment module: number and money formatting with DecimalFormat patterns,
 * MD5 hex hashing, stream reading, toasts and dialogs, SharedPreferences storage, and telephony
 * queries. The two toast methods share one static Toast, so whichever runs first fixes its context
 * and centring, and later calls only replace the text and duration. Preference helpers either take
 * a file name from the caller or use the fixed utils_set file. The encrypted pair writes through
 * StringCipher.encrypt and reads through StringCipher.decrypt, falling back to a per-file default.
 * The shared Toast is the only state kept between calls.
 */
package com.jalbenex.payment.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PaymentUtils {

    /**
     * Grouped with two fixed decimals, so 1234567.891 becomes "1,234,567.89" and 0.5 becomes
     * "0.50". DecimalFormat rounds half-even by default.
     */
    public static final String MONEY_FORMAT = "###,###,##0.00";
    public static final String INTEGER_FORMAT = "###,###,###,##0";
    public static final String THREE_DECIMAL_FORMAT = "0.000";

    private static final String SESSION_ID_PREFIX_KEY = "sessionid_pre";
    private static final String PREFS_NAME = "utils_set";

    /**
     * Shared by showToast and showToastMessage, so a new message replaces the visible one instead
     * of queueing another toast.
     */
    private static Toast toast;

    /**
     * Returns a lowercase hex digest of the UTF-8 bytes, 32 characters for MD5's 16 bytes. Null or
     * blank input (checked after trimming) is returned unchanged, but non-blank input is hashed
     * untrimmed.
     */
    private static String md5(String s) {
        if ((s != null) && (!"".equals(s.trim()))) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(s.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] a = digest.digest();
            int len = a.length;
            StringBuffer sb = new StringBuffer(len << 1);
            for (int i = 0; i < len; i++) {
                // toHexString drops leading zeros, so a byte 0x0a gives "a" and is padded to "0a"
                // to keep two characters per byte.
                if (Integer.toHexString(0xFF & a[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & a[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & a[i]));
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * 格式化double类型为保留两位小数
     *
     * @param value
     * @return
     */
    private static String formatTwoDecimals(double value) {
        // No grouping separators, so 1234.5 becomes "1234.50".
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        return decimalFormat.format(value);
    }

    /**
     * 计算 have / all 并格式化为保留两位小数的百分比
     *
     * @param all
     * @param have
     * @return
     */
    private static String formatPercent(int all, int have) {
        // The % suffix makes DecimalFormat multiply by 100, so have=1 and all=3 gives 0.3333 and
        // then "33.33%". When all is 0 the double division yields infinity or NaN instead of
        // throwing.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00%");
        double percent = (double) have / all;
        return decimalFormat.format(percent);
    }

    /**
     * 格式化当前时间（日期、缩写月份和时间）。
     *
     * @param app
     */
    private static String formatNow(Application app) {
        long now = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(app, now, flags);
    }

    /**
     * 将InputStream流转换为String
     *
     * @param is
     * @return
     * @throws IOException
     */
    public static String readStreamToString(InputStream is) throws IOException {
        // A null stream yields an empty string rather than an exception.
        String str = "";
        if (is != null) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            // Bytes are buffered first and decoded once at the end, so a multi-byte UTF-8
            // character is never split. The stream is read to its end and left open.
            while ((i = is.read()) != -1) {
                bo.write(i);
            }
            str = bo.toString("UTF-8");// 根据编码格式返回对应的字符
        }
        return str;
    }

    /**
     * 保存加密数据。
     *
     * @param context
     * @param value       要加密的明文。
     * @param preferences
     * @param key
     */
    public static void saveEncryptedPref(Context context, String value, String preferences, String key) {
        // 保存加密的值
        try {
            String encrypted = StringCipher.encrypt(value);
            SharedPreferences.Editor editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
            editor.putString(key, encrypted);
            // commit writes synchronously. Any failure, including one from encryption, is only
            // printed, so the caller cannot tell that nothing was saved.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast相关
     */
    public static void showToast(String message, Context context) {
        // When a toast already exists, the context argument is ignored and the duration becomes
        // LONG. Only a first-time toast is SHORT.
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
        }
        toast.show();
    }

    /**
     * 显示系统提示窗口
     */
    private static void showAlertDialog(String msg, String confirm, Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(msg);

        builder.setMessage(confirm);

        builder.setPositiveButton("OK", listener);
        builder.show();
    }

    /**
     * 格式化当前日期,24小时制
     *
     * @return date
     */
    private static String currentDateTime() {
        Date dNow = new Date(); // 当前时间
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 用来描述输出格式
        return dFormat.format(dNow);
    }

    /**
     * 将数字转换成千分格式
     *
     * @param raw
     * @return
     */
    private static String formatGroupedAmount(double raw) {
        DecimalFormat df = new DecimalFormat(MONEY_FORMAT); // 用来描述输出格式
        return df.format(raw);
    }

    /**
     * Takes the amount in hundredths as a long. Dividing as a double keeps the fraction.
     */
    public static String formatMoney(long money) {
        DecimalFormat df = new DecimalFormat(MONEY_FORMAT); // 用来描述输出格式
        // The amount is in hundredths. For example, 123456 becomes "1,234.56".
        return df.format((double) money / 100);
    }

    public static String formatInteger(long in) {
        // 1234567 becomes "1,234,567". Negative values keep their sign.
        DecimalFormat df = new DecimalFormat(INTEGER_FORMAT); // 用来描述输出格式
        return df.format(in);
    }

    private static void showToastMessage(String errorMessage, Context context) {
        if (toast != null) {
            toast.setText(errorMessage);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
        }
        toast.show();
    }

    /**
     * type names both the preferences file and the default to use. A missing key reads as "",
     * which is still passed to decrypt.
     */
    public static String getPrefWithDefault(Context context, String type, String key) {
        String encryptValue = "";
        String result = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences(type,
                    Context.MODE_PRIVATE);
            encryptValue = prefs.getString(key, "");
            // The per-type default is used when decryption gives an empty result or fails.
            if ("mol_phone_num".equals(type)) {
                result = "123456";
            } else if ("mol_email".equals(type)) {
                result = "contact@mail.example";
            }
            // The default is set before this call so that it is still in place if decrypt throws.
            encryptValue = StringCipher.decrypt(encryptValue);

            // 判断解密后的真实值是否为空
            if (!TextUtils.isEmpty(encryptValue)) {
                result = encryptValue;
            }
        } catch (Exception e) {
            // result keeps the default, never the still-encrypted value.
        }
        return result;
    }

    /**
     * 打开系统浏览器访问默认的网页
     *
     * @param url
     */
    private static void openUrl(String url, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * putPref, saveSessionId, getPref, getSessionId and getPrefs all use the same utils_set file.
     * A key equal to SESSION_ID_PREFIX_KEY would overwrite the session id.
     */
    private static void putPref(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void saveSessionId(Context context, String sessionId) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(SESSION_ID_PREFIX_KEY, sessionId);
        editor.commit();
    }

    private static String getPref(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields "", never null.
        return preference.getString(key, "");
    }

    private static String getSessionId(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preference.getString(SESSION_ID_PREFIX_KEY, "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isSimReady(Context context) {
        // 确认SIM卡是否处于就绪状态
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than SIM_STATE_READY, such as absent or locked, gives false.
        return telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // getSimOperator returns the numeric MCC+MNC code, not a display name. When no SIM code is
        // available, the registered network's code is used, which may also be empty.
        String simOpName = telMgr.getSimOperator();

        if (TextUtils.isEmpty(simOpName)) {
            simOpName = telMgr.getNetworkOperator();
        }
        return simOpName;
    }
}
