/*
 * Backs a scene edit screen: it loads one scene's detail, adds or edits it, deletes it or its
 * actions through the scene-linkage API, and reports outcomes through its LiveData fields. init
 * must run first, because every request method returns silently while the family entity is unset.
 * Callbacks use postValue, so they may fire off the main thread.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class SceneActivityVM : BaseViewModel() {
	/**
	 * Set only by init and checked with isInitialized before each request, since every call is
	 * scoped to this family's id.
	 */
	private lateinit var mFamilyEntity: FamilyEntity
	val sceneDetailLiveData = MutableLiveData<SceneEntity>()
	val addSceneLiveData = MutableLiveData<Boolean>()
	val deleteSceneLiveData = MutableLiveData<Boolean>()
	/**
	 * Posts true when an edit fails with code 200304, instead of posting false on
	 * addSceneLiveData.
	 */
	val deletedLiveData = MutableLiveData<Boolean>()

	fun init(entity: FamilyEntity) {
		mFamilyEntity = entity
	}

	fun sceneDetail(sceneId: String?) {
		if (TextUtils.isEmpty(sceneId) || !::mFamilyEntity.isInitialized) return
		showLoading(true)
		TSmartApi.TSmartSceneLinkage()?.sceneDetail(mFamilyEntity.id, sceneId, object : HttpUICallback<SceneEntity>(sceneDetailLiveData) {
			override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: SceneEntity) {
				// Actions are sorted by their sort field before the base callback, which holds
				// sceneDetailLiveData, receives the entity.
				if (t.sceneActions.size > 1) {
					t.sceneActions.sortBy { it.sort }
				}
				super.onSuccess(iHttpBaseTask, t)
			}
		})
	}

	fun addScene(entity: SceneEntity) {
		if (!::mFamilyEntity.isInitialized) return
		showLoading(true)
		// An empty id means the scene is new, so addScene is sent. Otherwise editScene updates the
		// scene with that id.
		if (TextUtils.isEmpty(entity.id)) {
			TSmartApi.TSmartSceneLinkage()?.addScene(mFamilyEntity.id, entity.sceneName, entity.pic,
					entity.isLink, getSceneActionIds(entity.sceneActions), object : HttpUICallback<JsonObject>() {
				override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
					super.onSuccess(iHttpBaseTask, t)
					addSceneLiveData.postValue(true)
				}

				override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
					super.onFailure(iHttpBaseTask, i, s)
					addSceneLiveData.postValue(false)
				}
			})
		} else {
			TSmartApi.TSmartSceneLinkage()?.editScene(mFamilyEntity.id, entity.id, entity.sceneName,
					entity.pic, entity.isLink, getSceneActionIds(entity.sceneActions),
					object : HttpUICallback<JsonObject>() {
						override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
							super.onSuccess(iHttpBaseTask, t)
							addSceneLiveData.postValue(true)
						}

						override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
							super.onFailure(iHttpBaseTask, i, s)
							if (i == 200304) {
								//场景不存在
								deletedLiveData.postValue(true)
							} else {
								addSceneLiveData.postValue(false)
							}
						}
					})
		}
	}

	fun deleteScene(entity: SceneEntity) {
		if (!::mFamilyEntity.isInitialized) return
		showLoading(true)
		TSmartApi.TSmartSceneLinkage()?.deleteScene(mFamilyEntity.id, entity.id, object : HttpUICallback<JsonObject>() {
			override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
				super.onSuccess(iHttpBaseTask, t)
				deleteSceneLiveData.postValue(true)
			}

			override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
				super.onFailure(iHttpBaseTask, i, s)
				deleteSceneLiveData.postValue(false)
			}
		})
	}

	fun removeAction(ids: String) {
		if (!::mFamilyEntity.isInitialized || TextUtils.isEmpty(ids)) return
		showLoading(true)
		// The empty callback leaves success and failure to the base class, so no LiveData here is
		// updated.
		TSmartApi.TSmartSceneLinkage()?.deleteSceneAction(mFamilyEntity.id, ids, object : HttpUICallback<JsonObject>() {})
	}

	/**
	 * Joins ids in list order with commas, e.g. ids 3, 7, 9 give "3,7,9". An empty list gives an
	 * empty string.
	 */
	fun getSceneActionIds(list: List<SceneActionEntity>): String {
		val sb = StringBuilder()
		list.forEachIndexed { idx, entity ->
			if (idx > 0) sb.append(",")
			sb.append(entity.id)
		}
		return sb.toString()
	}

	/**
	 * Returns false only when nothing would change. For a new scene (src null), that means an
	 * empty name, a pic of at most 1 and no actions. For an existing scene, it means the same
	 * name, the same pic and the same ordered id string, so reordering actions counts as a change.
	 */
	fun isChange(src: SceneEntity?, temp: SceneEntity): Boolean {
		if (src == null) {
			if (TextUtils.isEmpty(temp.sceneName) && temp.pic.toInt() <= 1 &&
					TextUtils.isEmpty(getSceneActionIds(temp.sceneActions))) {
				return false
			}
		} else {
			if (src.sceneName == temp.sceneName && src.pic == temp.pic
					&& getSceneActionIds(src.sceneActions) == getSceneActionIds(temp.sceneActions)) {
				return false
			}
		}
		return true
	}

	/**
	 * True when no action has a negative delay, and also true for an empty list.
	 */
	fun isOnlyDelay(list: List<SceneActionEntity>): Boolean {
		list.forEach {
			if (it.delay < 0) {
				return false
			}
		}
		return true
	}
}
