/*
 * Syncs the local tables with a cloud server over HTTP. Records not yet marked synced are sent one
 * by one with PUT, then each table is fetched with GET and merged into the local data by key.
 * cloudRequest makes each request, reads the server URL from the session and fails on any status
 * other than 200. BackgroundSyncManager runs each sync on an IO coroutine, exposes isSyncing while
 * it runs and keeps the outcome as a type string for getLastNotificationType. Local changes go
 * through editTree, which round-trips KeikoData through a Gson JSON tree so that tables can be
 * handled by name.
 */
package snr.keikopos.services

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoData
import snr.keikopos.db.KeikoDb

private val http = HttpClient.newHttpClient()

// A status other than 200 throws "HTTP code"
fun cloudRequest(method: String, path: String, body: String = "", token: String? = null): String {
    val request = HttpRequest.newBuilder(URI(SessionManager().getServerUrl().trimEnd('/') + path))
        .method(method, HttpRequest.BodyPublishers.ofString(body))
    if (token != null) request.header("Authorization", "Bearer $token")
    // Blocks until the whole body is read; the sync jobs below call it on the IO dispatcher.
    val response = http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    if (response.statusCode() != 200) throw IOException("HTTP ${response.statusCode()}")
    return response.body()
}

object BackgroundSyncManager {
    /**
     * Transaction tables are always merged on pull, and only the master tables are ever pulled
     * with replace.
     */
    private val transaksi = listOf("pembelian", "jurnal")
    private val master = listOf("barang", "customer", "perusahaan")
    // Key field of each table; perusahaan is the one store profile
    private val kunci = mapOf("pembelian" to "no", "jurnal" to "no", "barang" to "kode", "customer" to "kode")

    /**
     * Set true on the caller's thread before the coroutine starts, so a reader right after a
     * trigger call already sees a sync in progress.
     */
    private val syncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = syncing
    /**
     * Outcome of the last finished run (UP_TODATE, DONE, ALREADY_SYNCED or ERROR), null until a
     * run ends; volatile because it is written on an IO thread.
     */
    @Volatile private var lastType: String? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    fun getLastNotificationType(): String? = lastType

    fun triggerImmediateSync() = start {
        val pushed = push(transaksi + master, all = false)
        // Pull runs after push, so records just pushed come back equal to the local copies and
        // count as no change; UP_TODATE thus means the cloud had something new, and it wins over
        // DONE.
        if (pull(transaksi + master, replace = false)) "UP_TODATE" else if (pushed) "DONE" else "ALREADY_SYNCED"
    }

    fun forcePushTransactions() = start { push(transaksi, all = true); "DONE" }
    fun forcePullTransactions() = start { pull(transaksi, replace = false); "DONE" }
    fun forcePushMasterData() = start { push(master, all = true); "DONE" }
    fun forcePullAllMasterData() = start { pull(master, replace = true); "DONE" }

    /**
     * Calls are not queued: a call made during a run launches a second job, and whichever ends
     * last sets lastType and clears syncing.
     */
    private fun start(job: () -> String) {
        syncing.value = true
        scope.launch {
            // Any exception, such as a non-200 reply or a refused connection, becomes ERROR;
            // lastType is written before syncing drops, so a watcher of isSyncing finds the new
            // outcome.
            lastType = try { job() } catch (e: Exception) { "ERROR" }
            syncing.value = false
        }
    }

    /**
     * The store id is read from the session on each call and URL-encoded; a missing id gives an
     * empty segment, as in /data//barang.
     */
    private fun path(tabel: String) = SessionManager().let { "/data/${enc(it.getId().orEmpty())}/$tabel" }
    private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8)
    private fun token() = SessionManager().getKeikoToken()
    /**
     * perusahaan has no key field, so its record is always stored under profil; in other tables a
     * record without its key field makes this throw.
     */
    private fun keyOf(tabel: String, rec: JsonObject) = kunci[tabel]?.let { rec[it].asString } ?: "profil"

    // Edits the current data, keeping what was saved meanwhile
    private fun editTree(edit: (JsonObject) -> Unit) = KeikoDb.update { d ->
        val tree = KeikoDb.gson.toJsonTree(d).asJsonObject
        // Table names used by push and pull must match KeikoData's JSON field names, since edits
        // work on the Gson tree.
        edit(tree)
        KeikoDb.gson.fromJson(tree, KeikoData::class.java)
    }

    private fun push(tabels: List<String>, all: Boolean): Boolean {
        // Works on a snapshot taken now; each record needs a boolean synced field, or the run ends
        // in ERROR.
        val tree = KeikoDb.gson.toJsonTree(KeikoDb.data).asJsonObject
        val pushed = mutableListOf<Pair<String, JsonObject>>()
        for (tabel in tabels) for (rec in tree.getAsJsonArray(tabel).map { it.asJsonObject }) {
            if (!all && rec["synced"].asBoolean) continue
            // The copy is sent marked synced, so a later pull brings it back already synced; the
            // local record stays as it is until every send succeeds.
            val sent = rec.deepCopy().apply { addProperty("synced", true) }
            // A failed PUT throws out of push before any local record is marked, so records
            // already sent are sent again on the next run.
            cloudRequest("PUT", path(tabel) + "/" + enc(keyOf(tabel, rec)), sent.toString(), token())
            pushed += tabel to rec
        }
        // Only local records still equal to the sent snapshot are marked, so a record edited
        // during the upload stays unsynced and goes out next time.
        if (pushed.isNotEmpty()) editTree { t ->
            for ((tabel, rec) in pushed) t.getAsJsonArray(tabel).filter { it == rec }.forEach { it.asJsonObject.addProperty("synced", true) }
        }
        return pushed.isNotEmpty()
    }

    // Merge by key: synced local records are replaced, new ones added, unsynced edits kept
    private fun pull(tabels: List<String>, replace: Boolean): Boolean {
        // Every table is fetched before any local change, so a failed GET leaves the data
        // untouched.
        val remotes = tabels.associateWith { KeikoDb.gson.fromJson(cloudRequest("GET", path(it), token = token()), JsonArray::class.java) }
        var changed = false
        editTree { tree ->
            for ((tabel, remote) in remotes) {
                val before = tree.getAsJsonArray(tabel)
                // replace starts from empty and drops local records the cloud lacks, unsynced ones
                // included; otherwise a copy is edited so that before stays for comparison.
                val local = if (replace) JsonArray() else before.deepCopy()
                for (rec in remote.map { it.asJsonObject }) {
                    // Matched by key. With local B1 synced, B2 unsynced, and remote B1 changed
                    // plus B3, a merge gives remote B1, B2, B3, and replace gives B1, B3. A local
                    // unsynced record keeps its edit.
                    val i = local.indexOfFirst { keyOf(tabel, it.asJsonObject) == keyOf(tabel, rec) }
                    if (i < 0) local.add(rec)
                    else if (local[i].asJsonObject["synced"].asBoolean && local[i] != rec) local[i] = rec
                }
                // JsonArray equality compares contents, so changed is set only when a table really
                // differs.
                if (local != before) { tree.add(tabel, local); changed = true }
            }
        }
        return changed
    }
}
