package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.NoticeMessage;

/**
 * Gets notices pushed over MQTT, each wrapped in an MqttResponse.
 */
public interface NoticesPushCallback {

    void onNoticesPush(MqttResponse<NoticeMessage> response);
}
