package com.velrivik.tsmart.interfaces;

/**
 * <p>
 * App-side profile of a user (sex, height, weight, birthday, address, avatar), as returned by
 * {@link ITBUser#getAppUserInfo()}. A marker: the implementation is
 * com.velrivik.tsmart.cloud.entity.AppUserInfo.
 * </p>
 */
public interface IAppUserInfo {
}
