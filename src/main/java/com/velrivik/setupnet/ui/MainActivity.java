/*
 * Binds a device to a family by the uid typed into a text field. The family id comes from the
 * launching Intent's "familyId" extra, and the server's reply is shown as a toast.
 */
package com.velrivik.setupnet.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.JsonObject;
import com.velrivik.base.utils.SingleToast;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.setupnet.R;

public class MainActivity extends AppCompatActivity {

    AppCompatEditText et_uid;
    Button btn_bind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_activity_main);
        et_uid = findViewById(R.id.et_uid);
        btn_bind = findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The text is read at click time, so the latest input is sent.
               String uid = et_uid.getText().toString();
               // An empty uid sends no request and only shows a prompt.
               if (!TextUtils.isEmpty(uid)){
                   // The request is asynchronous. Success shows a fixed message, and failure shows
                   // the message returned with the error code.
                   TSmartApi.TSmartDevice().familyDeviceBind(getIntent().getStringExtra("familyId"), null, null
                           , uid, 0.00, 0.00, 1, new HttpFormatCallback<JsonObject>() {
                       @Override
                       public void onSuccess(IHttpBaseTask task, JsonObject response) {
                           SingleToast.show(MainActivity.this,"绑定设备成功");
                       }

                       @Override
                       public void onFailure(IHttpBaseTask task, int errCode, String msg) {
                           SingleToast.show(MainActivity.this,msg);
                       }
                   });
               }
               else {
                   SingleToast.show(MainActivity.this,"请输入设备uid");
               }
            }
        });
    }
}
