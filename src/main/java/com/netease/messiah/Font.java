/*
 * Renders one character into an RGBA pixel buffer for native code. CreateTextBitmap lays out the
 * character with Android's StaticLayout at the requested size, draws it in opaque white on a new
 * bitmap, and passes the width, height and raw pixel bytes to nativeInitBitmapDC. A character that
 * measures zero wide or zero high is reported as 0 by 0 with a one-byte array.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
    static {
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public Font(Activity activity) {
        this.m_activity = activity;
    }

    private static Activity m_activity;
    public static Font instance = null;

    public static Font getInstance() {
        Log.d("Messiah Font", "getInstance");
        if (instance == null) {
            Log.d("Messiah Font", "instance is null");
        }
        return instance;
    }


    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    public void CreateTextBitmap(int unicode, int fontsize) {
        // Takes a full code point: values above 0xFFFF become a surrogate pair, so sign can hold
        // two chars. Character.toChars throws IllegalArgumentException for an invalid code point.
        char[] cs = Character.toChars(unicode);
        String sign = new String(cs);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontsize);
        textPaint.setAntiAlias(true);
        // The width is rounded up to whole pixels; for example, a desired width of 11.2 gives 12.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(sign, textPaint));
        StaticLayout staticLayout = new StaticLayout(sign, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // The height is the top of the line after the last one, so it covers the full line height
        // of the font rather than the glyph's own bounds.
        int height = staticLayout.getLineTop(staticLayout.getLineCount());

        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            /**
             * 获取包含这个图片的画布
             */
            Canvas canvas = new Canvas(bitmap);
            /**
             * 设置画笔的风格：空心或者实心
             */
            textPaint.setStyle(Paint.Style.FILL);
            /**
             * 画笔采用的颜色
             */
            textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
            // The colour and style were set after the layout was built; they still apply because
            // the layout draws with this same paint object.
            staticLayout.draw(canvas);
            // Uses four bytes per pixel for ARGB_8888; for example, a 12 by 20 bitmap needs 960
            // bytes.
            byte[] bytes = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(buffer);
            nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), bytes);
        } else {
            // A zero-size character still calls native code, with zero dimensions and a one-byte
            // array.
            byte[] buffer = new byte[1];
            nativeInitBitmapDC(0, 0, buffer);
        }
    }

    public static native void NativeRegisterClass();

    public static native void nativeInitBitmapDC(int width, int height, byte[] bytes);
}
