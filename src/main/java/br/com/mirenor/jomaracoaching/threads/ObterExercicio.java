/*
 * Loads one exercise record from the server for the given user and task identifiers and writes it
 * into ExercicioActivity's shared static fields. doInBackground posts the form and parses the
 * first element of the JSON array into the static exercicioAux. It sets falhou on a network error
 * or on a non-empty reply that does not parse. onPostExecute then runs on the UI thread, unlocks
 * or locks the answer field and save button, and copies the answers in. A progress dialog covers
 * the request from onPreExecute until onPostExecute.
 */
package br.com.mirenor.jomaracoaching.threads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.mirenor.jomaracoaching.ExercicioActivity;
import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterExercicio extends AsyncTask<Void, String, Void> {

    private Activity activity;

    private String email;
    private String senha;
    private String identificador;
    private String tipo;
    private String id;

    private static final long READ_TIMEOUT = 30000; //30 seconds
    private static final long WRITE_TIMEOUT = 30000; //30 seconds
    private static final String VERSAO_API = "1";

    private ProgressDialog progressDialog;

    private String respostaServer;
    private boolean falhou;

    /**
     * This field is static, so every instance shares it. onPostExecute reads it and resets it to
     * null, and a reply that is not a JSON array leaves it unchanged.
     */
    public static Exercicio exercicioAux;

    public ObterExercicio() {
    }

    public ObterExercicio(Activity activity, String email, String senha, String identificador, String tipo, String id) {
        this.activity = activity;
        this.email = email;
        this.senha = senha;
        this.identificador = identificador;
        this.tipo = tipo;
        this.id = id;
    }

    public ObterExercicio(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", "Aguarde, obtendo dados do exercicio...", true);
    }

    @Override
    protected Void doInBackground(Void... params) {

        String url = InternetUtils.URLBASE + InternetUtils.METODO_OBTER_EXERCICIO_POR_CODIGO_TAREFA;
        // obterExercicioPorCodigoTarefa never returns null. A failed call and a "[]" reply both
        // come back as "", which the JSONArray constructor rejects.
        respostaServer = this.obterExercicioPorCodigoTarefa(url, VERSAO_API, this.email, this.senha, this.identificador, this.tipo, this.id);

        try {

            JSONArray obj = new JSONArray(respostaServer);
            JSONObject jsonRoot = obj.getJSONObject(0);
            exercicioAux = new Exercicio();
            // The numeric fields are read with getString and then Long.parseLong, so each one can
            // arrive either as a JSON number or as a numeric string.
            exercicioAux.setId(Long.parseLong(jsonRoot.getString("id")));
            exercicioAux.setId_usuario(Long.parseLong(jsonRoot.getString("id_usuario")));
            exercicioAux.setCodigo(Long.parseLong(jsonRoot.getString("codigo")));
            exercicioAux.setResposta_usuario(jsonRoot.getString("resposta_usuario"));
            exercicioAux.setResposta_adm(jsonRoot.getString("resposta_adm"));


            Log.d("EX SERVER ->", jsonRoot.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // An empty reply is a session with no exercise yet; any other text is a bad response.
            if (!"".equals(respostaServer)) {
                // Trace: an IOException sets falhou inside the request method and yields "", so
                // this test is skipped but falhou is already true. A reply such as an HTML error
                // page reaches this line and sets falhou here.
                falhou = true;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        progressDialog.dismiss();

        // The fields are cleared and editing is enabled first as the default, so a run that parsed
        // nothing ends with a blank, editable form.
        ExercicioActivity.edtExercicio.setText(null);
        ExercicioActivity.edtAprendido.setText(null);
        //habilitar edt do exercicio para o usuario digitar
        ExercicioActivity.edtExercicio.setFocusableInTouchMode(true);
        ExercicioActivity.btSalvar.setEnabled(true);

        if (falhou) {
            //nao habilitar edt do exercicio: a resposta existente pode nao ter chegado
            ExercicioActivity.edtExercicio.setFocusableInTouchMode(false);
            ExercicioActivity.btSalvar.setEnabled(false);
            Toast.makeText(activity, R.string.msg_falha_carregar_registro, Toast.LENGTH_SHORT).show();
        }

        // Example: a resposta_usuario of "" keeps the field and save button enabled, while any
        // non-empty answer such as "texto" locks both before the answers are copied in.
        if(exercicioAux != null) {

            if(exercicioAux.getResposta_usuario() != null && exercicioAux.getResposta_adm() != null) {
                if (exercicioAux.getResposta_usuario().equals("") && exercicioAux.getResposta_usuario().isEmpty()) {
                    //habilitar edt do exercicio para o usuario digitar
                    ExercicioActivity.edtExercicio.setFocusableInTouchMode(true);
                    ExercicioActivity.edtExercicio.setEnabled(true);
                    ExercicioActivity.btSalvar.setEnabled(true);
                } else {
                    //nao habilitar edt do exercicio para o usuario digitar
                    ExercicioActivity.edtExercicio.setFocusableInTouchMode(false);
                    ExercicioActivity.btSalvar.setEnabled(false);
                }
            }

            ExercicioActivity.edtExercicio.setText(exercicioAux.getResposta_usuario());
            ExercicioActivity.edtAprendido.setText(exercicioAux.getResposta_adm());
            // The long id is turned into its decimal string and passed to Integer.parseInt, so the
            // value must fit in an int.
            ExercicioActivity.idUsuario = Integer.parseInt(String.valueOf(exercicioAux.getId_usuario()));

            // Reset so that a later run whose reply does not parse does not show this exercise
            // again.
            exercicioAux = null;
        }

    }

    /**
     * Builds a new client with 30-second read and write timeouts on each call and posts the fields
     * as a form. The body text is returned unchanged, except that a "[]" reply becomes "", and so
     * does an IOException, which also sets falhou.
     */
    private String obterExercicioPorCodigoTarefa(String url, String versaoApi, String email, String senha, String identificador, String tipo, String id) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        b.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        OkHttpClient http = b.build();


        RequestBody params = new FormBody.Builder()
                .add("versaoapi", versaoApi)
                .add("email", email)
                .add("senha", senha)
                .add("identificador", identificador)
                .add("tipo", tipo)
                .add("id", id)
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
            falhou = true;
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
