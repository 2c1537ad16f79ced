package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Scenes and linkages through the SDK, as smartlib's view models call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneLinkageTest {
    private ITSmartSceneLinkage scenes;

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        scenes = TSmartApi.TSmartSceneLinkage();
    }

    /** A factory lamp (point 1 "power", off) bound to the family; returns its device id. */
    static String bindLamp(String familyId, String uid) {
        SdkHarness.cloud.addProduct("Lights", "p-lamp", "L1", "Lamp", 1,
                "[{\"pointIndex\":1,\"pointName\":\"power\",\"dataType\":0,\"dataValue\":\"0\"}]");
        String id = SdkHarness.cloud.addFactoryDevice(uid, "p-lamp", "mac-" + uid, true);
        Got.ok(new Got<JsonObject>() {}, g -> TSmartApi.TSmartDevice().familyDeviceBind(familyId, null, id, uid, null, null, 0, g));
        return id;
    }

    /** The id in an add answer, as the app reads it ({"id":…}). */
    private static String id(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsString();
    }

    private SceneEntity addScene(String familyId, String actionIds) {
        Got.ok(new Got<JsonObject>() {}, g -> scenes.addScene(familyId, "Evening", "2", 0, actionIds, g));
        Page<SceneEntity> page = new Page<SceneEntity>() {};
        scenes.sceneList(familyId, 1, 10, page);
        assertEquals(1, page.ok().size());
        return page.list.get(0);
    }

    private SceneEntity sceneDetail(String familyId, String id) {
        return Got.ok(new Got<SceneEntity>() {}, g -> scenes.sceneDetail(familyId, id, g));
    }

    @Test
    public void sceneAddedWithDelayActionIsListedAndDetailed() {
        String familyId = DeviceTest.family("13700003001");
        String actionId = id(Got.ok(new Got<String>() {}, g -> scenes.addSceneAction(familyId, null, null, null, 5, g)));
        SceneEntity listed = addScene(familyId, actionId);
        assertEquals("Evening", listed.getSceneName());
        SceneEntity detail = sceneDetail(familyId, listed.getId());
        assertEquals("2", detail.getPic());
        assertEquals(actionId, detail.getSceneActions().get(0).getId());
        assertEquals(5, detail.getSceneActions().get(0).getDelay());
    }

    @Test
    public void sceneExecuteRunsItsDeviceAction() {
        String familyId = DeviceTest.family("13700003002");
        String deviceId = bindLamp(familyId, "uid-3002");
        String actionId = id(Got.ok(new Got<String>() {},
                g -> scenes.addSceneAction(familyId, "uid-3002", null, "[{\"i\":1,\"t\":0,\"v\":1}]", null, g)));
        SceneEntity scene = addScene(familyId, actionId);
        Got.ok(new Got<JsonObject>() {}, g -> scenes.sceneExecute(scene.getId(), g));
        Map<String, TBAttributeRec> points = Got.ok(new Got<Map<String, TBAttributeRec>>() {},
                g -> TSmartApi.TSmartDevice().deviceDataPointList(deviceId, g));
        assertEquals("1", points.get("power").getValue());
    }

    @Test
    public void sceneEditRenamesItAndEditAfterDeleteAnswers200304() {
        String familyId = DeviceTest.family("13700003003");
        String id = addScene(familyId, "").getId();
        Got.ok(new Got<JsonObject>() {}, g -> scenes.editScene(familyId, id, "Night", "3", 0, "", g));
        assertEquals("Night", sceneDetail(familyId, id).getSceneName());
        Got.ok(new Got<JsonObject>() {}, g -> scenes.deleteScene(familyId, id, g));
        assertEquals(200304, Got.failure(new Got<JsonObject>() {},
                g -> scenes.editScene(familyId, id, "Late", "3", 0, "", g)));
    }

    /** A time condition and a delay action, as ACTimingVM and AddSceneDelayActivityVM add them, in a new linkage. */
    private LinkageEntity addLinkage(String familyId) {
        String cond = id(Got.ok(new Got<String>() {}, g -> scenes.addLinkageCondition(familyId,
                null, null, 1, 0, null, "0 30 7 * * ?", null, g)));
        String act = id(Got.ok(new Got<String>() {}, g -> scenes.addLinkageAction(familyId, 2, null, null, null, 5, null, g)));
        Got.ok(new Got<JsonObject>() {}, g -> scenes.addLinkage(familyId, "Morning", "2", 1, cond, act, g));
        Page<LinkageEntity> page = new Page<LinkageEntity>() {};
        scenes.linkageList(familyId, 1, 10, page);
        assertEquals(1, page.ok().size());
        return linkageDetail(familyId, page.list.get(0).getId());
    }

    private LinkageEntity linkageDetail(String familyId, String id) {
        return Got.ok(new Got<LinkageEntity>() {}, g -> scenes.linkageDetail(familyId, id, g));
    }

    @Test
    public void linkageAddedWithConditionAndActionIsDetailedAndSwitchedOff() {
        String familyId = DeviceTest.family("13700003004");
        LinkageEntity added = addLinkage(familyId);
        assertEquals("Morning", added.getLinkName());
        assertEquals(1, added.getConditionType());
        assertEquals("0 30 7 * * ?", added.getLinkageInputs().get(0).getInputValue());
        assertEquals(5, added.getLinkageActions().get(0).getDelay());
        assertEquals(0, added.getEnable());
        Got.ok(new Got<JsonObject>() {}, g -> scenes.linkageExecute(familyId, added.getId(), 1, g));
        assertEquals(1, linkageDetail(familyId, added.getId()).getEnable());
    }

    @Test
    public void linkageConditionsAndActionsAreEditedAndDeleted() {
        String familyId = DeviceTest.family("13700003005");
        LinkageEntity l = addLinkage(familyId);
        String cond = l.getLinkageInputs().get(0).getId(), act = l.getLinkageActions().get(0).getId();
        Got.ok(new Got<JsonObject>() {}, g -> scenes.editLinkageCondition(familyId, cond, 1, 0, null, "0 0 22 * * ?", null, g));
        Got.ok(new Got<JsonObject>() {}, g -> scenes.editLinkageAction(familyId, 2, act, null, 9, null, g));
        Got.ok(new Got<JsonObject>() {}, g -> scenes.editLinkage(familyId, l.getId(), "Night", "3", 0, cond, act, g));
        LinkageEntity edited = linkageDetail(familyId, l.getId());
        assertEquals("Night", edited.getLinkName());
        assertEquals("0 0 22 * * ?", edited.getLinkageInputs().get(0).getInputValue());
        assertEquals(9, edited.getLinkageActions().get(0).getDelay());
        Got.ok(new Got<JsonObject>() {}, g -> scenes.deleteLinkageAction(familyId, act, g));
        Got.ok(new Got<JsonObject>() {}, g -> scenes.deleteLinkageCondition(familyId, cond, g));
        LinkageEntity bare = linkageDetail(familyId, l.getId());
        assertTrue(bare.getLinkageActions().isEmpty() && bare.getLinkageInputs().isEmpty());
        Got.ok(new Got<JsonObject>() {}, g -> scenes.deleteLinkage(familyId, l.getId(), g));
        Page<LinkageEntity> page = new Page<LinkageEntity>() {};
        scenes.linkageList(familyId, 1, 10, page);
        assertTrue(page.ok().isEmpty());
    }
}
