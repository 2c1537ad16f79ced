package com.velrivik.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.velrivik.airConditionLib.view.ACWheelDialog;
import com.velrivik.base.R;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.view.wheel.WheelPicker;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity;
import com.velrivik.tsmart.SdkHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The common dialogs as the screens use them: what is chosen, typed or slid comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {
    /** The answers to the test before are not this one's. */
    @Before
    public void setUp() throws Exception {
        // Runs before each test; JUnit builds a new instance per test, so the activity and the got
        // list below also start empty.
        SdkHarness.settle();
    }

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Object> got = new ArrayList<>();

    /**
     * Idles the main looper first, so shows and dismisses posted by the dialog code have run
     * before the latest dialog is read.
     */
    private static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tipInputAndBottomDialogsReturnWhatIsChosenOrTyped() {
        DialogCommonEntity tip = new DialogCommonEntity();
        tip.title = "Delete the device?";
        tip.leftBtnText = "Cancel";
        tip.rightBtnText = "Delete";
        tip.rightClick = v -> got.add("delete");
        DialogUtil.showCommonTipDialog(activity, tip);
        // The right button runs rightClick and adds "delete". No leftClick is set, so the left
        // button falls back to closing the dialog.
        latest().findViewById(R.id.text_confirm).performClick();
        latest().findViewById(R.id.text_cancel).performClick();
        assertFalse("the default left button closes it", latest().isShowing());

        DialogCommonEntity rename = new DialogCommonEntity();
        rename.leftBtnText = "Cancel";
        rename.rightBtnText = "Save";
        // Caps the input at 4 characters, so typing "Kitchen" hands "Kitc" to onRight, as the
        // final list shows.
        rename.inputMaxLength = 4;
        rename.inputClick = new DialogCommonEntity.OnInputClickListener() {
            @Override
            public void onLeft(Object obj) {
                DialogUtil.dismissDialog();
            }

            @Override
            public void onRight(Object obj) {
                got.add(obj);
                DialogUtil.dismissDialog();
            }
        };
        DialogUtil.showCommonInputDialog(activity, rename);
        Dialog input = latest();
        // Confirm stays disabled while the input is empty and turns on once text is set.
        assertFalse("nothing typed yet", input.findViewById(R.id.text_confirm).isEnabled());
        ((InputLayoutView) input.findViewById(R.id.input_content)).input.setText("Kitchen");
        assertTrue(input.findViewById(R.id.text_confirm).isEnabled());
        input.findViewById(R.id.text_confirm).performClick();
        assertFalse(input.isShowing());

        DialogCommonBottomEntity sheet = new DialogCommonBottomEntity();
        sheet.setTitle("Member role");
        sheet.setContentText1("Administrator");
        sheet.setContentClick1(v -> got.add("administrator"));
        DialogUtil.showCommonBottomDialog(activity, sheet);
        Dialog bottom = latest();
        // Only the first content row is filled, so the second row is hidden.
        assertEquals(View.GONE, bottom.findViewById(R.id.text_content2).getVisibility());
        bottom.findViewById(R.id.text_content1).performClick();
        bottom.findViewById(R.id.text_cancel).performClick();
        assertFalse(bottom.isShowing());
        // Order matters: the tip, then the input, then the sheet.
        assertEquals("[delete, Kitc, administrator]", got.toString());
    }

    @Test
    public void dataPointDialogsReturnTheEditedValue() {
        ActionProgressDialog progress = new ActionProgressDialog(activity, null);
        progress.setListener(entity -> got.add(entity.getDataValue()));
        DataPointEntity temperature = new DataPointEntity();
        temperature.setDataType(1);
        temperature.setMinValue(10);
        temperature.setMaxValue(50);
        temperature.setStep("5");
        temperature.setDataValue("35");
        progress.show(temperature);
        SeekBar seekBar = progress.findViewById(R.id.seekBar);
        // Max is (50 - 10) / 5 = 8 steps, and 35 sits at (35 - 10) / 5 = 5.
        assertEquals(8, seekBar.getMax());
        assertEquals(5, seekBar.getProgress());
        // Step 6 gives back 10 + 6 * 5 = 40.
        seekBar.setProgress(6);
        progress.findViewById(R.id.tv_confirm).performClick();

        DataPointEntity fraction = new DataPointEntity();
        fraction.setDataType(6);
        fraction.setMaxValue(5);
        fraction.setStep("0.5");
        fraction.setDataValue("1.5");
        // The same dialog and SeekBar are reused. show() rebinds them to the new point, so the
        // seekBar reference from above stays valid.
        progress.show(fraction);
        // No min is set, so the range starts at 0 and 1.5 / 0.5 = 3. Step 4 gives back 2.0, and
        // type 6 keeps the decimal.
        assertEquals(3, seekBar.getProgress());
        seekBar.setProgress(4);
        progress.findViewById(R.id.tv_confirm).performClick();

        DataPointEntity wholeSteps = new DataPointEntity();
        wholeSteps.setDataType(1);
        wholeSteps.setMaxValue(10);
        // With type 1, a step written as "1.0" still reports a whole number: step 4 comes back as
        // "4", not "4.0".
        wholeSteps.setStep("1.0");
        wholeSteps.setDataValue("3");
        progress.show(wholeSteps);
        seekBar.setProgress(4);
        progress.findViewById(R.id.tv_confirm).performClick();

        ActionWheelDialog wheel = new ActionWheelDialog(activity, null);
        wheel.setListener(entity -> got.add(entity.getDataValue()));
        DataPointEntity mode = new DataPointEntity();
        mode.setDataPointEnums(Arrays.asList(entry("Cool", "1"), entry("Heat", "2")));
        mode.setDataValue("1");
        wheel.show(mode);
        WheelPicker picker = wheel.findViewById(R.id.wp_data);
        // The wheel lists entry names in list order and reports the entry value, not the name.
        assertEquals(Arrays.asList("Cool", "Heat"), picker.getData());
        picker.getOnItemSelectedListener().onItemSelected(picker, "Heat", 1);
        wheel.findViewById(R.id.tv_confirm).performClick();
        DataPointEntity single = new DataPointEntity();
        single.setDataPointEnums(Arrays.asList(entry("Auto", "0")));
        // "9" matches no entry. Confirm still reports "0", the value of the only entry.
        single.setDataValue("9");
        wheel.show(single);
        wheel.findViewById(R.id.tv_confirm).performClick();
        assertEquals("[40, 2.0, 4, 2, 0]", got.toString());

        // The panel's wheel, reused for a point with fewer entries and a value that none holds.
        ACWheelDialog acWheel = new ACWheelDialog(activity, null);
        DataPointEntity fan = new DataPointEntity();
        fan.setDataPointEnums(Arrays.asList(entry("1", "1"), entry("2", "2"), entry("3", "3"), entry("4", "4"), entry("5", "5")));
        fan.setDataValue("5");
        acWheel.show(fan, false);
        // Confirm writes the chosen value back into the entity itself, which is why power is
        // checked directly below.
        acWheel.findViewById(com.velrivik.airConditionLib.R.id.tv_confirm).performClick();
        DataPointEntity power = new DataPointEntity();
        power.setDataPointEnums(Arrays.asList(entry("On", "1"), entry("Off", "0")));
        power.setDataValue("25.0");
        // The fan point left the wheel at position 4, which is past power's two entries. The value
        // that none holds lands on "1", the first entry.
        acWheel.show(power, false);
        acWheel.findViewById(com.velrivik.airConditionLib.R.id.tv_confirm).performClick();
        assertEquals("1", power.getDataValue());
    }

    private static DataPointEnumEntity entry(String name, String value) {
        DataPointEnumEntity entry = new DataPointEnumEntity();
        entry.setEntryName(name);
        entry.setEntryValue(value);
        return entry;
    }

    @Test
    public void swipeCaptchaReportsTheSlideInThousandths() {
        SwipeCaptchaDialog captcha = new SwipeCaptchaDialog(activity);
        captcha.setOnSwipeCaptchaListener(new SwipeCaptchaDialog.OnSwipeCaptchaListener() {
            @Override
            public void onCancel() {
                got.add("cancel");
            }

            @Override
            public void onSwipe(int x) {
                got.add(x);
            }
        });
        captcha.show(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), 200);
        // Idling lets layout run, so the captcha image has a real width.
        shadowOf(Looper.getMainLooper()).idle();
        int width = captcha.findViewById(R.id.image_captcha).getWidth();
        assertTrue(width > 0);
        SeekBar seek = captcha.findViewById(R.id.seek_swipe);
        // Progress is in percent of 100. The piece moves by that share of (image width - piece
        // width).
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ImageView piece = captcha.findViewById(R.id.image_swipe);
        assertEquals(Math.round(50f * (width - piece.getLayoutParams().width) / 100), Math.round(piece.getTranslationX()));
        captcha.findViewById(R.id.image_cancel).performClick();
        // onSwipe reports the piece's offset in thousandths of the image width, truncated. For
        // example, a 300 px image with a 60 px piece at 50 gives an offset of 120 and reports 400.
        // Cancel is reported after the swipe.
        assertEquals(Arrays.asList((int) (piece.getTranslationX() / width * 1000), "cancel"), got);
        assertFalse(captcha.isShowing());
    }
}
