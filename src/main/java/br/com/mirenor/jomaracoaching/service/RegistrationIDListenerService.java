package br.com.mirenor.jomaracoaching.service;

import android.content.Intent;
import android.util.Log;

import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Este serviço é executado quando o token de registro é atualizado.
 * Salva o novo token e delega o envio dele ao servidor para o SendRegistrationService
 */
public class RegistrationIDListenerService extends FirebaseInstanceIdService {

    /**
     * Whenever Firebase issues a new token, it is stored and then sent to the server.
     */
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        startService(new Intent(this, AtualizarTokenFirebase.class));

        Log.d("JomaraCoaching", "Refreshed token: " + refreshedToken);

        ArmazenamentoLogin armazenamentoLogin = new ArmazenamentoLogin( getBaseContext() );

        // Marking the token as not sent before saving means it counts as pending until
        // SendRegistrationService gets a confirmation from the server.
        ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO = false;
        ArmazenamentoLogin.HOLDER_TOKEN = refreshedToken;
        armazenamentoLogin.salvarUsuario();

        Intent i = new Intent(getBaseContext(), SendRegistrationService.class);

        startService( i );
    }
}
