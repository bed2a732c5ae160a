/*
 * The real-name screen, which UILessBindInfoActivity opens for result 100012: the person enters
 * their name and citizen ID number, which IdentifyHandler (handler 300) submits. Once the server
 * has verified them the screen closes with RESULT_OK; a failure shows its error.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.widget.EditText;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.IdentifyHandler;
import com.galnotra.sdk.ParamAndVerifyErrorMessages;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UpdateListener;
import com.galnotra.sdk.base.activity.BaseDialogActivity;

public class UILessRealNameActivity extends BaseDialogActivity {

    /** The answer to the submit (IdentifyHandler's request 300): success, code, ... */
    private final UpdateListener submitListener = new UpdateListener() {
        @Override
        public void onUpdate(int id, Object[] data) {
            dismissLoadingDialog();
            if ((Boolean) data[0]) {
                setResult(RESULT_OK);
                finish();
            } else {
                CommonWidgetUtils.showComplexError(UILessRealNameActivity.this, (Integer) data[1], ParamAndVerifyErrorMessages.INSTANCE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_real_name);
        EditText nameInput = findViewById(R.id.et_abroad_real_name_name);
        EditText idCardInput = findViewById(R.id.et_abroad_real_name_id_card);
        addResultListener(submitListener, 300);
        findViewById(R.id.bt_abroad_real_name_submit).setOnClickListener(v -> {
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            ((IdentifyHandler) SdkCore.getInstance().getHandler(300)).submitNameAndIdCard(
                    nameInput.getText().toString().trim(), idCardInput.getText().toString().trim());
        });
        adjustWindow(this);
    }

    @Override
    protected void onDestroy() {
        removeResultListener(submitListener);
        super.onDestroy();
    }
}
