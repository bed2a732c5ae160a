/*
 * A text that reads as a link: a tap on it shows a dialog with its title and message (the special
 * characters that a password may have).
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

public class SpannableLink {

    private final String text;
    private final String title;
    private final String message;

    public SpannableLink(String text, String title, String message) {
        this.text = text;
        this.title = title;
        this.message = message;
    }

    public CharSequence build(Context context) {
        return new SpannableTextBuilder().append(text, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonWidgetUtils.getDeviceAlertBuilder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(R.string.lilith_sdk_dialog_confirm, null).show();
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
