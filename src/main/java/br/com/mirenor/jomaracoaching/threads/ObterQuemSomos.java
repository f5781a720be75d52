/*
 * Shows the "quem somos" text in the fragment. onPreExecute shows the last locally stored entry at
 * once, doInBackground replaces it with the server's text when the network is available, and
 * onPostExecute saves the held text through QuemSouDao and shows it. The text is carried through
 * these steps in the quemSou field, so a failed or skipped fetch leaves the cached value in place.
 * A successful fetch also writes the text to the fragment's static textoQuemSou.
 */
package br.com.mirenor.jomaracoaching.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.mirenor.jomaracoaching.dao.QuemSouDao;
import br.com.mirenor.jomaracoaching.fragments.QuemSouFragment;
import br.com.mirenor.jomaracoaching.model.QuemSou;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterQuemSomos extends AsyncTask<Void, String, Void> {

    private Activity activity;

    private static final long READ_TIMEOUT = 30000; //30 seconds
    private static final long WRITE_TIMEOUT = 30000; //30 seconds

    private ProgressDialog progressDialog;
    private QuemSouFragment quemSouFragment;

    private String resposta;
    /**
     * Holds the text to display; it stays null when the local store is empty and the fetch
     * supplies nothing.
     */
    private String quemSou;


    public ObterQuemSomos() {
    }

    public ObterQuemSomos(Activity activity, QuemSouFragment fragment) {
        this.activity = activity;
        this.quemSouFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            QuemSouDao quemSouDao = new QuemSouDao(activity);
            List<QuemSou> quemsous = quemSouDao.listarTodos();
            if (quemsous != null && quemsous.size() > 0){
                // The last element returned by listarTodos is taken as the current text; for
                // example, with three stored rows the third one is shown.
                quemSou = quemsous.get(quemsous.size() - 1).getQuemsou();
                quemSouFragment.quemSou.setText(this.quemSou);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Display a progress dialog on screen
        progressDialog = ProgressDialog.show(this.activity, "", "Aguarde, obtendo dados...", true);
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (InternetUtils.isNetworkAvailable()) {

            String url = InternetUtils.URLBASE + InternetUtils.METODO_OBTER_QUEM_SOU;
            this.resposta = this.obterQuemSou(url);

            try {
                // A "" reply from obterQuemSou, which covers both a failure and "[]", throws here
                // and leaves quemSou at its cached value.
                JSONArray obj = new JSONArray(resposta);
                JSONObject jsonRoot = obj.getJSONObject(0);
                this.quemSou = jsonRoot.getString("quemsomos");
                QuemSouFragment.textoQuemSou = this.quemSou;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            QuemSou quemSou = new QuemSou();
            quemSou.setQuemsou(this.quemSou);
            QuemSouDao quemSouDao = new QuemSouDao(activity);
            // The held text is saved whether it came from the server or from the cache, and it may
            // be null when neither supplied one.
            quemSouDao.salvar(quemSou);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.quemSouFragment.quemSou.setText(this.quemSou);
        // Dismiss the progress dialog
        progressDialog.dismiss();
    }

    /**
     * Posts only the API version field with 30-second read and write timeouts. Errors are printed
     * and, like a "[]" reply, returned as "".
     */
    private String obterQuemSou(String url) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        b.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        OkHttpClient http = b.build();

        RequestBody params = new FormBody.Builder()
                .add("versaoapi", "1")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(params)
                .build();

        String json = null;

        try {
            okhttp3.Response response = http.newCall(request).execute();
            json = response.body().string();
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
