/*
 * Holds a group's id, name, on/off flag, abstract id and a map of PointAbstractEntity keyed by
 * string, and moves it through an Android Parcel. writeToParcel writes the scalar fields and then
 * a size-prefixed run of key/value pairs. The Parcel constructor and readFromParcel read them back
 * in that same order. The order on both sides must stay aligned, or later fields are misread.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TBGroup implements Parcelable {
	private String id;
	private String groupName;
	private Boolean onoff = false;
	private String abstractId;
	private Map<String, PointAbstractEntity> abstractCategoriesMap;

	public TBGroup() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Boolean getOnoff() {
		return onoff;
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

	public Map<String, PointAbstractEntity> getAbstractCategoriesMap() {
		return abstractCategoriesMap;
	}

	public void setAbstractCategoriesMap(Map<String, PointAbstractEntity> abstractCategoriesMap) {
		this.abstractCategoriesMap = abstractCategoriesMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.groupName);
		// writeValue is used because onoff is a Boolean object that may be null; readValue on the
		// reading side restores null as null.
		dest.writeValue(this.onoff);
		dest.writeString(this.abstractId);
		// A null map is written as a count of 0, so after a round trip it comes back as an empty
		// map instead of null.
		if (this.abstractCategoriesMap == null) {
			dest.writeInt(0);
			return;
		}
		// The count tells the reader how many key and parcelable pairs follow; each value is
		// written with its class so readParcelable can rebuild it.
		dest.writeInt(this.abstractCategoriesMap.size());
		for (Map.Entry<String, PointAbstractEntity> entry : this.abstractCategoriesMap.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeParcelable(entry.getValue(), flags);
		}
	}

	protected TBGroup(Parcel in) {
		this.onoff = false;
		this.id = in.readString();
		this.groupName = in.readString();
		this.onoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.abstractId = in.readString();
		int abstractCategoriesMapSize = in.readInt();
		// The written count is used as the initial capacity; a count of 0 gives an empty map.
		this.abstractCategoriesMap = new HashMap<>(abstractCategoriesMapSize);
		for (int i = 0; i < abstractCategoriesMapSize; i++) {
			String key = in.readString();
			PointAbstractEntity value = in.readParcelable(PointAbstractEntity.class.getClassLoader());
			this.abstractCategoriesMap.put(key, value);
		}
	}

	/**
	 * Refills an existing instance from a Parcel in the same order as writeToParcel, replacing the
	 * map with a new one instead of merging into it.
	 */
	public void readFromParcel(Parcel in) {
		this.id = in.readString();
		this.groupName = in.readString();
		this.onoff = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.abstractId = in.readString();
		int abstractCategoriesMapSize = in.readInt();
		this.abstractCategoriesMap = new HashMap<>(abstractCategoriesMapSize);
		for (int i = 0; i < abstractCategoriesMapSize; i++) {
			String key = in.readString();
			PointAbstractEntity value = in.readParcelable(PointAbstractEntity.class.getClassLoader());
			this.abstractCategoriesMap.put(key, value);
		}
	}

	/**
	 * Android looks up this field by name to rebuild TBGroup objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<TBGroup> CREATOR = new Parcelable.Creator<TBGroup>() {
		@Override
		public TBGroup createFromParcel(Parcel source) {
			return new TBGroup(source);
		}

		@Override
		public TBGroup[] newArray(int size) {
			return new TBGroup[size];
		}
	};
}
