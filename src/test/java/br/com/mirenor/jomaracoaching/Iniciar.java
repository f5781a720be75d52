/*
 * Launches the app in Robolectric with native graphics, as a runnable demo. It starts a Servidor
 * under target/servidor, points the app at it, grants permissions and opens SplashActivity. After
 * the splash's half-second delay it opens whatever activity the splash launched. It then prints
 * the visible texts and field hints of that screen and saves a PNG of it to target/tela.png before
 * stopping the server. Unlike Apoio, it neither resets static state nor uses a temporary
 * directory.
 */
package br.com.mirenor.jomaracoaching;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import servidor.Servidor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric plays the device, as the launcher would open the app.
 * Run by the README's start command; the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // A fixed directory under target instead of a temporary one, so it stays at a known place.
        Servidor servidor = new Servidor(0, new File("target/servidor"));
        InternetUtils.URLBASE = servidor.getUrlBase();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 500 ms of looper time covers the splash delay, after which the splash starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent, so the same code opens LoginActivity or MainActivity
        // depending on whether a user was saved.
        Activity tela = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName())
                .asSubclass(Activity.class), proxima).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Tela aberta: " + tela.getClass().getSimpleName());
        imprimir(tela.getWindow().getDecorView());

        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw render real pixels into the bitmap.
        raiz.draw(new Canvas(imagem));
        File arquivo = new File("target/tela.png");
        FileOutputStream saida = new FileOutputStream(arquivo);
        // The quality of 100 is ignored for PNG, which is lossless.
        imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        saida.close();
        System.out.println("Imagem da tela: " + arquivo.getAbsolutePath());
        servidor.parar();
    }

    private static void imprimir(View v) {
        // Hidden views and everything under them are skipped, so only what shows is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView subclass, so it is tested first and printed by its hint. Other
        // TextViews print only when they hold text.
        if (v instanceof EditText) {
            System.out.println("  [campo] " + ((EditText) v).getHint());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
