/*
 * Records purchases through CommonFormList. Checks on date, closed period, known item, quantity
 * and price come first, in that order. Then one update appends a PB-numbered purchase, adds its
 * quantity to the item's stock and marks that item unsynced. All purchases are listed from
 * KeikoDb.data.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import java.time.LocalDate
import snr.keikopos.db.KeikoDb
import snr.keikopos.db.entities.Pembelian
import snr.keikopos.global.CommonFormList

@Composable
fun PembelianScreen(onClose: () -> Unit) = CommonFormList(
    title = "Pembelian",
    onBack = onClose,
    labels = listOf("Tanggal", "Kode Barang", "Qty", "Harga"),
    initial = listOf(LocalDate.now().toString(), "", "", ""),
    rows = KeikoDb.data.pembelian.map { "${it.no} | ${it.tanggal} | ${it.kodeBarang} | ${it.qty} x Rp ${it.harga}" },
    onSave = { (tanggal, kode, qty, harga) ->
        val d = KeikoDb.data
        val jumlah = qty.toIntOrNull() ?: 0
        val nilai = harga.toLongOrNull()
        when {
            // The first failing check decides the message, so a bad date is reported before
            // anything else.
            runCatching { LocalDate.parse(tanggal) }.isFailure -> "Tanggal harus yyyy-MM-dd"
            d.terkunci(tanggal) -> "Periode sudah tutup buku (${d.tutupBuku})"
            d.barang.none { it.kode == kode } -> "Barang $kode tidak ada"
            // A non-numeric qty was turned into 0 above, so it fails here too.
            jumlah < 1 -> "Qty minimal 1"
            // Rejects harga only when it is not a number, so a price of 0 is accepted.
            nilai == null -> "Harga harus angka"
            else -> null.also {
                // The lambda's d shadows the outer one and holds the latest data, so the number
                // and stock are computed inside the update.
                KeikoDb.update { d ->
                    val no = (d.pembelian.maxOfOrNull { it.no.substringAfter("-").toIntOrNull() ?: 0 } ?: 0) + 1
                    d.copy(
                        pembelian = d.pembelian + Pembelian("PB-$no", tanggal, kode, jumlah, nilai),
                        barang = d.barang.map { if (it.kode == kode) it.copy(stok = it.stok + jumlah, synced = false) else it }
                    )
                }
            }
        }
    }
)
