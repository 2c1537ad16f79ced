package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.CloudServer;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.ITSmartOther;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The message centre, feedback, weather, repair bills and the catalogue lists (countries, domains,
 * ads, protocols, user guides) through the SDK, as their view models call it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageOtherTest {
    /**
     * Holds the repair photo; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudServer cloud;
    private ITSmartMessage messages;
    private ITSmartOther other;
    private ITSmartUser user;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        cloud = SdkHarness.cloud;
        messages = TSmartApi.TSmartMessage();
        other = TSmartApi.TSmartOther();
        user = TSmartApi.TSmartUser();
    }

    /**
     * Runs one paged call and waits for it; a failed call fails the test with its code.
     */
    private static List<MessageEntity> list(Consumer<Page<MessageEntity>> call) {
        Page<MessageEntity> page = new Page<MessageEntity>() {};
        call.accept(page);
        return page.ok();
    }

    @Test
    public void deviceMessagesAreListedReadAndDeleted() {
        // Each test signs in with its own account, so lists start empty and get(0) is the message
        // posted here.
        String deviceId = SceneLinkageTest.bindLamp(DeviceTest.family("13700003101"), "uid-3101");
        String id = cloud.postMessage("device", deviceId, "Lamp offline", "The lamp went offline");
        // A new message arrives unread, with flag 0.
        MessageEntity m = list(p -> messages.deviceMessageList(deviceId, 1, 20, null, p)).get(0);
        assertEquals("Lamp offline", m.getTitle());
        assertEquals(0, m.getIsRead());
        // Marking all read flips the flag to 1 and keeps the message in the list.
        Got.ok(new Got<JsonObject>() {}, g -> messages.deviceMessageAllReaded(deviceId, g));
        assertEquals(1, list(p -> messages.deviceMessageList(deviceId, 1, 20, null, p)).get(0).getIsRead());
        // Deletes by the id that postMessage returned.
        Got.ok(new Got<JsonObject>() {}, g -> messages.deviceMessageDelete(id, g));
        assertTrue(list(p -> messages.deviceMessageList(deviceId, 1, 20, null, p)).isEmpty());
    }

    @Test
    public void familyMessagesAreListedReadAndDeleted() {
        String familyId = DeviceTest.family("13700003102");
        String id = cloud.postMessage("family", familyId, "New member", "Lucy joined Home");
        // A null family id still finds the message posted to the family made just above.
        MessageEntity m = list(p -> messages.familyMessageList(null, 1, 20, null, p)).get(0);
        assertEquals("Lucy joined Home", m.getContent());
        assertEquals(0, m.getIsRead());
        Got.ok(new Got<JsonObject>() {}, g -> messages.familyMessageAllReaded(null, g));
        assertEquals(1, list(p -> messages.familyMessageList(null, 1, 20, null, p)).get(0).getIsRead());
        Got.ok(new Got<JsonObject>() {}, g -> messages.familyMessageDelete(id, g));
        assertTrue(list(p -> messages.familyMessageList(null, 1, 20, null, p)).isEmpty());
    }

    @Test
    public void systemMessagesAreListedReadAndDeleted() {
        AccountTest.signIn("13700003103");
        String id = cloud.postMessage("system", "13700003103", "Welcome", "Welcome aboard");
        cloud.postMessage("system", "13700003103", "Tips", "Add your first device");
        // Both new system messages start unread.
        assertEquals(2, list(p -> messages.systemMessageUnReadList(1, 20, p)).size());
        Got.ok(new Got<JsonObject>() {}, g -> messages.systemMessageAllRead(g));
        assertTrue(list(p -> messages.systemMessageUnReadList(1, 20, p)).isEmpty());
        // Deletes only "Welcome"; "Tips" is read but not deleted.
        Got.ok(new Got<JsonObject>() {}, g -> messages.systemMessageDelete(new String[]{id}, g));
        // The full list still shows read messages, unlike the unread list just checked.
        List<MessageEntity> left = list(p -> messages.systemMessageList(1, 20, p));
        assertEquals(1, left.size());
        assertEquals("Tips", left.get(0).getTitle());
    }

    @Test
    public void messageSwitchSetIsReadBack() {
        AccountTest.signIn("13700003104");
        // Sets switch 2 to 1; the read-back map keys switch types as strings, so it is looked up
        // as "2".
        Got.ok(new Got<JsonObject>() {}, g -> messages.setMessageSwitch(2, 1, g));
        Map<String, Integer> switches = Got.ok(new Got<Map<String, Integer>>() {}, messages::getMessageSwitch);
        assertEquals(Integer.valueOf(1), switches.get("2"));
    }

    @Test
    public void feedbackIsAccepted() {
        AccountTest.signIn("13700003105");
        Got.ok(new Got<JsonObject>() {}, g -> other.appUserFeedback(1, "", "13700003105", "The app is slow", g));
    }

    @Test
    public void districtWeatherListAnswersForTheCity() {
        // The city code is echoed back on each entry.
        DistrictWeatherEntity w = Got.ok(new Got<List<DistrictWeatherEntity>>() {},
                g -> other.districtWeatherList("101010100", g)).get(0);
        assertEquals("101010100", w.getCityCode());
        assertFalse(w.getText().isEmpty() || w.getTemperature().isEmpty());
    }

    @Test
    public void repairBillIsCreatedListedDetailedAndModified() throws Exception {
        String deviceId = SceneLinkageTest.bindLamp(DeviceTest.family("13700003107"), "uid-3107");
        File photo = tmp.newFile("crack.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Got.ok(new Got<JsonObject>() {}, g -> other.repairBillCreate("Li Lei", "13700003107", "Beijing", "Room 3",
                deviceId, "Flickers", "Mornings", Collections.singletonList(photo), g));
        Page<RepairBillEntity> page = new Page<RepairBillEntity>() {};
        // The account is new, so the first bill listed is the one just created.
        other.repairBillList(1, 10, page);
        String id = page.ok().get(0).getId();
        // A new bill raises the red point until its detail is read.
        assertTrue(Got.ok(new Got<Boolean>() {}, other::repairRedPoint));
        RepairBillEntity bill = Got.ok(new Got<RepairBillEntity>() {}, g -> other.repairBillDetail(id, g));
        assertEquals("Lamp", bill.getDeviceName());
        String image = bill.getImages().get(0).getImagePath();
        // The stored path keeps the uploaded file's name.
        assertTrue(image.endsWith("crack.jpg"));
        assertFalse("the detail was read", Got.ok(new Got<Boolean>() {}, other::repairRedPoint));
        // No new files are sent and the stored path goes in the last list; afterwards the detail
        // has no images.
        Got.ok(new Got<JsonObject>() {}, g -> other.repairBillModify(id, "Li Lei", "13700003107", "Beijing", "Room 3",
                deviceId, "Dead", "Mornings", new ArrayList<>(), Collections.singletonList(image), g));
        RepairBillEntity modified = Got.ok(new Got<RepairBillEntity>() {}, g -> other.repairBillDetail(id, g));
        assertEquals("Dead", modified.getFaultDesc());
        assertTrue(modified.getImages().isEmpty());
    }

    @Test
    public void countryListThenDomainGetRepointsTheHosts() {
        cloud.addCountry("86", "86", "China", "中国");
        CountryEntity china = Got.ok(new Got<List<CountryEntity>>() {}, user::getCountryList).stream()
                .filter(c -> "China".equals(c.getNameEn())).findFirst().get();
        // Both hosts are pointed elsewhere first, so the checks below show that domainGet set them
        // again.
        TSmartEnvironment.setHttpUserHost(cloud.url("stale-user"));
        TSmartEnvironment.setHttpDeviceHost(cloud.url("stale-device"));
        List<DomainEntity> domains = Got.ok(new Got<List<DomainEntity>>() {}, g -> user.domainGet(china.getId(), null, g));
        // One entry for the user host and one for the device host.
        assertEquals(2, domains.size());
        assertEquals(cloud.url("user"), TSmartEnvironment.getUserURL());
        assertEquals(cloud.url("device"), TSmartEnvironment.getDeviceURL());
    }

    @Test
    public void adsProtocolsAndUserGuidesAreListed() {
        cloud.addAd("Summer sale", "http://img.example/ad.png", "http://shop.example/sale");
        cloud.addProtocol(2, "http://docs.example/privacy");
        cloud.addUserGuide("p-guide", "Pairing", "http://docs.example/pairing");
        // getAdList answers with an ArrayList, so the Got is typed to match.
        List<AdEntity> ads = Got.ok(new Got<ArrayList<AdEntity>>() {}, user::getAdList);
        assertTrue(ads.stream().anyMatch(a -> "Summer sale".equals(a.getTitle())));
        List<ProtocolDetailEntity> protocols = Got.ok(new Got<List<ProtocolDetailEntity>>() {}, user::getProtocolList);
        // Matches on type and URL together, since other protocols may already be listed.
        assertTrue(protocols.stream().anyMatch(p -> p.getType() == 2 && "http://docs.example/privacy".equals(p.getUrl())));
        List<UserGuideData> guides = Got.ok(new Got<List<UserGuideData>>() {}, g -> user.getUserGuideList("t1", "p-guide", g));
        assertEquals("Pairing", guides.get(0).getTitle());
    }
}
