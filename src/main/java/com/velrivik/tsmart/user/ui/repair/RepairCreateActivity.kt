package com.velrivik.tsmart.user.ui.repair

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.cloud.entity.RepairImageEntity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RepairImageAdapter
import com.velrivik.tsmart.user.vm.repair.RepairCreateActivityVM

import java.io.File

/**
 * 创建/修改维修单：带 "repair" 时为修改（先取详情回填），完成后 RESULT_OK 返回
 */
class RepairCreateActivity : BaseActivity<RepairCreateActivityVM>() {
    /**
     * The three codes are distinct so onActivityResult can tell the results apart.
     */
    companion object {
        private const val LOCATION_REQUEST_CODE = 100
        private const val DEVICE_REQUEST_CODE = 101
        private const val IMAGE_REQUEST_CODE = 102
    }

    /**
     * An empty bill means create; its empty id picks create over modify on commit.
     */
    private var repair = RepairBillEntity()
    private val images: MutableList<RepairImageEntity> = mutableListOf()
    private val deleteImageIds: MutableList<String> = mutableListOf()
    private lateinit var imageAdapter: RepairImageAdapter

    override fun getCenterLayoutId(): Int = R.layout.user_activity_repair_create

    override fun initData() {
        // The passed bill is used until the fetched detail replaces it.
        intent.getParcelableExtra<RepairBillEntity>("repair")?.let {
            repair = it
            vm.repairBillDetail(it.id)
        }
    }

    override fun initUi() {
        // The title checks only that the extra exists, not its parsed value.
        mTitleBar.setTitleText(getString(if (intent.hasExtra("repair")) R.string.user_modify_repair else R.string.user_create_repair))
        imageAdapter = RepairImageAdapter(this, images)
        findViewById<RecyclerView>(R.id.rv_image).let {
            it.layoutManager = GridLayoutManager(this, 4)
            it.adapter = imageAdapter
        }
        // 点击图片即移除；已上传的图片记下地址，提交修改时删除
        imageAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                images.removeAt(position).imagePath?.let { deleteImageIds.add(it) }
                imageAdapter.notifyDataSetChanged()
            }
        })
        // The device and address fields, the add-image button and commit all go through onClick.
        for (id in intArrayOf(R.id.tv_device_value, R.id.tv_addr_value, R.id.tv_add_image, R.id.btn_commit)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun initLiveData() {
        // The detail overwrites the whole form: images reset to the server's list and recorded
        // deletions clear, so edits made before it arrives are lost.
        vm.repairBillDetailLiveData.observe(this, Observer {
            if (it == null) return@Observer
            repair = it
            findViewById<TextView>(R.id.tv_device_value).text = it.deviceName
            findViewById<EditText>(R.id.et_linkman).setText(it.linkman)
            findViewById<EditText>(R.id.et_phone).setText(it.phone)
            findViewById<TextView>(R.id.tv_addr_value).text = it.addr
            findViewById<EditText>(R.id.et_addr_detail).setText(it.addrDetail)
            findViewById<EditText>(R.id.et_fault_desc).setText(it.faultDesc)
            findViewById<EditText>(R.id.et_notes).setText(it.notes)
            images.clear()
            images.addAll(it.images ?: emptyList())
            deleteImageIds.clear()
            imageAdapter.notifyDataSetChanged()
        })
        // Each compressed file is appended; picking the same picture twice adds it twice.
        vm.imageCompressLiveData.observe(this, Observer {
            images.add(RepairImageEntity().apply { file = it })
            imageAdapter.notifyDataSetChanged()
        })
        vm.getAddressLiveData.observe(this, Observer {
            // The address field stays as it is when any part of the reply is null.
            it?.regeocodeAddress?.formatAddress?.let { addr -> findViewById<TextView>(R.id.tv_addr_value).text = addr }
        })
        // One observer for create and modify; any non-null result ends the screen with RESULT_OK.
        val done = Observer<Any?> {
            if (it != null) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        vm.repairBillCreateLiveData.observe(this, done)
        vm.repairBillModifyLiveData.observe(this, done)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_device_value -> startActivityForResult(Intent(this, RepairSelectDeviceActivity::class.java), DEVICE_REQUEST_CODE)
            R.id.tv_addr_value -> if (vm.isOpenLocation(this)) vm.getAddress() else vm.openLocation(this)
            R.id.tv_add_image -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), IMAGE_REQUEST_CODE)
            R.id.btn_commit -> {
                // Text fields are read only at commit; device id and name come from the picker
                // result instead.
                repair.linkman = findViewById<EditText>(R.id.et_linkman).text.toString()
                repair.phone = findViewById<EditText>(R.id.et_phone).text.toString()
                repair.addr = findViewById<TextView>(R.id.tv_addr_value).text.toString()
                repair.addrDetail = findViewById<EditText>(R.id.et_addr_detail).text.toString()
                repair.faultDesc = findViewById<EditText>(R.id.et_fault_desc).text.toString()
                repair.notes = findViewById<EditText>(R.id.et_notes).text.toString()
                // A null or empty id creates; otherwise the recorded deletions go with the modify.
                if (repair.id.isNullOrEmpty()) vm.repairBillCreate(repair, imageAdapter.fileList)
                else vm.repairBillModify(repair, imageAdapter.fileList, deleteImageIds)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Back from location settings the address is fetched only if location is now on,
            // whatever the result code.
            LOCATION_REQUEST_CODE -> if (vm.isOpenLocation(this)) vm.getAddress()
            // Either extra may be null; the name is shown as returned.
            DEVICE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK && data != null) {
                repair.deviceId = data.getStringExtra("deviceId")
                repair.deviceName = data.getStringExtra("deviceName")
                findViewById<TextView>(R.id.tv_device_value).text = repair.deviceName
            }
            IMAGE_REQUEST_CODE -> data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { uri ->
                // 选中的图片先复制到缓存目录，再压缩
                val file = File(cacheDir, "repair_${System.currentTimeMillis()}.jpg")
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                vm.imageCompress(this, file)
            }
        }
    }
}
