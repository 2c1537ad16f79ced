package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.view.wheel.WheelPicker;
import com.velrivik.smartlib.R;
import com.velrivik.smartlib.adapter.LinkageAdapter;
import com.velrivik.devicelist.ui.timing.TimingActivity;
import com.velrivik.smartlib.ui.FragmentSmart;
import com.velrivik.smartlib.ui.linkage.ActivityAddScene;
import com.velrivik.smartlib.ui.linkage.LinkageActivity;
import com.velrivik.smartlib.ui.scene.AddSceneDelayActivity;
import com.velrivik.smartlib.ui.scene.SceneActivity;
import com.velrivik.smartlib.ui.scene.SelectDeviceActionActivity;
import com.velrivik.smartlib.ui.scene.SelectDeviceActivity;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity;
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCache;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scenes and linkages through the smart tab's screens, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.velrivik.base.BaseApplication.class)
public class SmartTest {
    private ITSmartSceneLinkage scenes;
    private FamilyEntity family;
    private FragmentActivity host;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkHarness.start();
        scenes = TSmartApi.TSmartSceneLinkage();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
    }

    /** A family of this account with a lamp (point 1 "power", off/on) listed, and the smart tab on it. */
    private void home(String account, String uid) {
        String familyId = DeviceTest.family(account);
        SdkHarness.cloud.addProduct("Lights", "p8-lamp", "L8", "Lamp", 1, "[{\"pointIndex\":1,\"pointName\":\"power\","
                + "\"pointAttribute\":\"Power\",\"dataType\":1,\"readType\":0,\"taskSwitch\":1,\"dataPointEnums\":"
                + "[{\"entryName\":\"Off\",\"entryValue\":\"0\"},{\"entryName\":\"On\",\"entryValue\":\"1\"}]}]");
        SdkHarness.cloud.addFactoryDevice(uid, "p8-lamp", "mac-" + uid, true);
        DeviceTest.ok(g -> TSmartApi.TSmartDevice().familyDeviceBind(familyId, null, null, uid, null, null, 0, g));
        family = FamilyTest.families().stream().filter(f -> f.getId().equals(familyId)).findFirst().get();
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        EventBus.getDefault().postSticky(event);
    }

    private void showSmartTab() {
        host = keep(Robolectric.buildActivity(FragmentActivity.class).setup());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentSmart()).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first view under root showing this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a list row showing this text and returns the row. */
    static View row(View root, String text) {
        Got.awaitMain(() -> find(root, text) != null);
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The screen that this one started, built from its intent. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        Got.awaitMain(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Destroyed at the test's end, so that no screen keeps its EventBus registration. */
    private <T extends Activity> T keep(ActivityController<T> screen) {
        screens.add(screen);
        return screen.get();
    }

    /** Hands the finished child's result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        Got.awaitMain(child::isFinishing);
        Intent started = shadowOf(parent).getNextStartedActivity();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks option n of the open bottom dialog's list. */
    static void option(int n) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_action);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    /** Turns the wheel of the open point dialog to this entry and confirms it. */
    static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPicker wheel = dialog.findViewById(com.velrivik.base.R.id.wp_data);
        wheel.getOnItemSelectedListener().onItemSelected(wheel, null, position);
        dialog.findViewById(com.velrivik.base.R.id.tv_confirm).performClick();
    }

    /** Adds the lamp's "On" as a device action (addType 1 scene, 2 linkage) or condition (3) from the editor; returns the picker's result. */
    static Intent addLampOn(Activity editor) {
        SelectDeviceActivity picker = opened(editor, SelectDeviceActivity.class);
        row(picker.getWindow().getDecorView(), "Lamp").performClick();
        SelectDeviceActionActivity points = opened(picker, SelectDeviceActionActivity.class);
        row(points.getWindow().getDecorView(), "Power").performClick();
        choose(1);
        points.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(picker, points);
        if (!picker.isFinishing()) picker.onBackPressed();
        back(editor, picker);
        return shadowOf(picker).getResultIntent();
    }

    /** Opens the add row at the end of this list and picks option n of its picker. */
    private static void add(Activity editor, int list, int n) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        editor.findViewById(list).findViewById(R.id.v_common_btn).performClick();
        option(n);
    }

    private static void save(Activity editor) {
        editor.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
    }

    private List<SceneEntity> cloudScenes() {
        Page<SceneEntity> page = new Page<SceneEntity>() {};
        scenes.sceneList(family.getId(), 1, 20, page);
        return page.ok();
    }

    @Test
    public void scenesAreListedRunAddedEditedAndDeleted() throws Exception {
        AccountTest.signIn("13900008002");
        home("13900008001", "u8-lamp1");
        SceneEntity cached = new SceneEntity();
        cached.setSceneName("Cached");
        cached.setCreateTime("2026-01-01 00:00:00");
        String userId = TSmartApi.TSmartUser().loginUser().getUserId();
        DaoManager.getInstance().getDaoSession().getSceneListCacheDao()
                .insertOrReplace(new SceneListCache(userId, family.getId(), Collections.singletonList(cached)));
        synchronized (SdkHarness.cloud) { // the cloud answers under its lock: the cache shows first
            showSmartTab();
            row(host.getWindow().getDecorView(), "Cached");
        }
        View tab = host.getWindow().getDecorView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.image_add).getVisibility());

        tab.findViewById(R.id.image_add).performClick();
        SceneActivity editor = opened(host, SceneActivity.class);
        editor.findViewById(R.id.tv_scene_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((com.velrivik.base.view.InputLayoutView) input.findViewById(com.velrivik.base.R.id.input_content)).setText("Evening");
        input.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        save(editor);
        assertEquals(editor.getString(R.string.smart_please_setting_action), ShadowToast.getTextOfLatestToast());
        View addRow = editor.findViewById(R.id.v_common_btn);
        addRow.performClick();
        option(1);
        AddSceneDelayActivity delay = opened(editor, AddSceneDelayActivity.class);
        WheelPicker seconds = delay.findViewById(R.id.wp_second);
        seconds.getOnItemSelectedListener().onItemSelected(seconds, seconds.getData().get(5), 5);
        delay.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, delay);
        save(editor);
        assertEquals(editor.getString(R.string.smart_please_setting_device_action), ShadowToast.getTextOfLatestToast());
        addRow.performClick();
        option(0);
        addLampOn(editor);
        save(editor);
        Got.awaitMain(editor::isFinishing);
        row(tab, "Evening");
        assertNull(find(tab, "Cached"));
        SceneEntity saved = cloudScenes().get(0);
        assertEquals(2, Got.ok(new Got<SceneEntity>() {}, g -> scenes.sceneDetail(family.getId(), saved.getId(), g)).getSceneActions().size());

        row(tab, "Evening").findViewById(R.id.text_execute).performClick();
        Got.awaitMain(() -> editor.getString(R.string.smart_scene_execute).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Got.ok(new Got<java.util.Map<String, com.velrivik.tsmart.cloud.entity.TBAttributeRec>>() {},
                g -> TSmartApi.TSmartDevice().deviceDataPointList(deviceId(), g)).get("power").getValue());

        SceneActivity edit = edit(tab, "Evening");
        edit.findViewById(R.id.tv_scene_icon).performClick();
        RecyclerView pics = ShadowDialog.getLatestDialog().findViewById(R.id.rv_pic);
        pics.measure(0, 0);
        pics.layout(0, 0, 480, 800);
        pics.findViewHolderForAdapterPosition(2).itemView.performClick();
        edit.findViewById(R.id.tv_scene_name).performClick();
        input = ShadowDialog.getLatestDialog();
        ((com.velrivik.base.view.InputLayoutView) input.findViewById(com.velrivik.base.R.id.input_content)).setText("Night");
        input.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        save(edit);
        row(tab, "Night");
        assertEquals("3", cloudScenes().get(0).getPic());

        SceneActivity delete = edit(tab, "Night");
        delete.findViewById(R.id.tv_delete_scene).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_content2).performClick();
        Got.awaitMain(delete::isFinishing);
        assertTrue(cloudScenes().isEmpty());

        String on = new org.json.JSONObject(Got.ok(new Got<String>() {}, g -> scenes.addSceneAction(family.getId(), "u8-lamp1",
                null, "[{\"i\":1,\"t\":1,\"v\":1}]", null, g))).optString("id");
        Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.addScene(family.getId(), "Morning", "2", 0, on, g));
        Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.addScene(family.getId(), "Late", "2", 0, "", g));
        SceneActivity gone = edit(tab, "Morning");
        Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.deleteScene(family.getId(), cloudScenes().get(0).getId(), g));
        gone.findViewById(R.id.tv_scene_name).performClick();
        input = ShadowDialog.getLatestDialog();
        ((com.velrivik.base.view.InputLayoutView) input.findViewById(com.velrivik.base.R.id.input_content)).setText("Early");
        input.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        save(gone);
        Got.awaitMain(gone::isFinishing); // 200304: the scene is gone

        String inviteId = DeviceTest.ok(g -> TSmartApi.TSmartFamily().accountAddMember(family.getId(), "13900008002", "Bob", 1, g))
                .get("inviteId").getAsString();
        FamilyTest.login("13900008002");
        DeviceTest.ok(g -> TSmartApi.TSmartFamily().familyInviteAccept(inviteId, 1, g));
        family = FamilyTest.families().stream().filter(f -> f.getId().equals(family.getId())).findFirst().get();
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        EventBus.getDefault().postSticky(event);
        showSmartTab();
        View member = host.getWindow().getDecorView();
        row(member, "Late");
        Got.awaitMain(() -> member.findViewById(R.id.image_add).getVisibility() == View.GONE);
    }

    /** Leaving a new scene unsaved removes on the cloud each action it added: a delay, and a device action removed again. */
    @Test
    public void aSceneLeftUnsavedLeavesNoActionsOnTheCloud() {
        home("13900008131", "u813-lamp");
        showSmartTab();
        host.getWindow().getDecorView().findViewById(R.id.image_add).performClick();
        SceneActivity editor = keep(controller(host, SceneActivity.class));
        add(editor, R.id.rv_scene, 0);
        SceneActionEntity lamp = addLampOn(editor).<SceneActionEntity>getParcelableArrayListExtra("actions").get(0);
        add(editor, R.id.rv_scene, 1);
        AddSceneDelayActivity delay = opened(editor, AddSceneDelayActivity.class);
        delay.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, delay);
        SceneActionEntity wait = shadowOf(delay).getResultIntent().getParcelableExtra("action");
        row(editor.getWindow().getDecorView(), "Lamp").findViewById(R.id.tv_remove).performClick();
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_cancel).performClick();
        gone(g -> scenes.editSceneAction(family.getId(), lamp.getId(), "[]", null, g));
        gone(g -> scenes.editSceneAction(family.getId(), wait.getId(), "[]", null, g));
    }

    /** The same for a new linkage: its timing condition, and a delay removed again. */
    @Test
    public void aLinkageLeftUnsavedLeavesNoActionsOrConditionsOnTheCloud() throws Exception {
        com.velrivik.base.utils.RouterRulerTest.registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$app",
                "Root$$user", "Root$$base", "Root$$devicelist");
        home("13900008141", "u814-lamp");
        showSmartTab();
        View tab = host.getWindow().getDecorView();
        tab.findViewById(R.id.tv_linkage).performClick();
        tab.findViewById(R.id.image_add).performClick();
        LinkageActivity editor = keep(controller(host, LinkageActivity.class));
        add(editor, R.id.rv_linkage_condition, 1);
        TimingActivity timing = opened(editor, TimingActivity.class);
        timing.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, timing);
        LinkageConditionEntity at = shadowOf(timing).getResultIntent().getParcelableExtra("action");
        add(editor, R.id.rv_linkage_action, 1);
        AddSceneDelayActivity delay = opened(editor, AddSceneDelayActivity.class);
        delay.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, delay);
        LinkageActionEntity wait = shadowOf(delay).getResultIntent().getParcelableExtra("action");
        row(editor.getWindow().getDecorView(), editor.getString(R.string.smart_delay)).findViewById(R.id.tv_remove).performClick();
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_cancel).performClick();
        gone(g -> scenes.editLinkageCondition(family.getId(), at.getId(), 1, 0, null, null, null, g));
        gone(g -> scenes.editLinkageAction(family.getId(), 2, wait.getId(), null, 0, null, g));
    }

    /** Waits until the cloud answers this edit with 200304: the item is deleted. */
    private static void gone(java.util.function.Consumer<Got<com.google.gson.JsonObject>> edit) {
        Got.awaitMain(() -> {
            Got<com.google.gson.JsonObject> got = new Got<com.google.gson.JsonObject>() {};
            edit.accept(got);
            got.waitDone();
            return got.code == 200304;
        });
    }

    @Test
    public void aLinkageRowBoundAgainReportsNoSwitchForTheLinkageItShowedBefore() {
        LinkageEntity on = new LinkageEntity();
        on.setEnable(0);
        on.setLinkageActions(new ArrayList<>());
        LinkageEntity off = new LinkageEntity();
        off.setEnable(1);
        off.setLinkageActions(new ArrayList<>());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinkageAdapter adapter = new LinkageAdapter(activity, Arrays.asList(on, off));
        List<Integer> switched = new ArrayList<>();
        adapter.setOnCheckedChangeListener((view, checked, position) -> switched.add(position));
        BaseRvHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(0, on.getEnable());
        assertTrue(switched.isEmpty());
    }

    @Test
    public void linkagesAreListedSwitchedAddedAndDeleted() throws Exception {
        com.velrivik.base.utils.RouterRulerTest.registerLikeThePlugin("Root$$arouterapi", "Providers$$arouterapi", "Root$$app",
                "Root$$user", "Root$$base", "Root$$devicelist");
        home("13900009601", "u96-lamp");
        Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.addScene(family.getId(), "Movie", "2", 0, "", g));
        String spare = Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.addLinkage(family.getId(), "Spare", "1", 0, "", "", g))
                .get("id").getAsString();
        showSmartTab();
        View tab = host.getWindow().getDecorView();
        tab.findViewById(R.id.tv_linkage).performClick();
        row(tab, "Spare").findViewById(R.id.switch_linkage).performClick();
        Got.awaitMain(() -> linkages().get(0).getEnable() == 1);
        Got.ok(new Got<com.google.gson.JsonObject>() {}, g -> scenes.deleteLinkage(family.getId(), spare, g));
        row(tab, "Spare").findViewById(R.id.switch_linkage).performClick();
        Got.awaitMain(() -> !((Switch) row(tab, "Spare").findViewById(R.id.switch_linkage)).isChecked()); // refused: turned back

        tab.findViewById(R.id.image_add).performClick();
        LinkageActivity editor = keep(controller(host, LinkageActivity.class));
        save(editor);
        Dialog input = ShadowDialog.getLatestDialog();
        ((com.velrivik.base.view.InputLayoutView) input.findViewById(com.velrivik.base.R.id.input_content)).setText("Evening");
        input.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        save(editor);
        assertEquals(editor.getString(R.string.smart_please_setting_action), ShadowToast.getTextOfLatestToast());
        add(editor, R.id.rv_linkage_action, 1);
        AddSceneDelayActivity delay = opened(editor, AddSceneDelayActivity.class);
        delay.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, delay);
        save(editor);
        assertEquals(editor.getString(R.string.smart_please_setting_contion), ShadowToast.getTextOfLatestToast());
        add(editor, R.id.rv_linkage_condition, 0);
        addLampOn(editor);
        save(editor);
        assertEquals(editor.getString(R.string.smart_please_setting_device_action), ShadowToast.getTextOfLatestToast());
        add(editor, R.id.rv_linkage_condition, 1);
        TimingActivity timing = opened(editor, TimingActivity.class);
        timing.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, timing);
        add(editor, R.id.rv_linkage_action, 0);
        addLampOn(editor);
        add(editor, R.id.rv_linkage_action, 2);
        ActivityAddScene pick = opened(editor, ActivityAddScene.class);
        row(pick.getWindow().getDecorView(), "Movie").performClick();
        pick.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        back(editor, pick);
        save(editor);
        Got.awaitMain(editor::isFinishing);
        row(tab, "Evening").performClick();
        LinkageEntity saved = linkages().get(0);
        assertEquals(2, saved.getLinkageInputs().size());
        assertEquals(3, saved.getLinkageActions().size());

        LinkageActivity delete = keep(controller(host, LinkageActivity.class));
        Got.awaitMain(() -> delete.findViewById(R.id.tv_delete_linkage).getVisibility() == View.VISIBLE);
        delete.findViewById(R.id.tv_delete_linkage).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_content2).performClick();
        Got.awaitMain(() -> delete.isFinishing() && find(tab, "Evening") == null);
        assertTrue(linkages().isEmpty());
    }

    private List<LinkageEntity> linkages() {
        Page<LinkageEntity> page = new Page<LinkageEntity>() {};
        scenes.linkageList(family.getId(), 1, 20, page);
        return page.ok();
    }

    /** Opens a listed scene's editor and waits for its detail. */
    private SceneActivity edit(View tab, String name) {
        EventBus.getDefault().post(new com.velrivik.base.bean.XgEvent() {{ setAction("com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE"); }});
        row(tab, name).findViewById(R.id.image_edit).performClick();
        SceneActivity editor = opened(host, SceneActivity.class);
        Got.awaitMain(() -> name.equals(((TextView) editor.findViewById(R.id.tv_scene_name_value)).getText().toString()));
        return editor;
    }

    private String deviceId() {
        Page<TBDevice> page = new Page<TBDevice>() {};
        TSmartApi.TSmartDevice().getFamilyDeviceList210(family.getId(), null, null, 1, 20, page);
        return page.ok().get(0).getDeviceId();
    }
}
