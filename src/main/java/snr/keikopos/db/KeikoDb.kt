/*
 * Holds the whole local dataset as one immutable KeikoData snapshot, loaded from keikopos.json in
 * the app home folder and held in Compose state, so composables reading KeikoDb.data recompose
 * when it changes. Writers pass a transform to update, which swaps in the new snapshot and
 * rewrites the file. simpan is the shared upsert for lists keyed by a field.
 */
package snr.keikopos.db

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.GsonBuilder
import java.io.File
import snr.keikopos.data.keikoHome
import snr.keikopos.db.entities.Akun
import snr.keikopos.db.entities.Barang
import snr.keikopos.db.entities.Customer
import snr.keikopos.db.entities.Jurnal
import snr.keikopos.db.entities.Pembelian
import snr.keikopos.db.entities.Perusahaan

const val AKUN_KAS = "1-100"
const val AKUN_PERSEDIAAN = "1-200"
const val AKUN_LABA_DITAHAN = "3-100"

// Default chart of accounts
val defaultAkun = listOf(
    Akun(AKUN_KAS, "Kas", "Aset"),
    Akun(AKUN_PERSEDIAAN, "Persediaan", "Aset"),
    Akun(AKUN_LABA_DITAHAN, "Laba Ditahan", "Modal"),
    Akun("4-100", "Pendapatan Penjualan", "Pendapatan"),
    Akun("5-100", "Beban Operasional", "Beban")
)

data class KeikoData(
    val barang: List<Barang> = emptyList(),
    val customer: List<Customer> = emptyList(),
    val perusahaan: List<Perusahaan> = emptyList(),
    val pembelian: List<Pembelian> = emptyList(),
    val jurnal: List<Jurnal> = emptyList(),
    val akun: List<Akun> = defaultAkun,
    val tutupBuku: String? = null
) {
    // Compares dates as text, which follows date order for yyyy-MM-dd strings; a date equal to
    // tutupBuku is locked too, e.g. tutupBuku 2024-06-30 locks 2024-06-30 but not 2024-07-01.
    fun terkunci(tanggal: String) = tutupBuku != null && tanggal <= tutupBuku
}

/**
 * Upsert: replaces every element matching sama with item, or appends item when none match; e.g.
 * [A1, B2] with item A9 keyed on code A gives [A9, B2], and item C3 gives [A1, B2, C3].
 */
fun <T> List<T>.simpan(item: T, sama: (T) -> Boolean): List<T> =
    if (any(sama)) map { if (sama(it)) item else it } else this + item

object KeikoDb {
    val gson = GsonBuilder().setPrettyPrinting().create()
    fun file() = File(keikoHome(), "keikopos.json")
    /**
     * The private setter leaves update and reload as the only ways to change the snapshot from
     * outside.
     */
    var data by mutableStateOf(load())
        private set

    /**
     * A missing file gives an empty KeikoData that still carries the default chart of accounts.
     */
    private fun load(): KeikoData =
        file().takeIf { it.exists() }?.let { gson.fromJson(it.readText(), KeikoData::class.java) } ?: KeikoData()

    fun reload() { data = load() }

    fun save() = file().run { parentFile.mkdirs(); writeText(gson.toJson(data)) }

    @Synchronized
    fun update(change: (KeikoData) -> KeikoData) {
        val next = change(data)
        // Data-class equality compares content, so a transform that returns equal data skips both
        // the state change and the file write.
        if (next != data) { data = next; save() }
    }
}
