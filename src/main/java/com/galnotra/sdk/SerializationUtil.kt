/*
 * Stores Java-serialized objects in app-private storage, in one of two places. One path writes
 * uppercase hex strings to a single SharedPreferences file: saveLoginResult or putObject run the
 * object through ObjectOutputStream, then bytesToHex, then apply(). getObject reverses this with
 * hexToBytes and ObjectInputStream, so both directions depend on the same hex encoding. The other
 * path pairs writeSerializableFile with readSerializableFile, which both append ".dat" to the
 * given name. Callers must therefore pass the same bare name to both.
 */
package com.galnotra.sdk

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.common.util.LLog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.io.StreamCorruptedException
import java.util.Locale

object SerializationUtil {
    /**
     * Every preference-based method uses this one file. Keys passed to putObject and getObject
     * share a namespace with the two fixed login keys.
     */
    private const val PREFS_NAME = "login_data_save"

    //保存loginResult的键
    private const val KEY_LOGIN_RESULT = "loginResult"

    //保存loginResultDetail的键
    private const val KEY_LOGIN_RESULT_DETAIL = "loginResult_detail"

    /**
     * 保存LoginResult对象
     *
     * 非特殊场景请使用[putObject]来保存LoginResult
     */
    fun saveLoginResult(context: Context, obj :Any?) {
        // Always stores under KEY_LOGIN_RESULT. Only IOException is caught, and apply() commits
        // the write asynchronously.
        try {
            val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor :SharedPreferences.Editor = settings.edit()
            val bos = ByteArrayOutputStream()
            val os = ObjectOutputStream(bos)

            // The whole object graph must be Serializable. Otherwise writeObject throws
            // NotSerializableException, an IOException, which is caught and logged.
            os.writeObject(obj)
            val buff = bos.toByteArray()
            val text = bytesToHex(buff)
            editor.putString(KEY_LOGIN_RESULT, text)
            editor.apply()
        } catch (e : IOException) {
            e.printStackTrace()
            LLog.e("", "保存obj失败")
        }
    }

    /**
     * 获取保存的对象
     *
     * @param context 上下文
     * @param key 键
     *
     */
    @JvmStatic
    fun getObject(context: Context, key: String?): Any? {
        try {
            val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A missing key and a stored empty string are both treated as nothing saved and give
            // null.
            val data = settings.getString(key, "")
            if (!data.isNullOrEmpty()) {
                // Malformed hex (odd length or a non-hex character) makes hexToBytes return null,
                // so getObject returns null instead of throwing.
                val bytes = hexToBytes(data) ?: return null
                val bais = ByteArrayInputStream(bytes)
                val bis = ObjectInputStream(bais)
                return bis.readObject()
            }
        } catch (e : StreamCorruptedException) {
            e.printStackTrace()
        } catch (e :IOException) {
            e.printStackTrace()
        } catch (e :ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 通用保存方法，需要明确key值，自行保存
     * @param context 上下文
     * @param key 键
     */
    @JvmStatic
    fun putObject(context: Context, key: String?, obj: Any?) {
        try {
            val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            val bos = ByteArrayOutputStream()
            val os = ObjectOutputStream(bos)
            os.writeObject(obj)
            val buff = bos.toByteArray()
            val text = bytesToHex(buff)
            editor.putString(key, text)
            editor.apply()
        } catch (e :IOException) {
            // Failures are only logged; the caller gets no signal that nothing was stored.
            LLog.e("", "failed to save obj", e)
        }
    }

    /**
     * 字节数组转为大写十六进制字符串
     */
    @JvmStatic
    fun bytesToHex(`in`: ByteArray?): String? {
        // Null input gives null and an empty array gives "". Every other input yields exactly two
        // characters per byte.
        if (`in` == null) {
            return null
        } else if (`in`.isEmpty()) {
            return ""
        }
        val sb = StringBuffer(`in`.size)
        for (b in `in`) {
            // Masking with 0xFF turns a negative byte into 0..255; for example, -1 becomes "ff",
            // which is uppercased to "FF".
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length < 2) {
                // Pads single-digit values: byte 0x0A gives "a", which becomes "0A" after the
                // leading '0' and uppercasing.
                sb.append(0)
            }
            hex = hex.uppercase(Locale.getDefault())
            sb.append(hex)
        }
        val out = sb.toString()
        return out
    }

    /**
     * Returns null for null, empty, odd-length or non-hex input. The input is uppercased and
     * trimmed before the length check, so lowercase digits and surrounding whitespace are
     * accepted.
     */
    fun hexToBytes(s: String?): ByteArray? {
        var data: ByteArray? = null
        if (s.isNullOrEmpty()) return data
        val hex = s.uppercase(Locale.getDefault()).trim()
        if (hex.length % 2 != 0) return data
        data = ByteArray(hex.length / 2)
        var i = 0
        while (i < hex.length) {
            var n = hex[i++].code
            if (n >= '0'.code && n <= '9'.code)
                n -= '0'.code
            else if (n >= 'A'.code && n <= 'F'.code)
                // Subtracting ('A' - 10) maps 'A'..'F' to 10..15.
                n -= 'A'.code - 10
            else return null
            // Each pair is decoded as high nibble times 16 plus low nibble; for example, "3F"
            // gives 3*16 + 15 = 63.
            var value = n * 16
            n = hex[i++].code
            if (n >= '0'.code && n <= '9'.code)
                n -= '0'.code
            else if (n >= 'A'.code && n <= 'F'.code)
                n -= 'A'.code - 10
            else return null
            value += n
            // i has advanced by two for this pair, so i/2 - 1 is the pair's index; for the first
            // pair, i is 2 and the index is 0.
            data[i / 2 - 1] = value.toByte()
        }
        return data
    }

    /**
     * 保存Serializable对象到文件
     * @param serializable 可序列化接口
     * @param fileName filename 存储的文件名
     */
    @JvmStatic
    fun <T : Serializable?> writeSerializableFile(context: Context, serializable: T, fileName: String) {
        LLog.reportTraceLog("saveSerializable","SerializableManager","=== $fileName")
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
            fos = context.openFileOutput("$fileName.dat", Context.MODE_PRIVATE)
            oos = ObjectOutputStream(fos)
            oos.writeObject(serializable)
            oos.close()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
            LLog.re("SerializableManager", "=== $e")
        } finally {
            // Runs on both the success and the failure path, so streams opened before a failed
            // write still get closed.
            try {
                oos?.close()
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LLog.re("SerializableManager", "=== Exception $e")
            }
        }
    }

    /**
     * 从文件中读取序列化对象
     * @param context 上下文
     * @param fileName 存储的文件名
     */
    @JvmStatic
    fun <T : Serializable?> readSerializableFile(context: Context, fileName: String): T? {
        LLog.reportTraceLog("readSerializable","SerializableManager","=== $fileName")
        var serializable: T? = null
        var e: Exception? = null
        try {
            // use closes the file also when reading it throws.
            context.openFileInput("$fileName.dat").use { fis ->
                val ois = ObjectInputStream(fis)
                // The cast is unchecked because of type erasure. A stored object of another type is
                // not detected here and fails later, where the caller uses it as T.
                serializable = ois.readObject() as T
                ois.close()
                fis.close()
                return serializable
            }
        } catch (e2: IOException) {
            e = e2
            e2.printStackTrace()
        } catch (e3: ClassNotFoundException) {
            e = e3
            e3.printStackTrace()
        }
        LLog.re("SerializableManager", "=== $e")
        return serializable
    }
}
