/*
 * Handles the HTProtect initialization result: on code 200 it reads the saved JSON through
 * MyApplication.getSaveInfo and passes its role fields to HTProtect.setRoleInfo, falling back to
 * "unknow" placeholders and "{}" when the save is too short or does not parse; other codes are
 * only logged.
 */
package com.vellavia.engine;

import android.util.Log;

import com.netease.htprotect.HTPCallback;
import com.netease.htprotect.HTProtect;

import org.json.JSONObject;

class HTProtectCallback implements HTPCallback {

    final private MyApplication app;
    HTProtectCallback(MyApplication application){app = application;}
    public void onReceive(int code, java.lang.String msg)
    {
        // Read before the code check, so it runs even on failure, and it needs
        // MyApplication.instance already set.
        String info = MyApplication.getSaveInfo();
        if (code == 200)
        {
            android.util.Log.d("netease", "HTProtect init Success");
            // Guards against an empty file; a stored "{}" plus its trailing newline is exactly 3
            // characters, so it also takes the placeholder path.
            if(info.length()>3)
            {
                try {
                    JSONObject json = new JSONObject(info);
                    // A missing roleid, rolename, roleaccount, roleserver or gamejson key throws
                    // and sends control to the placeholder call.
                    HTProtect.setRoleInfo(json.getString("roleid"), json.getString("rolename"), json.getString("roleaccount"), json.getString("roleserver"), 1, json.getString("gamejson"));
                }catch (Exception ex){
                    HTProtect.setRoleInfo("unknow", "unknow", "unknow", "unknow", 1, "{}");
                }
            }
            else{
                HTProtect.setRoleInfo("unknow", "unknow", "unknow", "unknow", 1, "{}");
            }
        }
        else
        {
            android.util.Log.d("netease", "HTProtect init failed");
        }
    }
}
