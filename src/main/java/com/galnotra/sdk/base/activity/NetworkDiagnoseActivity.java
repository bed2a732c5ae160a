/*
 * The network diagnosis page (LilithSDK.startNetworkDiagnoseWithPage, with "from" and the task's
 * "tag", and the more-functions screen): it diagnoses the SDK's hosts (DiagnoseHelper) under the
 * tag, then shows the log and whether the SDK's log took it.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galnotra.sdk.DiagnoseHelper;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

import java.util.UUID;

public class NetworkDiagnoseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_network_diagnose_layout);
        TextView state = findViewById(R.id.lilith_sdk_diagnose_state);
        TextView log = findViewById(R.id.lilith_sdk_diagnose_log);
        String tag = getIntent().getStringExtra("tag");
        DiagnoseHelper.run(tag != null ? tag : UUID.randomUUID().toString(), null, (text, uploaded) -> runOnUiThread(() -> {
            log.setText(text);
            state.setText(uploaded ? R.string.lilith_sdk_diagnose_uploaded : R.string.lilith_sdk_diagnose_upload_failed);
        }));
    }
}
