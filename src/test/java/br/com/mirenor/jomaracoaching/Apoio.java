/*
 * Base for the Robolectric tests. Before each test it puts the app's static fields back to their
 * first values, starts a Servidor with port 0 and a fresh temporary directory, points
 * InternetUtils.URLBASE at it and grants the app's permissions. After each test it stops that
 * server. Subclasses drive the app through helpers that idle the main looper until a condition
 * holds, pop started services, start DownloadAudio, cut every network, save a logged-in user and
 * read the latest dialog's message.
 */
package br.com.mirenor.jomaracoaching;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.fragments.QuemSouFragment;
import br.com.mirenor.jomaracoaching.service.DownloadAudio;
import br.com.mirenor.jomaracoaching.threads.ObterExercicio;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.Servidor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: a fresh install whose user accepted the permissions, pointed at a
 * new server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {

    protected Application app;
    protected Servidor servidor;

    @Before
    public void novaInstalacao() throws Exception {
        // A new process: the app's static state back to its first values
        for (Class<?> c : new Class<?>[]{ArmazenamentoLogin.class, InternetUtils.class, LoginActivity.class,
                ExercicioActivity.class, QuemSouFragment.class, ObterExercicio.class}) {
            // Only static, non-final fields are reset, so constants keep their values. Strings in
            // ArmazenamentoLogin become "", int fields 0, boolean fields false and every other
            // field null, so no login, token or cached state carries over from an earlier test.
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == String.class && c == ArmazenamentoLogin.class ? ""
                            : t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        servidor = new Servidor(0, Files.createTempDirectory("servidor").toFile());
        // This has to follow the reset loop, which clears InternetUtils' static fields.
        InternetUtils.URLBASE = servidor.getUrlBase();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** Idles the main looper until the condition holds, while background threads work. */
    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // The 15-second limit uses the wall clock, because background threads run in real time
        // while the looper only moves in 20 ms steps.
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor advances the main looper's clock and runs the tasks that fall due, so posted
            // callbacks and delayed runnables fire between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                fail("a condição não chegou a tempo");
            }
            // The real sleep gives worker threads time to progress before the next check.
            Thread.sleep(20);
        }
    }

    /** The class of the next service that the app started, or null. */
    protected String proximoServico() {
        // getNextStartedService removes the intent it returns. Successive calls therefore walk the
        // started services in order, and null means none are left.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * DownloadAudio started as the system starts it: through its own onStartCommand, which takes
     * the receiver, and then on its worker thread.
     */
    protected static DownloadAudio baixar(Intent download) {
        DownloadAudio servico = Robolectric.buildIntentService(DownloadAudio.class, download).create().get();
        // Start id 1 with no flags, as for a first start of the service.
        servico.onStartCommand(download, 0, 1);
        return servico;
    }

    protected void semInternet() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // Every network type the manager knows is replaced by a disconnected entry, so a
        // connectivity check sees no network whichever type it asks about.
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** A user of the server, saved in the app as logged in. */
    protected Servidor.Usuario logado(String email, String senha) {
        Servidor.Usuario u = servidor.cadastrar(email, senha);
        // The holders take the server's own id and credentials, and salvarUsuario then stores
        // them, so the app finds a saved login when it starts.
        ArmazenamentoLogin.HOLDER_ID = u.id;
        ArmazenamentoLogin.HOLDER_LOGIN = email;
        ArmazenamentoLogin.HOLDER_SENHA = senha;
        ArmazenamentoLogin.HOLDER_TIPO = "CAD";
        new ArmazenamentoLogin(app).salvarUsuario();
        return u;
    }

    /** The message of the newest dialog, once it shows. */
    protected static String mensagemDoDialogo() throws InterruptedException {
        // Replies arrive from background work, so this waits for the latest dialog to show.
        // android.R.id.message is the message view of an AlertDialog.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
