/*
 * Compares the value of all purchases, summed as qty times price, with the inventory-account
 * debits in the journals matched to each purchase through jurnalNo, then lists purchases that have
 * no matching journal.
 */
package snr.keikopos.feature.akuntansi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import snr.keikopos.db.AKUN_PERSEDIAAN
import snr.keikopos.db.KeikoDb
import snr.keikopos.feature.akuntansi.jurnal.jurnalNo
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonToolPage

// Aksi top app bar: tombol bantuan untuk layar Cross-Check.
val crossCheckHelpButton: @Composable RowScope.() -> Unit = {
    HelpButton(title = "Cross-Check")
}

@Composable
fun CrossCheckScreen(onBack: () -> Unit) = CommonToolPage("Cross-Check", onBack, actions = crossCheckHelpButton) {
    val d = KeikoDb.data
    val total = d.pembelian.sumOf { it.qty * it.harga }
    // If several journals share a purchase's number, each one's inventory debits are added. Lines
    // posted to other accounts are ignored.
    val debit = d.pembelian.sumOf { p ->
        d.jurnal.filter { it.no == jurnalNo(p) }.sumOf { j -> j.baris.filter { it.akun == AKUN_PERSEDIAAN }.sumOf { it.debit } }
    }
    val tanpaJurnal = d.pembelian.filter { p -> d.jurnal.none { it.no == jurnalNo(p) } }
    Text("Total pembelian: Rp $total")
    Text("Debit persediaan: Rp $debit")
    // For example, total 500 with debit 450 shows a difference of 50. A negative difference means
    // the debits exceed the purchases.
    Text(if (total == debit) "Sesuai" else "Selisih Rp ${total - debit}")
    if (tanpaJurnal.isNotEmpty()) Text("Pembelian tanpa jurnal: " + tanpaJurnal.joinToString { it.no })
}
