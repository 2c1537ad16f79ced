package com.velrivik.base.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeUtilsTest {

    @Test
    public void shareCodeDecodesBackToItsContent() throws Exception {
        String content = "{\"type\":1,\"familyId\":\"f-42\",\"name\":\"我的家庭\"}";
        Bitmap bitmap = QrCodeUtils.INSTANCE.createQRCode(content, 200, Color.BLACK, Color.WHITE);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(content, new QRCodeReader().decode(image).getText());
    }
}
