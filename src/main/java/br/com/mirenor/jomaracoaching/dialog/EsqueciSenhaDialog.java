/*
 * Modal dialog that collects an email for a password reset and hands it to
 * LoginActivity.EsqueciSenha. Touching outside does not close it. Cancel dismisses it, and Send
 * checks the address first; a failed check puts an error on the field and keeps the dialog open.
 */
package br.com.mirenor.jomaracoaching.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import br.com.mirenor.jomaracoaching.LoginActivity;
import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.utils.StringUtils;

/**
 * Asks for the email whose password is to be reset and hands it to LoginActivity.
 */
public class EsqueciSenhaDialog extends Dialog implements View.OnClickListener {
    private LoginActivity activity;
    private EditText edtEmail;

    public EsqueciSenhaDialog(LoginActivity activity) {
        super(activity, R.style.AppTheme_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_esqueci_senha);
        setCanceledOnTouchOutside(false);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        findViewById(R.id.btCancelar).setOnClickListener(this);
        findViewById(R.id.btEnviar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancelar:
                dismiss();
                break;
            case R.id.btEnviar:
                String email = edtEmail.getText().toString();
                // Only a valid address reaches the activity. With "ana" the dialog stays showing
                // with the error on the field.
                if (!StringUtils.isValidEmail(email)) {
                    edtEmail.setError("Informe um email valido!");
                } else {
                    activity.EsqueciSenha(email);
                    // Dismissed only after the request is handed over, so the activity's reply
                    // dialog is not covered by this one.
                    dismiss();
                }
                break;
        }
    }
}
