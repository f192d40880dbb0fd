/*
 * Provides the login form and the home menu. LoginScreen keeps the field values in remembered
 * state and sends them to the cloud /login endpoint on a background thread. On success it stores
 * the returned token, level and permissions in the session file and replaces the navigation stack
 * with HomeScreen. HomeScreen pushes the Barang, Customer, Perusahaan, Pembelian and Proses Jurnal
 * entries as new screens and shows the tools section with the SessionManager it was given.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.services.cloudRequest

/**
 * id prefills the ID Toko field; Main passes the stored id, or an empty string when none is
 * stored.
 */
class LoginScreen(private val id: String) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // remember keeps one SessionManager across recompositions; since it reads the file on
        // every call, this saves only allocations, not data.
        val session = remember { SessionManager() }
        var idToko by remember { mutableStateOf(id) }
        // User name and password prefill only if an earlier login stored them with Ingat saya
        // ticked; otherwise the keys are absent and orEmpty gives blank fields.
        var userName by remember { mutableStateOf(session.getRememberedUserName().orEmpty()) }
        var password by remember { mutableStateOf(session.getRememberedPassword().orEmpty()) }
        var ingatSaya by remember { mutableStateOf(session.isRememberMeUser()) }
        var message by remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()

        // Checks locally first, so a blank field never reaches the network.
        fun login() {
            if (idToko.isBlank() || userName.isBlank() || password.isBlank()) {
                message = "ID Toko, username dan password wajib diisi"
                return
            }
            scope.launch {
                // The body is three lines, id, user name and password. The IO dispatcher keeps the
                // blocking request off the UI thread, and runCatching turns any thrown error,
                // including a connection failure, into a failed Result.
                val result = withContext(Dispatchers.IO) { runCatching { cloudRequest("POST", "/login", "$idToko\n$userName\n$password") } }
                // Only a failure whose message is exactly HTTP 401 is shown as wrong credentials;
                // every other error is reported as the server being unreachable.
                result.onFailure { message = if (it.message == "HTTP 401") "Username atau password salah" else "Server tidak dapat dihubungi" }
                result.onSuccess { body ->
                    // token, level, hak akses
                    val lines = body.lines()
                    // userName is stored as both userId and userName, and a present userId is what
                    // getCurrentHakAkses treats as logged in. Level and permissions use getOrNull,
                    // so a reply with fewer lines stores null, which removes those keys.
                    session.apply {
                        setId(idToko); setUserId(userName); setUserName(userName); setLevel(lines.getOrNull(1))
                        setKeikoToken(lines[0]); setHakAkses(lines.getOrNull(2))
                        // With Ingat saya unticked, both remembered credentials are cleared by
                        // writing null.
                        setRememberedUserName(if (ingatSaya) userName else null)
                        setRememberedPassword(if (ingatSaya) password else null)
                        setRememberMeUser(ingatSaya)
                    }
                    // replaceAll drops the login screen from the stack, so going back cannot
                    // return to the form.
                    navigator.replaceAll(HomeScreen(session))
                }
            }
        }

        ResponsiveScaleBox {
            CommonGradientBackground {
                Column(Modifier.align(Alignment.Center).width(360.dp), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    Text("KeikoPOS", style = MaterialTheme.typography.headlineMedium)
                    OutlinedTextField(idToko, { idToko = it }, label = { Text("ID Toko") }, singleLine = true)
                    OutlinedTextField(userName, { userName = it }, label = { Text("Username") }, singleLine = true)
                    OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                    // The whole row is toggleable, so the checkbox gets a null handler and a click
                    // on the label also flips the value.
                    Row(Modifier.toggleable(ingatSaya) { ingatSaya = it }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(ingatSaya, null)
                        Text("Ingat saya")
                    }
                    CustomButton("Masuk", ::login)
                    // Shows the validation or server error; it stays empty until a login attempt
                    // fails.
                    Text(message)
                }
            }
        }
    }
}

/**
 * sessionManager is handed on to ToolsSection.
 */
class HomeScreen(private val sessionManager: SessionManager) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        // Each push puts a new screen instance on top of the stack, and popping it
                        // returns to this menu.
                        CustomButton("Barang", { navigator.push(BarangFullScreenBinding()) })
                        CustomButton("Customer", { navigator.push(CustomerFullScreenBinding()) })
                        CustomButton("Perusahaan", { navigator.push(PerusahaanFullScreenBinding()) })
                        CustomButton("Pembelian", { navigator.push(PembelianFullScreenBinding()) })
                        CustomButton("Proses Jurnal", { navigator.push(ProsesJurnalFullScreenBinding()) })
                    }
                    // isWideScreen reads the width last stored by ResponsiveScaleBox, so the
                    // choice follows window resizes.
                    ToolsSection(sessionManager, isWideScreen = CommonUiDimens.isWideScreen())
                }
            }
        }
    }
}
