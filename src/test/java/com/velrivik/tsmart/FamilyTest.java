package com.velrivik.tsmart;

import static com.velrivik.tsmart.DeviceTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.interfaces.ITSmartFamily;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

/** Family, room and member jobs through the SDK, as the family view models call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FamilyTest {
    /**
     * Captured once per test; after the static field is swapped to simulate a restart, this still
     * points at the old instance, so that test reads TSmartApi afresh.
     */
    private ITSmartFamily family;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        family = TSmartApi.TSmartFamily();
    }

    /** Logs an already registered account in again (the SDK holds one login at a time). */
    static TBUser login(String account) {
        // The password must match the one the account was registered with; every account in these
        // tests uses this one.
        return Got.ok(new Got<TBUser>() {}, g -> TSmartApi.TSmartUser().appLogin2(account, "secret1", g));
    }

    static List<FamilyEntity> families() {
        return Got.ok(new Got<List<FamilyEntity>>() {}, g -> TSmartApi.TSmartFamily().getFamilyList(g));
    }

    /** Creates a family of the logged-in user and returns it as the list shows it. */
    static FamilyEntity newFamily(String name, String... rooms) {
        // The add call only answers a JsonObject, so the created family is looked up in the list
        // afterwards.
        Got.ok(new Got<JsonObject>() {}, g -> TSmartApi.TSmartFamily().addFamily(name, rooms, g));
        List<FamilyEntity> list = families();
        // Takes the last family with this name in list order; get() throws if none matches.
        return list.stream().filter(f -> name.equals(f.getFamilyName())).reduce((a, b) -> b).get();
    }

    static List<FamilyRoomEntity> rooms(String familyId) {
        return Got.ok(new Got<List<FamilyRoomEntity>>() {}, g -> TSmartApi.TSmartFamily().getFamilyRoomList(familyId, g));
    }

    private List<FamilyMemberEntity> members(String familyId) {
        return Got.ok(new Got<List<FamilyMemberEntity>>() {}, g -> family.getFamilyMemberList(familyId, g));
    }

    @Test
    public void currentFamilyIsKeptPerUserAcrossRestart() throws Exception {
        AccountTest.signIn("13900002001");
        FamilyEntity home = newFamily("Home");
        FamilyEntity office = newFamily("Office");
        // The first family created becomes current, and creating a second one does not change
        // that.
        assertEquals(home.getId(), family.getCurrentFamily().getId());
        family.setCurrentFamilyId(office.getId());

        AccountTest.signIn("13900002002");
        FamilyEntity flat = newFamily("Flat");
        assertEquals(flat.getId(), family.getCurrentFamily().getId());

        // A fresh TSmartFamily in the static field drops everything held in memory, so the choice
        // must come from what was stored for that user.
        SdkHarness.set(TSmartApi.class, null, "family", new TSmartFamily());
        login("13900002001");
        // The list is loaded first so the fresh instance has families to pick the current one
        // from.
        families();
        assertEquals("Office", TSmartApi.TSmartFamily().getCurrentFamily().getFamilyName());
    }

    @Test
    public void addFamilyWithRoomsThenRenameIt() {
        AccountTest.signIn("13900002011");
        FamilyEntity home = newFamily("Home", "Living room", "Bedroom");
        assertEquals(2, home.getRoomNum());
        // The creator appears in the list with user type 3.
        assertEquals(3, home.getUserType());
        assertEquals("[Living room, Bedroom]", names(rooms(home.getId())));

        ok(g -> family.editFamilyName("Sweet home", home.getId(), g));
        assertEquals("Sweet home", family.getCurrentFamily().getFamilyName());
        // This account has only this family, so index 0 is it.
        assertEquals("Sweet home", families().get(0).getFamilyName());
    }

    @Test
    public void roomsAreAddedRenamedSetAndDeleted() {
        AccountTest.signIn("13900002021");
        String id = newFamily("Home").getId();
        ok(g -> family.addRoom(new String[]{"Kitchen", "Study"}, id, g));
        List<FamilyRoomEntity> added = rooms(id);
        // Rooms come back in the order they were passed to addRoom.
        ok(g -> family.editRoomName("Cookhouse", added.get(0).getId(), g));
        // This call sets both the room's name and its image, as the next two asserts check.
        ok(g -> family.getFamilyRoomSetting(added.get(1).getId(), id, "Den", "3", g));
        assertEquals("[Cookhouse, Den]", names(rooms(id)));
        assertEquals("3", rooms(id).get(1).getImage());

        ok(g -> family.deleteRoom(added.get(0).getId(), g));
        assertEquals("[Den]", names(rooms(id)));
    }

    @Test
    public void invitedAccountAcceptsAndLeavesButLastAdminCannot() {
        // The invitee has to exist before it can be added by account; signing in the owner last
        // leaves the owner logged in.
        AccountTest.signIn("13900002032");
        AccountTest.signIn("13900002031");
        String id = newFamily("Home").getId();
        ok(g -> family.accountAddMember(id, "13900002032", "Bob", 1, g));

        login("13900002032");
        FamilyEntity invite = families().get(0);
        // Flag 2 marks the pending invite, and it turns to 1 once accepted.
        assertEquals(2, invite.getFlag());
        assertEquals("13900002031", invite.getSender());
        ok(g -> family.familyInviteAccept(invite.getInviteId(), 1, g));
        assertEquals(1, families().get(0).getFlag());
        // Index 1 because the owner is listed first.
        assertEquals("Bob", members(id).get(1).getNickNameInFamily());
        ok(g -> family.leaveFamily(id, g));
        assertTrue(families().isEmpty());

        login("13900002031");
        assertEquals(1, members(id).size());
        // The owner is now the only member, and leaving is refused with this code.
        assertEquals(200144, Got.failure(new Got<JsonObject>() {}, g -> family.leaveFamily(id, g)));
    }

    @Test
    public void qrJoinedMemberIsRenamedPromotedAndRemoved() {
        // The guest's user id is needed after the owner logs back in, so its TBUser is kept.
        TBUser guest = AccountTest.signIn("13900002042");
        AccountTest.signIn("13900002041");
        String id = newFamily("Home").getId();
        String qr = Got.ok(new Got<String>() {}, g -> family.familyQrCodeGet(id, 1, g));

        login("13900002042");
        ok(g -> family.familyQrCodeAddMember(qr, guest.getUserId(), g));
        assertEquals(1, families().get(0).getUserType());

        login("13900002041");
        ok(g -> family.editMemberName("Guest", id, guest.getUserId(), 1, g));
        ok(g -> family.setUserType(guest.getUserId(), id, 0, 1, g));
        FamilyMemberEntity member = members(id).get(1);
        assertEquals("Guest", member.getNickNameInFamily());
        assertEquals(0, member.getUserType());
        ok(g -> family.removeMember(id, guest.getUserId(), 0, g));
        assertEquals(1, members(id).size());
    }

    @Test
    public void locationIsSetAndGivesWeather() throws Exception {
        AccountTest.signIn("13900002051");
        String id = newFamily("Home").getId();
        // Before a location is set, weather comes back with empty results rather than failing.
        assertTrue(Got.ok(new Got<WeatherEntity>() {}, g -> family.getFamilyWeather(id, g)).getResults().isEmpty());

        ok(g -> family.familySetLocation(id, "116.40", "39.90", "China", "Beijing", g));
        // The current family picks up the new location without the list being reloaded.
        assertEquals("39.90", family.getCurrentFamily().getLatotide());
        FamilyLocation where = Got.ok(new Got<FamilyLocation>() {}, g -> family.getFamilyLocation(id, g));
        assertEquals("116.40", where.getLongitude());
        // Country and city are joined with one space.
        assertEquals("China Beijing", where.getLocation());
        WeatherEntity weather = Got.ok(new Got<WeatherEntity>() {}, g -> family.getFamilyWeather(id, g));
        assertFalse(weather.getResults().get(0).getNow().getText().isEmpty());

        // after a restart no family is chosen yet; location and name still reach the caller
        SdkHarness.set(TSmartApi.class, null, "family", new TSmartFamily());
        ITSmartFamily restarted = TSmartApi.TSmartFamily();
        ok(g -> restarted.familySetLocation(id, "121.47", "31.23", "China", "Shanghai", g));
        assertEquals("121.47", Got.ok(new Got<FamilyLocation>() {}, g -> restarted.getFamilyLocation(id, g)).getLongitude());
        // No assert: the test passes as long as both calls succeed with no current family.
        ok(g -> restarted.editFamilyName("Den", id, g));
    }

    @Test
    public void countsFollowBoundDevices() {
        DeviceTest.addAirConditioner();
        AccountTest.signIn("13900002061");
        String id = newFamily("Home", "Kitchen").getId();
        String kitchen = rooms(id).get(0).getId();
        DeviceTest.bind(id, "u2-count-1");
        String inKitchen = DeviceTest.bind(id, "u2-count-2");
        // Only the second device is put in the kitchen, so the family counts 2 (a null room means
        // the whole family) and the kitchen counts 1.
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyRoomDeviceAdd(id, kitchen, inKitchen, g));
        assertEquals(Integer.valueOf(2), count(g -> family.getFamilyDeviceCount(id, null, g)));
        assertEquals(Integer.valueOf(1), count(g -> family.getFamilyDeviceCount(id, kitchen, g)));
        assertEquals(Integer.valueOf(0), count(g -> family.getFamilySceneCount(id, g)));
        assertEquals(Integer.valueOf(0), count(g -> family.getFamilyLinkageCount(id, -1, g)));
    }

    private static Integer count(java.util.function.Consumer<Got<Integer>> call) {
        return Got.ok(new Got<Integer>() {}, call);
    }

    static String names(List<FamilyRoomEntity> rooms) {
        // List.toString gives the "[a, b]" form that the asserts compare against.
        return rooms.stream().map(FamilyRoomEntity::getRoomName).collect(Collectors.toList()).toString();
    }
}
