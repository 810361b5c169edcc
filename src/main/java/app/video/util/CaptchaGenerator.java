/*
 * Draws a 200x80 bitmap showing a random four-digit code and keeps that code so user input can be
 * compared with it. render makes a new code and draws each digit at a random offset with a random
 * colour and style, then draws three random lines over the digits. getInstance lazily creates one
 * shared generator whose code, buffer, random and cursor fields are reused by every call. render
 * and getCode must therefore not run on several threads at once, and getCode returns only the
 * latest code, or "1234" before any render.
 */
package app.video.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {
    public static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    public String code = "1234";
    /**
     * Scratch builder shared by generateCode and randomColor; each clears it before use.
     */
    public StringBuilder buffer = new StringBuilder();
    public Random random = new Random();
    public int cursorX, cursorY;
    public static CaptchaGenerator instance;

    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    public Bitmap render() {
        // Reset so the first digit lands 20..39 px from the left edge instead of continuing after
        // the previous image's last digit.
        cursorX = 0;
        cursorY = 0;

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Stored before drawing so getCode matches the digits in this bitmap.
        code = generateCode();
        canvas.drawColor(Color.rgb(223, 223, 223));

        Paint paint = new Paint();
        paint.setTextSize(60f);

        for (int i = 0; i < code.length(); i++) {
            randomizeStyle(paint);
            advanceCursor();
            canvas.drawText("" + code.charAt(i), cursorX, cursorY, paint);
        }

        // Drawn after the digits so the lines cross over them.
        for (int i = 0; i < 3; i++) {
            drawNoiseLine(canvas, paint);
        }

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    public String generateCode() {
        buffer.delete(0, buffer.length());
        // Example: random indices 3, 0, 7, 7 give "3077"; a leading zero is kept because the code
        // is built from chars, not a number.
        for (int i = 0; i < 4; i++) {
            buffer.append(DIGITS[random.nextInt(DIGITS.length)]);
        }
        return buffer.toString();
    }

    public final void drawNoiseLine(Canvas canvas, Paint paint) {
        int color = randomColor();
        // Endpoints fall anywhere inside the 200x80 bitmap; the 1 px stroke stays set on the
        // shared paint afterwards.
        int startX = random.nextInt(200);
        int startY = random.nextInt(80);
        int endX = random.nextInt(200);
        int endY = random.nextInt(80);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    public String getCode() {
        return code;
    }

    public final int randomColor() {
        buffer.delete(0, buffer.length());
        for (int i = 0; i < 3; i++) {
            // nextInt(255) yields 0..254, so each padded channel is 00..fe; e.g. 10, 200, 5 give
            // "#0ac805".
            String str = Integer.toHexString(random.nextInt(255));
            if (str.length() == 1) {
                str = "0" + str;
            }
            buffer.append(str);
        }
        return Color.parseColor("#" + buffer.toString());
    }

    public final void advanceCursor() {
        // Each glyph moves 20..39 px right. The fourth starts between x=80 and x=156, so the
        // digit ends inside the 200 px width, with the baseline at y=42..56.
        cursorX += random.nextInt(20) + 20;
        cursorY = random.nextInt(15) + 42;
    }

    public final void randomizeStyle(Paint paint) {
        paint.setColor(randomColor());
        paint.setFakeBoldText(random.nextBoolean());
        float skewX = random.nextInt(11) / 10;
        skewX = random.nextBoolean() ? skewX : -skewX;
        paint.setTextSkewX(skewX);
    }
}
