/*
 * Holds the help texts for the tool pages and two ways to show them. A help icon opens a dialog
 * for one topic, and a page lists all topics or one. Both look up texts by the exact topic title.
 */
package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CommonToolPage
import snr.keikopos.global.CustomIconButton

/**
 * linkedMapOf keeps insertion order, so HelpScreen lists the topics in this order.
 */
private val helpTexts = linkedMapOf(
    "Settings" to "Alamat server cloud dan printer (host:port).",
    "Kelola Database" to "Backup database lokal dan restore dari backup.",
    "Export / Import" to "Barang ke CSV (kode;nama;harga;stok) dan kembali; baris salah membatalkan impor.",
    "Sync Data" to "Kirim data yang belum tersinkron, lalu ambil data cloud.",
    "Tarik Data Master" to "Push atau pull paksa transaksi dan data master.",
    "Test Printer" to "Uji koneksi printer dan cetak struk tes.",
    "Tutup Buku" to "Kunci transaksi sampai tanggal tutup buku.",
    "Jurnal Penutup" to "Nolkan saldo pendapatan dan beban setahun ke Laba Ditahan.",
    "Cek Jurnal" to "Jurnal tidak balance dan akun yang tidak ada.",
    "Cross-Check" to "Total pembelian lawan debit persediaan jurnalnya; pembelian tanpa jurnal disebut."
)

@Composable
fun HelpButton(title: String) {
    // Each button keeps its own dialog visibility in remembered state, so several help buttons do
    // not affect each other.
    var open by remember { mutableStateOf(false) }
    // A title that is not a key opens the dialog with empty text rather than failing.
    CustomIconButton(Icons.AutoMirrored.Filled.HelpOutline, { open = true }, "Bantuan", tooltip = "Bantuan $title")
    if (open) AlertDialog(
        onDismissRequest = { open = false },
        confirmButton = { TextButton({ open = false }) { Text("Tutup") } },
        title = { Text(title) },
        text = { Text(helpTexts[title].orEmpty()) }
    )
}

@Composable
fun HelpScreen(onBack: () -> Unit, topic: String? = null) = CommonToolPage("Bantuan", onBack) {
    // A null topic shows every entry; a topic that matches no key shows nothing.
    helpTexts.filterKeys { topic == null || it == topic }.forEach { (judul, isi) ->
        Text(judul, fontWeight = FontWeight.Bold)
        Text(isi)
    }
}
