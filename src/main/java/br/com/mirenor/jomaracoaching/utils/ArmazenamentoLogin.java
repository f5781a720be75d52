/*
 * Keeps the signed-in user's session in a private SharedPreferences file and mirrors it in public
 * static HOLDER_ fields that other code reads and writes directly. Loading copies the stored
 * values into the statics only when a positive id is stored; salvarUsuario writes whatever the
 * statics currently hold back to the file; deslogarUsuario resets the stored values to defaults
 * but does not touch the statics. Callers must therefore set the HOLDER_ fields before saving, and
 * the in-memory values survive a logout until something reassigns them.
 */
package br.com.mirenor.jomaracoaching.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ArmazenamentoLogin {

	/**
	 * Process-wide holders shared by every instance; an id of 0 means no user, because the load
	 * methods count only an id above zero as a saved user.
	 */
	public static int HOLDER_ID = 0;
	public static boolean HOLDER_TOKEN_ENVIADO = false;
	public static boolean HOLDER_TAREFA = false;
	public static boolean HOLDER_IMAGEM_BAIXADA = false;
	public static String HOLDER_LOGIN = "";
	public static String HOLDER_SENHA = "";
	public static String HOLDER_IDENTIFICADOR = "";
	public static String HOLDER_TIPO = "";
	public static String HOLDER_TOKEN = "";
	public static String HOLDER_APRESENTACAO = "";
    public static String HOLDER_BACKGROUND = "";
    public static String HOLDER_MENSAGEM = "";
	

	private Context context;
	private SharedPreferences sharedPref;

	/**
	 * Name of the preferences file; every instance opens the same file, so all of them share one
	 * stored session.
	 */
	private static final String PREF_SUFIX = "br.com.example.mentorapp";
	/**
	 * The stored id alone decides whether a user counts as saved.
	 */
	private static final String KEY_ID = "id";
	/**
	 * The key is named "email" but holds whatever HOLDER_LOGIN contained when saved.
	 */
	private static final String KEY_LOGIN = "email";
	private static final String KEY_SENHA = "senha";
	private static final String KEY_IDENTIFICADOR = "identificador";
	private static final String KEY_TIPO = "tipo";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_APRESENTACAO = "apresentacao";
    private static final String KEY_BACKGROUND = "background";
	private static final String KEY_TOKEN_ENVIADO = "token_enviado";
	private static final String KEY_TAREFA = "tarefa";
	private static final String KEY_IMAGEM_BAIXADA = "imagem_baixada";
    private static final String KEY_MENSAGEM = "mensagem";

	/**
	 * MODE_PRIVATE limits the file to this app; the context must be non-null or
	 * getSharedPreferences throws.
	 */
	public ArmazenamentoLogin(Context context) {
		this.context = context;
		sharedPref = this.context.getSharedPreferences(PREF_SUFIX, Context.MODE_PRIVATE);
	}

	/**
	 * Returns true only when the stored id is above zero; after deslogarUsuario the id is 0, so
	 * this returns false and leaves every HOLDER_ field with its earlier value. On true it
	 * overwrites all twelve holders, with missing keys falling back to "", false or 0.
	 */
	public boolean existeUsuarioSalvo() {
		boolean existe = sharedPref.getInt(KEY_ID, 0) > 0;
		if (existe) {
			HOLDER_LOGIN = sharedPref.getString(KEY_LOGIN, "");
			HOLDER_SENHA = sharedPref.getString(KEY_SENHA, "");
			HOLDER_ID = sharedPref.getInt(KEY_ID, 0);
			HOLDER_IDENTIFICADOR = sharedPref.getString(KEY_IDENTIFICADOR, "");
			HOLDER_TIPO = sharedPref.getString(KEY_TIPO, "");
			HOLDER_TOKEN = sharedPref.getString(KEY_TOKEN, "");
			HOLDER_TOKEN_ENVIADO = sharedPref.getBoolean(KEY_TOKEN_ENVIADO, false);
			HOLDER_TAREFA = sharedPref.getBoolean(KEY_TAREFA, false);
			HOLDER_IMAGEM_BAIXADA = sharedPref.getBoolean(KEY_IMAGEM_BAIXADA, false);
			HOLDER_APRESENTACAO = sharedPref.getString(KEY_APRESENTACAO, "");
            HOLDER_BACKGROUND = sharedPref.getString(KEY_BACKGROUND, "");
            HOLDER_MENSAGEM = sharedPref.getString(KEY_MENSAGEM, "");
		}
		return existe;
	}

	/**
	 * Does exactly the same reads as existeUsuarioSalvo, with the same result and side effects, so
	 * a key added to one must be added to the other.
	 */
	public boolean lembrarUsuarioSalvo () {
		boolean existe = sharedPref.getInt (KEY_ID, 0) > 0;
		if (existe) {
			HOLDER_LOGIN = sharedPref.getString (KEY_LOGIN, "");
			HOLDER_SENHA = sharedPref.getString (KEY_SENHA, "");
			HOLDER_ID = sharedPref.getInt (KEY_ID, 0);
			HOLDER_IDENTIFICADOR = sharedPref.getString (KEY_IDENTIFICADOR, "");
			HOLDER_TIPO = sharedPref.getString (KEY_TIPO, "");
			HOLDER_TOKEN = sharedPref.getString (KEY_TOKEN, "");
			HOLDER_TOKEN_ENVIADO = sharedPref.getBoolean (KEY_TOKEN_ENVIADO, false);
			HOLDER_TAREFA = sharedPref.getBoolean (KEY_TAREFA, false);
			HOLDER_IMAGEM_BAIXADA = sharedPref.getBoolean (KEY_IMAGEM_BAIXADA, false);
			HOLDER_APRESENTACAO = sharedPref.getString (KEY_APRESENTACAO, "");
            HOLDER_BACKGROUND = sharedPref.getString (KEY_BACKGROUND, "");
            HOLDER_MENSAGEM = sharedPref.getString (KEY_MENSAGEM, "");
		}
		return existe;
	}

	/**
	 * Snapshots the twelve statics and writes them in a single editor; commit() writes
	 * synchronously, so the data is on disk when this returns. Saving while HOLDER_ID is 0 makes
	 * later loads report no saved user.
	 */
	public void salvarUsuario() {

		int id = HOLDER_ID;
		boolean tokenEnviado = HOLDER_TOKEN_ENVIADO;
		boolean tarefa = HOLDER_TAREFA;
		boolean imagemBaixada = HOLDER_IMAGEM_BAIXADA;

		String login = HOLDER_LOGIN;
		String senha = HOLDER_SENHA;
		String identificador = HOLDER_IDENTIFICADOR;
		String tipo = HOLDER_TIPO;
		String token = HOLDER_TOKEN;
		String apresentacao = HOLDER_APRESENTACAO;
        String background = HOLDER_BACKGROUND;
        String mensagem = HOLDER_MENSAGEM;

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(KEY_ID, id);
		editor.putBoolean(KEY_TAREFA, tarefa);
		editor.putBoolean(KEY_TOKEN_ENVIADO, tokenEnviado);
		editor.putBoolean(KEY_IMAGEM_BAIXADA, imagemBaixada);
		editor.putString(KEY_TIPO, tipo);
		editor.putString(KEY_TOKEN, token);

		editor.putString(KEY_LOGIN, login);
		editor.putString(KEY_SENHA, senha);
        editor.putString(KEY_MENSAGEM, mensagem);
        editor.putString(KEY_BACKGROUND, background);
		editor.putString(KEY_IDENTIFICADOR, identificador);
		editor.putString(KEY_APRESENTACAO, apresentacao);
		editor.commit();
	}

	/**
	 * Writes the same defaults the load methods fall back to, so the next load returns false; the
	 * static holders keep their values, so a caller that needs them cleared must reset them
	 * itself.
	 */
	public void deslogarUsuario() {

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(KEY_ID, 0);
		editor.putBoolean(KEY_TOKEN_ENVIADO, false);
		editor.putBoolean(KEY_TAREFA, false);
		editor.putBoolean(KEY_IMAGEM_BAIXADA, false);

		editor.putString(KEY_LOGIN, "");
		editor.putString(KEY_SENHA, "");
		editor.putString(KEY_IDENTIFICADOR, "");
		editor.putString(KEY_TIPO, "");
		editor.putString(KEY_TOKEN, "");
		editor.putString(KEY_APRESENTACAO, "");
        editor.putString(KEY_BACKGROUND, "");
		editor.putString(KEY_MENSAGEM, "");
		editor.commit();
	}

}
