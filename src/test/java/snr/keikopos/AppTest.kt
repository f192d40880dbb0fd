/*
 * Tests the Compose UI end to end: navigation, permissions, sign-in, sync, the master and purchase
 * forms, the accounting tools, settings, printing, backup and CSV import. Every test first calls
 * home, which points the data store at a new temp folder, signs in a session and shows the home
 * screen at a fixed width. The other rule extensions then click, type and wait on visible text.
 * Tests that need the cloud start the CloudServer stub as a separate Java process, log in for a
 * token and end the process at the end.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoData
import snr.keikopos.db.KeikoDb
import snr.keikopos.db.entities.Barang
import snr.keikopos.db.entities.Jurnal
import snr.keikopos.db.entities.JurnalBaris
import snr.keikopos.db.entities.Pembelian
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.feature.HomeScreen
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.cloudRequest
import snr.keikopos.util.dispatchBack

// A new data folder and a session of store TOKO1
fun ComposeContentTestRule.home(izin: String = "Setting,KelolaDB,ExportImport,SyncData,PrinterTest", width: Dp = 1000.dp) {
    // The folder property is set before reload, so the reload reads the new empty folder.
    System.setProperty("keikopos.home", Files.createTempDirectory("keiko").toString())
    // izin is the comma list of permissions that decides which tool tiles show; the default grants
    // all five.
    SessionManager().apply { setId("TOKO1"); setUserId("admin"); setHakAkses(izin) }
    KeikoDb.reload()
    // requiredWidth fixes the layout width whatever the window size, so one test can force the 600
    // dp layout.
    setContent { Box(Modifier.requiredWidth(width)) { Navigator(HomeScreen(SessionManager())) } }
}

fun ComposeContentTestRule.click(text: String) = onNodeWithText(text).performClick()
fun ComposeContentTestRule.type(label: String, value: String) = onNodeWithText(label).performTextReplacement(value)
fun ComposeContentTestRule.back() = onNodeWithContentDescription("Kembali").performClick()
/**
 * Returns as soon as any node's text contains the given part, so text still shown from an earlier
 * step also passes; after 15 s the test fails with a timeout.
 */
fun ComposeContentTestRule.see(text: String) =
    waitUntil(15_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeContentTestRule.save(vararg values: String) {
    // Values fill the editable fields in screen order, the first value into the first field;
    // fields past the last value keep their text.
    values.forEachIndexed { i, v -> onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }
    click("Simpan")
}

// The cloud stand-in on a free port, signed in
fun startCloud(): Process {
    // Port 0 lets the OS pick a free port, which is released at once so the child server can bind
    // it.
    val port = ServerSocket(0).use { it.localPort }
    // Runs the stub through the JDK's single-file source launcher; the relative path needs the
    // project root as working directory.
    val cloud = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CloudServer.java", "$port").start()
    // Polls every 100 ms until the server accepts a connection, with no time limit.
    while (runCatching { Socket("localhost", port).close() }.isFailure) Thread.sleep(100)
    SessionManager().setServerUrl("http://localhost:$port")
    // The login reply holds token, level and permissions on separate lines; only the token is
    // kept, for the sync requests' Authorization header.
    SessionManager().setKeikoToken(cloudRequest("POST", "/login", "TOKO1\nadmin\nadmin123").lines()[0])
    return cloud
}

/**
 * Sends a POSIX signal through the kill command: STOP freezes the server with its connections
 * open, CONT resumes it.
 */
fun Process.signal(name: String) = ProcessBuilder("kill", "-$name", "${pid()}").start().waitFor()

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun homeButtonOpensScreenAndEscClosesInlineTool() {
        rule.home()
        rule.click("Barang"); rule.see("Harga"); rule.back(); rule.see("Logout")
        rule.click("Cek Jurnal"); rule.see("Semua jurnal")
        // dispatchBack runs on the UI thread once idle, acting as Esc; the test expects it to
        // close the inline Cek Jurnal view and show home again.
        rule.runOnIdle { dispatchBack() }
        rule.see("Logout")
    }

    @Test
    fun loginRefusesThenRemembersUser() {
        rule.home()
        val cloud = startCloud()
        rule.click("Logout")
        // An empty form is refused first, then a wrong password, before the right password signs
        // in with the user remembered.
        rule.click("Masuk"); rule.see("wajib diisi")
        rule.type("Username", "admin"); rule.type("Password", "salah"); rule.click("Masuk"); rule.see("password salah")
        rule.type("Password", "admin123"); rule.click("Ingat saya"); rule.click("Masuk")
        rule.see("Settings")
        assertEquals("admin", SessionManager().getRememberedUserName())
        cloud.destroy()
    }

    @Test
    fun toolsGridShowsOnlyAllowedTiles() {
        // Only the printer permission is granted: Cross-Check and Logout still show, but the four
        // permission-bound tiles do not.
        rule.home(izin = "PrinterTest")
        listOf("Test Printer", "Cross-Check", "Logout").forEach(rule::see)
        listOf("Settings", "Kelola Database", "Export / Import", "Sync Data").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun logoutKeepsStoreIdAndForgetsUser() {
        rule.home()
        SessionManager().setRememberedUserName("admin")
        rule.click("Logout"); rule.see("Masuk")
        // The store id field keeps TOKO1 after logout, while the user name remembered just before
        // is gone.
        rule.onNodeWithText("TOKO1").assertExists()
        rule.onNodeWithText("admin").assertDoesNotExist()
    }

    @Test
    fun syncDataTileShowsEachResult() {
        rule.home()
        val cloud = startCloud()
        // B1 gives the first round a record to push.
        KeikoDb.update { it.copy(barang = listOf(Barang("B1", "Beras"))) }
        // The cloud is held so the busy tile is seen; its progress indicator never idles, so the clock is moved by hand
        rule.mainClock.autoAdvance = false
        fun sync(release: () -> Unit, result: String) {
            // STOP makes the cloud hang, so the request stays open; one frame is advanced by hand
            // so the busy state is drawn before the tile is checked as disabled.
            cloud.signal("STOP"); rule.click("Sync Data"); rule.mainClock.advanceTimeByFrame()
            rule.onNodeWithText("Sync Data").assertIsNotEnabled(); release()
            // With autoAdvance off, time moves only here, 100 ms per poll, until the result text
            // appears.
            rule.waitUntil(15_000) { rule.mainClock.advanceTimeBy(100); rule.onAllNodes(hasText(result)).fetchSemanticsNodes().isNotEmpty() }
        }
        // The first round pushes B1; the second finds nothing to push and nothing new to pull.
        sync({ cloud.signal("CONT") }, "Sinkron data selesai")
        sync({ cloud.signal("CONT") }, "Sebelumnya sudah disinkron")
        // Killing the stopped server makes the open request fail, so the error text shows.
        sync({ cloud.destroyForcibly() }, "Gagal sinkron data")
    }

    @Test
    fun forcePushThenPullBringsDeletedRecordsBack() {
        rule.home()
        val cloud = startCloud()
        KeikoDb.update { it.copy(barang = listOf(Barang("B1", "Beras")), pembelian = listOf(Pembelian("PB-1", "2026-01-02", "B1", 1, 5))) }
        fun force(description: String) {
            // The force actions sit in a menu opened by that tile and are picked by content
            // description; each waits for the run to end before the next starts.
            rule.click("Tarik Data Master"); rule.onNodeWithContentDescription(description).performClick()
            rule.waitUntil(15_000) { !BackgroundSyncManager.isSyncing.value }
        }
        force("Upload paksa semua transaksi yang belum tersinkron")
        force("Upload paksa semua data master yang belum tersinkron")
        // Wiping local data leaves only the cloud copies: the transaction pull merges PB-1 back
        // in, and the master pull replaces barang with B1.
        KeikoDb.update { KeikoData() }
        force("Unduh paksa semua transaksi terbaru")
        force("Unduh ulang semua data master dari cloud (full)")
        assertEquals(listOf("PB-1", "B1"), listOf(KeikoDb.data.pembelian.single().no, KeikoDb.data.barang.single().kode))
        cloud.destroy()
    }
}

class ToolsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun masterScreensSaveUpdateDeleteAndRefuse() {
        rule.home()
        rule.click("Barang")
        // Saving B2 again with a new name and price updates that row rather than adding one, as
        // the final assertion shows.
        rule.save("B1", "Beras", "100"); rule.save("B2", "Gula", "200"); rule.save("B2", "Gula Pasir", "250")
        // A non-numeric price and an empty code are each refused without saving.
        rule.save("B3", "Kopi", "mahal"); rule.see("Harga harus angka")
        rule.save("", "Teh", "1"); rule.see("wajib diisi")
        // Hapus 0 deletes the first row, B1, leaving only the updated B2.
        rule.onNodeWithContentDescription("Hapus 0").performClick()
        assertEquals(listOf(Barang("B2", "Gula Pasir", 250)), KeikoDb.data.barang)
        rule.back(); rule.click("Customer"); rule.save("C1", "Budi", "0812")
        rule.back(); rule.click("Perusahaan"); rule.save("Toko Keiko", "Jl. Mawar", "021")
        // Reloading reads the data folder back, so the check runs on what was written there.
        KeikoDb.reload()
        assertEquals(listOf("Budi", "Toko Keiko"), listOf(KeikoDb.data.customer.single().nama, KeikoDb.data.perusahaan.single().nama))
    }

    @Test
    fun pembelianRaisesStokAndRefuses() {
        rule.home()
        // The books are closed through 2026-01-31, so purchases must be dated after it.
        KeikoDb.update { it.copy(barang = listOf(Barang("B1", "Beras", 100)), tutupBuku = "2026-01-31") }
        rule.click("Pembelian")
        rule.save("2026-02-01", "B1", "5", "90")
        // After the first purchase, an unknown item, a date on the closing day itself and qty 0
        // are each refused, leaving stok 5 and one purchase.
        rule.save("2026-02-01", "ZZ", "1", "90"); rule.see("Barang ZZ tidak ada")
        rule.save("2026-01-31", "B1", "1", "90"); rule.see("tutup buku")
        rule.save("2026-02-01", "B1", "0", "90"); rule.see("Qty minimal 1")
        assertEquals(listOf(5, 1), listOf(KeikoDb.data.barang.single().stok, KeikoDb.data.pembelian.size))
    }

    @Test
    fun accountingToolsFollowThePurchases() {
        rule.home()
        KeikoDb.update { it.copy(pembelian = listOf(Pembelian("PB-1", "2026-02-01", "B1", 2, 100), Pembelian("PB-2", "2026-02-02", "B1", 1, 50))) }
        // The purchases total 2 × 100 + 1 × 50 = 250 with no journals yet, so Cross-Check reports
        // that gap and lists both numbers.
        rule.click("Cross-Check"); rule.see("Selisih Rp 250"); rule.see("PB-1, PB-2")
        rule.onNodeWithContentDescription("Bantuan").performClick(); rule.see("debit persediaan jurnalnya"); rule.click("Tutup")
        // Processing makes one journal per purchase, after which Cross-Check finds no gap.
        rule.back(); rule.click("Proses Jurnal"); rule.click("Proses"); rule.see("2 jurnal dibuat")
        rule.back(); rule.click("Cross-Check"); rule.see("Sesuai")
        rule.back(); rule.click("Cek Jurnal"); rule.see("Semua jurnal balance")
        // Journal X has 700 on one side but 500 on the other and uses account 9-999, so Cek Jurnal
        // flags both without being reopened.
        KeikoDb.update { it.copy(jurnal = it.jurnal + Jurnal("X", "2026-03-01", "", listOf(JurnalBaris("4-100", 0, 700), JurnalBaris("9-999", 500, 0)))) }
        rule.see("X: tidak balance"); rule.see("akun 9-999 tidak ada")
        rule.back(); rule.click("Jurnal Penutup"); rule.type("Tahun", "2026")
        // The 2026 closing journal moves the 700 on 4-100 onto 3-100 with the sides swapped; a
        // second try for the same year is refused.
        rule.click("Buat Jurnal Penutup"); rule.see("Tersimpan")
        rule.click("Buat Jurnal Penutup"); rule.see("sudah dibuat")
        assertEquals(listOf(JurnalBaris("4-100", 700, 0), JurnalBaris("3-100", 0, 700)), KeikoDb.data.jurnal.last().baris)
        rule.back(); rule.click("Tutup Buku")
        for ((tanggal, pesan) in listOf("2026-02-30" to "tidak valid", "2026-03-01" to "Tersimpan", "2026-02-01" to "lebih awal")) {
            // Two nodes read Tutup Buku here, and the last one is clicked. An impossible date, a
            // valid one, then one earlier than the saved close: only 2026-03-01 is kept.
            rule.type("Tanggal (yyyy-MM-dd)", tanggal); rule.onAllNodesWithText("Tutup Buku").onLast().performClick(); rule.see(pesan)
        }
        assertEquals("2026-03-01", KeikoDb.data.tutupBuku)
    }

    @Test
    fun settingsOnNarrowWindowSaveAndRefuse() {
        rule.home(width = 600.dp)
        rule.click("Settings")
        // A URL without a scheme and a printer address that is not host:port are each refused
        // before a valid pair is saved.
        rule.save("localhost", "localhost:9101"); rule.see("Server URL tidak valid")
        rule.save("http://localhost:9999", "printer"); rule.see("host:port")
        rule.save("http://localhost:9999", "localhost:9101"); rule.see("Tersimpan")
        assertEquals("http://localhost:9999", SessionManager().getServerUrl())
        rule.back(); rule.see("Logout")
    }

    @Test
    fun printerTestPrintsReceiptThenFindsNoPrinter() {
        rule.home()
        KeikoDb.update { it.copy(perusahaan = listOf(Perusahaan("Toko Keiko"))) }
        // A local server socket plays the printer: accept blocks until the app connects, and
        // readBytes blocks until the app closes the connection.
        ServerSocket(0).use { printer ->
            SessionManager().setPrinterAddress("localhost:${printer.localPort}")
            rule.click("Test Printer"); rule.click("Cetak Struk")
            assertTrue(printer.accept().use { it.getInputStream().readBytes().decodeToString() }.startsWith("Toko Keiko\n"))
            rule.see("Struk tes terkirim")
        }
        // The socket is closed by now, so the same address no longer answers.
        rule.click("Tes Koneksi"); rule.see("tidak menjawab")
    }

    @Test
    fun backupChangeThenRestoreBringsOldData() {
        rule.home()
        KeikoDb.update { it.copy(barang = listOf(Barang("B1"))) }
        // The backup holds B1, so restoring after the list is emptied brings B1 back.
        rule.click("Kelola Database"); rule.click("Backup"); rule.see("dibuat")
        KeikoDb.update { it.copy(barang = emptyList()) }
        rule.click("Restore"); rule.see("dipulihkan")
        assertEquals("B1", KeikoDb.data.barang.single().kode)
    }

    @Test
    fun exportEditImportAndRefuseBadLine() {
        rule.home()
        KeikoDb.update { it.copy(barang = listOf(Barang("B1", "Beras", 100, 2))) }
        rule.click("Export / Import"); rule.click("Export")
        // Export writes one semicolon-separated line per item into barang.csv beside the data
        // file.
        val file = File(KeikoDb.file().parentFile, "barang.csv")
        assertEquals("B1;Beras;100;2\n", file.readText())
        // The import raises B1's price to 150 and adds B2.
        file.writeText("B1;Beras;150;2\nB2;Gula;90;1\n"); rule.click("Import"); rule.see("2 barang diimpor")
        // A third line with a non-numeric price is refused and reported by its line number.
        file.appendText("B3;Kopi;mahal;1\n"); rule.click("Import"); rule.see("Baris 3 salah")
        assertEquals(listOf(150L, 90L), KeikoDb.data.barang.map { it.harga })
    }
}
