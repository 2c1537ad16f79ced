package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** Device jobs through the SDK, as the device list, setup, timer and more-page view models call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceTest {
    /**
     * Product key of the air conditioner that setUp defines; bind() and the family screen tests
     * register every device under it.
     */
    static final String AC = "p-ac";
    private ITSmartDevice device;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        device = TSmartApi.TSmartDevice();
        addAirConditioner();
    }

    static void addAirConditioner() {
        // The tests below expect temp to read "16" and mode to read "1" (its first entry, cool),
        // so changing these point definitions changes those asserts.
        SdkHarness.cloud.addProduct("Air conditioners", AC, "AC01", "Air conditioner", 1, "["
                + "{'pointIndex':1,'pointName':'power','dataType':0,'readType':0,'taskSwitch':1},"
                + "{'pointIndex':2,'pointName':'mode','dataType':1,'readType':0,'taskSwitch':1,'dataPointEnums':"
                + "[{'entryName':'cool','entryValue':'1','sort':1},{'entryName':'heat','entryValue':'2','sort':2}]},"
                + "{'pointIndex':3,'pointName':'temp','dataType':5,'minValue':16,'maxValue':30,'step':'1','unit':'C',"
                + "'readType':0,'taskSwitch':1}]");
    }

    /** Makes an online air conditioner and binds it to the family as the setup screen does; returns its id. */
    static String bind(String familyId, String uid) {
        // The device is created online; binding an offline device fails with 200221, as the bind
        // rules test shows.
        String id = SdkHarness.cloud.addFactoryDevice(uid, AC, "AA:" + uid, true);
        // The bind names the device by its uid, while later device calls use the id returned by
        // addFactoryDevice.
        ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(familyId, null, null, uid, 116.4, 39.9, 1, g));
        return id;
    }

    static JsonObject ok(Consumer<Got<JsonObject>> call) {
        return Got.ok(new Got<JsonObject>() {}, call);
    }

    private static int failure(Consumer<Got<JsonObject>> call) {
        return Got.failure(new Got<JsonObject>() {}, call);
    }

    /**
     * A null room lists the whole family. Page numbers start at 1.
     */
    private Page<TBDevice> list(String familyId, String roomId, int pageNum, int pageSize) {
        Page<TBDevice> p = new Page<TBDevice>() {};
        device.getFamilyDeviceList210(familyId, roomId, null, pageNum, pageSize, p);
        p.ok();
        return p;
    }

    private static List<String> ids(List<TBDevice> devices) {
        return devices.stream().map(TBDevice::getDeviceId).collect(Collectors.toList());
    }

    /** Signs a fresh account in and gives it a family "Home" with these rooms; returns the family id. */
    static String family(String account, String... rooms) {
        AccountTest.signIn(account);
        return FamilyTest.newFamily("Home", rooms).getId();
    }

    @Test
    public void familyDeviceListComesInPagesAndIsCached() {
        String fid = family("13900002101");
        List<String> bound = Arrays.asList(bind(fid, "u2-list-1"), bind(fid, "u2-list-2"), bind(fid, "u2-list-3"));
        // Three devices with a page size of 2: page 1 holds two of them, total still reports 3,
        // and page 2 holds the third.
        Page<TBDevice> first = list(fid, null, 1, 2);
        assertEquals(3, first.total);
        String userId = TSmartApi.TSmartUser().loginUser().getUserId();
        // Right after the first page is fetched, the cache for this user and family matches that
        // page exactly.
        assertEquals(ids(first.list), ids(device.getDeviceListCache(userId, fid)));
        List<String> all = ids(first.list);
        all.addAll(ids(list(fid, null, 2, 2).list));
        // Both pages joined give the devices back in bind order.
        assertEquals(bound, all);
        assertNotNull("the first page's devices are still known", device.getDeviceByDeviceId(bound.get(0)));
    }

    @Test
    public void detailFollowsRenameAndUnbindRemovesDevice() {
        String fid = family("13900002111");
        String id = bind(fid, "u2-detail");
        // The device list is fetched first, so the SDK already knows the device when
        // getDeviceByDeviceId reads it after the rename.
        list(fid, null, 1, 20);
        TBDevice detail = Got.ok(new Got<TBDevice>() {}, g -> device.getDeviceInfo(id, g));
        assertEquals("Air conditioner", detail.getDeviceName());
        assertTrue(detail.isOnline());
        assertEquals("16", detail.getDataPoint("temp").getValue());

        ok(g -> device.modifyDeviceName(fid, id, "Bedroom AC", g));
        // A rename changes the device the SDK holds as well as the cloud's detail.
        assertEquals("Bedroom AC", device.getDeviceByDeviceId(id).getDeviceName());
        assertEquals("Bedroom AC", Got.ok(new Got<TBDevice>() {}, g -> device.getDeviceInfo(id, g)).getDeviceName());

        ok(g -> device.deviceUnbind(fid, id, "u2-detail", g));
        assertTrue(list(fid, null, 1, 20).list.isEmpty());
        // Once the device is unbound, a detail request for it fails with 200200.
        assertEquals(200200, Got.failure(new Got<TBDevice>() {}, g -> device.getDeviceInfo(id, g)));
    }

    @Test
    public void devicesAreAddedToRemovedFromAndMovedToRooms() {
        String fid = family("13900002121", "Living room");
        String living = FamilyTest.rooms(fid).get(0).getId();
        String a = bind(fid, "u2-room-a"), b = bind(fid, "u2-room-b");
        // Several devices are given as one comma-joined id string.
        ok(g -> device.familyRoomDeviceAdd(fid, living, a + "," + b, g));
        assertEquals(Arrays.asList(a, b), ids(list(fid, living, 1, 20).list));
        ok(g -> device.familyRoomDeviceRemove(fid, living, b, g));
        assertEquals(Arrays.asList(a), ids(list(fid, living, 1, 20).list));

        // Moving to a room name that does not exist yet creates that room, listed after the
        // existing ones.
        ok(g -> device.deviceMoveToNewRoom(fid, "Study", b, g));
        assertEquals("[Living room, Study]", FamilyTest.names(FamilyTest.rooms(fid)));
        // Index 1 is b, bound second. Device a stays in Living room.
        assertEquals("Study", list(fid, null, 1, 20).list.get(1).getRoomName());
    }

    @Test
    public void dataPointListAndDetailDescribeTheDevice() {
        String id = bind(family("13900002131"), "u2-points");
        Map<String, TBAttributeRec> points = Got.ok(new Got<Map<String, TBAttributeRec>>() {},
                g -> device.deviceDataPointList(id, g));
        // The map is keyed by point name; the index is the pointIndex from the product definition.
        assertEquals(3, points.get("temp").getPointIndex());
        assertEquals("1", points.get("mode").getValue());

        DataPointDetailEntity detail = Got.ok(new Got<DataPointDetailEntity>() {}, g -> device.deviceDataPointDetail(id, g));
        assertEquals(30f, detail.getPointMap().get("temp").getMaxValue(), 0f);
        assertEquals("16", detail.getPointMap().get("temp").getDataValue());
        // Entry 1 is heat, which belongs to point 2 (mode).
        assertEquals(2, detail.getDataPointEnums().get(1).getPointIdx());
        assertEquals("heat", detail.getDataPointEnums().get(1).getEntryName());
    }

    @Test
    public void timersAreSavedEditedListedAndDeleted() {
        bind(family("13900002141"), "u2-timer");
        // Sets point 3 (temp, dataType 5) to 24.
        String command = "[{\"i\":3,\"t\":5,\"v\":24}]";
        // Timers are addressed by the device uid, not its id. The cron has six fields with seconds
        // first; this one fires at 07:30 every day.
        ok(g -> device.deviceTaskSave("u2-timer", "0 30 7 * * ?", command, 0, g));
        // This is the device's only timer, so it is entry 0.
        String id = tasks().get(0).getId();
        ok(g -> device.deviceTaskEdit(id, "0 0 21 * * ?", command, 1, g));
        TaskEntity task = tasks().get(0);
        assertEquals("0 0 21 * * ?", task.getCron());
        assertEquals(command, task.getCommand());
        assertEquals(Integer.valueOf(1), task.getEnable());

        ok(g -> device.deviceTaskDelete(id, g));
        assertTrue(tasks().isEmpty());
        // Editing a timer that has been deleted fails with 200304.
        assertEquals(200304, failure(g -> device.deviceTaskEdit(id, "0 0 8 * * ?", command, 0, g)));
    }

    private List<TaskEntity> tasks() {
        return Got.ok(new Got<List<TaskEntity>>() {}, g -> device.deviceTaskList("u2-timer", g));
    }

    @Test
    public void firmwareCheckOffersThePublishedPackageUntilUpgraded() {
        String id = bind(family("13900002151"), "u2-firmware");
        String taskId = SdkHarness.cloud.publishFirmware(AC, "1.1.0", "quieter fan");
        List<FirmwareUpdateVersion> offer = Got.ok(new Got<List<FirmwareUpdateVersion>>() {},
                g -> device.checkFirmwareVersion(id, g));
        assertEquals(taskId, offer.get(0).getFirmwareUpdateTask().getId());
        assertEquals("quieter fan", offer.get(0).getFirmwareUpdateTask().getRemark());

        ok(g -> device.firmwareUpdate(id, taskId, g));
        // After the upgrade with the offered task, the check offers nothing.
        assertTrue(Got.ok(new Got<List<FirmwareUpdateVersion>>() {}, g -> device.checkFirmwareVersion(id, g)).isEmpty());
    }

    @Test
    public void productCategoriesListTheCatalogue() {
        // A null point list is enough here, since the product only has to appear in the catalogue.
        SdkHarness.cloud.addProduct("Refrigerators", "p-fridge", "RF01", "Refrigerator", 1, null);
        AccountTest.signIn("13900002161");
        List<TBProductCategory> categories = Got.ok(new Got<List<TBProductCategory>>() {}, g -> device.getProductList(g));
        // setUp also adds the air conditioner category, so the category is picked by name.
        TBProductCategory fridges = categories.stream().filter(c -> "Refrigerators".equals(c.getTypeName())).findFirst().get();
        assertEquals("Refrigerator", fridges.getProductList().get(0).getName());
        assertEquals("RF01", fridges.getProductList().get(0).getProductCode());
    }

    @Test
    public void panelRnVersionIsTheProductsBundle() {
        SdkHarness.cloud.publishRnVersion(AC, "ac-panel", "1.0.3", new byte[]{1, 2, 3});
        AccountTest.signIn("13900002171");
        RnVersionEntity rn = Got.ok(new Got<RnVersionEntity>() {}, g -> device.getPanelRnVersion221(AC, g));
        assertEquals("ac-panel", rn.getName());
        assertEquals("1.0.3", rn.getVersion());
        // Only the file name is checked: the bundle name and version joined into a .tar.gz.
        assertTrue(rn.getRnVersionDetail().getUrl().endsWith("/ac-panel-1.0.3.tar.gz"));
    }

    @Test
    public void bindRulesOfflineAlreadyBoundAndBoundByOther() {
        String fid = family("13900002181");
        // Registered offline so that the first bind hits the offline rule.
        SdkHarness.cloud.addFactoryDevice("u2-bind", AC, "AA:u2-bind", false);
        assertEquals(200221, failure(bindCall(fid)));
        SdkHarness.cloud.setDeviceOnline("u2-bind", true);
        ok(bindCall(fid));
        assertEquals(200215, failure(bindCall(fid)));
        // A family of another account cannot bind a device that is already bound elsewhere.
        assertEquals(200203, failure(bindCall(family("13900002182"))));
    }

    private Consumer<Got<JsonObject>> bindCall(String familyId) {
        // Binds without coordinates, unlike bind().
        return g -> device.familyDeviceBind(familyId, null, null, "u2-bind", null, null, 1, g);
    }
}
