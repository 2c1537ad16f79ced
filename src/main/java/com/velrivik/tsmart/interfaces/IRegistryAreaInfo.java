package com.velrivik.tsmart.interfaces;

/**
 * <p>
 * Where a user registered, as returned by {@link ITBUser#getRegistryAreaInfo()}. A marker: the
 * implementation is com.velrivik.tsmart.cloud.entity.RegistryAreaInfo.
 * </p>
 */
public interface IRegistryAreaInfo {
}
