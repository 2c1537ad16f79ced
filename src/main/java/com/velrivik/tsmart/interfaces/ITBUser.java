package com.velrivik.tsmart.interfaces;

/**
 * <p>
 * 用户对象接口
 * </p>
 */
public interface ITBUser {
    /**
     * 用户登录token字段
     */
    String getToken();

    /**
     * 获取刷新Token
     */
    String getRefreshToken();

    /**
     * 平台用户ID
     *
     */
    String getUserId();

    /**
     * 平台用户名（昵称）
     *
     */
    String getUserName();

    /**
     * 注册类型
     */
    int getRegisterType();

    /**
     * 登录方式
     */
    int getLoginAccountType();


    /**
     * 手机号字段
     *  注册信息
     */
    String getPhone();

    /**
     * 邮箱字段
     * 注册信息
     */
    String getEmail();

    /**
     * 当前用户类型 {@link IAppUserInfo}
     *
     * @see IAppUserInfo
     */
    int getUserType();

    /**
     * 平台IDC
     */
    int getIdc();

    /**
     * 注册地区信息
     *
     */
    IRegistryAreaInfo getRegistryAreaInfo();

    /**
     * ip地址
     */
    String getIp();

    /**
     * 手机型号
     */
    String getBrand();

    /**
     * 手机操作系统(iOS/android)
     */
    String getOs();


    /**
     * 国家（注册用户信息）
     */
    String getCountry();

    /**
     * 省（注册用户信息）
     */
    int getProvince();

    /**
     * 市（注册用户信息）
     */
    int getCity();

    /**
     * 自治区（注册用户信息）
     */
    int getPrefecture();

    /**
     * 机构（第三方公司）
     */
    String getCompanyId();

    /**
     * 当前用户是否属于管理员人员
     *
     * @see IAppUserInfo#isAdmin()
     */
    boolean isAdmin();

    /**
     * app用户信息
     */
    IAppUserInfo getAppUserInfo();
}
