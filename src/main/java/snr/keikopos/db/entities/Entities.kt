/*
 * Plain records for the local store and the permission list checked by menu name. Every field has
 * a default value, which gives each class a no-argument constructor. Amounts are whole numbers
 * held as Long.
 */
package snr.keikopos.db.entities

/**
 * hasPermission is an exact, case-sensitive membership test on izin; an empty list grants no menu.
 */
data class HakAkses(val izin: List<String> = emptyList())

/** Menu names: Setting, KelolaDB, ExportImport, SyncData, PrinterTest. */
fun HakAkses.hasPermission(menu: String): Boolean = menu in izin

// Records that sync carry `synced`; every local change clears it.
data class Barang(val kode: String = "", val nama: String = "", val harga: Long = 0, val stok: Int = 0, val synced: Boolean = false)
data class Customer(val kode: String = "", val nama: String = "", val telepon: String = "", val synced: Boolean = false)
data class Perusahaan(val nama: String = "", val alamat: String = "", val telepon: String = "", val synced: Boolean = false)
data class Pembelian(val no: String = "", val tanggal: String = "", val kodeBarang: String = "", val qty: Int = 0, val harga: Long = 0, val synced: Boolean = false)
/**
 * Journal lines are meant to fill either debit or kredit, and a Jurnal balances when the two sums
 * match, which CekJurnalScreen checks.
 */
data class JurnalBaris(val akun: String = "", val debit: Long = 0, val kredit: Long = 0)
data class Jurnal(val no: String = "", val tanggal: String = "", val keterangan: String = "", val baris: List<JurnalBaris> = emptyList(), val synced: Boolean = false)
/**
 * jurnalPenutup matches jenis Pendapatan and Beban exactly to pick the accounts it closes.
 */
data class Akun(val kode: String = "", val nama: String = "", val jenis: String = "")
