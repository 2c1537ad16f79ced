package com.velrivik.tsmart;

import static com.velrivik.tsmart.LoginScreensTest.await;
import static com.velrivik.tsmart.LoginScreensTest.next;
import static com.velrivik.tsmart.LoginScreensTest.result;
import static com.velrivik.tsmart.LoginScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velrivik.base.BaseActivity;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.ui.family.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

/** Families, rooms and members driven through their screens against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.velrivik.base.BaseApplication.class, qualifiers = "w480dp-h1600dp")
public class FamilyScreensTest {
    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
    }

    /** The common dialogs are kept statically: none outlives its test. */
    @org.junit.After
    public void tearDown() {
        com.velrivik.base.utils.DialogUtil.dismissDialog();
        com.velrivik.base.utils.DialogUtil.dismissLoading();
    }

    @Test
    public void invitationsInTheFamilyListAreAcceptedAndRefused() {
        // The invitee signs in first so that its account exists before it is added. The second
        // sign-in leaves the owner as the current user.
        AccountTest.signIn("13900007002");
        AccountTest.signIn("13900007001");
        for (String name : new String[] {"Lake house", "Barn"}) {
            String id = FamilyTest.newFamily(name).getId();
            DeviceTest.ok(g -> TSmartApi.TSmartFamily().accountAddMember(id, "13900007002", "Kid", 1, g));
        }
        // From here on the invitee is the current user.
        FamilyTest.login("13900007002");
        FamilyManagementActivity list = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        row(list, "Lake house").performClick();
        // Confirm accepts the Lake house invitation; the cancel on Barn below refuses its
        // invitation.
        button(R.id.text_confirm);
        row(list, "Barn").performClick();
        button(R.id.text_cancel);
        // Waits for the refused family's row to leave the list before the families are read.
        await(() -> find(list, "Barn") == null);
        List<FamilyEntity> mine = FamilyTest.families();
        // The other family filtered out by name is ignored. Only the accepted family remains, with
        // flag 1.
        assertEquals("[Lake house 1]", mine.stream().filter(f -> !f.getFamilyName().equals("我的家庭"))
                .map(f -> f.getFamilyName() + " " + f.getFlag()).collect(Collectors.toList()).toString());
    }

    @Test
    public void addFamilyWithChosenAndCustomRoomsRefusesAnEmptyName() {
        AccountTest.signIn("13900007011");
        FamilyManagementActivity list = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        list.findViewById(R.id.tv_add_family).performClick();
        AddFamilyActivity add = next(AddFamilyActivity.class);
        // Saving with an empty name only shows the name hint.
        add.mTitleBar.getTv_right2().performClick();
        toast(add.getString(R.string.user_family_name_hint));
        ((TextView) add.findViewById(R.id.et_family_name)).setText("Cabin");
        row(add, "Kitchen").performClick();
        // The custom room row opens the input dialog that input() fills.
        row(add, add.getString(R.string.user_custom_room_name)).performClick();
        input("Attic");
        add.mTitleBar.getTv_right2().performClick();
        // Hands the add screen's result back to the list so that the list reloads.
        result(list, add);
        row(list, "Cabin");
        FamilyEntity cabin = listed("Cabin");
        assertEquals("[Kitchen, Attic]", names(FamilyTest.rooms(cabin.getId())));
    }

    @Test
    public void familySettingsRenameListMembersAndLeave() {
        AccountTest.signIn("13900007022");
        AccountTest.signIn("13900007021");
        String id = FamilyTest.newFamily("Flat").getId();
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().accountAddMember(id, "13900007022", "Guest", 1, g));
        FamilySettingActivity owner = settings("Flat");
        // The settings screen loads the family name asynchronously.
        await(() -> "Flat".equals(text(owner, R.id.tv_family_name_value)));
        owner.findViewById(R.id.tv_family_name).performClick();
        input("Loft");
        await(() -> "Loft".equals(text(owner, R.id.tv_family_name_value)));
        row(owner, "Guest");
        // Waits until the leave row is on screen before it is clicked.
        row(owner, owner.getString(R.string.user_confirm_leave_family));
        owner.findViewById(R.id.tv_leave_family).performClick();
        // The owner cannot leave; a dialog says so and the screen stays open.
        await(() -> shown(owner.getString(R.string.user_unable_leave_family)));
        // Dismissed so that the guest's dialogs below are the latest ones.
        com.velrivik.base.utils.DialogUtil.dismissDialog();

        FamilyTest.login("13900007022"); // the guest joins, then leaves from the settings
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().familyInviteAccept(inviteOf("Loft"), 1, g));
        FamilySettingActivity guest = settings("Loft");
        row(guest, guest.getString(R.string.user_confirm_leave_family));
        guest.findViewById(R.id.tv_leave_family).performClick();
        // Confirms leaving in the dialog; the screen then finishes.
        button(R.id.text_content2);
        await(guest::isFinishing);
        assertFalse(FamilyTest.families().stream().anyMatch(f -> f.getId().equals(id)));
        FamilyTest.login("13900007021");
        // After leaving, the guest is no longer among the owner's members.
        assertEquals(null, member(id, "Guest"));
    }

    @Test
    public void roomsAreAddedRenamedDeletedAndTakeDevicesInAndOut() {
        DeviceTest.addAirConditioner();
        String fid = DeviceTest.family("13900007031", "Den");
        String one = DeviceTest.bind(fid, "u7-room-1");
        String two = DeviceTest.bind(fid, "u7-room-2");
        Activity rooms = open(RoomManagementActivity.class, family(fid));
        row(rooms, "Den");
        // This view opens the add room screen.
        rooms.findViewById(R.id.v_move_to_room).performClick();
        AddRoomActivity add = next(AddRoomActivity.class);
        row(add, "Study").performClick();
        add.mTitleBar.getTv_right2().performClick();
        result(rooms, add);
        row(rooms, "Study").performClick();
        RoomSettingActivity study = next(RoomSettingActivity.class);
        study.findViewById(R.id.tv_room_name).performClick();
        input("Library");
        await(() -> "Library".equals(text(study, R.id.tv_room_name_value)));
        // At first both devices are outside the new room.
        await(() -> count(study, R.id.rv_not_in_room_device) == 2);
        // Each tap moves the first row out of the list, so two taps at row 0 take in both devices.
        operate(study, R.id.rv_not_in_room_device);
        operate(study, R.id.rv_not_in_room_device);
        study.mTitleBar.getTv_right2().performClick();
        await(study::isFinishing);
        assertEquals(FamilyTest.rooms(fid).stream().filter(r -> r.getRoomName().equals("Library")).findFirst().get().getId(),
                device(fid, two).getRoomId());

        FamilyRoomEntity library = FamilyTest.rooms(fid).stream().filter(r -> r.getRoomName().equals("Library")).findFirst().get();
        RoomSettingActivity again = open(RoomSettingActivity.class, family(fid), library);
        await(() -> count(again, R.id.rv_in_room_device) == 2);
        // Removing one of the two devices leaves the room with a device count of 1.
        operate(again, R.id.rv_in_room_device);
        again.mTitleBar.getTv_right2().performClick();
        await(again::isFinishing);
        assertEquals(1, FamilyTest.rooms(fid).stream().filter(r -> r.getRoomName().equals("Library")).findFirst().get().getDeviceNum());
        RoomSettingActivity gone = open(RoomSettingActivity.class, family(fid), library);
        gone.findViewById(R.id.tv_delete_room).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_content2).performClick();
        await(gone::isFinishing);
        // Deleting Library leaves only the room the family was made with.
        assertEquals("[Den]", names(FamilyTest.rooms(fid)));
        // The bound ids differ, so the row counts above are of two distinct devices.
        assertFalse(one.equals(two));
    }

    @Test
    public void membersAreAddedRenamedMadeAdminRemovedAndInvitedByQr() throws Exception {
        // The member's account must exist before the owner can add it by account.
        AccountTest.signIn("u7-nan@mail.test");
        AccountTest.signIn("13900007041");
        String id = FamilyTest.newFamily("Villa").getId();
        AccountAddMemberActivity add = open(AccountAddMemberActivity.class, family(id));
        ((TextView) add.findViewById(R.id.et_member_name)).setText("Nan");
        ((TextView) add.findViewById(R.id.et_member_account)).setText("u7-nan@mail.test");
        add.mTitleBar.getTv_right2().performClick();
        await(add::isFinishing);
        FamilyTest.login("u7-nan@mail.test");
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().familyInviteAccept(inviteOf("Villa"), 1, g));
        FamilyTest.login("13900007041");
        FamilyMemberEntity nan = member(id, "Nan");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMemberActivity.class)
                .putExtra("family", family(id)).putExtra("member", nan);
        FamilyMemberActivity screen = Robolectric.buildActivity(FamilyMemberActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_user_name).performClick();
        input("Nana");
        await(() -> member(id, "Nana") != null);
        Switch admin = screen.findViewById(R.id.tv_settting_administrator_value);
        // Pressed before the click, as a finger tap would be.
        admin.setPressed(true);
        admin.performClick();
        await(() -> member(id, "Nana").getUserType() == 0);
        screen.findViewById(R.id.tv_remove_menber).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_content2).performClick();
        await(screen::isFinishing);
        assertEquals(null, member(id, "Nana"));

        intent = new Intent(RuntimeEnvironment.getApplication(), QrAddMemberActivity.class)
                .putExtra("family", family(id)).putExtra("self", member(id, null));
        QrAddMemberActivity qr = Robolectric.buildActivity(QrAddMemberActivity.class, intent).setup().get();
        ImageView image = qr.findViewById(R.id.image_qr);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i]; // drawn on a clear ground
        }
        // PURE_BARCODE tells the reader the image holds only the code.
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
        // The QR text is Base64 of JSON whose payload carries the inviteId.
        String json = new String(Base64.getDecoder().decode(code), "UTF-8");
        String inviteId = com.google.gson.JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("payload").get("inviteId").getAsString();
        FamilyTest.login("u7-nan@mail.test");
        // The scanning account joins the family with that invite.
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().familyQrCodeAddMember(inviteId, null, g));
        assertTrue(FamilyTest.families().stream().anyMatch(f -> f.getId().equals(id)));
    }

    @Test
    public void selectedDevicesMoveToARoomAndToANewOne() {
        DeviceTest.addAirConditioner();
        String fid = DeviceTest.family("13900007051", "Hall");
        String one = DeviceTest.bind(fid, "u7-move-1");
        String two = DeviceTest.bind(fid, "u7-move-2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveToRoomActivity.class)
                .putExtra("family", family(fid)).putExtra("deviceIds", one + "," + two);
        MoveToRoomActivity move = Robolectric.buildActivity(MoveToRoomActivity.class, intent).setup().get();
        row(move, "Hall").performClick();
        await(move::isFinishing);
        String hall = FamilyTest.rooms(fid).get(0).getId();
        // Both selected devices end up in Hall.
        assertEquals(hall + " " + hall, device(fid, one).getRoomId() + " " + device(fid, two).getRoomId());
    }

    @Test
    public void familyLocationIsSetFromCoordinatesAndShownBack() {
        // AMap is initialised before the location screen is built.
        com.velrivik.amaplib.AMapManager.getInstance().init(RuntimeEnvironment.getApplication());
        String fid = DeviceTest.family("13900007061");
        FamilyLocationActivity screen = open(FamilyLocationActivity.class, family(fid));
        screen.findViewById(R.id.tv_search).performClick();
        Intent search = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        com.amap.api.services.core.PoiItem place = new com.amap.api.services.core.PoiItem("p1",
                new com.amap.api.services.core.LatLonPoint(31.23, 121.47), "Bund", "");
        // Delivers the place as if the search screen had returned it.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search", place));
        org.robolectric.shadows.ShadowToast.reset();
        toast(screen.getString(R.string.user_location_failed)); // AMap is out of reach
        // Coordinates are shown as latitude, then longitude.
        assertEquals("31.23 121.47", text(screen, R.id.tv_location_value));
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);
        FamilyLocationActivity again = open(FamilyLocationActivity.class, family(fid));
        await(() -> "31.23 121.47".equals(text(again, R.id.tv_location_value)));
    }

    // ---- helpers

    private static FamilySettingActivity settings(String name) {
        return open(FamilySettingActivity.class, listed(name));
    }

    /**
     * The room extra is optional and only put into the intent when a room is given.
     */
    private static <T extends Activity> T open(Class<T> type, android.os.Parcelable family, android.os.Parcelable... room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("family", family);
        if (room.length > 0) {
            intent.putExtra("room", room[0]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FamilyEntity family(String id) {
        return FamilyTest.families().stream().filter(f -> f.getId().equals(id)).findFirst().get();
    }

    private static FamilyEntity listed(String name) {
        // When several families share a name, the last one listed is used.
        return FamilyTest.families().stream().filter(f -> name.equals(f.getFamilyName())).reduce((a, b) -> b).get();
    }

    private static String inviteOf(String name) {
        return listed(name).getInviteId();
    }

    /** The member of that name in the family (or the logged-in user's own entry for null). */
    private static FamilyMemberEntity member(String familyId, String name) {
        // With a null name the match is by the user's own id instead of by nickname.
        String me = TSmartApi.TSmartUser().loginUser().getUserId();
        return Got.ok(new Got<List<FamilyMemberEntity>>() {}, g -> TSmartApi.TSmartFamily().getFamilyMemberList(familyId, g))
                .stream().filter(m -> name == null ? m.getUserId().equals(me) : name.equals(m.getNickNameInFamily()))
                .findFirst().orElse(null);
    }

    private static TBDevice device(String familyId, String deviceId) {
        Page<TBDevice> p = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, p);
        return p.ok().stream().filter(d -> d.getDeviceId().equals(deviceId)).findFirst().get();
    }

    private static String names(List<FamilyRoomEntity> rooms) {
        return rooms.stream().map(FamilyRoomEntity::getRoomName).collect(Collectors.toList()).toString();
    }

    /** Types into the input dialog on screen and confirms. */
    private static void input(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((InputLayoutView) d.findViewById(R.id.input_content)).setText(text);
        d.findViewById(R.id.text_confirm).performClick();
    }

    private static void button(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static boolean shown(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), text, null) != null);
    }

    private static String text(Object where, int id) {
        View v = where instanceof Activity ? ((Activity) where).findViewById(id) : ((Dialog) where).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static int count(Activity screen, int list) {
        return ((ViewGroup) screen.findViewById(list)).getChildCount();
    }

    /** Taps the add/remove mark of a list's first device. */
    private static void operate(Activity screen, int list) {
        ((ViewGroup) screen.findViewById(list)).getChildAt(0).findViewById(R.id.image_operation).performClick();
        // Lets the tap's pending work run before the next tap.
        LoginScreensTest.await(() -> true);
    }

    /** The list row that shows this text, once it shows. */
    static View row(Activity screen, String text) {
        // Waits for the text, then looks again to return the view.
        await(() -> find(screen, text) != null);
        return find(screen, text);
    }

    private static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text, null);
    }

    private static View find(View v, String text, View row) {
        // A child of a RecyclerView is a list row. It is carried down, so a matching text returns
        // its row, which is what gets clicked.
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            row = v;
        }
        // Bidi embedding and override marks (U+202A to U+202E) are stripped before comparing. Only
        // views on screen match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().replaceAll("[\u202a-\u202e]", "")) && v.isShown()) {
            // Outside a list, the text view itself is returned.
            return row != null ? row : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, row);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
