/*
 * Shows the sign-up form over LoginActivity and checks its three fields before handing the email
 * and password to the activity. Saving runs from the save button or from the Done key on the
 * confirmation field. The first failed check puts an error on its field and keeps the dialog open.
 * When every check passes, the dialog calls CadastrarUsuario and then dismisses itself.
 */
package br.com.mirenor.jomaracoaching.dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.LoginActivity;
import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.utils.StringUtils;

public class CadastroDialog extends Dialog implements View.OnClickListener {
    private LoginActivity activity;
    private EditText edtEmail, edtSenha, edtSenhaConf;
    private Button btSalvar, btCancelar;

    /**
     * Takes the activity from the static LoginActivity.appContext, which must hold a LoginActivity
     * at this point or the cast fails.
     */
    public CadastroDialog(){
        super(LoginActivity.appContext, R.style.AppTheme_dialog);
        init((LoginActivity) LoginActivity.appContext);
    }
    public CadastroDialog(LoginActivity activity) {
        super(activity, R.style.AppTheme_dialog);
        init(activity);
    }

    public void init(LoginActivity activity) {
        this.activity = activity;
        // The layout is set before any findViewById, since every lookup below reads from it.
        setContentView(R.layout.dialog_cadastro);
        // The title divider is looked up by name; when no such view is present the result is null
        // and the recolouring is skipped.
        View divider = findViewById(getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(activity.getResources().getColor(R.color.colorDialogBackground));
        }
        // A touch outside the form does not close it, so typed data is kept until Cancel or a
        // successful save.
        setCanceledOnTouchOutside(false);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        edtSenhaConf = (EditText) findViewById(R.id.edtSenhaConf);
        btCancelar = (Button) findViewById(R.id.btCancelar);
        btSalvar = (Button) findViewById(R.id.btSalvar);
        btCancelar.setOnClickListener(this);
        btSalvar.setOnClickListener(this);

        edtSenhaConf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    salvar();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after salvar.
                return false;
            }
        });
    }

    public void salvar() {
        String login = edtEmail.getText().toString();
        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time.
        if(!StringUtils.isValidEmail(login)) {
            edtEmail.setError("Informe um email valido!");
        } else {
            String senha = edtSenha.getText().toString();
            String senhaConf = edtSenhaConf.getText().toString();
            // Example: "abc12" has five characters and stops here; an empty password fails the
            // same test.
            if (senha.equals("") || senha.length() < 6) {
                edtSenha.setError("Informe uma senha com pelo menos 6 caracteres!");
            } else {
                if (!senha.equals(senhaConf)) {
                    edtSenhaConf.setError("As senhas não são iguais!");
                } else {
                    // The third argument is an empty string and the fourth is the fixed "CAD"
                    // value; the dialog closes only after this call returns.
                    activity.CadastrarUsuario(login, senha, "", "CAD");
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views other than the two buttons fall through with no action.
        switch (v.getId()) {
            case R.id.btCancelar:
                dismiss();
                break;
            case R.id.btSalvar:
                salvar();
                break;
        }
    }
}
