/*
 * Tests of LoginActivity against the Servidor from Apoio, with a new activity built before each
 * test. Helpers type into fields of the activity or of a dialog, click views, and confirm that a
 * login ended in MainActivity with this screen finishing and a user saved. The cases cover field
 * checks before any request and server error messages shown in a dialog. They also cover a
 * successful login that saves the user id, the task flag and the answered exercises, plus the
 * no-network notice, registration, password reset, and the btGoogle flow for success and
 * cancellation.
 */
package br.com.mirenor.jomaracoaching;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Apoio {

    private ActivityController<LoginActivity> controle;
    private LoginActivity login;

    @Before
    public void abrirLogin() {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist before a test types.
        controle = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controle.get();
    }

    private void digitar(Object tela, int id, String texto) {
        // A dialog's fields live in its own window, not in the activity's layout, so they are
        // looked up there.
        View v = tela instanceof Dialog ? ((Dialog) tela).findViewById(id) : ((Activity) tela).findViewById(id);
        ((EditText) v).setText(texto);
    }

    private void clicar(int id) {
        login.findViewById(id).performClick();
    }

    /** MainActivity opened and the login screen closed once it is covered. */
    private void esperarPrincipal() throws InterruptedException {
        // peek leaves the intent queued so the next line can pop it and check it.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Pausing stands for MainActivity covering the login screen.
        controle.pause();
        assertTrue(login.isFinishing());
        assertTrue(new ArmazenamentoLogin(app).existeUsuarioSalvo());
    }

    @Test
    public void camposVaziosMostramErroENadaEnviam() {
        digitar(login, R.id.edtSenha, "segredo1");
        clicar(R.id.btLogin);
        // An empty login is rejected even when a password is typed.
        assertEquals("Informe o login", ((EditText) login.findViewById(R.id.edtLogin)).getError());
        digitar(login, R.id.edtLogin, "ana@exemplo.com");
        digitar(login, R.id.edtSenha, "");
        clicar(R.id.btLogin);
        assertEquals("Informe a senha", ((EditText) login.findViewById(R.id.edtSenha)).getError());
        // With the loading panel hidden and no dialog shown, nothing was sent.
        assertEquals(View.GONE, login.findViewById(R.id.llCarregar).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        servidor.cadastrar("ana@exemplo.com", "segredo1");
        digitar(login, R.id.edtLogin, "ana@exemplo.com");
        digitar(login, R.id.edtSenha, "errada");
        clicar(R.id.btLogin);
        // The panel shows right after the click while the request runs, and hides once the reply
        // arrives.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llCarregar).getVisibility());
        assertEquals("Email ou senha inválidos!", mensagemDoDialogo());
        assertEquals(View.GONE, login.findViewById(R.id.llCarregar).getVisibility());
        assertFalse(new ArmazenamentoLogin(app).existeUsuarioSalvo());
    }

    @Test
    public void senhaCertaSalvaOUsuarioOsExerciciosEATarefa() throws Exception {
        // A password with &, =, an accented letter and a space checks that the form body is
        // URL-encoded as UTF-8 on its way to the server.
        Servidor.Usuario u = servidor.cadastrar("ana@exemplo.com", "seg&re=dó 1");
        servidor.definirExibirTarefa("ana@exemplo.com", true);
        // A reply stored for session 3 must come down at login and be saved in row 3.
        servidor.responderExercicio("ana@exemplo.com", 3, "Muito bem");
        digitar(login, R.id.edtLogin, "ana@exemplo.com");
        digitar(login, R.id.edtSenha, "seg&re=dó 1");
        clicar(R.id.btLogin);
        esperarPrincipal();

        assertEquals(u.id, ArmazenamentoLogin.HOLDER_ID);
        assertTrue(ArmazenamentoLogin.HOLDER_TAREFA);
        assertEquals("Muito bem", new ExercicioDao(app).getById(3).getResposta_adm());
    }

    @Test
    public void semInternetAvisa() throws Exception {
        semInternet();
        // The fields stay empty here, and the network notice still appears.
        clicar(R.id.btLogin);
        assertEquals(app.getString(R.string.sem_internet), mensagemDoDialogo());
    }

    @Test
    public void cadastroConfereOsCamposEFicaAberto() {
        clicar(R.id.tvCadastrar);
        Dialog cadastro = ShadowDialog.getLatestDialog();
        // Each failed check leaves the dialog open. The order is email, then a length of at least
        // 6, then the confirmation.
        digitar(cadastro, R.id.edtEmail, "ana@");
        cadastro.findViewById(R.id.btSalvar).performClick();
        assertEquals("Informe um email valido!", ((EditText) cadastro.findViewById(R.id.edtEmail)).getError());

        digitar(cadastro, R.id.edtEmail, "ana@exemplo.com");
        digitar(cadastro, R.id.edtSenha, "12345");
        cadastro.findViewById(R.id.btSalvar).performClick();
        assertEquals("Informe uma senha com pelo menos 6 caracteres!", ((EditText) cadastro.findViewById(R.id.edtSenha)).getError());

        digitar(cadastro, R.id.edtSenha, "123456");
        digitar(cadastro, R.id.edtSenhaConf, "123457");
        cadastro.findViewById(R.id.btSalvar).performClick();
        assertEquals("As senhas não são iguais!", ((EditText) cadastro.findViewById(R.id.edtSenhaConf)).getError());
        assertTrue(cadastro.isShowing());
        // The server has no such user, so no registration reached it.
        assertNull(servidor.usuario("ana@exemplo.com"));
    }

    private void cadastrar(String email) {
        clicar(R.id.tvCadastrar);
        Dialog cadastro = ShadowDialog.getLatestDialog();
        digitar(cadastro, R.id.edtEmail, email);
        digitar(cadastro, R.id.edtSenha, "123456");
        digitar(cadastro, R.id.edtSenhaConf, "123456");
        cadastro.findViewById(R.id.btSalvar).performClick();
        // A valid form closes the dialog before the server replies.
        assertFalse(cadastro.isShowing());
    }

    @Test
    public void cadastroDeEmailUsadoMostraAMensagemDoServidor() throws Exception {
        servidor.cadastrar("ana@exemplo.com", "outra12");
        cadastrar("ana@exemplo.com");
        // The server's text for an email that is already registered is shown as is.
        assertEquals("Email já cadastrado!", mensagemDoDialogo());
    }

    @Test
    public void cadastroNovoEntra() throws Exception {
        cadastrar("bia@exemplo.com");
        esperarPrincipal();
        assertEquals(servidor.usuario("bia@exemplo.com").id, ArmazenamentoLogin.HOLDER_ID);
        // The server stores the password typed in the dialog.
        assertEquals("123456", servidor.usuario("bia@exemplo.com").senha);
        assertFalse(ArmazenamentoLogin.HOLDER_TAREFA);
    }

    private void esqueciSenha(String email) {
        clicar(R.id.tvEsqueciSenha);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        digitar(dialogo, R.id.edtEmail, email);
        dialogo.findViewById(R.id.btEnviar).performClick();
    }

    @Test
    public void esqueciSenhaDeEmailDesconhecido() throws Exception {
        // "ana" fails the email check, so the dialog stays open with its error.
        esqueciSenha("ana");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Informe um email valido!", ((EditText) dialogo.findViewById(R.id.edtEmail)).getError());
        assertTrue(dialogo.isShowing());
        digitar(dialogo, R.id.edtEmail, "ana@exemplo.com");
        dialogo.findViewById(R.id.btEnviar).performClick();
        assertFalse(dialogo.isShowing());
        assertEquals("Email não cadastrado!", mensagemDoDialogo());
    }

    @Test
    public void esqueciSenhaDeEmailCadastrado() throws Exception {
        servidor.cadastrar("ana@exemplo.com", "segredo1");
        esqueciSenha("ana@exemplo.com");
        assertEquals(app.getString(R.string.redefinicao_senha), mensagemDoDialogo());
    }

    @Test
    public void contaDoGoogleEntraComTipoGOG() throws Exception {
        clicar(R.id.btGoogle);
        ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        // The login screen starts btGoogle's activity with request code 9001.
        assertEquals(9001, pedido.requestCode);
        // The same intent also sits in the started-activity queue and is popped here.
        assertEquals(pedido.intent, shadowOf(login).getNextStartedActivity());
        // The result carries the account's id and email extras.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-123").putExtra("email", "caio@exemplo.com"));
        esperarPrincipal();
        assertEquals("GOG", ArmazenamentoLogin.HOLDER_TIPO);
        // The account id is stored on the server as the user's identificador.
        assertEquals("g-123", servidor.usuario("caio@exemplo.com").identificador);
    }

    @Test
    public void googleCanceladoAvisa() {
        clicar(R.id.btGoogle);
        ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        // A canceled result with no data gives a toast and no login.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Falha ao validar login", ShadowToast.getTextOfLatestToast());
    }
}
