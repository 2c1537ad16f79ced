/*
 * Models one device for both control code and UI: identity, gateway, room, on/off and online
 * state, plus a map of data points keyed by point name. Point updates arrive through
 * notifyDataPointUpdate, which turns each TBAttribute into a TBAttributeRec and merges it into
 * pointDataMap. It then pushes only the changed subset to the registered TBObservers and to
 * java.util.Observable observers. Online state lives in two places, the online field and
 * deviceFields when present; setOnline writes both, and isOnline reads deviceFields first. Outside
 * code gets instances through newTBDevice, because the constructor is private.
 */
package com.velrivik.tsmart.cloud.entity;

import com.google.gson.annotations.SerializedName;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.interfaces.ITBDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 添加的对应数据实体类，包含连接状态，在线状态等字段，同时也是控制类与用户界面的主要数据类。
 */
public class TBDevice extends Observable implements Serializable, ITBDevice {
    /**
     * A fixed serialVersionUID keeps Java serialization compatible across class changes as long as
     * this value is not altered.
     */
    public static final long serialVersionUID = 536871008L;

    /**
     * ZigBee外部地址
     */
    private String extAddr;

    /**
     * 产品生产序列号
     */
    private String SN;

    /**
     * 网关的UID
     */
    private String gatewayUid;

    /**
     * 序列号
     */
    @SerializedName(value = "id")
    private String deviceId;

    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * deviceNo starts as an empty string, like deviceName, so its getter returns non-null until
     * null is set explicitly.
     */
    private String deviceNo = "";

    /**
     * 设备名
     */
    private String deviceName = "";

    /**
     * 产品Id
     */
    private String productId;

    /**
     * 产品型号
     */
    private String model;

    /**
     * 是否在线
     */
    private int online;

    /**
     * 公司Id
     */
    private String companyId;

    /**
     * 房间名
     */
    private String roomName;

    /**
     * 房间编号
     */
    private String roomId;

    /**
     * 预设图片路径
     */
    private String imagePath;

    /**
     * 设备的具体信息
     */
    private TBDeviceFields deviceFields;

    /**
     * 所有点的数据
     */
    private Map<String, TBAttributeRec> pointDataMap = new HashMap<>();

    /**
     * 所有观察者
     */
    private List<TBObserver> mTBObservers = new ArrayList<>();

    /**
     * 绑定的网关信息
     */
    private TBGateway gateway;

    /**
     * 设备的连接方式
     */
    private int lineType;

    /**
     * 所支持的服务市场服务状态
     */
    private List<ServiceMarketOpen> marketOpens;

    /**
     * 打开状态
     */
    private Boolean onoff = false;

    /**
     * 设备对应点的抽象类关联id
     */
    private String abstractId;
    private List<DeviceVersionEntity> deviceVersions;

    /**
     * 设备是否支持分组
     * <li> 0：支持
     * <li> 1：不支持
     */
    private Integer supportGroup;

    /**
     * 生成设备使用url参数传输的属性
     * <br>其值是一个json字符串 使用时注意解析
     */
    private String version;

    /**
     * 是否是群组属性
     */
    private Boolean currentGroup;

    /**
     * 添加虚拟快捷开关时接口需要的参数
     */
    private Map<String, TBAttributeRec> quickSwichConfigDataMap;
    private String url;

    /**
     * Private so that code outside the class has to go through newTBDevice.
     */
    private TBDevice() {
    }

    /**
     * 创建一个设备
     *
     * @return 新创建的设备
     */
    public static TBDevice newTBDevice() {
        return new TBDevice();
    }

    /**
     * 删除所有观察者
     */
    public synchronized void deleteTBObservers() {
        // The observer methods all lock on this, the same lock notifyDataPointUpdate takes to copy
        // the list.
        mTBObservers.clear();
    }

    /**
     * 添加观察者
     *
     * @param observer 观察者对象
     */
    public synchronized void addTBObserver(TBObserver observer) {
        mTBObservers.add(observer);
    }

    /**
     * 删除观察者
     *
     * @param observer 观察者对象
     */
    public synchronized void deleteTBObserver(TBObserver observer) {
        mTBObservers.remove(observer);
    }

    /**
     * 获取点位信息
     *
     * @param key 点位名称(可直接通过{@link TBAttr}获取点位名称)
     * @return 点的数据
     */
    public TBAttributeRec getDataPoint(String key) {
        // Keys are point names, the same keys notifyDataPointUpdate stores.
        TBAttributeRec tbAttributeRec = pointDataMap.get(key);

        // A missing point yields a fresh empty record that is not put into the map, so callers
        // never get null, but changes to that record are not kept.
        if (tbAttributeRec == null) {
            tbAttributeRec = new TBAttributeRec();
        }

        return tbAttributeRec;
    }

    @Override
    public void notifyDataPointUpdate(Map<String, TBAttribute> update) {
        // Holds only this batch, so observers see what changed rather than the full point set.
        Map<String, TBAttributeRec> pointUpdate = new HashMap<>(0);

        for (Map.Entry<String, TBAttribute> entry : update.entrySet()) {
            TBAttributeRec tbAttributeRec = new TBAttributeRec();

            tbAttributeRec.setPointIndex(entry.getValue().getI());
            tbAttributeRec.setType(entry.getValue().getT());
            tbAttributeRec.setValue(String.valueOf(entry.getValue().getV()));

            pointUpdate.put(entry.getKey(), tbAttributeRec);
        }

        // putAll replaces entries with the same key and leaves points missing from this update as
        // they were.
        pointDataMap.putAll(pointUpdate);

        List<TBObserver> observers;
        // The list is copied under the lock, so callbacks run without holding it, and observers
        // can register or unregister during notification without breaking the loop.
        synchronized (this) {
            observers = new ArrayList<>(mTBObservers);
        }
        for (TBObserver observer : observers) {
            // Every TBObserver receives the same pointUpdate map instance.
            observer.setTBAttribute(pointUpdate);
            observer.notifyObservers();
        }

        // Observable.notifyObservers does nothing unless setChanged was called first; the changed
        // flag is cleared after dispatch.
        setChanged();
        notifyObservers(pointUpdate);
    }

    /**
     * 通知所有观察者
     */
    @Override
    public void notifyObservers() {
        // Unlike notifyDataPointUpdate, this pushes the whole pointDataMap to the Observable
        // observers, not just the latest changes.
        setChanged();
        notifyObservers(pointDataMap);
    }

    /**
     * 设置设备的在线状态。
     *
     * @param online 如果在线代表true 否则false
     */
    @Override
    public void setOnline(boolean online) {
        // true is stored as 1 and false as 0, then the int overload also copies the value into
        // deviceFields.
        this.online = online ? 1 : 0;
        setOnline(this.online);
    }

    /**
     * 获取TBDevice的设备UID。
     *
     * @return 设备UID
     */
    @Override
    public String getDeviceUid() {
        // The device UID is the gateway UID, not deviceId.
        return getGatewayUid();
    }

    /**
     * 获取设备信息
     *
     * @return 设备序列号
     */
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置设备信息
     *
     * @param deviceId 设备序列号
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取设备ZigBee外部地址
     *
     * @return 设备ZigBee外部地址
     */
    @Override
    public String getExtAddr() {
        return extAddr;
    }

    /**
     * 设置设备ZigBee外部地址
     *
     * @param extAddr 设备ZigBee外部地址
     */
    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    /**
     * 获取产品生产序列号
     *
     * @return 产品生产序列号
     */
    public String getSN() {
        return SN;
    }

    /**
     * 设置产品生产序列号
     *
     * @param sn 产品生产序列号
     */
    public void setSN(String sn) {
        this.SN = sn;
    }

    /**
     * 获取设备绑定网关UID
     *
     * @return 设备绑定网关UID
     */
    public String getGatewayUid() {
        return gatewayUid;
    }

    /**
     * 设置设备绑定网关UID
     *
     * @param gatewayUid 设备绑定网关UID
     */
    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    @Override
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public boolean isOnline() {
        // deviceFields takes priority when it is set; any nonzero value counts as online, so both
        // 1 and 2 mean online.
        if (null != deviceFields) {
            return deviceFields.getOnline() != 0;
        } else {
            return online != 0;
        }
    }

    public void setOnline(int online) {
        this.online = online;
        // Mirroring into deviceFields keeps isOnline consistent, since it prefers deviceFields
        // whenever that object exists.
        if (null != this.deviceFields) {
            this.deviceFields.setOnline(online);
        }
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public TBDeviceFields getDeviceFields() {
        return deviceFields;
    }

    public void setDeviceFields(TBDeviceFields deviceFields) {
        this.deviceFields = deviceFields;
    }

    /**
     * Returns the live map, so changes made by callers show up in getDataPoint and in later
     * notifications.
     */
    public Map<String, TBAttributeRec> getPointDataMap() {
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TBAttributeRec> pointDataMap) {
        this.pointDataMap = pointDataMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<DeviceVersionEntity> getDeviceVersions() {
        return deviceVersions;
    }

    public void setDeviceVersions(List<DeviceVersionEntity> deviceVersions) {
        this.deviceVersions = deviceVersions;
    }

    public TBGateway getGateway() {
        return gateway;
    }

    public void setGateway(TBGateway gateway) {
        this.gateway = gateway;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<ServiceMarketOpen> getMarketOpens() {
        return marketOpens;
    }

    public void setMarketOpens(List<ServiceMarketOpen> marketOpens) {
        this.marketOpens = marketOpens;
    }

    public Boolean getOnoff() {
        // A null onoff is read as false, so callers never need a null check.
        return onoff != null && onoff;
    }

    public void setOnoff(Boolean onoff) {
        this.onoff = onoff;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public boolean isSupportGroup() {
        // 0 means groups are supported; an unset supportGroup means they are not.
        return supportGroup != null && supportGroup == 0;
    }

    /**
     * May be null; isSupportGroup turns null or any value other than 0 into false.
     */
    public Integer getSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(Integer supportGroup) {
        this.supportGroup = supportGroup;
    }

    /**
     * 获取当前属性转化为分组属性的属性值
     */
    public Boolean getCurrentGroup() {
        return currentGroup;
    }

    /**
     * 设置当前属性转化为分组属性的属性值
     *
     * @param currentGroup true为分组属性  false为 实体属性
     */
    public void setCurrentGroup(Boolean currentGroup) {
        this.currentGroup = currentGroup;
    }

    public Map<String, TBAttributeRec> getQuickSwichConfigDataMap() {
        return quickSwichConfigDataMap;
    }

    public void setQuickSwichConfigDataMap(Map<String, TBAttributeRec> quickSwichConfigDataMap) {
        this.quickSwichConfigDataMap = quickSwichConfigDataMap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
