package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import org.json.JSONObject

/** The family's scenes, and the linkage actions (type 1) that run the chosen ones. */
class AddSceneActionVM : BaseViewModel() {
    val sceneListLiveData = MutableLiveData<MutableList<SceneEntity>>()
    val savedLiveData = MutableLiveData<ArrayList<LinkageActionEntity>>()
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(family: FamilyEntity) {
        mFamilyEntity = family
        // Only the first page of up to 100 scenes is requested; the page callback fills
        // sceneListLiveData.
        TSmartApi.TSmartSceneLinkage().sceneList(mFamilyEntity.id, 1, 100, object : HttpPageUICallback<SceneEntity>(sceneListLiveData) {})
    }

    /** Adds one action a scene, one after another; the actions go out once all are saved. */
    fun addActions(scenes: List<SceneEntity>, done: ArrayList<LinkageActionEntity> = arrayListOf()) {
        // done is also the cursor: its size is the index of the next scene. An empty scenes list
        // posts an empty list at once, without a request.
        if (done.size == scenes.size) {
            savedLiveData.postValue(done)
            return
        }
        val scene = scenes[done.size]
        showLoading(true)
        // One request at a time: the next one starts only from onSuccess, so a failed request ends
        // the chain and savedLiveData is not posted.
        TSmartApi.TSmartSceneLinkage().addLinkageAction(mFamilyEntity.id, 1, null, scene.id, null, null, null,
            object : HttpUICallback<String>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: String) {
                    super.onSuccess(iHttpBaseTask, t)
                    // The new action's id is read from the "id" field of the response body.
                    done.add(action(JSONObject(t).optString("id"), scene))
                    addActions(scenes, done)
                }
            })
    }

    fun editAction(action: LinkageActionEntity, scene: SceneEntity) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage().editLinkageAction(mFamilyEntity.id, 1, action.id, null, null, scene.id,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    // The caller's own action object is updated and posted, as a one-item list.
                    savedLiveData.postValue(arrayListOf(action(action.id, scene, action)))
                }
            })
    }

    /**
     * Without an action argument a new entity is made. Either way it is marked type 1 and takes
     * the scene's id, name and picture.
     */
    private fun action(id: String, scene: SceneEntity, action: LinkageActionEntity = LinkageActionEntity()) = action.also {
        it.id = id
        it.actionType = 1
        it.sceneId = scene.id
        it.sceneName = scene.sceneName
        it.image = scene.pic
    }
}
