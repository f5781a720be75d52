/*
 * Tests of the exercise screen and of syncing answers. abrirTarefa reaches ExercicioActivity
 * through MainActivity's task button with HOLDER_TAREFA saved as true. It then waits for the
 * session fetch's progress dialog to close and drains the services started so far. The tests check
 * four things. A session answered on the server is shown read-only, while an unanswered one is
 * editable and saved locally as unsynced. A failed fetch leaves the form locked, and leaving with
 * edits asks first. SincronizarExercicioService sends and marks rows only when there is a user id
 * and a network.
 */
package br.com.mirenor.jomaracoaching;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.service.SincronizarExercicioService;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExercicioTest extends Apoio {

    /** ExercicioActivity as the main screen's Tarefa opens it, once its session is fetched. */
    private ExercicioActivity abrirTarefa() throws InterruptedException {
        // Saved before the main screen starts, so it shows its task button as it would for a user
        // allowed the task.
        ArmazenamentoLogin.HOLDER_TAREFA = true;
        new ArmazenamentoLogin(app).salvarUsuario();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btTarefa).performClick();
        Intent tarefa = shadowOf(main).getNextStartedActivity();
        // The shadow only records the intent, so the test builds the activity from it.
        ExercicioActivity ex = Robolectric.buildActivity(ExercicioActivity.class, tarefa).setup().get();
        esperarBusca();
        // Each call pops one service. The empty loop drains the queue, so later proximoServico
        // calls see only services started afterwards.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services that the main screen started
        }
        return ex;
    }

    private static void esperarBusca() throws InterruptedException {
        // The fetch counts as done when the latest dialog is a ProgressDialog that is no longer
        // showing. A fetch that never shows one makes esperar time out.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String texto(ExercicioActivity ex, int id) {
        return ((EditText) ex.findViewById(id)).getText().toString();
    }

    @Test
    public void sessaoRespondidaVemTravadaEAOutraESalvaParaSincronizar() throws Exception {
        Servidor.Usuario u = logado("ana@exemplo.com", "segredo1");
        // The server's record for session 0: index 0 holds the user's answer and index 1 the
        // reply.
        u.exercicios.put(0L, new String[]{"Fiz a tarefa", "Muito bem"});
        ExercicioActivity ex = abrirTarefa();
        assertEquals("Fiz a tarefa", texto(ex, R.id.edtExercicio));
        assertEquals("Muito bem", texto(ex, R.id.edtAprendido));
        assertFalse(ex.findViewById(R.id.btSalvar).isEnabled());
        assertFalse(ex.findViewById(R.id.edtExercicio).isFocusableInTouchMode());

        // Clears the first fetch's dialog so esperarBusca waits for the dialog of the new fetch.
        ShadowDialog.reset();
        ((Spinner) ex.findViewById(R.id.spSessao)).setSelection(1);
        esperarBusca();
        assertEquals("", texto(ex, R.id.edtExercicio));
        assertTrue(ex.findViewById(R.id.btSalvar).isEnabled());

        ((EditText) ex.findViewById(R.id.edtExercicio)).setText("Minha resposta");
        ex.findViewById(R.id.btSalvar).performClick();
        // Saving writes the row locally with sincronizado false and queues
        // SincronizarExercicioService to upload it.
        Exercicio salvo = new ExercicioDao(app).getById(1);
        assertEquals("Minha resposta", salvo.getResposta_usuario());
        assertFalse(salvo.isSincronizado());
        assertEquals(SincronizarExercicioService.class.getName(), proximoServico());
        assertTrue(ex.isFinishing());
    }

    @Test
    public void sessaoQueNaoVeioDoServidorNaoFicaLiberadaParaEscrever() throws Exception {
        logado("ana@exemplo.com", "segredo1");
        // Nothing answers on port 1 of loopback, so the fetch fails and the form has to stay
        // locked.
        InternetUtils.URLBASE = "http://127.0.0.1:1/";
        ExercicioActivity ex = abrirTarefa();
        assertFalse(ex.findViewById(R.id.btSalvar).isEnabled());
        assertFalse(ex.findViewById(R.id.edtExercicio).isFocusableInTouchMode());
        assertEquals(app.getString(R.string.msg_falha_carregar_registro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sairComAlteracaoPerguntaAntes() throws Exception {
        logado("ana@exemplo.com", "segredo1");
        ExercicioActivity ex = abrirTarefa();
        // With no edits, cancel finishes at once and no dialog appears.
        ex.findViewById(R.id.btCancelar).performClick();
        assertTrue(ex.isFinishing());

        ex = abrirTarefa();
        ((EditText) ex.findViewById(R.id.edtExercicio)).setText("Ainda pensando");
        ex.findViewById(R.id.btCancelar).performClick();
        assertEquals(app.getString(R.string.msg_confirmacao_sair_exercicio), mensagemDoDialogo());
        assertFalse(ex.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted so the finish takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ex.isFinishing());
    }

    private void sincronizar() {
        // handleIntent runs the service's work on the test thread, so the sync has finished when
        // this returns.
        Robolectric.buildIntentService(SincronizarExercicioService.class).create().handleIntent();
    }

    @Test
    public void exerciciosNaoSincronizadosSaoEnviadosEMarcados() throws Exception {
        Servidor.Usuario u = logado("ana@exemplo.com", "segredo1");
        // A reply stored for session 2 must survive the upload, which only changes the user's
        // answer.
        servidor.responderExercicio("ana@exemplo.com", 2, "Resposta da coach");
        ExercicioDao dao = new ExercicioDao(app);
        dao.salvar(new Exercicio(1, u.id, 1, "primeira", "", false));
        dao.salvar(new Exercicio(2, u.id, 2, "segunda", "", false));
        sincronizar();
        assertTrue(dao.getById(1).isSincronizado());
        assertTrue(dao.getById(2).isSincronizado());
        assertEquals("primeira", u.exercicios.get(1L)[0]);
        assertEquals("segunda", u.exercicios.get(2L)[0]);
        assertEquals("Resposta da coach", u.exercicios.get(2L)[1]);
    }

    @Test
    public void semUsuarioOuSemInternetNadaEEnviado() throws Exception {
        Servidor.Usuario u = logado("ana@exemplo.com", "segredo1");
        ExercicioDao dao = new ExercicioDao(app);
        dao.salvar(new Exercicio(1, u.id, 1, "primeira", "", false));
        // HOLDER_ID 0 stands for no logged-in user, so this first sync must send nothing.
        ArmazenamentoLogin.HOLDER_ID = 0;
        sincronizar();
        ArmazenamentoLogin.HOLDER_ID = u.id;
        // The second run has a user but no network, and it must also leave the row unsynced and
        // the server empty.
        semInternet();
        sincronizar();
        assertFalse(dao.getById(1).isSincronizado());
        assertTrue(u.exercicios.isEmpty());
    }
}
