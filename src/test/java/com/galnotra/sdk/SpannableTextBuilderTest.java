/*
 * Checks that appending with a span attaches that span only to the appended text. "cd" goes after
 * "ab", so its span covers offsets 2 to 4 of "abcd".
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpannableTextBuilderTest {

    @Test
    public void appendSpansExactlyTheAppendedText() {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append("ab");
        StyleSpan span = new StyleSpan(1);
        builder.append("cd", span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        assertEquals("abcd", builder.toString());
        assertEquals(2, builder.getSpanStart(span));
        assertEquals(4, builder.getSpanEnd(span));
    }
}
