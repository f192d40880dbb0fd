package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.mutableStateListOf
import snr.keikopos.db.entities.Pembelian

/** The purchase lines being returned; the row buttons index them. */
class ReturBeliViewModel {
    val items = mutableStateListOf<Pembelian>()

    fun removeItem(idx: Int) {
        items.removeAt(idx)
    }
}
