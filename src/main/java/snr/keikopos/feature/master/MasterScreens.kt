/*
 * Builds the Barang, Customer and Perusahaan master screens on the shared CommonFormList and turns
 * its saves into KeikoDb updates. Barang and Customer are upserted by kode and deleted by row
 * index, and their rows are rendered in list order so the indexes line up. Perusahaan keeps a
 * single profile that every save replaces.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import snr.keikopos.db.KeikoDb
import snr.keikopos.db.entities.Barang
import snr.keikopos.db.entities.Customer
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.db.simpan
import snr.keikopos.global.CommonFormList

// Stok comes from purchases
@Composable
fun BarangScreen(onBack: () -> Unit) = CommonFormList(
    title = "Barang",
    onBack = onBack,
    labels = listOf("Kode", "Nama", "Harga"),
    rows = KeikoDb.data.barang.map { "${it.kode} | ${it.nama} | Rp ${it.harga} | stok ${it.stok}" },
    onSave = { (kode, nama, harga) ->
        val nilai = harga.toLongOrNull()
        when {
            // Fields arrive trimmed from CommonFormList, so a field holding only spaces counts as
            // empty.
            kode.isEmpty() || nama.isEmpty() -> "Kode dan nama wajib diisi"
            nilai == null -> "Harga harus angka"
            else -> null.also {
                KeikoDb.update { d ->
                    val stok = d.barang.find { it.kode == kode }?.stok ?: 0
                    // The rebuilt record takes the default synced = false, so any edit marks the
                    // item as unsynced.
                    d.copy(barang = d.barang.simpan(Barang(kode, nama, nilai, stok)) { it.kode == kode })
                }
            }
        }
    },
    onDelete = { i -> KeikoDb.update { d -> d.copy(barang = d.barang - d.barang[i]) } }
)

/**
 * Only kode and nama are required; telepon may be blank.
 */
@Composable
fun CustomerScreen(onBack: () -> Unit) = CommonFormList(
    title = "Customer",
    onBack = onBack,
    labels = listOf("Kode", "Nama", "Telepon"),
    rows = KeikoDb.data.customer.map { "${it.kode} | ${it.nama} | ${it.telepon}" },
    onSave = { (kode, nama, telepon) ->
        if (kode.isEmpty() || nama.isEmpty()) "Kode dan nama wajib diisi"
        else null.also { KeikoDb.update { d -> d.copy(customer = d.customer.simpan(Customer(kode, nama, telepon)) { it.kode == kode }) } }
    },
    onDelete = { i -> KeikoDb.update { d -> d.copy(customer = d.customer - d.customer[i]) } }
)

@Composable
fun PerusahaanScreen(onBack: () -> Unit) {
    // Without a stored profile the form starts blank.
    val profil = KeikoDb.data.perusahaan.firstOrNull() ?: Perusahaan()
    // No rows are listed, since a save writes a one-element list and so only one profile exists.
    CommonFormList(
        title = "Perusahaan",
        onBack = onBack,
        labels = listOf("Nama", "Alamat", "Telepon"),
        rows = emptyList(),
        initial = listOf(profil.nama, profil.alamat, profil.telepon),
        onSave = { (nama, alamat, telepon) ->
            null.also { KeikoDb.update { it.copy(perusahaan = listOf(Perusahaan(nama, alamat, telepon))) } }
        }
    )
}
