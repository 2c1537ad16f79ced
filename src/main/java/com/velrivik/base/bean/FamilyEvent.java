package com.velrivik.base.bean;

import com.velrivik.tsmart.cloud.entity.FamilyEntity;

/**
 * EventBus message (sticky): the current family changed.
 */
public class FamilyEvent {
    /**
     * This stays null until setFamilyEntity is called, so receivers must handle null.
     */
    private FamilyEntity familyEntity;

    public FamilyEntity getFamilyEntity() {
        return familyEntity;
    }

    public void setFamilyEntity(FamilyEntity familyEntity) {
        this.familyEntity = familyEntity;
    }
}
