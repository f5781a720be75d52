/*
 * Shows the splash layout, loads the saved login and starts the background services, then routes
 * the user after a short delay. The registration service starts only when a token exists and has
 * not been sent yet, while the exercise sync service starts on every launch. After the delay,
 * users with no saved login go to LoginActivity, and the rest go to MainActivity with the "target"
 * extra passed along.
 */
package br.com.mirenor.jomaracoaching;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import br.com.mirenor.jomaracoaching.service.SendRegistrationService;
import br.com.mirenor.jomaracoaching.service.SincronizarExercicioService;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing.
     */
    private static final int TEMPO_DE_ESPERA = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ArmazenamentoLogin al = new ArmazenamentoLogin(this);
        al.lembrarUsuarioSalvo();

        //registra o aplicativo no serviço de notificações
        //inicia o serviço de notificação
        if (!ArmazenamentoLogin.HOLDER_TOKEN.equals("") && !ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO) {
            Intent intent = new Intent(this, SendRegistrationService.class);
            startService(intent);
        }
        //inicia o serviço de envio de exercicios
        Intent i = new Intent(this, SincronizarExercicioService.class);
        startService(i);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                ArmazenamentoLogin arm = new ArmazenamentoLogin(SplashActivity.this);
                // A new ArmazenamentoLogin is created in the delayed task to check for a saved
                // user.
                if (!arm.existeUsuarioSalvo()) {
                    i = new Intent(SplashActivity.this, LoginActivity.class);
                } else {
                    // Forwards the "target" extra from the launching intent, defaulting to 0 when
                    // it is absent.
                    int target = getIntent().getIntExtra("target", 0);
                    i = new Intent(SplashActivity.this, MainActivity.class);
                    i.putExtra("target", target);
                }
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return to it.
                finish();
            }
        }, TEMPO_DE_ESPERA);
    }
}
