/*
 * Static helpers for regex input validation, MD5 hex hashing, parsing and comparing date strings,
 * relative time labels, bitmap downscaling and thousands separators for scores. Each date method
 * builds its own SimpleDateFormat per call. Parse failures are swallowed, so callers get a
 * fallback value instead of an exception.
 */
package net.calmedor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicFunc {
    public static boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Accepts at least one character, drawn only from ASCII letters, digits and the symbols
     * ~!@#$%^&*().
     */
    public static boolean isNuberandEng(String input) {
        String strPattern = "^[a-zA-Z0-9~!@#$%^&*()]+$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits; if the digest throws, the input comes back unchanged.
     */
    public static String md5Encrypt(String fileName) {
        byte[] temp = fileName.getBytes();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(temp);
            temp = md.digest();
            fileName = byteToHexString(temp).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes ff; single
            // digits get a leading zero so that every byte yields two characters.
            String temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    public static int getTimeDifference(String nowtime) {
        Date now;
        // 1000 is returned when the string can't be parsed; otherwise the result is the seconds
        // from now until the given time, negative if that time is past.
        int time = 1000;
        SimpleDateFormat sdfhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            now = sdfhms.parse(nowtime);
            Date date = new Date();
            time = (int) ((now.getTime() - date.getTime()) / 1000);
        } catch (Exception e) {

        }
        return time;
    }

    public static Date addsecond(int second) {
        // Adds the given number of seconds to the current time; a negative value gives a past
        // date.
        long date = (new Date()).getTime() + second * 1000;
        return new Date(date);
    }

    public static Date getDate(String time) {
        Date date = null;
        SimpleDateFormat sdfhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (time != null  && !"".equals(time)) {
            try {
                date = sdfhms.parse(time);
            } catch (ParseException e) {

            }
        }
        return date;
    }

    public static long DateStringToLong(String str) {
        Date date = getDate(str);
        if (date == null) {
            return 0;
        }
        return date.getTime();
    }

    public static int compareDate(String str_date1, String str_date2) {
        // Returns 0 when the dates are equal, 1 when the first is later, 2 when it is earlier, and
        // -1 when either is null, empty or unparseable.
        int d = -1;
        try {
            if (str_date1 != null && !"".equals(str_date1) && str_date2 != null && !"".equals(str_date2)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = sdf.parse(str_date1);
                Date date2 = sdf.parse(str_date2);
                if (date1.getTime() == date2.getTime()) {
                    d = 0;
                } else if (date1.getTime() > date2.getTime()) {
                    d = 1;
                } else {
                    d = 2;
                }

            }
        } catch (Exception e) {

        }
        return d;
    }

    public static String GetCurrentDate_yyyyMMdd() {
        Date dt = new Date();
        // 日期格式：yyyy-MM-dd
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(dt);
    }

    public static String getGreenTime(String create_at) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd  hh:mm");
        if ("".equals(create_at) || create_at == null) {
            return "";
        }
        Date createDate = new Date(create_at);
        // Under a minute gives a seconds-ago label, under an hour a minutes-ago label and under a
        // day whole hours, so 150 minutes gives 2; older times show month-day and a 12-hour clock.
        long min = (new Date().getTime() - createDate.getTime()) / (1000 * 60);
        if (min == 0) {
            long second = (new Date().getTime() - createDate.getTime()) / 1000 % 60;
            return second + "秒前";
        } else if (min < 60) {
            return Long.toString(min) + "分钟前";
        } else if (min < 24 * 60) {
            return Long.toString(min / 60) + "小时前";
        } else {
            return format.format(createDate);
        }

    }

    public static Bitmap zoomImage(Bitmap bitMap, int newWidth, int newHeight) {
        if (bitMap == null) {
            return null;
        }
        // 获得图片的宽，高
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 计算缩放比例
        float sx = ((float) newWidth / width);
        float sy = ((float) newHeight / height);
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // 不放大，只做复制
        if (sx > 1 || sy > 1) {
            return Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight());
        }
        // Width and height scale independently, so the aspect ratio can change.
        matrix.postScale(sx, sy);
        // 得到新的图片
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    }

    /**
     * 格式化显示得分。
     * 
     */

    public static String scores(int score) {
        String scorestr = score + "";
        // Inserts a comma every three digits from the right. For 1234567 the leading part 1 gets a
        // comma and tstr2 is 234567. The loop then adds 234, and the last three digits 567 close
        // it, giving 1,234,567.
        if (scorestr.length() > 3) {
            // 不能整除3的部分：
            int strlen1 = scorestr.length() % 3;
            String tstr2 = "";
            String tstr3 = "";
            String trr1 = "";

            // 将不足3位的部分，加上逗号。
            if (strlen1 > 0) {
                trr1 = scorestr.substring(0, strlen1) + ",";
            }
            String str4 = scorestr.substring(scorestr.length() - 3);
            // 除去不足3位的部分。
            tstr2 = scorestr.substring(strlen1);
            // !TODO: 改为StringBuffer
            for (int i = 0; i < (tstr2.length() / 3) - 1; i++) {
                tstr3 += tstr2.substring(i * 3, (i + 1) * 3) + ",";
            }
            scorestr = trr1 + tstr3 + str4;
        }
        return scorestr;
    }
}
