/*
 * Sends the stored login credentials, push token, current date and time, and app version code to
 * the server's token endpoint on a background thread, and does nothing with the reply.
 */
package br.com.mirenor.jomaracoaching.threads;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InfoApp;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class AtualizarTokenFirebase extends AsyncTask<Void, String, Void> {

    private Context context;

    public AtualizarTokenFirebase() {
    }

    public AtualizarTokenFirebase(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The result of postToUrl is discarded, so onPostExecute receives nothing and the caller
        // is never told whether the update worked.
        InfoApp.postToUrl(InternetUtils.URLBASE + InternetUtils.METODO_TOKEN, montarRequestBody());

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @NonNull
    private RequestBody montarRequestBody() {

        // The values are read from ArmazenamentoLogin's static holders when doInBackground runs,
        // so whatever they hold at that moment is sent; the timestamp is the date and time joined
        // by one space.
        RequestBody formBody = new FormBody.Builder()
                .add("email", ArmazenamentoLogin.HOLDER_LOGIN)
                .add("senha", ArmazenamentoLogin.HOLDER_SENHA)
                .add("tipo", ArmazenamentoLogin.HOLDER_TIPO)
                .add("token", ArmazenamentoLogin.HOLDER_TOKEN)
                .add("token_atualizado_em", InfoApp.convertDataTodayToString() + " "
                        + InfoApp.convertTimeNowToString())
                .add("versao_app", String.valueOf(InfoApp.getVersionCodeOfApp(context)))
                .build();

        return formBody;
    }
}
