/*
 * Keeps login session and device settings as string key/value pairs in session.properties under
 * the app home folder. keikoHome takes that folder from the keikopos.home system property, or
 * falls back to .keikopos in the user's home. Getters load the file fresh and setters rewrite the
 * whole file, so separate SessionManager instances stay in step without sharing memory. Absent
 * keys read as null, except for the fixed defaults of server URL and printer address.
 */
package snr.keikopos.data

import java.io.File
import java.util.Properties
import snr.keikopos.db.entities.HakAkses

fun keikoHome(): File = File(System.getProperty("keikopos.home") ?: (System.getProperty("user.home") + "/.keikopos"))

// Read from the file on each call
class SessionManager {
    private fun file() = File(keikoHome(), "session.properties")
    // A missing file yields empty Properties instead of an error, so every getter then returns
    // null or its default.
    private fun props() = Properties().apply { file().takeIf { it.exists() }?.reader()?.use { load(it) } }
    private fun get(key: String): String? = props().getProperty(key)
    // Loads the current file, changes one key and stores all keys back; a null value removes the
    // key, which is how logout-style clearing works. Each setter therefore costs a full read and
    // write.
    private fun put(key: String, value: String?) = props().run {
        if (value == null) remove(key) else setProperty(key, value)
        // Creates the home folder on the first save, since the writer cannot open a file in a
        // folder that does not exist.
        file().parentFile.mkdirs()
        file().writer().use { store(it, null) }
    }

    fun getId() = get("id")
    fun setId(value: String?) = put("id", value)
    fun setUserId(value: String?) = put("userId", value)
    fun setUserName(value: String?) = put("userName", value)
    fun setLevel(value: String?) = put("level", value)
    fun getKeikoToken() = get("keikoToken")
    fun setKeikoToken(value: String?) = put("keikoToken", value)
    fun setHakAkses(izin: String?) = put("hakAkses", izin)

    /** Null when nobody is logged in. */
    fun getCurrentHakAkses(): HakAkses? =
        get("userId")?.let { HakAkses(get("hakAkses").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }) }

    fun getRememberedUserName() = get("rememberedUserName")
    fun setRememberedUserName(value: String?) = put("rememberedUserName", value)
    fun getRememberedPassword() = get("rememberedPassword")
    fun setRememberedPassword(value: String?) = put("rememberedPassword", value)
    // Only the exact text true counts; a missing key or any other text reads as false.
    fun isRememberMeUser() = get("rememberMeUser") == "true"
    fun setRememberMeUser(value: Boolean) = put("rememberMeUser", value.toString())
    fun getServerUrl() = get("serverUrl") ?: "http://localhost:8765"
    fun setServerUrl(value: String) = put("serverUrl", value)
    fun getPrinterAddress() = get("printerAddress") ?: "localhost:9100"
    fun setPrinterAddress(value: String) = put("printerAddress", value)
}
