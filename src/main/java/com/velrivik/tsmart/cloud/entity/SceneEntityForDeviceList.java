package com.velrivik.tsmart.cloud.entity;

/**
 * A scene shown on the device list (/scene_linkage/scene/homeList).
 */
public class SceneEntityForDeviceList {
    /**
     * Unlike SceneEntity, pic has no default here and stays null until set.
     */
    private String id;
    private String sceneName;
    private String pic;

    public SceneEntityForDeviceList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
