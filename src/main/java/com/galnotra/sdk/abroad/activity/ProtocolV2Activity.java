/*
 * The privacy protocol screen that PrivacyProtocol opens during init (extras from_init and
 * eula_version). Agree records the version as accepted and sends the confirm broadcast (type 29,
 * with the init success when the screen came from init); disagree records the rejection and sends
 * type 23.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.PrivacyProtocol;
import com.galnotra.sdk.R;

public class ProtocolV2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_protocol_layout);
        final long eulaVersion = getIntent().getLongExtra("eula_version", PrivacyProtocol.VERSION_NONE);
        final boolean fromInit = getIntent().getBooleanExtra("from_init", false);
        findViewById(R.id.lilith_sdk_protocol_agree).setOnClickListener(v -> {
            // VERSION_REJECTED only says that the server's version was not known.
            if (eulaVersion != PrivacyProtocol.VERSION_REJECTED) {
                PrivacyProtocol.saveEulaVersion(eulaVersion);
            }
            PrivacyProtocol.saveProtocolShowedFlag(this, true);
            PrivacyProtocol.sendConfirmBroadcast(this, fromInit);
            finish();
        });
        findViewById(R.id.lilith_sdk_protocol_disagree).setOnClickListener(v -> {
            PrivacyProtocol.saveEulaVersion(PrivacyProtocol.VERSION_REJECTED);
            PrivacyProtocol.saveProtocolShowedFlag(this, false);
            PrivacyProtocol.sendUserNoAgreeBroadcast(this);
            finish();
        });
    }
}
