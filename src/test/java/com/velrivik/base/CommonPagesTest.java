package com.velrivik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.WebAppInterface;
import com.velrivik.stubs.pdf.ShadowPdfProcessor;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** The web page and PDF screens as the app opens them (extras). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CommonPagesTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    private static final String START = "https://h5.example.test/service";

    /**
     * True when the page consumed the back key.
     */
    private static boolean back(CommonWebPageActivity page) {
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webPageLoadsStepsBackAndExposesTheBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebPageActivity.class)
                .putExtra(Constant.KEY_FOR_WEB_PAGE_URL, START)
                .putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, "Service");
        ActivityController<CommonWebPageActivity> controller = Robolectric.buildActivity(CommonWebPageActivity.class, intent).setup();
        CommonWebPageActivity page = controller.get();
        WebView web = page.findViewById(R.id.wv_h5_content);
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        assertEquals("Service", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // History is pushed by hand; two entries allow exactly one step back.
        shadowOf(web).pushEntryToHistory(START);
        shadowOf(web).pushEntryToHistory(START + "/detail"); // the page follows a link
        assertTrue(back(page));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // On the first entry there is nothing to go back to, so goBack is not called again.
        back(page);
        assertEquals("back on the start page leaves the history alone", 1, shadowOf(web).getGoBackInvocations());

        // "android" is the name the page's scripts see the bridge under.
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("android");
        assertSame(WebAppInterface.getInstance(), bridge);
        bridge.goback();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void pdfPageOpensABundledDocument() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPdfActivity.class)
                .putExtra("title", "User agreement")
                .putExtra("path", "用户协议-英文.pdf");
        CommonPdfActivity pdf = Robolectric.buildActivity(CommonPdfActivity.class, intent).setup().get();
        assertEquals("User agreement", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        // The bundled document is copied into the cache directory under its own name before it is
        // shown.
        assertTrue(new File(pdf.getCacheDir(), "用户协议-英文.pdf").length() > 0);
        RecyclerView pages = pdf.findViewById(R.id.rv_pdf_pages);
        assertEquals(1, pages.getAdapter().getItemCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // 595 by 842 is A4 in points; a width of 1080 gives 1080 * 842 / 595 = 1528 in integer
        // division.
        assertEquals("A4 at the screen's width", page.getWidth() * 842 / 595, page.getHeight());
    }
}
