/*
 * Tests of the app's start and of its permission request. Without a saved user, the splash starts
 * only SincronizarExercicioService and opens LoginActivity after 500 ms. With a saved user whose
 * token is unsent, it starts SendRegistrationService and then the sync, and passes the target
 * extra on to MainActivity. When one permission is denied, LoginActivity asks for all seven. A
 * denial then shows an error dialog whose neutral button closes the screen.
 */
package br.com.mirenor.jomaracoaching;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import br.com.mirenor.jomaracoaching.service.SendRegistrationService;
import br.com.mirenor.jomaracoaching.service.SincronizarExercicioService;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InicioTest extends Apoio {

    @Test
    public void primeiraAberturaLevaAoLoginDepoisDeMeioSegundo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(SincronizarExercicioService.class.getName(), proximoServico());
        // Null here shows that no other service, such as the token sender, was started.
        assertNull(proximoServico());

        // Nothing is opened before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void usuarioSalvoVaiAoPrincipalComOTargetEEnviaOTokenPendente() {
        logado("ana@exemplo.com", "segredo1");
        // The token is saved as unsent and the in-memory holder is then emptied, so the splash can
        // only find it in storage.
        ArmazenamentoLogin.HOLDER_TOKEN = "token-1";
        ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO = false;
        new ArmazenamentoLogin(app).salvarUsuario();
        ArmazenamentoLogin.HOLDER_TOKEN = "";

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("target", 2)).setup().get();
        assertEquals(SendRegistrationService.class.getName(), proximoServico());
        assertEquals(SincronizarExercicioService.class.getName(), proximoServico());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The 2 passes through unchanged, and MainActivity reads it as the podcast section.
        assertEquals(2, main.getIntExtra("target", 0));
    }

    @Test
    public void umaPermissaoRecusadaPedeTodasEAvisaEFecha() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ShadowActivity.PermissionsRequest pedido = shadowOf(login).getLastRequestedPermission();
        // Only READ_PHONE_STATE was denied, yet the request names all seven permissions.
        assertEquals(7, pedido.requestedPermissions.length);
        // PERMISSION_GRANTED is 0, so the zeroed array grants every entry except index 4, which is
        // set to denied.
        int[] respostas = new int[7];
        respostas[4] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, respostas);

        assertEquals(app.getString(R.string.msg_erro_permissao), mensagemDoDialogo());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
