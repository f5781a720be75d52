/*
 * Runs the login screen: email and password login, Google sign-in, sign-up and password reset,
 * each sent to the web server by a background task through InternetUtils. Every click goes through
 * onClick, which checks the network first. Login and Google sign-in both end in the loginUsuario
 * task, and the public CadastrarUsuario and EsqueciSenha methods start the sign-up and reset
 * tasks. A successful login or sign-up copies the user's data into the static ArmazenamentoLogin
 * holders, saves them, stores the returned exercises through ExercicioDao and opens MainActivity.
 * The finalizar flag set at that point makes onPause finish this activity.
 */
package br.com.mirenor.jomaracoaching;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.dialog.CadastroDialog;
import br.com.mirenor.jomaracoaching.dialog.EsqueciSenhaDialog;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.model.Parametro;
import br.com.mirenor.jomaracoaching.service.SincTaskPadrao;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InfoApp;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for all four views and as the connection-failure listener that
 * enableAutoManage needs. It extends LoadingActivity, the type the SincTaskPadrao tasks take in
 * their constructors.
 */
public class LoginActivity extends LoadingActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    private EditText edtLogin;
    private EditText edtSenha;
    private Button btLogin;
    private Button btGoogle;
    private TextView tvEsqueciSenha;
    private TextView tvCadastrar;
    /**
     * Becomes true only when a login or sign-up task succeeds and starts MainActivity. onPause
     * reads it to take this screen off the back stack.
     */
    private boolean finalizar;
    /**
     * Public static reference to the most recently created LoginActivity, assigned at the start of
     * onCreate.
     */
    public static Context appContext;

    //Facebook
    private CallbackManager callbackManager;

    //Google
    private GoogleApiClient mGoogleApiClient; //Atributo do tipo GoogleApiClient.
    private static final int RC_SIGN_IN = 9001;  //Código de resposta que será posteriormente usado para verificar se foi o Google quem chamou o método onActivityResult().

    //Firebase
    private FirebaseAuth mAuth; //Atributo do tipo FirebaseAuth para autenticar o usuário no Firebase.
    private FirebaseAuth.AuthStateListener mAuthListener; //Atributo do tipo FirebaseAuth.AuthStateListener para escutar mudanças no estado de autenticação do Firebase.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Programação Visual
        edtLogin = (EditText) findViewById(R.id.edtLogin);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        btLogin = (Button) findViewById(R.id.btLogin);
        btGoogle = (Button) findViewById(R.id.btGoogle);
        tvEsqueciSenha = (TextView) findViewById(R.id.tvEsqueciSenha);
        tvCadastrar = (TextView) findViewById(R.id.tvCadastrar);

        btLogin.setOnClickListener(this);
        btGoogle.setOnClickListener(this);
        tvEsqueciSenha.setOnClickListener(this);
        tvCadastrar.setOnClickListener(this);

        //Configura objeto referente a autenticação utilizando Firebase
        mAuth = FirebaseAuth.getInstance(); //Obtém instancia do FirebaseAuth.

        //Configura e cria chamada para retorno referente a autenticação utilizando facebook
        callbackManager = CallbackManager.Factory.create();

        //Configura o objeto que contém opções de login do Google para que possamos informar o email do usuário.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().
                build();

        //É criado um  objeto usando a classe GoogleApiClient.Builder que recebe com parametros a classe (this) e duas implementacões de objetos.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Each new instance starts with the flag cleared, so onPause leaves the screen open until
        // a task succeeds.
        finalizar = false;

        // Only logs the Firebase sign-in state. It is registered in onStart and removed in onStop,
        // so it is active only while the screen is visible.
        mAuthListener = new FirebaseAuth.AuthStateListener() { //Criando o objeto mAuthListener
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("CoachApp", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    Log.d("CoachApp", "onAuthStateChanged:signed_out");
                }
            }
        };

        // Runs on every creation. The system prompt appears only when one or more of the seven
        // permissions is still missing.
        verificarPermissao();
    }

    /**
     * Checks seven permissions one by one. If any of them is not granted, it asks for all seven
     * again in a single request, and the answer arrives in onRequestPermissionsResult.
     */
    public void verificarPermissao() {
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is never compared later, because onRequestPermissionsResult handles
            // every result the same way.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.INTERNET, android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts as false, so an empty grantResults array (for example a cancelled request) counts
        // as a refusal.
        boolean permissao = false;
        if (grantResults.length > 0) {
            // The flag ends true only when every entry is granted. For [GRANTED, DENIED, GRANTED]
            // the loop stops at index 1 with the flag false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissao = true;
                } else {
                    permissao = false;
                }
                if (!permissao) {
                    break;
                }
            }
        }
        // Any refusal shows a dialog whose OK button finishes the activity, so the screen cannot
        // be used without all the permissions.
        if (!permissao) {
            new AlertDialog.Builder(this).setTitle(R.string.atencao).setMessage(R.string.msg_erro_permissao).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * The array order (login, senha, identificador, tipo) must match the params[0..3] reads in
     * cadastrarUsuario.doInBackground.
     */
    public void CadastrarUsuario(String login, String senha, String identificador, String tipo) {
        new cadastrarUsuario(this).execute(new String[]{login, senha, identificador, tipo});
    }

    /**
     * Sends only the login, which the reset task posts as the "email" parameter.
     */
    public void EsqueciSenha(String login) {
        new EsqueciSenha().execute(new String[]{login});
    }

    public void loginUsuario() {
        String email = edtLogin.getText().toString();
        String senha = edtSenha.getText().toString();
        // An empty field gets an inline error and no request is sent. The password is checked only
        // after the login is filled in.
        if (email.equals("")) {
            edtLogin.setError("Informe o login");
        } else if (senha.equals("")) {
            edtSenha.setError("Informe a senha");
        } else {
            // Password login sends an empty identificador and the tipo "CAD". Google sign-in
            // reuses the same task with "GOG".
            new loginUsuario(this).execute(new String[]{email, senha, "", "CAD"});
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // Pairs with the removal in onStop, so the listener is not registered twice when the
        // screen comes back to the front.
        mAuth.addAuthStateListener(mAuthListener); //Irá escutar quando o usuário expirar ou der logout
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting MainActivity pauses this screen. With finalizar set after a successful task,
        // this call finishes it so Back does not return to the login.
        if (finalizar) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // An InternetUtils instance is built with this activity before the static availability
        // check, the same pairing the background tasks use.
        new InternetUtils(this);
        // Without a network, each of the four clickable views only shows the no-internet dialog.
        if (InternetUtils.isNetworkAvailable()) {
            switch (v.getId()) {
                case R.id.tvEsqueciSenha:
                    new EsqueciSenhaDialog(this).show();
                    break;
                case R.id.tvCadastrar:
                    new CadastroDialog(this).show();
                    break;
                case R.id.btLogin:
                    loginUsuario();
                    break;
                case R.id.btGoogle:
                    // The RC_SIGN_IN request code is what lets onActivityResult send the answer to
                    // handleSignInResult.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                    break;
            }
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.atencao).setMessage(R.string.sem_internet).setNeutralButton(R.string.ok, null).show();
        }
    }

    //Util para lidar com o resultado do usuário quando ele logar através do google
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("CoachApp", "handleSignInResult:" + result.isSuccess());
        // Only a successful result reaches the server login. A failed or cancelled sign-in just
        // shows a short toast.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            try {
                String id = acct.getId();
                String email = acct.getEmail();
                // Sends the account email with an empty password, the Google account id as
                // identificador and the tipo "GOG". Any exception while reading the account is
                // logged and no request is made.
                new loginUsuario(this).execute(new String[]{email, "", id, "GOG"});
            } catch (Exception e) {
                Log.e("CoachApp", "login por google", e);
            }
        } else {
            Toast.makeText(this, "Falha ao validar login", Toast.LENGTH_SHORT).show();
        }
    }

    //Aqui é interceptado o retorno do uso do Google ou do Facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //Dá seguimento a funcao normal da classe do pai dessa classe
        // Any request code other than RC_SIGN_IN is passed to the Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data); //Obtém o resultado da autenticação.
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data); //Repassa o resultado ao gerenciador de callbacks do Facebook.
        }
    }

    /**
     * Required because enableAutoManage in onCreate takes this activity as its listener. The body
     * is empty, so connection failures produce no message.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Posts the login to the password-reset method. It extends plain AsyncTask rather than
     * SincTaskPadrao and fills msg with the error text for onPostExecute.
     */
    class EsqueciSenha extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<Parametro> parametros = new ArrayList<Parametro>();
            parametros.add(new Parametro("email", params[0]));
            InternetUtils iu = new InternetUtils(LoginActivity.this);
            // The network is checked again on the worker thread, because the state may have
            // changed since the click.
            if (!InternetUtils.isNetworkAvailable()) {
                msg = getString(R.string.sem_internet);
                return false;
            } else {
                try {
                    String retorno = iu.getPageFromWebServer(InternetUtils.METODO_ESQUECI_SENHA, parametros);
                    // An empty response from the server is reported separately from connection
                    // errors.
                    if (retorno.equals("")) {
                        msg = "falha ao processar dados!";
                        return false;
                    } else {
                        JSONObject json = new JSONObject(retorno);
                        // Succeeds only when "sucesso" equals "S". Any other value shows the
                        // server's "mensagem".
                        if (json.getString("sucesso").equals("S")) {
                            return true;
                        } else {
                            msg = json.getString("mensagem");
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // A missing JSON key, malformed JSON or a connection error all end here with
                    // the same generic message.
                    Log.e("CoachApp", "cadastro usuario", e);
                    msg = "falha ao conectar!";
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success it shows the redefinicao_senha string. Otherwise it shows whichever msg
            // was set above.
            new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.atencao).setMessage(result ? getString(R.string.redefinicao_senha) : msg).setNeutralButton(R.string.ok, null).show();
        }
    }

    /**
     * Posts a new account to the sign-up method. The request fields are kept so that onPostExecute
     * can save them as the logged-in user.
     */
    class cadastrarUsuario extends SincTaskPadrao {
        private int id;
        private String msg = "";
        private String login = "";
        private String senha = "";
        private String identificador = "";
        private String tipo = "";
        private String exercicios = "";

        public cadastrarUsuario(LoadingActivity loadingActivity) {
            super(loadingActivity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<Parametro> parametros = new ArrayList<Parametro>();
            login = params[0];
            senha = params[1];
            identificador = params[2];
            tipo = params[3];

            parametros.add(new Parametro("email", login));
            parametros.add(new Parametro("senha", senha));
            parametros.add(new Parametro("identificador", identificador));
            parametros.add(new Parametro("tipo", tipo));
            // Sends the current token and a timestamp built as date, a space, then time. Because
            // of this, onPostExecute can mark a non-empty token as already sent.
            parametros.add(new Parametro("token", ArmazenamentoLogin.HOLDER_TOKEN));
            parametros.add(new Parametro("token_atualizado_em", InfoApp.convertDataTodayToString() + " " + InfoApp.convertTimeNowToString()));
            // The version code comes from the base context here, while the login task uses the
            // application context.
            parametros.add(new Parametro("versao_app", String.valueOf(InfoApp.getVersionCodeOfApp(getBaseContext()))));

            InternetUtils iu = new InternetUtils(LoginActivity.this);
            if (!InternetUtils.isNetworkAvailable()) {
                msg = getString(R.string.sem_internet);
                return false;
            } else {
                try {
                    String retorno = iu.getPageFromWebServer(InternetUtils.METODO_CADASTRO, parametros);
                    if (retorno.equals("")) {
                        msg = "falha ao processar dados!";
                        return false;
                    } else {
                        JSONObject json = new JSONObject(retorno);
                        // On "S" the required "id" is read, and a missing one throws into the
                        // catch below. "exercicios" is optional and stays "" when absent.
                        if (json.getString("sucesso").equals("S")) {
                            id = json.getInt("id");
                            if (json.has("exercicios")) {
                                exercicios = json.getString("exercicios");
                            }
                            return true;
                        } else {
                            // The sign-up and reset methods send their error in "mensagem", while
                            // the login method uses "msg".
                            msg = json.getString("mensagem");
                            return false;
                        }
                    }
                } catch (Exception e) {
                    Log.e("CoachApp", "cadastro usuario", e);
                    msg = "falha ao conectar!";
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure only a dialog is shown. The holders and the saved user stay as they were.
            if (!result) {
                new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.atencao).setMessage(msg).setNeutralButton(R.string.ok, null).show();
            } else {
                ArmazenamentoLogin armazenamentoLogin = new ArmazenamentoLogin(LoginActivity.this);
                // The static holders are filled before salvarUsuario is called. A sign-up always
                // stores HOLDER_TAREFA as false.
                ArmazenamentoLogin.HOLDER_ID = id;
                ArmazenamentoLogin.HOLDER_LOGIN = login;
                ArmazenamentoLogin.HOLDER_SENHA = senha;
                ArmazenamentoLogin.HOLDER_IDENTIFICADOR = identificador;
                ArmazenamentoLogin.HOLDER_TIPO = tipo;
                ArmazenamentoLogin.HOLDER_TAREFA = false;
                // Marks the token as sent only when one exists, since this request carried it in
                // the "token" parameter.
                if (!ArmazenamentoLogin.HOLDER_TOKEN.equals("") && !ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO) {
                    ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO = true;
                }
                armazenamentoLogin.salvarUsuario();
                //atualiza os exercícios
                try {
                    // When the server sent no "exercicios", the field is "" and this constructor
                    // throws. The error is logged, no exercises are saved, and the flow still goes
                    // on to MainActivity.
                    JSONArray array = new JSONArray(exercicios);
                    ExercicioDao dao = new ExercicioDao(getBaseContext());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Exercicio e = new Exercicio();
                        e.setId(json.getInt("codigo"));
                        e.setResposta_usuario(json.getString("resposta_usuario"));
                        e.setResposta_adm(json.getString("resposta_adm"));
                        // Each exercise is built from "codigo", "resposta_usuario" and
                        // "resposta_adm" and saved as already synchronized. If one element is
                        // malformed, the rest are skipped, but the ones before it stay saved.
                        e.setSincronizado(true);
                        dao.salvar(e);
                    }
                } catch (Exception e) {
                    Log.e("CoachApp", "atualizando os exercicios", e);
                }

                // The flag is set before startActivity, so the onPause that follows finishes this
                // screen.
                finalizar = true;
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Posts the credentials to the login method. It is shared by password login and Google
     * sign-in, which differ only in the four values passed.
     */
    class loginUsuario extends SincTaskPadrao {
        private int id;
        private String msg = "";
        private String login = "";
        private String senha = "";
        private String identificador = "";
        private String tipo = "";
        private String exercicios = "";
        /**
         * Keeps whether the server asked to show the task. The field stays false unless
         * "exibir_tarefa" is present and equals 1.
         */
        private boolean tarefa = false;

        public loginUsuario(LoadingActivity loadingActivity) {
            super(loadingActivity);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<Parametro> parametros = new ArrayList<Parametro>();
            login = params[0];
            senha = params[1];
            identificador = params[2];
            tipo = params[3];

            parametros.add(new Parametro("email", login));
            parametros.add(new Parametro("senha", senha));
            parametros.add(new Parametro("identificador", identificador));
            parametros.add(new Parametro("tipo", tipo));
            parametros.add(new Parametro("token", ArmazenamentoLogin.HOLDER_TOKEN));
            parametros.add(new Parametro("token_atualizado_em", InfoApp.convertDataTodayToString() + " " + InfoApp.convertTimeNowToString()));
            // Sends the same seven parameters as the sign-up task, so the server gets the token
            // and app version on every login.
            parametros.add(new Parametro("versao_app", String.valueOf(InfoApp.getVersionCodeOfApp(getApplicationContext()))));

            InternetUtils iu = new InternetUtils(LoginActivity.this);
            if (!InternetUtils.isNetworkAvailable()) {
                msg = getString(R.string.sem_internet);
                return false;
            } else {
                try {
                    String retorno = iu.getPageFromWebServer(InternetUtils.METODO_LOGIN, parametros);
                    if (retorno.equals("")) {
                        msg = "falha ao processar dados!";
                        return false;
                    } else {
                        JSONObject json = new JSONObject(retorno);
                        if (json.getString("sucesso").equals("S")) {
                            id = json.getInt("id");
                            // For example "exibir_tarefa": 1 gives true, while 0, any other number
                            // or a missing key gives false.
                            if (json.has("exibir_tarefa")) {
                                tarefa = json.getInt("exibir_tarefa") == 1;
                            } else {
                                tarefa = false;
                            }
                            if (json.has("exercicios")) {
                                exercicios = json.getString("exercicios");
                            }
                            return true;
                        } else {
                            // Reads the error text from "msg". If that key is absent, the
                            // exception path replaces it with "falha ao conectar!".
                            msg = json.getString("msg");
                            return false;
                        }
                    }
                } catch (Exception e) {
                    Log.e("CoachApp", "cadastro usuario", e);
                    msg = "falha ao conectar!";
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.atencao).setMessage(msg).setNeutralButton(R.string.ok, null).show();
            } else {
                ArmazenamentoLogin armazenamentoLogin = new ArmazenamentoLogin(LoginActivity.this);
                ArmazenamentoLogin.HOLDER_ID = id;
                ArmazenamentoLogin.HOLDER_LOGIN = login;
                ArmazenamentoLogin.HOLDER_SENHA = senha;
                ArmazenamentoLogin.HOLDER_IDENTIFICADOR = identificador;
                ArmazenamentoLogin.HOLDER_TIPO = tipo;
                // Unlike sign-up, the task flag comes from the server response.
                ArmazenamentoLogin.HOLDER_TAREFA = tarefa;

                if (!ArmazenamentoLogin.HOLDER_TOKEN.equals("") && !ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO) {
                    ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO = true;
                }
                armazenamentoLogin.salvarUsuario();
                //atualiza os exercícios
                try {
                    // An absent "exercicios" leaves "" here. The parse throws, and the catch logs
                    // it without blocking the move to MainActivity.
                    JSONArray array = new JSONArray(exercicios);
                    ExercicioDao dao = new ExercicioDao(getBaseContext());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Exercicio e = new Exercicio();
                        e.setId(json.getInt("codigo"));
                        e.setResposta_usuario(json.getString("resposta_usuario"));
                        e.setResposta_adm(json.getString("resposta_adm"));
                        e.setSincronizado(true);
                        dao.salvar(e);
                    }
                } catch (Exception e) {
                    Log.e("CoachApp", "atualizando os exercicios", e);
                }
                // Set before startActivity so the following onPause finishes the login screen.
                finalizar = true;
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(i);
            }
        }
    }
}
