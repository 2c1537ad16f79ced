package com.velrivik.tsmart.entity;

/**
 * Payload of a ".../notice/release" message; nothing reads its fields.
 */
public class NoticeMessage {
}
