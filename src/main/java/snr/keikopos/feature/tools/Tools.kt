/*
 * Implements the tool pages: settings, printer test, local backup and restore, CSV export and
 * import of barang, closing the books, year-end closing and a journal check. Settings go to the
 * session file through SessionManager. Everything else reads KeikoDb.data and writes through
 * KeikoDb.update, save or reload. Closing the books sets tutupBuku, which terkunci then uses to
 * block purchases and journal entries dated on or before it.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AKUN_LABA_DITAHAN
import snr.keikopos.db.KeikoDb
import snr.keikopos.db.entities.Barang
import snr.keikopos.db.entities.Jurnal
import snr.keikopos.db.entities.JurnalBaris
import snr.keikopos.db.simpan
import snr.keikopos.global.CommonFormList
import snr.keikopos.global.CommonToolPage
import snr.keikopos.global.CustomButton

// host:port, or null when malformed
fun printerAddress(value: String): Pair<String, Int>? {
    // Splits at the last colon, and a text with no colon yields empty host and port and is
    // refused; e.g. kasir:9100 gives (kasir, 9100), while a port of 0 or 70000 gives null.
    val port = value.substringAfterLast(':', "").toIntOrNull()
    val host = value.substringBeforeLast(':', "")
    return if (host.isBlank() || port == null || port !in 1..65535) null else host to port
}

/**
 * Formats the current local time with the given pattern, for receipt times and backup file names.
 */
private fun stempel(pola: String) = LocalDateTime.now().format(DateTimeFormatter.ofPattern(pola))

/**
 * Content wires the back action to popping the navigator; ContentWithBack can also be called
 * directly with any back action.
 */
class SettingScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ContentWithBack { navigator.pop() }
    }

    @Composable
    fun ContentWithBack(onBack: () -> Unit) {
        // Not remembered, so a new SessionManager is created on each recomposition; it keeps no
        // state of its own, so this changes nothing it reads.
        val session = SessionManager()
        CommonFormList(
            title = "Settings",
            onBack = onBack,
            labels = listOf("Server URL", "Alamat Printer (host:port)"),
            rows = emptyList(),
            initial = listOf(session.getServerUrl(), session.getPrinterAddress()),
            onSave = { (serverUrl, printer) ->
                when {
                    !Regex("https?://[^/:\\s]+(:\\d+)?(/\\S*)?").matches(serverUrl) -> "Server URL tidak valid"
                    // Both values are stored only when both pass, so a bad printer address also
                    // keeps the old server URL.
                    printerAddress(printer) == null -> "Alamat printer harus host:port"
                    else -> null.also { session.setServerUrl(serverUrl); session.setPrinterAddress(printer) }
                }
            }
        )
    }
}

class PrinterTestScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ContentBody { navigator.pop() }
    }

    @Composable
    fun ContentBody(onBack: () -> Unit) = CommonToolPage("Test Printer", onBack) {
        // Read once when the page enters composition, so an address changed in Settings shows only
        // after the page is reopened.
        val alamat = remember { SessionManager().getPrinterAddress() }
        var message by remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()
        // Sends data when given
        fun kirim(data: String?, berhasil: String) = scope.launch {
            message = withContext(Dispatchers.IO) {
                runCatching {
                    // An address that printerAddress rejects makes !! throw inside runCatching, so
                    // it is reported as no answer, like any socket error.
                    val (host, port) = printerAddress(alamat)!!
                    // Connect gives up after 3000 ms; with data null only the connection is
                    // tested, and use closes the socket either way. Text is sent as UTF-8 bytes.
                    Socket().use { s -> s.connect(InetSocketAddress(host, port), 3000); if (data != null) s.getOutputStream().write(data.toByteArray()) }
                }.fold({ berhasil }, { "Printer $alamat tidak menjawab" })
            }
        }
        Text("Printer: $alamat")
        CustomButton("Tes Koneksi", { kirim(null, "Printer $alamat terhubung") })
        CustomButton("Cetak Struk", {
            // The header uses the first company profile, or KeikoPOS and an empty address line
            // when none is saved.
            val toko = KeikoDb.data.perusahaan.firstOrNull()
            val garis = "-".repeat(32)
            // Lines are joined by newlines, and the last element adds one more, so the receipt
            // ends with two line feeds after the closing dashes.
            kirim(listOf(toko?.nama ?: "KeikoPOS", toko?.alamat.orEmpty(), garis, "TES CETAK STRUK", stempel("yyyy-MM-dd HH:mm"), "Printer berfungsi baik", garis, "\n").joinToString("\n"), "Struk tes terkirim")
        })
        Text(message)
    }
}

@Composable
fun KelolaDatabaseScreen(onBack: () -> Unit) = CommonToolPage("Kelola Database", onBack) {
    // Backups live in a backup folder beside keikopos.json.
    val folder = File(KeikoDb.file().parentFile, "backup")
    // list returns null when the folder does not exist, which orEmpty turns into no entries; names
    // share the keikopos-yyyyMMdd-HHmmss form, so descending order puts the newest first.
    fun daftar() = folder.list()?.sortedDescending().orEmpty()
    var backups by remember { mutableStateOf(daftar()) }
    var message by remember { mutableStateOf("") }
    CustomButton("Backup", {
        val nama = "keikopos-${stempel("yyyyMMdd-HHmmss")}.json"
        // Writes the in-memory data first, so the copy matches what the screens show.
        KeikoDb.save()
        // copyTo creates the backup folder when needed; overwrite covers two backups made within
        // the same second.
        KeikoDb.file().copyTo(File(folder, nama), overwrite = true)
        backups = daftar()
        message = "Backup $nama dibuat"
    })
    Text(message)
    backups.forEach { nama ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(nama, Modifier.weight(1f))
            CustomButton("Restore", {
                // Restore overwrites the live file, and reload then replaces the snapshot, so
                // every screen redraws from the restored data; nothing is merged.
                File(folder, nama).copyTo(KeikoDb.file(), overwrite = true)
                KeikoDb.reload()
                message = "$nama dipulihkan"
            })
        }
    }
}

// A bad line imports nothing
fun imporBarang(file: File): String {
    // An unreadable file returns its message at once, because the return inside getOrElse leaves
    // imporBarang.
    val lines = runCatching { file.readLines() }.getOrElse { return "File tidak dapat dibaca" }
    // Blank lines are skipped but keep their original index, so the reported number matches the
    // file; e.g. a bad third line after a blank second line is reported as Baris 3.
    val barang = lines.withIndex().filter { it.value.isNotBlank() }.map { (i, line) ->
        val f = line.split(';').map { it.trim() }
        val harga = f.getOrNull(2)?.toLongOrNull()
        val stok = f.getOrNull(3)?.toIntOrNull()
        // This return leaves imporBarang from inside map, before update runs; e.g. A;Teh;5000 has
        // three fields and stops the whole import.
        if (f.size != 4 || f[0].isEmpty() || f[1].isEmpty() || harga == null || stok == null) return "Baris ${i + 1} salah: $line"
        Barang(f[0], f[1], harga, stok)
    }
    // Folds all rows in with simpan, so existing codes are replaced and new ones appended; a code
    // repeated in the file ends with its last row, and imported items get synced = false.
    KeikoDb.update { d -> d.copy(barang = barang.fold(d.barang) { acc, b -> acc.simpan(b) { it.kode == b.kode } }) }
    return "${barang.size} barang diimpor"
}

@Composable
fun ExportImportScreen(onBack: () -> Unit) = CommonToolPage("Export / Import", onBack, "Barang sebagai CSV (kode;nama;harga;stok)") {
    // Defaults to barang.csv beside the data file.
    var path by remember { mutableStateOf(File(KeikoDb.file().parentFile, "barang.csv").path) }
    var message by remember { mutableStateOf("") }
    OutlinedTextField(path, { path = it.trim() }, label = { Text("File") }, singleLine = true)
    CustomButton("Export", {
        val barang = KeikoDb.data.barang
        // Writes one line per barang in the same kode;nama;harga;stok order that imporBarang
        // reads, each ending in a newline.
        File(path).writeText(barang.joinToString("") { "${it.kode};${it.nama};${it.harga};${it.stok}\n" })
        message = "${barang.size} barang diekspor ke $path"
    })
    CustomButton("Import", { message = imporBarang(File(path)) })
    Text(message)
}

@Composable
fun TutupBukuScreen(onBack: () -> Unit) {
    // Read at composition, so after a save the page shows and checks the new date once it
    // recomposes.
    val terakhir = KeikoDb.data.tutupBuku
    CommonFormList(
        title = "Tutup Buku",
        onBack = onBack,
        labels = listOf("Tanggal (yyyy-MM-dd)"),
        rows = listOf("Tutup buku terakhir: ${terakhir ?: "belum ada"}"),
        initial = listOf(LocalDate.now().toString()),
        saveText = "Tutup Buku",
        onSave = { (tanggal) ->
            when {
                // LocalDate.parse accepts only ISO yyyy-MM-dd, which keeps the stored text
                // comparable in date order.
                runCatching { LocalDate.parse(tanggal) }.isFailure -> "Tanggal tidak valid"
                // The date can stay or move forward but never back; e.g. with 2024-06-30 stored,
                // 2024-03-31 is refused and 2024-06-30 is accepted again.
                terakhir != null && tanggal < terakhir -> "Tanggal lebih awal dari tutup buku $terakhir"
                else -> null.also { KeikoDb.update { it.copy(tutupBuku = tanggal) } }
            }
        }
    )
}

// Brings the year's Pendapatan and Beban balances to zero against Laba Ditahan
fun jurnalPenutup(tahun: String): String? {
    val d = KeikoDb.data
    val no = "JP-$tahun"
    val tanggal = "$tahun-12-31"
    // The fixed number JP-year means each year can be closed only once.
    if (d.jurnal.any { it.no == no }) return "Jurnal penutup $tahun sudah dibuat"
    // The entry is dated 31 December, so a tutupBuku on or after that day blocks it.
    if (d.terkunci(tanggal)) return "Periode $tahun sudah tutup buku"
    val nominal = d.akun.filter { it.jenis == "Pendapatan" || it.jenis == "Beban" }.map { it.kode }
    // Balances are debit minus kredit per account over entries whose date starts with the year;
    // e.g. Pendapatan credited 1000000 gives -1000000. Zero balances are dropped.
    val saldo = d.jurnal.filter { it.tanggal.startsWith("$tahun-") }.flatMap { it.baris }.filter { it.akun in nominal }
        .groupBy { it.akun }.mapValues { (_, baris) -> baris.sumOf { it.debit - it.kredit } }.filterValues { it != 0L }
    if (saldo.isEmpty()) return "Tidak ada saldo untuk ditutup"
    // bersih is the net of all closed balances; negative means credits outweigh debits.
    val bersih = saldo.values.sum()
    // Each account gets the opposite side of its balance, and Laba Ditahan takes the difference,
    // so the entry balances: Pendapatan -1000000 and Beban 400000 give Pendapatan debit 1000000,
    // Beban kredit 400000 and Laba Ditahan kredit 600000.
    val baris = saldo.map { (akun, s) -> JurnalBaris(akun, maxOf(-s, 0), maxOf(s, 0)) } +
        JurnalBaris(AKUN_LABA_DITAHAN, maxOf(bersih, 0), maxOf(-bersih, 0))
    KeikoDb.update { it.copy(jurnal = it.jurnal + Jurnal(no, tanggal, "Jurnal penutup $tahun", baris)) }
    // null tells CommonFormList the entry was saved.
    return null
}

@Composable
fun JurnalPenutupScreen(onBack: () -> Unit) = CommonFormList(
    title = "Jurnal Penutup",
    onBack = onBack,
    labels = listOf("Tahun"),
    rows = emptyList(),
    initial = listOf(LocalDate.now().year.toString()),
    saveText = "Buat Jurnal Penutup",
    onSave = { (tahun) -> jurnalPenutup(tahun) }
)

@Composable
fun CekJurnalScreen(onBack: () -> Unit) = CommonToolPage("Cek Jurnal", onBack) {
    // Recomputed from the current data on each composition.
    val d = KeikoDb.data
    val kodeAkun = d.akun.map { it.kode }
    val masalah = d.jurnal.flatMap { j ->
        val debit = j.baris.sumOf { it.debit }
        val kredit = j.baris.sumOf { it.kredit }
        // One jurnal can yield an imbalance line plus one line for each account code missing from
        // the chart.
        listOfNotNull("${j.no}: tidak balance (debit $debit, kredit $kredit)".takeIf { debit != kredit }) +
            j.baris.filter { it.akun !in kodeAkun }.map { "${j.no}: akun ${it.akun} tidak ada" }
    }
    if (masalah.isEmpty()) Text("Semua jurnal balance, akun valid")
    masalah.forEach { Text(it) }
}
