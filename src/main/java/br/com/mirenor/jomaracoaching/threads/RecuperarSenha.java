/*
 * Asks the server's forgotten-password endpoint to handle the given e-mail and shows the
 * "mensagem" field of the JSON reply in a long toast. The request runs in doInBackground, and the
 * reply is kept in the response field for onPostExecute to parse on the UI thread.
 */
package br.com.mirenor.jomaracoaching.threads;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RecuperarSenha extends AsyncTask<Void, String, Void> {

    private Activity activity;

    private static final long READ_TIMEOUT = 30000; //30 seconds
    private static final long WRITE_TIMEOUT = 30000; //30 seconds

    private static final String URL = InternetUtils.URLBASE + InternetUtils.METODO_ESQUECI_SENHA;

    private String response;
    private String email;

    public RecuperarSenha() {
    }

    public RecuperarSenha(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The returned value overwrites the raw body that recuperarSenha already stored in
        // this.response, so a "[]" reply ends up here as "".
        this.response = recuperarSenha(this.email);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            // The reply must be a JSON object with a "mensagem" key. A "" from a failed call, an
            // array, or a missing key throws JSONException, and no toast is shown.
            JSONObject object = new JSONObject(this.response);
            String menssage = object.getString("mensagem");
            Toast.makeText(this.activity, menssage, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new client with 30-second read and write timeouts and posts the API version and
     * e-mail. A null body after an IOException and a "[]" body are both returned as "".
     */
    private String recuperarSenha(String email) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        b.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        OkHttpClient http = b.build();

        RequestBody params = new FormBody.Builder()
                .add("versaoapi", "1")
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url(URL)
                .post(params)
                .build();

        String json = null;

        try {
            okhttp3.Response response = http.newCall(request).execute();
            json = response.body().string();
            this.response = json;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (json != null){
            if("[]".equals(json)) {
                json = "";
            }
        }else{
            json = "";
        }

        return json;
    }
}
