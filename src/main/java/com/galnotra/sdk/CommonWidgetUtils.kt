/*
 * Validates user-entered fields (codes, emails, usernames, passwords, phone numbers, 18-character
 * ID numbers, names and URLs) and builds the SDK's alert dialogs, error popups and compound
 * drawables. The validators are independent checks with no shared state. isValidIdNumber adds
 * isValidBirthDate and a weighted check digit on top of its digit scan. Error popups find a static
 * handleCommonError by reflection, on a class chosen by SdkCore's isAbroad flag, and run it on the
 * main thread. The dialog helpers must be called before show: prepareDialog and prepareDialog2 set
 * a window flag up front and install an OnShowListener that adjusts flags through applyWindowFlags
 * once the window appears.
 */
package com.galnotra.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galnotra.sdk.common.callback.CommonDialogCallback
import com.galnotra.sdk.common.callback.DialogCallback
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper
import java.text.MessageFormat
import java.util.Calendar
import java.util.regex.Pattern

object CommonWidgetUtils {
    const val TAG = "CommonWidgetUtils"

    /**
     * Length limits used by the validators below; every range is inclusive at both ends.
     */
    const val MIN_USERNAME_LENGTH = 6
    const val MAX_USERNAME_LENGTH = 32
    const val MIN_PASSWORD_LENGTH = 6
    const val MAX_PASSWORD_LENGTH = 16
    const val PHONE_NUMBER_LENGTH = 11
    const val SMS_CODE_LENGTH = 6

    /**
     * Extra characters that isValidUsername accepts beyond ASCII letters and digits; this is a
     * mutable HashSet, so changes made through this field alter validation everywhere.
     */
    @JvmField
    val ALLOWED_SYMBOLS = HashSet<Char>().apply {
        add('-')
        add('_')
        add('@')
        add('.')
    }

    @JvmStatic
    fun isValidCode(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            return false
        }

        if (code.length != 8) {
            return false
        }

        for (item in code.toCharArray()) {
            if ((item in 'a'..'z') || (item in 'A'..'Z') || (item in '0'..'9')) {
                continue
            }

            return false
        }

        return true
    }

    @JvmStatic
    fun isEmail(email: CharSequence?): Boolean {
        if (TextUtils.isEmpty(email)) {
            return false
        }

        val pattern = Pattern.compile("\\S+@\\S+\\.\\S+")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    @JvmStatic
    fun isValidAccount(account: CharSequence): Boolean {
        // True when the input is either an email or an eleven-digit number as checked by
        // isValidPhoneNumber.
        return isEmail(account) || isValidPhoneNumber(account)
    }

    /**
     * 对应社区用户名密码和CAS密码格式
     */
    @JvmStatic
    fun isValidUsername(username: CharSequence): Boolean {
        // The length must be 6 to 32 before the character scan runs.
        if (TextUtils.isEmpty(username) || username.length < MIN_USERNAME_LENGTH || username.length > MAX_USERNAME_LENGTH) {
            return false
        }

        // Each character must be an ASCII letter, a digit or one of ALLOWED_SYMBOLS; a single
        // other character, such as a space, rejects the whole name.
        for (aChar in username) {
            if ((aChar in 'a'..'z') || (aChar in 'A'..'Z') || (aChar in '0'..'9') || ALLOWED_SYMBOLS.contains(
                    aChar
                )
            ) {
                continue
            }

            return false
        }

        return true
    }

    /**
     * 对应社区密码和CAS密码格式和海外账号注册密码格式(长度限定不同)
     */
    @JvmStatic
    fun isValidPassword(password: CharSequence): Boolean {
        // Only the length is checked, 6 to 16; any characters are allowed.
        return !TextUtils.isEmpty(password) && password.length >= MIN_PASSWORD_LENGTH && password.length <= MAX_PASSWORD_LENGTH
    }

    /**
     * 对应验证码格式
     */
    @JvmStatic
    fun isSixDigitCode(smsCode: CharSequence): Boolean {
        // Exactly six ASCII digits: "012345" passes, while "12345" and "12345a" fail.
        if (!TextUtils.isEmpty(smsCode) && smsCode.length == SMS_CODE_LENGTH) {
            for (item in smsCode) {
                if (item in '0'..'9') {
                    continue
                }

                return false
            }

            return true
        }

        return false
    }

    @JvmStatic
    fun isValidPhoneNumber(phoneNumber: CharSequence): Boolean {
        // Exactly eleven ASCII digits; there is no prefix or country-code check.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length != PHONE_NUMBER_LENGTH) {
            return false
        }

        for (item in phoneNumber) {
            if (item in '0'..'9') {
                continue
            }

            return false
        }

        return true
    }

    @JvmStatic
    fun isDigitsOnly(s: CharSequence): Boolean {
        // Unlike isNumeric, empty input returns false here.
        if (TextUtils.isEmpty(s)) {
            return false
        }
        for (item in s) {
            if (item in '0'..'9') {
                continue
            }
            return false
        }
        return true
    }

    /**
     * Checks the 18-character length, that the first 17 characters are digits, that indices 6 to
     * 13 read as a plausible yyyyMMdd, and that the holder has turned 18 today. The check digit
     * and the February day limit are not checked here; isValidIdNumber does those.
     */
    fun isAdultIdNumber(idNumber: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNumber)) {
            return false
        } else if (idNumber.length != 18) {
            return false
        }

        if (!isNumeric(idNumber.subSequence(0, 17))) {
            return false
        }

        val currentCalendar = Calendar.getInstance()
        val currentYear = currentCalendar[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so one is added to compare it with the 1-based month in
        // the number.
        val currentMonth = currentCalendar[Calendar.MONTH] - 0 + 1
        val currentDay = currentCalendar[Calendar.DAY_OF_MONTH]

        // Indices 6 through 13 hold the birth date as a four-digit year, a two-digit month and a
        // two-digit day.
        val birthdate = idNumber.subSequence(6, 14)

        // A parse failure yields -1, which the range check below rejects; month and day follow the
        // same pattern.
        val year: Int = try {
            birthdate.subSequence(0, 4).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (year < 1900 || year > currentYear) {
            return false
        }

        val month: Int = try {
            birthdate.subSequence(4, 6).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (month < 1 || month > 12) {
            return false
        }

        val day: Int = try {
            birthdate.subSequence(6, 8).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (day < 1 || day > 31) {
            return false
        }

        // Age counts calendar years only; when it is exactly 18, the month decides, then the day.
        val age = currentYear - year

        if (age > 18) {
            return true
        }else if (age < 18) {
            return false
        }else {
            // Example at age 18: current month 3 against birth month 7 returns false; equal months
            // fall through to the day test, where the birthday itself already counts as adult.
            if (currentMonth > month) {
                return true
            }else if (currentMonth < month) {
                return false
            }

            return currentDay >= day
        }
    }

    fun isNumeric(numberStr: CharSequence?): Boolean {
        // Null returns false, but empty input returns true because the loop never runs.
        if (numberStr == null) {
            return false
        }

        for (char in numberStr) {
            if (char in '0'..'9') {
                continue
            }

            return false
        }

        return true
    }

    /**
     * Expects at least eight characters in yyyyMMdd form; shorter input makes subSequence throw,
     * and that is not caught. The year must lie between 1900 and currentYear, the month between 1
     * and 12 and the day between 1 and 31.
     */
    fun isValidBirthDate(dateOfBirth: CharSequence, currentYear: Int): Boolean {
        val year: Int = try {
            dateOfBirth.subSequence(0, 4).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (year < 1900 || year > currentYear) {
            return false
        }

        val month: Int = try {
            dateOfBirth.subSequence(4, 6).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (month < 1 || month > 12) {
            return false
        }

        val day: Int = try {
            dateOfBirth.subSequence(6, 8).toString().toInt()
        } catch (numberFormatException: NumberFormatException) {
            numberFormatException.printStackTrace()
            -1
        }

        if (day < 1 || day > 31) {
            return false
        }

        // Only February gets a tighter day limit: day 29 passes for year 2024 and fails for year
        // 2023.
        if (month == 2) {
            if (isLeapYear(year)) {
                if (day > 29) {
                    return false
                }
            }else {
                if (day > 28) {
                    return false
                }
            }
        }

        return true
    }

    private fun isLeapYear(year: Int): Boolean {
        // Gregorian rule: 2000 is leap because it divides by 400; 1900 is not, because it divides
        // by 100 but not by 400.
        return (year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)
    }

    /**
     * Looks up a string resource by name in the app's own package, using the short key when
     * useShortLanguageString is true and the normal key otherwise. Returns null for a null
     * context, an empty chosen key, or a name that getIdentifier cannot resolve, since it then
     * returns 0.
     */
    @JvmStatic
    fun getStringResource(
        context: Context?,
        useShortLanguageString: Boolean,
        shortLanguageStringKey: String?,
        normalLanguageStringKey: String?
    ): String? {
        if (context == null) {
            return null
        }

        var stringResourceId = 0

        if (useShortLanguageString) {
            if (!TextUtils.isEmpty(shortLanguageStringKey)) {
                stringResourceId = context.resources.getIdentifier(shortLanguageStringKey, "string", context.packageName)
            }
        }else {
            if (!TextUtils.isEmpty(normalLanguageStringKey)) {
                stringResourceId = context.resources.getIdentifier(normalLanguageStringKey, "string", context.packageName)
            }
        }

        return if (stringResourceId > 0 ) {
            context.resources.getString(stringResourceId)
        }else {
            null
        }
    }

    /**
     * Same lookup as the four-argument overload, but when the chosen key is empty or unresolved it
     * tries osString as a fallback resource name; the other key is never tried. For example, short
     * mode with a missing short key and osString set returns osString's resource.
     */
    fun getStringResource(
        context: Context?,
        useShortLanguageString: Boolean,
        shortLanguageStringKey: String?,
        normalLanguageStringKey: String?,
        osString: String?
    ): String? {
        if (context == null) {
            return null
        }

        var stringResourceId = 0

        if (useShortLanguageString) {
            if (!TextUtils.isEmpty(shortLanguageStringKey)) {
                stringResourceId = context.resources.getIdentifier(shortLanguageStringKey, "string", context.packageName)
            }
        }else {
            if (!TextUtils.isEmpty(normalLanguageStringKey)) {
                stringResourceId = context.resources.getIdentifier(normalLanguageStringKey, "string", context.packageName)
            }
        }

        if (stringResourceId == 0 && !TextUtils.isEmpty(osString)) {
            stringResourceId = context.resources.getIdentifier(osString, "string", context.packageName)
        }

        return if (stringResourceId > 0) {
            context.resources.getString(stringResourceId)
        }else {
            null
        }
    }

    /**
     * Asks the component SdkCore returns for 11 to run "getMessageForMsg" with the code. Returns an
     * empty string when no component exists or the call throws; a null or non-String result makes
     * the cast throw, which is caught the same way.
     */
    fun getMessage(code: String?): String {
        var errorMessage = ""

        SdkCore.getInstance().getManager(11)?.let {
            try {
                errorMessage = it.invoke("getMessageForMsg", code) as String
            }catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        return errorMessage
    }

    // <editor-fold desc="错误提示">
    @JvmStatic
    fun showError(context: Context?, code: Int) {
        showError(context, code, "")
    }

    @JvmStatic
    fun showError(context: Context?, code: Int, type: LoginType?) {
        showError(context, code, "", type)
    }

    @JvmStatic
    fun showError(context: Context?, code: Int, addition: String?) {
        showError(context, code, addition, null)
    }

    /**
     * All the showError overloads end here, with an empty addition and a null type as defaults.
     * Picks the abroad or domestic WidgetUtils class by SdkCore.isAbroad and looks up its static
     * handleCommonError taking Context, int, String, LoginType and boolean; lookup failures are
     * printed and swallowed.
     */
    @JvmStatic
    fun showError(context: Context?, code: Int, addition: String?, type: LoginType?) {
        context ?: return

        try {
            val clazz = if (SdkCore.getInstance().isAbroad()) {
                "com.galnotra.sdk.abroad.utils.WidgetUtils"
            } else {
                "com.galnotra.sdk.domestic.utils.WidgetUtils"
            }
            val method = Class.forName(clazz).getMethod("handleCommonError", Context::class.java, Int::class.javaPrimitiveType, String::class.java, LoginType::class.java, Boolean::class.javaPrimitiveType)

            // Posting lets callers on any thread show UI on the main looper. The try above covers
            // only the lookup, so an exception from the invoke itself surfaces later on the main
            // thread. The trailing boolean is always true.
            Handler(Looper.getMainLooper()).post { method.invoke(null, context, code, addition, type, true) }
        }catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    @JvmStatic
    fun showComplexError(context: Context?, code: Int, complexError: ComplexError) {
        showComplexError(context, code, null, null, complexError)
    }

    /**
     * Same reflective dispatch as showError, with an extra ComplexError parameter on the method
     * looked up; the shorter overload passes a null addition and a null type.
     */
    @JvmStatic
    fun showComplexError(context: Context?, code: Int, addition: String?, type: LoginType?, complexError: ComplexError) {
        context ?: return

        try {
            val clazz = if (SdkCore.getInstance().isAbroad()) {
                "com.galnotra.sdk.abroad.utils.WidgetUtils"
            } else {
                "com.galnotra.sdk.domestic.utils.WidgetUtils"
            }
            val method = Class.forName(clazz).getMethod("handleCommonError", Context::class.java, Int::class.javaPrimitiveType, String::class.java, LoginType::class.java, Boolean::class.javaPrimitiveType, ComplexError::class.java)

            Handler(Looper.getMainLooper()).post { method.invoke(null, context, code, addition, type, true, complexError) }
        }catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    // </editor-fold>

    @JvmStatic
    fun isValidChineseName(name: CharSequence): Boolean {
        // The name needs at least two characters, all matched by the pattern below.
        if (TextUtils.isEmpty(name)) {
            return false
        }
        if (name.length < 2) {
            return false
        }

        // The dot, the middle dot and the enumeration comma are also allowed anywhere in the name.
        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5\\.·、]+$") //\u4e00-\u9fa5表示unicode编码中汉字已编码部分
        val matcher = pattern.matcher(name)
        return matcher.matches()
    }

    // 18位中揿最后一位是校验位
    @JvmField
    val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    /**
     * ID_WEIGHTS gives one weight per position of the first 17 digits; the weighted sum modulo 11
     * indexes this array to give the expected final character.
     */
    @JvmField
    val ID_CHECK_CODES = charArrayOf('1','0','X','9','8','7','6','5','4','3','2')

    /**
     * The first 17 characters must be ASCII digits, indices 6 to 13 must pass isValidBirthDate for
     * the current year, and the last character must match the check code. The last character is
     * upper-cased first, so a lowercase x is accepted.
     */
    @JvmStatic
    fun isValidIdNumber(idNumber: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNumber)) {
            return false
        }
        if (idNumber.length != 18) {
            return false
        }

        for (i in 0 until 17) {
            val char = idNumber[i]
            if (char in '0'..'9') {
                continue
            }

            return false
        }

        // 在找出不合法的情况后, 再进行生日校验
        val currentCalendar = Calendar.getInstance()
        val currentYear = currentCalendar[Calendar.YEAR]

        if (!isValidBirthDate(idNumber.subSequence(6, 14), currentYear)) {
            return false
        }

        // Each of the first 17 digits is multiplied by the weight at the same position in
        // ID_WEIGHTS, and the products are summed.
        var sum = 0
        for (i in ID_WEIGHTS.indices) {
            val digit = Character.digit(idNumber[i], 10)
            sum += digit * ID_WEIGHTS[i]
        }

        // Example: a sum of 130 gives 130 % 11 = 9, and ID_CHECK_CODES[9] is '3', so the number
        // must end in 3.
        val index = sum % 11

        val vCode = Character.toUpperCase(idNumber[17])
        val code = ID_CHECK_CODES[index]

        return vCode == code
    }

    /**
     * Builds a non-cancellable alert, with the Material light alert theme on API 21 and up, shows
     * it at once and returns it. The cancel flags on both the builder and the dialog, and outside
     * touches, are all disabled, so only a button closes it.
     */
    @JvmStatic
    fun showConfirmDialog(context: Context?, positiveButtonString: String?, negativeButtonString: String?, message: String?, dialogCallback: DialogCallback?): AlertDialog {
        var builder = AlertDialog.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        }

        builder.setCancelable(false)

        // The negative slot carries positiveButtonString and calls agree; the positive slot
        // carries negativeButtonString and calls cancel. Either button dismisses the dialog in the
        // usual AlertDialog way, and no callback runs when dialogCallback is null.
        builder.setMessage(message)
            .setNegativeButton(positiveButtonString) { dialog, which ->
                notifyAgree(dialogCallback, dialog, which)
            } // 正向按钮
            .setPositiveButton(negativeButtonString) { dialog, which ->
                notifyCancel(dialogCallback, dialog, which)
            }

        val dialog = builder.create()

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

        return dialog
    }

    private fun notifyAgree(dialogCallback: DialogCallback?, dialog: DialogInterface?, which: Int) {
        dialogCallback?.agree()
    }

    private fun notifyCancel(dialogCallback: DialogCallback?, dialog: DialogInterface?, which: Int) {
        dialogCallback?.cancel()
    }

    /**
     * Call this before show. On API 19 and up, a dialog that is not yet showing gets
     * FLAG_NOT_FOCUSABLE so it appears without taking focus. Its OnShowListener is replaced by one
     * that runs applyWindowFlags and then forwards to onShowListener. For a null or showing
     * dialog, or an older API, nothing changes and the given listener is never installed.
     */
    @JvmStatic
    @JvmOverloads
    fun prepareDialog2(dialog: Dialog?, onShowListener: DialogInterface.OnShowListener?, additionalFlags: Int = 0) {
        if (dialog != null && !dialog.isShowing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            dialog.setOnShowListener { applyWindowFlags(additionalFlags, onShowListener, it) }
        }
    }

    /**
     * Runs at show time. When the dialog was made with an Activity, the dialog window copies the
     * activity's systemUiVisibility (skipped if the activity is finishing), drops
     * FLAG_NOT_FOCUSABLE and adds additionalFlags when non-zero. With any other context the flags
     * stay as set, but onShowListener is still called.
     */
    @JvmStatic
    fun applyWindowFlags(additionalFlags: Int, onShowListener: DialogInterface.OnShowListener?, dialog: DialogInterface?) {
        if (dialog is Dialog) {
            dialog.window?.let {
                // A dialog's context is a theme wrapper around the context it was made with.
                val context = (dialog.context as? ContextWrapper)?.baseContext

                if (context is Activity) {
                    if (!context.isFinishing) {
                        try {
                            // A NullPointerException while reading the activity's window is
                            // printed and ignored, so the flag changes below still happen.
                            it.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility
                        }catch (exception: NullPointerException) {
                            exception.printStackTrace()
                        }
                    }

                    it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                    if (additionalFlags != 0) {
                        it.addFlags(additionalFlags)
                    }
                }
            }

            onShowListener?.onShow(dialog)
        }
    }

    /**
     * Resolves the id through the view's context resources and delegates to the drawable overload.
     */
    @JvmStatic
    fun setRightDrawable(textView: TextView?, drawableId: Int) {
        textView ?: return

        val context = textView.context ?: return

        return setRightDrawable(textView, context.resources.getDrawable(drawableId))
    }

    /**
     * compoundDrawables is ordered left, top, right and bottom; only the right slot is replaced,
     * sized to the drawable's intrinsic bounds.
     */
    @JvmStatic
    fun setRightDrawable(textView: TextView?, drawable: Drawable?) {
        if (textView == null) {
            return
        }

        val compoundDrawables = textView.compoundDrawables
        if (compoundDrawables.size < 4) {
            return
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
    }

    @JvmStatic
    fun setLeftDrawable(textView: TextView?, drawableId: Int) {
        textView ?: return

        val context = textView.context ?: return

        return setLeftDrawable(textView, context.resources.getDrawable(drawableId))
    }

    /**
     * Replaces only the left slot and keeps the top, right and bottom drawables.
     */
    @JvmStatic
    fun setLeftDrawable(textView: TextView?, drawable: Drawable?) {
        if (textView == null) {
            return
        }

        val compoundDrawables = textView.compoundDrawables
        if (compoundDrawables.size < 4) {
            return
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }

    /**
     * The regex is built from three concatenated pieces and must match the entire trimmed input,
     * not just a part of it.
     */
    fun isValidUrl(urlString: String): Boolean {
        val regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"           // http或https协议
            .plus("\\w+[.|\\/]")                                 // 域名
            .plus("([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)")     // 其他内容(包括参数)

        val urlPattern = Pattern.compile(regex.trim())

        return urlPattern.matcher(urlString.trim()).matches()
    }

    /**
     * Same flow as prepareDialog2, except that the show-time work goes through the four-argument
     * applyWindowFlags.
     */
    @JvmOverloads
    fun prepareDialog(dialog: Dialog?, onShowListener: DialogInterface.OnShowListener?, additionalFlags: Int = 0) {
        if (dialog != null && !dialog.isShowing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

            dialog.setOnShowListener { applyWindowFlags(dialog, onShowListener, additionalFlags, it) }
        }
    }

    /**
     * Takes the window from dialog but the context (the one it was made with) from it; both are
     * the same dialog when prepareDialog wires this up. Otherwise it behaves like the
     * three-argument overload, including calling onShowListener only when it is a Dialog.
     */
    fun applyWindowFlags(
        dialog: Dialog,
        onShowListener: DialogInterface.OnShowListener?,
        additionalFlags: Int,
        it: DialogInterface?
    ) {
        if (it is Dialog) {
            dialog.window?.let { window ->
                val context = (it.context as? ContextWrapper)?.baseContext

                if (context is Activity) {
                    if (!context.isFinishing) {
                        try {
                            window.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility
                        }catch (exception: NullPointerException) {
                            exception.printStackTrace()
                        }
                    }

                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                    if (additionalFlags != 0) {
                        window.addFlags(additionalFlags)
                    }
                }
            }

            onShowListener?.onShow(it)
        }
    }

    /**
     * Inflates the common layout, puts message into its content view and shows a non-cancellable
     * dialog with no builder title or buttons. Any failure, such as a missing view, is printed,
     * and no dialog appears.
     */
    @JvmStatic
    fun showCommonDialog(activity: Activity?, message: String?, dialogCallback: CommonDialogCallback?) {
        activity ?: return

        try {
            val inflate = activity.layoutInflater.inflate(R.layout.lilith_sdk_common_dialog_layout, null)
            val textView = inflate.findViewById<TextView>(R.id.content)
            val confirm = inflate.findViewById<TextView>(R.id.confirm)
            textView.text = message

            var alertDialogBuilder = getDeviceAlertBuilder(activity).setView(inflate).setCancelable(false)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()

            // The confirm click only passes the dialog to dialogCallback and does not dismiss it,
            // so the callback must. With a null callback the click does nothing.
            confirm.setOnClickListener { notifyDialogResult(dialogCallback, alertDialog, it) }
        }catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    fun notifyDialogResult(dialogCallback: CommonDialogCallback?, alertDialog: AlertDialog?, it: View) {
        dialogCallback?.onResult(alertDialog)
    }

    /**
     * Returns an unbuilt builder themed like showConfirmDialog's, so callers can still set the
     * view and flags.
     */
    @JvmStatic
    fun getDeviceAlertBuilder(context: Context?): AlertDialog.Builder {
        var builder = AlertDialog.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        }

        return builder
    }

    /**
     * MessageFormat puts message on the first line and the log session id on the second; a null
     * message prints as "null".
     */
    @JvmStatic
    fun formatWithSessionId(message: String?): String {
        return MessageFormat.format("{0}\n{1}", message, LogConfigSettingHelper.getInstance().getLogSessionId())
    }

    /**
     * For example, "Failed" and 1002 give "Failed(1002)", and a null message gives "null(1002)".
     */
    @JvmStatic
    fun appendCode(message: String?, finalCode: Int): String {
        return "$message($finalCode)"
    }
}
