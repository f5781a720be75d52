/*
 * Runs on IntentService's worker thread and sends the stored credentials, the Firebase token, a
 * timestamp and the app version code to the token endpoint. Only a JSON reply whose "sucesso" is
 * "S" sets HOLDER_TOKEN_ENVIADO and saves the user again. Any other outcome leaves the token
 * marked as unsent.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.mirenor.jomaracoaching.model.Parametro;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InfoApp;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Envia o token de registro salvo para o servidor da aplicação
 */
public class SendRegistrationService extends IntentService {

    public SendRegistrationService() {
        super("SendRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ArmazenamentoLogin armazenamentoLogin = new ArmazenamentoLogin(getBaseContext());


        // Nothing is sent while HOLDER_TOKEN is empty.
        if (!ArmazenamentoLogin.HOLDER_TOKEN.equals("")){


            /**
             * Atualiza token no servidor
             */
            InternetUtils internet = new InternetUtils(getBaseContext());

            // Both a network and a saved user are required. Otherwise the service ends without
            // changing HOLDER_TOKEN_ENVIADO.
            if (InternetUtils.isNetworkAvailable() && armazenamentoLogin.existeUsuarioSalvo()) {

                List<Parametro> parametros = new ArrayList<>();

                parametros.add( new Parametro("email", ArmazenamentoLogin.HOLDER_LOGIN) );
                parametros.add( new Parametro("senha", ArmazenamentoLogin.HOLDER_SENHA) );
                parametros.add( new Parametro("identificador", ArmazenamentoLogin.HOLDER_IDENTIFICADOR) );
                parametros.add( new Parametro("tipo", ArmazenamentoLogin.HOLDER_TIPO) );
                parametros.add( new Parametro("token", ArmazenamentoLogin.HOLDER_TOKEN) );
                // The timestamp is the current date and time joined by one space.
                parametros.add( new Parametro("token_atualizado_em", InfoApp.convertDataTodayToString()+" "+InfoApp.convertTimeNowToString() ) );
                parametros.add( new Parametro("versao_app", String.valueOf( InfoApp.getVersionCodeOfApp(getBaseContext())) ) );

                try {

                    String retorno = internet.getPageFromWebServer(InternetUtils.METODO_TOKEN, parametros);
                    // A null or empty reply is ignored. A reply without "sucesso" makes getString
                    // throw JSONException, which the catch below handles.
                    if (retorno != null && !retorno.equals("")){
                        JSONObject json = new JSONObject( retorno );
                        boolean tokenEnviado = json.getString("sucesso").equals("S");
                        if (tokenEnviado) {
                            ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO = true;
                            armazenamentoLogin.salvarUsuario();
                        }
                    }

                } catch (Exception e) {
                    // Any failure, whether network, JSON or storage, is only logged, and the token
                    // stays marked as unsent.
                    Log.e("JomaraCoaching", "Falha ao enviar token", e);
                }



            }

         }
    }
}
