package com.baijiayun.brtm;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The compact point form of encodeType 2: each coordinate, a page ratio, is kept to four decimals
 * as a whole number of ten-thousandths and written as its difference from the one before in
 * base 36, the values joined by ','. decode(encode(p)) gives p back to four decimals.
 */
public class PointCodec {
    private static final float SCALE = 10000f;

    public static String encode(List<PointF> points) {
        StringBuilder sb = new StringBuilder();
        int lastX = 0, lastY = 0;
        for (PointF p : points) {
            // Example: 0.12345 * 10000 = 1234.5, which rounds to 1235.
            int x = Math.round(p.x * SCALE), y = Math.round(p.y * SCALE);
            if (sb.length() > 0) sb.append(',');
            // Example: (0.1, 0.2) then (0.1036, 0.2) encode as "rs,1jk,10,0". A negative
            // difference carries a minus sign, such as "-10".
            sb.append(Integer.toString(x - lastX, 36)).append(',').append(Integer.toString(y - lastY, 36));
            lastX = x;
            lastY = y;
        }
        return sb.toString();
    }

    public static ArrayList<PointF> decode(String encoded) {
        ArrayList<PointF> points = new ArrayList<>();
        if (encoded == null || encoded.isEmpty()) return points;
        // split drops trailing empty strings. With an odd count of values, the last one is
        // unpaired and the loop skips it.
        String[] values = encoded.split(",");
        int x = 0, y = 0;
        for (int i = 0; i + 1 < values.length; i += 2) {
            // Text that is not base 36 makes parseInt throw NumberFormatException.
            x += Integer.parseInt(values[i], 36);
            y += Integer.parseInt(values[i + 1], 36);
            // Example: 1235 / 10000 gives 0.1235.
            points.add(new PointF(x / SCALE, y / SCALE));
        }
        return points;
    }
}
