package com.velrivik.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velrivik.base.BaseApplication;
import com.velrivik.base.bean.WeekEntity;
import com.velrivik.tsmart.SdkHarness;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules under the timer, account, storage, country-list and RN-bundle jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseRulesTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        SdkHarness.settle();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cronWeekCycleAndTimeRoundTrip() {
        CronUtil cron = CronUtil.INSTANCE;
        // The fields are seconds, minutes, hours, day of month, month, day of week and optionally
        // year; day 1 is Sunday and 7 Saturday, so 2 to 6 are workdays.
        assertEquals("Workdays", cron.getWeekCycle(context, "0 30 8 ? * 2,3,4,5,6 *", "，"));
        assertEquals("Weekends", cron.getWeekCycle(context, "0 30 8 ? * 1,7 *", "，"));
        assertEquals("Every day", cron.getWeekCycle(context, "0 30 8 * * ? *", "，"));
        // The separator is used only when single days are listed.
        assertEquals("Sunday, Tuesday", cron.getWeekCycle(context, "0 30 8 ? * 1,3 *", ", "));
        // a one-off date; a 6-field cron (no year) works too
        assertEquals("Once on 5/20", cron.getWeekCycle(context, "0 30 8 20 5 ?", "，"));
        // Fewer than six fields give an empty text.
        assertEquals("", cron.getWeekCycle(context, "0 30 8", "，"));

        List<WeekEntity> weeks = new ArrayList<>();
        weeks.add(new WeekEntity(4, "Wednesday", true));
        weeks.add(new WeekEntity(2, "Monday", true));
        weeks.add(new WeekEntity(3, "Tuesday", false));
        // Only selected days go in, in index order: Wednesday 4 and Monday 2 give "2,4", and the
        // unselected Tuesday is left out.
        String made = cron.getCronTime(7, 5, weeks);
        assertEquals("0 5 7 ? * 2,4 *", made);
        assertEquals("07:05", cron.getTime(made));
        assertEquals(7, cron.cronToHour(made));
        assertEquals(5, cron.cronToMinute(made));
        // All seven days come back, with only those in the expression marked selected.
        List<WeekEntity> read = cron.cronToWeek(context, made, false, new ArrayList<>());
        assertEquals(7, read.size());
        for (WeekEntity week : read) {
            assertEquals(week.getIndex() == 2 || week.getIndex() == 4, week.isSelect());
        }
        for (WeekEntity week : read) {
            week.setSelect(true);
        }
        // With all seven selected, the expression takes the every-day form, not a list of seven.
        assertEquals("0 5 7 * * ? *", cron.getCronTime(7, 5, read));
    }

    @Test
    public void spHelperKeepsEachTypeAndTheAccount() {
        SPHelper.put("s", "v");
        SPHelper.put("i", 3);
        SPHelper.put("b", true);
        SPHelper.put("f", 1.5f);
        SPHelper.put("l", 7L);
        // A value of any other type is stored and read back as its string form.
        SPHelper.put("o", new StringBuilder("sb"));
        assertEquals("v", SPHelper.getString("s", ""));
        assertEquals(3, SPHelper.getInt("i", 0));
        assertTrue(SPHelper.getBoolean("b", false));
        assertEquals(1.5f, SPHelper.getFloat("f", 0f), 0f);
        assertEquals(7L, SPHelper.getLong("l", 0));
        assertEquals("sb", SPHelper.getString("o", ""));
        assertTrue(SPHelper.isFirstLaunch());
        SPHelper.setFirstLaunch(false);
        assertFalse(SPHelper.isFirstLaunch());
        SPHelper.setAccount("13800000001");
        assertEquals("13800000001", SPHelper.getAccount());
        SPHelper.remove("s");
        assertFalse(SPHelper.contains("s"));
        assertEquals("d", SPHelper.getString("s", "d"));
        // Reading a key stored as another type throws and does not fall back to the default.
        try {
            SPHelper.getString("i", "");
            fail("an int read as a string");
        } catch (ClassCastException expected) {
        }
        SPHelper.clear();
        assertTrue(SPHelper.getAll().isEmpty());
    }

    @Test
    public void accountRulesAndMasks() {
        assertTrue(UserVerifyUtil.isEmail("li.lei@mail.example.com"));
        assertFalse(UserVerifyUtil.isEmail("li.lei@mail"));
        assertTrue(UserVerifyUtil.isMobileNumber("13800000001"));
        assertTrue(UserVerifyUtil.isMobileNumber("+966501234567"));
        assertFalse(UserVerifyUtil.isMobileNumber("1380000a"));
        // A password needs both a letter and a digit, no space, and more than 4 characters;
        // "secret1" with 7 passes.
        assertTrue(UserVerifyUtil.isPassword("secret1"));
        assertFalse(UserVerifyUtil.isPassword("secret"));
        assertFalse(UserVerifyUtil.isPassword("12345678"));
        assertFalse(UserVerifyUtil.isPassword("sec1"));
        assertFalse(UserVerifyUtil.isPassword("secret1 "));
        // A phone number keeps its first 3 and last 4 digits, an email its first character and
        // domain; other text passes unchanged and null gives null.
        assertEquals("138****0001", UserVerifyUtil.accountMask("13800000001"));
        assertEquals("l****@mail.example.com", UserVerifyUtil.accountMask("li.lei@mail.example.com"));
        assertEquals("Li Lei", UserVerifyUtil.accountMask("Li Lei"));
        assertNull(UserVerifyUtil.accountMask(null));
    }

    @Test
    public void pinyinTokens() {
        // The space gives no token, a Latin run with digits stays one token, and ü is written V,
        // so the result is 4 tokens.
        List<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get("中国 abc1绿");
        assertEquals(4, tokens.size());
        assertEquals("ZHONG", tokens.get(0).target);
        assertEquals("GUO", tokens.get(1).target);
        assertEquals(HanziToPinyin3.Token.LATIN, tokens.get(2).type);
        assertEquals("abc1", tokens.get(2).target);
        assertEquals("LV", tokens.get(3).target);
        assertTrue(HanziToPinyin3.getInstance().get("").isEmpty());
    }

    @Test
    public void rnBundleArchiveIsExtractedBesideIt() throws Exception {
        File dir = Files.createTempDirectory("rn").toFile();
        File gz = new File(dir, "rn_1.2.tar.gz");
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(gz)))) {
            byte[] js = "bundle".getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry("build/index.android.jsbundle");
            // The size must be set before the bytes are written, or the tar stream refuses bytes
            // beyond the size in the header.
            entry.setSize(js.length);
            tar.putArchiveEntry(entry);
            tar.write(js);
            tar.closeArchiveEntry();
        }
        String bundleDir = CompressUtil.unCompressArchiveGz(gz.getAbsolutePath());
        // rn_1.2.tar.gz is extracted into rn_1.2 beside it, and the path returned is the build
        // folder inside it, where the bundle is.
        assertEquals(new File(dir, "rn_1.2/build").getAbsolutePath(), bundleDir);
        assertEquals("bundle", new String(Files.readAllBytes(new File(bundleDir, "index.android.jsbundle").toPath()), StandardCharsets.UTF_8));

        File notGz = new File(dir, "broken.tar.gz");
        // A file that is not gzip makes the extraction throw IOException.
        Files.write(notGz.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        try {
            CompressUtil.unCompressArchiveGz(notGz.getAbsolutePath());
            fail("a file that is not gzip was extracted");
        } catch (IOException expected) {
        }
    }
}
