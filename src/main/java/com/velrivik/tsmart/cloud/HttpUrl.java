/*
 * Holds the server endpoint paths used by the app's cloud requests as String constants, grouped by
 * feature: account and login, groups, scenes and linkages, families and rooms, devices and
 * firmware, messages, repair orders, domains and panel setup. Each value is a path that begins
 * with a slash and has no scheme or host. As interface fields they are implicitly public, static
 * and final, so any class reads them by name. Some endpoints have a versioned twin whose path adds
 * a segment such as /2.2.0 to the end of the older path.
 */
package com.velrivik.tsmart.cloud;

/**
 * Holds only constants and no methods, so code uses it by referring to its fields rather than by
 * implementing it.
 */
public interface HttpUrl {

    //注册、登陆
    String GET_VERIFICATION_CODE = "/code/v3/getCode";//获取验证码
    /**
     * Same endpoint name as GET_VERIFICATION_CODE, but under /code/v2 instead of /code/v3.
     */
    String GET_VERIFICATION_CODE_V2 = "/code/v2/getCode";//获取验证码 原接口，与上述接口对应
    String CHECK_VERIFICATION_CODE = "/code/v2/checkCode";//检测验证码
    String SLIDE_GET_IMG = "/code/slide/getImg";//获取滑块验证图片
    String SLIDE_CODE_CHECK = "/code/slideCode/check";//滑块验证校验
    String REGISTER_ACCOUNT = "/account/v2/regist";//注册
    /**
     * REGISTER_ACCOUNT with /2.2.0 appended.
     */
    String REGISTER_ACCOUNT_2_2_0 = "/account/v2/regist/2.2.0";//注册 2.2.0版本
    String FORGOT_PASSWORD= "/account/v2/fetchPwd";//找回密码

    /**
     * Has the same path as MODIFY_ACCOUNT on the next line, so both names reach one endpoint.
     */
    String BIND_PHONE_OR_EMAIL = "/account/v2/modifyAccount";//绑定邮箱或手机
    String MODIFY_ACCOUNT = "/account/v2/modifyAccount";//修改用户名
    String MODIFY_PASSWORD = "/account/v2/modifyPassword";//修改登录密码
    String THIRD_BIND_ACCOUNT_CHECK = "/account/v2/thirdBindAccount/check";//检测第三方账户绑定情况
    String THIRD_PARTY_BIND_LOGIN_USER = "/account/v2/thirdPartyBindUserForLogin";//第三方账号绑定登陆用户
    String THIRD_PARTY_BIND_AND_LOGIN_COVER = "/account/v2/thirdBindAccount/cover";//第三方账号绑定并登陆（相当于覆盖旧的绑定）
    /**
     * The cover path above with /2.2.0 appended.
     */
    String THIRD_PARTY_BIND_AND_LOGIN_COVER_2_2_0 = "/account/v2/thirdBindAccount/cover/2.2.0";//第三方账号绑定并登陆（相当于覆盖旧的绑定） 2.2.0
    String THIRD_PARTY_ACCOUNTINFO = "/account/v2/thirdPartyAccountInfo";//第三方账户信息
    String UNBIND_THIRD_PARTY_ACCOUNT = "/account/v2/unbindThirdPartyAccount";//解除第三方账号绑定
    String MODIFY_PWD_CODE = "/account/v2/modifyPwdByCode";//无旧密码修改新密码

    //账户安全
    String DELETE = "/account/v2/delete";//注销

    //登录
    String APP_QUICK_LOGIN = "/appLogin/v2/quickLogin";//App快捷登录
    /**
     * Adds /checkV2 below the quickLogin path of APP_QUICK_LOGIN.
     */
    String QUICK_LOGIN_CHECK = "/appLogin/v2/quickLogin/checkV2";//App快捷登录校验
    String APP_LOGIN = "/appLogin/v2/login";//App登录
    String APP_LOGOUT = "/appLogin/v2/logout";//APP退出登录
    String REFRESH_ACCESS_TOKEN = "/appLogin/v2/refreshAccessToken";//刷新Token
    String REPORT_TOKEN = "/appLogin/v2/account/reportToken";//上报最新的Push标识
    /**
     * The tv_token segment uses an underscore, unlike camelCase segments such as quickLogin.
     */
    String SCAN_LOGIN_TV = "/appLogin/v2/tv_token/generate"; //APP扫码登录TV
    //用户信息
    String MODIFY_USER_INFO = "/appLogin/v2/account/modify";//修改用户信息

   //家庭
    String GROUP_LIST = "/group/list";//分组列表
    /**
     * Group paths sit under /group with no version segment, unlike the /account/v2 and
     * /appLogin/v2 paths.
     */
    String GROUP_ABLE_DEVICE_LIST = "/group/groupAbleDevice/list";//分组可用设备列表
    String GROUP_CREATE_UPDATE = "/group/createOrUpdate";//创建/更新分组
    String GROUP_DISSOLVE = "/group/dissolve";//解散分组
    String GROUP_DEVICE_CONTROL = "/group/device/control";//分组整体控制
    String GROUP_NAME_EDIT = "/group/name/edit";//分组名称编辑
    String GROUP_DETAIL = "/group/detail";//分组详情
    String GROUP_SHORTCUT_ONOFF = "/group/shortcut/onoff";//分组到首页快捷方式开关
    /**
     * Shares the /scene_linkage/scene prefix with the scene-linkage list below, but ends in
     * homeList rather than list.
     */
    String SCENE_FOR_HOME_LIST = "/scene_linkage/scene/homeList";//首页场景列表

    /**
     * A standalone path under /repairPoint, separate from the /repair/bill paths further down.
     */
    String GET_REPAIR_POINT = "/repairPoint/list"; //维修网点列表

    //场景联动
    String SCENE_LINKAGE_SCENE_LIST = "/scene_linkage/scene/list";//获取场景列表
    /**
     * Scene paths follow /scene_linkage/scene/<verb>, and scene actions add an /action segment
     * before the verb, as in /scene_linkage/scene/action/add.
     */
    String SCENE_LINKAGE_ADD_SCENE="/scene_linkage/scene/add";//添加场景
    String SCENE_LINKAGE_ADD_SCENE_ACTION = "/scene_linkage/scene/action/add";//添加场景动作
    String SCENE_LINKAGE_EDIT_SCENE="/scene_linkage/scene/edit";//编辑场景
    String SCENE_LINKAGE_EDIT_SCENE_ACTION = "/scene_linkage/scene/action/edit";//编辑场景动作
    String SCENE_LINKAGE_SCENE_EXECUTE = "/scene_linkage/scene/execute";//执行场景
    String SCENE_LINKAGE_DELETE_SCENE = "/scene_linkage/scene/delete";//删除场景
    String SCENE_LINKAGE_DELETE_SCENE_ACTION = "/scene_linkage/scene/action/delete";//删除场景动作
    String SCENE_LINKAGE_SCENE_DETAIL = "/scene_linkage/scene/detail";//场景详情
    /**
     * Linkage paths mirror the scene ones under /scene_linkage/linkage, with extra /condition
     * paths for add, edit and delete.
     */
    String SCENE_LINKAGE_LINKAGE_LIST = "/scene_linkage/linkage/list";//获取联动列表
    String SCENE_LINKAGE_ADD_LINKAGE = "/scene_linkage/linkage/add";//添加联动
    String SCENE_LINKAGE_ADD_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/add";//联动添加联动条件
    String SCENE_LINKAGE_ADD_LINKAGE_ACTION = "/scene_linkage/linkage/action/add";//添加联动动作
    String SCENE_LINKAGE_EDIT_LINKAGE = "/scene_linkage/linkage/edit";//编辑联动
    String SCENE_LINKAGE_EDIT_LINKAGE_ACTION = "/scene_linkage/linkage/action/edit";//编辑联动动作
    String SCENE_LINKAGE_EDIT_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/edit";//编辑联动条件
    /**
     * The execute constant maps to an on-off path, the only hyphenated segment in this block.
     */
    String SCENE_LINKAGE_LINKAGE_EXECUTE = "/scene_linkage/linkage/on-off";//执行联动开关
    String SCENE_LINKAGE_LINKAGE_DETAIL="/scene_linkage/linkage/detail";//联动详情
    String SCENE_LINKAGE_DELETE_LINKAGE = "/scene_linkage/linkage/delete";//删除联动
    String SCENE_LINKAGE_DELETE_LINKAGE_ACTION = "/scene_linkage/linkage/action/delete";//删除联动动作
    String SCENE_LINKAGE_DELETE_LINKAGE_CONDITION = "/scene_linkage/linkage/condition/delete";//删除联动条件
    //问题
    String SETUP_NET_INFO = "/setupStep/view";//获取添加设备动画GIF
    /**
     * Help and setup-step paths are top-level /help and /setupStep rather than sitting under
     * /device.
     */
    String SETUP_NET_HELP = "/help/view";//获取添加设备步骤图文
    String GET_PROTOCOL_LIST="/protocol/list";//获取设备云云接入协议列表
    String GET_USER_GUIDE_LIST = "/guide/get";   //获取用户指引列表

    //我
    //消息中心
    String SYSTEM_MESSAGE_LIST="/systemMessage/list";//系统消息列表
    /**
     * Inserts unRead before list in the SYSTEM_MESSAGE_LIST path.
     */
    String SYSTEM_MESSAGE_UNREAD_LIST="/systemMessage/unRead/list";//系统消息未读列表
    String SYSTEM_MESSAGE_ALL_READ="/systemMessage/allRead";//全部设为已读消息
    String SYSTEM_MESSAGE_DETAIL="/systemMessage/detail";//系统消息详情
    String SYSTEM_MESSAGE_DELETE="/systemMessage/delete";//系统消息删除
    String TOTAL_POINT_SHOW="/systemMessage/totalPoint/show";//消息红点汇总
    //设置
    String ADD_FAMILY = "/family/addFamily";//添加家庭
    /**
     * ADD_FAMILY with /2.2.1 appended.
     */
    String ADD_FAMILY_2_2_1 = "/family/addFamily/2.2.1";//添加家庭 2.2.1版本
    String LEAVE_FAMILY = "/family/leave";//离开家庭
    String FAMILY_LIST = "/family/list";//家庭列表
    String FAMILY_MEMBER_LIST = "/family/memberList";//家庭成员列表
    /**
     * The version is part of the last segment, addv2, not a separate /v2 segment.
     */
    String ACCOUNT_ADD_MEMBER="/family/acc/member/addv2";//通过手机号或邮箱添加家庭成员列表
    String FAMILY_INVITE_ACCEPT = "/family/invite/accept";//接受家庭邀请
    /**
     * Listed with the family settings, but the path is under /account/v2, not /family.
     */
    String MODIFY_HEAD_IMAGE = "/account/v2/headImg";//修改用户头像
    String EDIT_FAMILY_NAME = "/family/editFamilyName";//编辑家庭名字
    String EDIT_MEMBER_NAME = "/family/editMemberName";//编辑成员名字
    String REMOVE_MEMBER = "/family/removeMember";//剔除成员
    String SET_USER_TYPE = "/family/setUserType";//更改家庭角色
    String RECENT_MEMBER="/family/recentMember";//家庭最近来访成员
    String ADD_ROOM="/family/addRoom";//新增房间
    String EDIT_ROOM_NAME = "/family/editRoomName";//编辑房间名称
    String DELETE_ROOM = "/family/deleteRoom";//删除房间
    String FAMILY_ROOM_LIST = "/family/roomList";//房间列表
    /**
     * Carries its version as a trailing /v2 after unbind, as FAMILY_DEVICE_BIND does below.
     */
    String DEVICE_UNBIND = "/family/device/unbind/v2";//删除设备
    String GET_SELF_INFO = "/account/v2/getSelfInfo";//获取自己信息
    String FAMILY_SCENE_COUNT = "/family/scene/count";//家庭场景个数
    String FAMILY_DEVICE_COUNT = "/family/device/count";//家庭设备个数
    String FAMILY_LINKAGE_COUNT = "/family/linkage/count";//家庭联动个数
    String FAMILY_QR_CODE = "/family/qrCode/content/get";//获取QRCode生成的码链接
    /**
     * Uses /qr/ while FAMILY_QR_CODE uses /qrCode/, so the two paths share only the /family
     * prefix.
     */
    String FAMILY_QR_CODE_MEMBER_ADD = "/family/qr/member/add";//QRCode添加家庭用户
    String MESSAGE_SWITCH_GET="/family/message/switch/get";//获取消息推送开关状态
    String MESSAGE_SWITCH_SET="/family/message/switch/set";//设置消息推送开关状态

    //地址
    String FAMILY_LOCATION_GET = "/family/get/location";//获取家庭地址
    String FAMILY_SET_LOCATION = "/family/set/location";//更新家庭地址
    /**
     * Differs from FAMILY_SET_LOCATION only by the trailing Id in the last segment.
     */
    String FAMILY_SET_LOCATIONID="/family/set/locationId";//由locationId设置家庭地址
    String FAMILY_WEATHER_GET = "/family/get/weather";//获取家庭天气

    //区域天气列表
    String DISTRICT_WEATHER_LIST="/district/v2/weather/list";//区域天气列表

    //固件OTA
    String FIRMWARE_UPDATE = "/firmware/upgrade";//换取固件升级URL
    /**
     * A different path from FIRMWARE_UPDATE, under /firmware/upgradePackage like
     * CHECK_FIRMWARE_VERSION.
     */
    String FIRMWARE_UPGRADE_PACKAGE_DOWNLOAD_LINK = "/firmware/upgradePackage/downloadLink";//换取固件升级URL
    String CHECK_FIRMWARE_VERSION="/firmware/upgradePackage/get";// 查询最新固件信息
    String COMPANY_PRODUCT_LIST = "/device/companyProduct/list"; //查询厂商产品信息

    //CloudData
    String DEVICE_INFO = "/device/v2/detail";//获取设备详情
    /**
     * DEVICE_INFO with /2.1.0 appended.
     */
    String DEVICE_INFO_2_1_0 = "/device/v2/detail/2.1.0";//获取设备详情 2.1.0版本
    String DEVICE_DATA_POINT_DETAIL = "/device/v2/data_point/detail";  //获取 指定路由的功能点 数据点详情，返回dataPoint详情
    String DEVICE_INFO_HAS_SERVICE = "/device/hasMarketService/detail";//获取设备是否在设备保障中
    String MODIFY_DEVICE_NAME = "/device/name/modify";//修改Device
    String FAMILY_DEVICE_LIST = "/family/v2/device/list";//获取FAMILY设备列表(分页)
    /**
     * Unlike FAMILY_DEVICE_LIST, which has /v2 after /family, this variant has no v2 segment and
     * appends /2.1.0.
     */
    String FAMILY_DEVICE_LIST_2_1_0 = "/family/device/list/2.1.0";//获取FAMILY设备列表(分页) 2.1.0版本
    String FAMILY_DEVICE_BIND= "/family/device/bind/v2";//绑定设备
    String FAMILY_ROOM_DEVICE_ADD = "/family/room/device/add";//绑定设备到指定房间
    String FAMILY_ROOM_DEVICE_REMOVE = "/family/room/device/remove";//从房间中移除指定设备
    String FAMILY_ROOM_SETTING = "/family/room/setting";//移动指定设备到指定房间
    String DEVICE_MOVE_TO_NEW_ROOM = "/family/device/moveToNewRoom";//移动设备到新房间
    String DEVICE_GATEWAYTYPEDEVICES_LIST= "/device/v2/gatewayTypeDevices/list";//获取网关类型设备列表
    String DEVICE_SUBDEVICE_LIST = "/device/v2/subDevice/list";//获取子设备列表
    String DEVICE_DATA_POINT_LIST= "/device/dataPoint/list";  //获取设备详情消息/functionpoint
    /**
     * Bluetooth uploads go under /bluetooth/common/upload, with data here and version two lines
     * below.
     */
    String BLUETOOTH_UPLOAD_POINT_DATA = "/bluetooth/common/upload/data";  //上传蓝牙数据
    String DEVICE_ALL = "/device/all";  //获取设备范围
    String BLUETOOTH_UPLOAD_VERSION = "/bluetooth/common/upload/version";  //上传蓝牙数据版本
    String DEVICE_MESSAGE_LIST = "/device/message/list";//设备消息列表
    /**
     * DEVICE_MESSAGE_LIST with /2.2.1 appended.
     */
    String DEVICE_MESSAGE_LIST_2_2_1 = "/device/message/list/2.2.1";//设备消息列表 2.2.1版本
    String DEVICE_MESSAGE_DELETE = "/device/message/delete"; //消息删除
    /**
     * Has the same all/readed ending as FAMILY_MESSAGE_ALL_READED, but under /device/message
     * rather than /family/message.
     */
    String DEVICE_MESSAGE_ALL_READED = "/device/message/all/readed"; //消息全部设为已读
    String DEVICE_MESSAGE_HAS_UNREAD="/device/message/hasUnRead";//设备是否有未读消息

    //Task
    String DEVICE_TASK_SAVE = "/device/task/save"; //保存任务
    /**
     * Task paths sit under /device/task with one verb each: save, edit, delete and list.
     */
    String DEVICE_TASK_EDIT = "/device/task/edit"; //编辑任务
    String DEVICE_TASK_DELETE = "/device/task/delete"; //删除任务
    String DEVICE_TASK_LIST = "/device/task/list"; //任务列表

    //首页
    String FAMILY_MESSAGE_LIST="/family/message/list"; //家庭消息列表
    String FAMILY_MESSAGE_DELETE="/family/message/delete"; //家庭消息删除
    String FAMILY_MESSAGE_ALL_READED="/family/message/all/readed"; //消息全部设为已读
    //广告
    String GET_AD = "/advertising/list";//获取广告列表
    //售后
    String REPAIR_BILL_CREATE="/repair/bill/create";//创建售后订单
    /**
     * Repair bill paths share /repair/bill, while REPAIR_RED_POINT is under /repair/redPoint.
     */
    String REPAIR_BILL_LIST="/repair/bill/list";//售后列表查询
    String REPAIR_BILL_DETAIL="/repair/bill/detail";//售后详情查询
    String REPAIR_BILL_MODIFY="/repair/bill/modify";//售后详情修改
    String REPAIR_RED_POINT="/repair/redPoint/show";//红点
    //app初始化
    String APP_INIT="/push/app/init";
    //APP反馈
    String APP_USER_FEEDBACK = "/feedback/save";
    //域名获取
    String DOMAIN_GET="/domain/get";
    //第三方平台绑定校验
    String DOMAIN_THIRD_BIND_CHECK="/domainThirdBind/check";
    //注册域名获取
    String DOMAIN_REGISTER_GET="/domain/register/get";


    //对接功能点
    String PRODUCT_LIST="/device/app_product_category/list";//"获取产品类型列表";
    /**
     * The two panel-info paths differ only by the nonPreview segment before get.
     */
    String PANEL_SELECTED_INFO_NON_PREVIEW_GET = "/panel/selectedInfo/nonPreview/get";//"获取面板信息，不带界面依赖信息";
    String PANEL_SELECTED_INFO_GET = "/panel/selectedInfo/get";//"获取面板信息，带界面依赖信息";
    String PRODUCT_APP_ALL_POINT_LIST="/product/appAllPointList";//"按产品名字加载多个数据点界面配置信息";
    String PANEL_RN_VERSION_GET="/panel/rnVersion/get";//"判断是否要更新react-native包";

    String GET_COUNTRY = "/account/v2/getCountry"; //获取国家列表
    /**
     * The path is /account/v2/isDelete, beside DELETE's /account/v2/delete.
     */
    String IS_DELETE = "/account/v2/isDelete";
    String MODIFY_ADDRESS = "/account/v2/editAddress"; //编辑地址
    String GET_ADDRESS = "/account/v2/getAddress"; //获取地址
    /**
     * A separate path from GET_COUNTRY, under /country rather than /account/v2.
     */
    String COUNTRY_LIST="/country/list";//获取国家列表
    String GET_REGION_INFO="/district/v2/list";//获取区域列表
    /**
     * Differs from MODIFY_ACCOUNT, which ends in modifyAccount, and from MODIFY_ADDRESS, which
     * ends in editAddress.
     */
    String MODIFY_ACCOUNT_INFO="/account/v2/editAccountInfo";//编辑账号资料
}
