/*
 * A spannable builder whose three-argument append always spans exactly the text it has just added.
 */
package com.galnotra.sdk

import android.text.SpannableStringBuilder

class SpannableTextBuilder : SpannableStringBuilder() {

    open fun superCharAt(index: Int): Char {
        return super.get(index)
    }

    override fun get(index: Int): Char {
        return superCharAt(index)
    }

    open fun superLength(): Int {
        return super.length
    }

    override val length: Int
        get() = superLength()

    /**
     * Length is read before and after the append: with "ab" present, appending "cd" spans indices
     * 2 to 4.
     */
    override fun append(text: CharSequence, what: Any, flags: Int): SpannableTextBuilder {
        val start = length
        append(text)
        val end = length
        setSpan(what, start, end, flags)
        return this
    }
}
