/*
 * Runs a form screen for exercises that are picked by section in a spinner filled from a string
 * array, where each spinner position also serves as the exercise id. Choosing a section starts the
 * ObterExercicio background task for that id, but only when a network is available, and records
 * the id in idAtual and codigo. Saving writes the two text fields through ExercicioDao as an
 * unsynchronized record and starts SincronizarExercicioService. The overridden finish compares the
 * fields with the stored record and asks for confirmation before discarding changes. The views and
 * ids are public static, so other classes can reach them.
 */
package br.com.mirenor.jomaracoaching;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.service.SincronizarExercicioService;
import br.com.mirenor.jomaracoaching.threads.ObterExercicio;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.sql.SQLException;

public class ExercicioActivity extends AppCompatActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	public static Button btSalvar;

	private Button btCancelar;

	public static int idUsuario;
	/**
	 * Both idAtual and codigo are set to the spinner position in carregarExercicio, and
	 * salvarExercicio uses idAtual as the record id and codigo as the exercise code.
	 */
	public static int idAtual;
	public static int codigo;

	public static Spinner spSessao;

	private String[] lista;

	public static EditText edtExercicio;

	public static EditText edtAprendido;

    public static View view;

	/**
	 * Becomes true once leaving is settled, either after a save or a confirmed discard, so that
	 * finish skips the unsaved-change check.
	 */
	private boolean sair;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exercicio);

		spSessao = (Spinner) findViewById(R.id.spSessao);
		edtExercicio = (EditText) findViewById(R.id.edtExercicio);
		edtExercicio.setMovementMethod(new ScrollingMovementMethod());
		edtAprendido = (EditText) findViewById(R.id.edtAprendido);
		edtAprendido.setMovementMethod(new ScrollingMovementMethod());
		btCancelar = (Button) findViewById(R.id.btCancelar);
		btSalvar = (Button) findViewById(R.id.btSalvar);

		// Positions 0 to lista.length-1 of this array are also the exercise ids used by the DAO
		// and the fetch task.
		lista = getResources().getStringArray(R.array.lista_secao);
		ArrayAdapter<String> sessaoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lista);
		sessaoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSessao.setAdapter(sessaoAdapter);
		spSessao.setOnItemSelectedListener(this);

		if (edtExercicio != null) {

		}

		btCancelar.setOnClickListener(this);
		btSalvar.setOnClickListener(this);

		sair = false;
	}

	/**
	 * Selects the first position that has no local record: if ids 0 and 1 are stored and 2 is not,
	 * position 2 is chosen. If every position has a record, it falls back to 0. Errors are only
	 * logged.
	 */
	public void carregarExercicioExibir() {
		try {
			ExercicioDao dao = new ExercicioDao(this);
			Exercicio e;
			for (int i = 0; i < lista.length; i++) {
				e = dao.getById(i);
				if (e == null) {
					spSessao.setSelection(i);
					return;
				}
			}
			spSessao.setSelection(0);
		} catch (Exception e) {
			Log.e("JomaraCoaching", "carregar exercicio", e);
		}
	}

	/**
	 * Passes the credentials from ArmazenamentoLogin's static holders to ObterExercicio, with the
	 * id as a string. The task runs asynchronously, so its result arrives after this method
	 * returns, and the return value is always false.
	 */
	public boolean carregarExercicio(int id) {
		String email = "";
		String senha = "";
		String identificador = "";
		String tipo = "";

		ArmazenamentoLogin armazenamentoLogin = new ArmazenamentoLogin(this);
		email = ArmazenamentoLogin.HOLDER_LOGIN;
		senha = ArmazenamentoLogin.HOLDER_SENHA;
		identificador = ArmazenamentoLogin.HOLDER_IDENTIFICADOR;
		tipo = ArmazenamentoLogin.HOLDER_TIPO;

		String idExercicio = String.valueOf(id);

		ObterExercicio obterExercicio = new ObterExercicio(this, email, senha,
				identificador, tipo, idExercicio);
		obterExercicio.execute();

		codigo = id;
		idAtual = id;

		return false;
	}

	public boolean salvarExercicio() {
		boolean retorno = false;
		try {
			ExercicioDao dao = new ExercicioDao(this);
			int id = idAtual;
			boolean sincronizado = false;
			String respostaUsuario = edtExercicio.getText().toString();
			String respostaAdm = edtAprendido.getText().toString();

			// sincronizado is false so the record counts as pending for the sync service started
			// next.
			dao.salvar(new Exercicio(id, idUsuario, codigo, respostaUsuario,
					respostaAdm, sincronizado));
			Intent i = new Intent(this, SincronizarExercicioService.class);
			startService(i);

			Toast.makeText(this, R.string.msg_registro_salvo,
					Toast.LENGTH_SHORT).show();
			retorno = true;
		} catch (SQLException e) {
			Log.e("JomaraCoaching", "salvar exercicio", e);
			Toast.makeText(this, R.string.msg_falha_salvar_registro,
					Toast.LENGTH_SHORT).show();
		}
		// True only if the DAO save threw no SQLException, and onClick closes the screen only in
		// that case.
		return retorno;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Without a network the form is not loaded, and idAtual keeps its previous value.
			if (InternetUtils.isNetworkAvailable()) {
				carregarExercicio(position);
			} else {
				Toast.makeText(
						this,
						"Por favor, para visualizar tarefas se conecte a internet!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("JomaraCoaching", "carregar exercicio", e);
			Toast.makeText(this, R.string.msg_falha_carregar_registro,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancelar:
			finish();
			break;
		case R.id.btSalvar:
			if (salvarExercicio()) {
				sair = true;
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A missing record counts as two empty strings, so empty fields with no record return false.
	 * On an exception a toast is shown and false is returned, so finish then closes without
	 * asking.
	 */
	public boolean temAlteracao() {
		boolean retorno = false;
		try {
			ExercicioDao dao = new ExercicioDao(this);
			Exercicio antigo;
			antigo = dao.getById(idAtual);
			String exercicio = "";
			String aprendizado = "";
			if (antigo != null) {
				exercicio = antigo.getResposta_usuario();
				aprendizado = antigo.getResposta_adm();
			}

			if (edtExercicio.getText().toString().equals(exercicio)
					&& edtAprendido.getText().toString()
							.equals(aprendizado)) {
				return retorno;
			}

			retorno = true;
		} catch (Exception e) {
			Log.e("JomaraCoaching", "verificar alterações", e);
			Toast.makeText(this, R.string.msg_falha_verificar_alt_registro,
					Toast.LENGTH_SHORT).show();
		}
		return retorno;
	}

	/**
	 * If leaving is not settled and the form differs, a dialog is shown. "Yes" sets sair and calls
	 * finish again, which then reaches super.finish; "no" keeps the screen open.
	 */
	public void finish() {
		if (!sair && temAlteracao()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.atencao)
					.setMessage(R.string.msg_confirmacao_sair_exercicio)
					.setPositiveButton(R.string.sim,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sair = true;
									finish();
								}
							}).setNegativeButton(R.string.nao, null).show();
		} else {
			super.finish();
		}
	}
}
