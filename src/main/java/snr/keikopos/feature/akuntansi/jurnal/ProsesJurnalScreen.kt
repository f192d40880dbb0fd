/*
 * Turns purchases into journal entries and lists all entries. prosesJurnal runs inside one
 * KeikoDb.update and skips purchases in a closed period and any purchase whose derived number
 * already exists. Pressing Proses again therefore adds only new entries. Each entry debits
 * inventory and credits cash for qty times harga.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.db.AKUN_KAS
import snr.keikopos.db.AKUN_PERSEDIAAN
import snr.keikopos.db.KeikoDb
import snr.keikopos.db.entities.Jurnal
import snr.keikopos.db.entities.JurnalBaris
import snr.keikopos.db.entities.Pembelian
import snr.keikopos.global.CommonToolPage
import snr.keikopos.global.CustomButton

// One journal number per pembelian, so none is journaled twice
fun jurnalNo(p: Pembelian) = "J-${p.no}"

/**
 * Returns how many entries were added; the counter is set inside the update lambda, which runs
 * before update returns. A purchase PB-3 of 2 at Rp 5000 yields J-PB-3 with Persediaan debit 10000
 * and Kas kredit 10000.
 */
fun prosesJurnal(): Int {
    var dibuat = 0
    KeikoDb.update { d ->
        val baru = d.pembelian.filter { p -> !d.terkunci(p.tanggal) && d.jurnal.none { it.no == jurnalNo(p) } }.map { p ->
            val nilai = p.qty * p.harga
            Jurnal(jurnalNo(p), p.tanggal, "Pembelian ${p.no}", listOf(JurnalBaris(AKUN_PERSEDIAAN, nilai, 0), JurnalBaris(AKUN_KAS, 0, nilai)))
        }
        dibuat = baru.size
        d.copy(jurnal = d.jurnal + baru)
    }
    return dibuat
}

@Composable
fun ProsesJurnalScreen(onBack: () -> Unit) = CommonToolPage("Proses Jurnal", onBack) {
    var message by remember { mutableStateOf("") }
    CustomButton("Proses", { message = "${prosesJurnal()} jurnal dibuat" })
    Text(message)
    // Reads KeikoDb.data, so the list recomposes as soon as new entries are saved; the amount
    // shown is the debit total of each entry.
    KeikoDb.data.jurnal.forEach { j -> Text("${j.no} | ${j.tanggal} | ${j.keterangan} | Rp ${j.baris.sumOf { it.debit }}") }
}
