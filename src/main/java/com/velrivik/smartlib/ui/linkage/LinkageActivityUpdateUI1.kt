/*
 * Property reference bound to one LinkageActivity that reads and writes its mFamilyEntity;
 * getOwner, getName and getSignature report the owning class, the property name and the getter
 * signature.
 */
package com.velrivik.smartlib.ui.linkage

import com.velrivik.tsmart.cloud.entity.FamilyEntity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class LinkageActivityUpdateUI1 constructor(activity: LinkageActivity) : MutablePropertyReference0(activity) {
    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LinkageActivity::class.java)
    }

    public override fun getName(): String {
        return "mFamilyEntity"
    }

    public override fun getSignature(): String {
        return "getMFamilyEntity()Lcom/velrivik/tsmart/cloud/entity/FamilyEntity;"
    }

    /**
     * Throws if mFamilyEntity, a lateinit property, is still unset.
     */
    public override fun get(): Any? {
        return (receiver as LinkageActivity).mFamilyEntity
    }

    /**
     * Null or a value of another type fails the cast.
     */
    public override fun set(value: Any?) {
        (receiver as LinkageActivity).mFamilyEntity = value as FamilyEntity
    }
}
