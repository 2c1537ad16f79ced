package com.velrivik.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velrivik.base.bean.QRShareBean;
import com.velrivik.base.bean.QRShareCommon;
import com.velrivik.base.bean.QRSharePayload;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeUtilsTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    /**
     * Reads the bitmap back as a scanner would, through ZXing.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    @Test
    public void shareCodeDecodesBackToItsContent() throws Exception {
        // The Chinese name checks that non-ASCII text keeps its form through encoding and
        // decoding.
        String content = "{\"type\":1,\"familyId\":\"f-42\",\"name\":\"我的家庭\"}";
        assertEquals(content, decode(QrCodeUtils.INSTANCE.createQRCode(content, 200, Color.BLACK, Color.WHITE)));
    }

    /** QrAddMemberActivity's invite: JSON, Base64, QR; ActivityScanQr reads the type back. */
    @Test
    public void familyInviteTravelsThroughTheCodeAndAnIntent() throws Exception {
        QRShareBean bean = new QRShareBean();
        QRShareCommon common = new QRShareCommon();
        common.setCompanyId("c-1");
        common.setType(3);
        bean.setCommon(common);
        QRSharePayload payload = new QRSharePayload();
        payload.setInviteId("inv-9");
        payload.setFamilyName("我的家");
        bean.setPayload(payload);
        // Encoded with the lib.itv Base64Util and read back with the tsmart one, so the test also
        // checks that the two agree.
        String text = com.velrivik.lib.itv.Base64Util.encodeToString(new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8));

        // 0xFFFFFFFF is opaque white, the same value as Color.WHITE.
        String scanned = decode(QrCodeUtils.INSTANCE.createQRCode(text, 450, Color.BLACK, 0xFFFFFFFF));
        assertTrue(com.velrivik.tsmart.utils.Base64Util.isBase64(scanned));
        QRShareBean read = new Gson().fromJson(new String(com.velrivik.tsmart.utils.Base64Util.decode(scanned), StandardCharsets.UTF_8), QRShareBean.class);
        assertEquals(3, read.getCommon().getType());
        assertEquals("c-1", read.getCommon().getCompanyId());
        assertEquals("inv-9", read.getPayload().getInviteId());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(read, 0);
        // Reading starts where writing ended unless the position is reset to 0.
        parcel.setDataPosition(0);
        QRShareBean parcelled = parcel.readParcelable(QRShareBean.class.getClassLoader());
        assertEquals(3, parcelled.getCommon().getType());
        assertEquals("我的家", parcelled.getPayload().getFamilyName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyContentHasNoCode() throws Exception {
        // An empty text has no code: creation throws IllegalArgumentException.
        QrCodeUtils.INSTANCE.createQRCode("", 200, Color.BLACK, Color.WHITE);
    }
}
