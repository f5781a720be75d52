/*
 * Robolectric tests that drive MainActivity against the fake server and the app's own storage.
 * They check which fragment fills flConteudo for each "target" extra and each bottom button, and
 * that the task button depends on a saved flag. They also cover logout, the presentation text kept
 * in QuemSouDao for offline use, skipping BackgroundUpdate when the background file already
 * exists, and the message and podcast lists: order, long-press deletion, and download, play, pause
 * and stop. Every test starts from entrar. abrir builds a new activity each time, conteudo runs
 * pending main-looper work before reading the fragment, and excluir performs the long press and
 * confirms the dialog.
 */
package br.com.mirenor.jomaracoaching;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.dao.MensagemAudioDao;
import br.com.mirenor.jomaracoaching.dao.MensagemImagemDao;
import br.com.mirenor.jomaracoaching.dao.QuemSouDao;
import br.com.mirenor.jomaracoaching.fragments.AudioFragment;
import br.com.mirenor.jomaracoaching.fragments.MensagemFragment;
import br.com.mirenor.jomaracoaching.fragments.QuemSouFragment;
import br.com.mirenor.jomaracoaching.model.MensagemAudio;
import br.com.mirenor.jomaracoaching.model.MensagemImagem;
import br.com.mirenor.jomaracoaching.service.BackgroundUpdate;
import br.com.mirenor.jomaracoaching.service.DownloadAudio;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends Apoio {

    /**
     * Runs before each test, so every activity opened below sees the same stored login made by
     * logado.
     */
    @Before
    public void entrar() {
        logado("ana@exemplo.com", "segredo1");
    }

    /**
     * setup() takes the activity through create, start and resume, so the fragment for "target" is
     * already committed. Each call gives a new instance that shares the app's preferences,
     * database and files with the earlier ones.
     */
    private MainActivity abrir(int target) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("target", target)).setup().get();
    }

    private static Fragment conteudo(MainActivity main) {
        // Fragment transactions and posted work only run when the main looper is idled. Without
        // this, the lookup can still return the previous fragment or null.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flConteudo);
    }

    private static TextView texto(RecyclerView rv, int linha, int id) {
        // getChildAt counts the visible child views, not adapter positions. The two only match
        // while the list is unscrolled and fully laid out, as it is right after opening.
        return (TextView) rv.getChildAt(linha).findViewById(id);
    }

    /** A long press on the row, then "sim" in the dialog that asks. */
    private static void excluir(RecyclerView rv, int linha) {
        View v = rv.getChildAt(linha);
        // Five pixels inside the row's top-left corner, so both events land on that child and not
        // on its neighbour.
        float x = v.getX() + 5, y = v.getY() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the looper clock past the long-press timeout while the finger is still down, so
        // the long-click handler fires and shows the confirmation dialog. The extra 100 ms is
        // margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Reuses downTime t so the release belongs to the same gesture as the press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion's posted work and the list update run before the caller checks the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void targetEBotoesEscolhemASecao() {
        // Target 1 opens the messages and 2 the podcast; target 0, the default used below, opens
        // the presentation.
        assertTrue(conteudo(abrir(1)) instanceof MensagemFragment);
        assertTrue(conteudo(abrir(2)) instanceof AudioFragment);
        MainActivity main = abrir(0);
        assertTrue(conteudo(main) instanceof QuemSouFragment);
        main.findViewById(R.id.btPodcast).performClick();
        assertTrue(conteudo(main) instanceof AudioFragment);
        main.findViewById(R.id.btMensagens).performClick();
        assertTrue(conteudo(main) instanceof MensagemFragment);
        main.findViewById(R.id.btQuemSou).performClick();
        assertTrue(conteudo(main) instanceof QuemSouFragment);

        // turned or restored by the system: the lists come back with the screen
        for (int target = 1; target <= 2; target++) {
            // recreate() destroys and rebuilds the activity as after a rotation. Both list
            // sections must still have rvMensagem inside the restored fragment's view.
            MainActivity girada = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra("target", target)).setup().recreate().get();
            assertNotNull(conteudo(girada).getView().findViewById(R.id.rvMensagem));
        }
    }

    @Test
    public void tarefaSoAbreComAFlagLigada() {
        // With the flag not saved, the task button stays hidden.
        assertEquals(View.GONE, abrir(0).findViewById(R.id.btTarefa).getVisibility());
        // The static holder only counts once salvarUsuario writes it, because the next activity
        // reads the saved values.
        ArmazenamentoLogin.HOLDER_TAREFA = true;
        new ArmazenamentoLogin(app).salvarUsuario();
        MainActivity main = abrir(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btTarefa).getVisibility());
        main.findViewById(R.id.btTarefa).performClick();
        // getNextStartedActivity pops the oldest intent passed to startActivity, so this is the
        // first screen the click opened.
        assertEquals(ExercicioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sairDeslogaEVoltaAoLogin() {
        MainActivity main = abrir(0);
        main.findViewById(R.id.btSair).performClick();
        // Logout must clear the saved user, open LoginActivity and finish MainActivity, so that
        // back does not return to it.
        assertFalse(new ArmazenamentoLogin(app).existeUsuarioSalvo());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Native graphics decode the downloaded background into a real Bitmap, which the drawable
     * check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void apresentacaoDoServidorFicaGuardadaParaQuandoEstiverSemInternet() throws Exception {
        servidor.definirQuemSou("Sou a Jomara, coach.");
        MainActivity main = abrir(0);
        TextView quemSou = (TextView) main.findViewById(R.id.textViewQuemSou);
        // The text arrives asynchronously from the server, so the test polls instead of reading it
        // right away.
        esperar(() -> "Sou a Jomara, coach.".equals(quemSou.getText().toString()));
        assertEquals("Sou a Jomara, coach.", new QuemSouDao(app).listarTodos().get(0).getQuemsou());
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivBackground)).getDrawable()).getBitmap());
        // Without a downloaded background the screen asks BackgroundUpdate to fetch it.
        assertEquals(BackgroundUpdate.class.getName(), proximoServico());

        servidor.definirQuemSou("Atendo também em grupo.");
        // A second activity shows the changed text, so the presentation is fetched again and not
        // only taken from the earlier copy.
        TextView nova = (TextView) abrir(0).findViewById(R.id.textViewQuemSou);
        esperar(() -> "Atendo também em grupo.".equals(nova.getText().toString()));
        semInternet();
        // Clears the static copy in QuemSouFragment, so the offline screen can only get its text
        // from the database.
        QuemSouFragment.textoQuemSou = null;
        TextView offline = (TextView) abrir(0).findViewById(R.id.textViewQuemSou);
        // The loading dialog closing marks the end of the failed fetch. Only then is the text
        // compared.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Offline, the last text saved while online is shown.
        assertEquals("Atendo também em grupo.", offline.getText().toString());
    }

    @Test
    public void fundoBaixadoDispensaOBackgroundUpdate() throws Exception {
        ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = true;
        ArmazenamentoLogin.HOLDER_APRESENTACAO = "apresentacao.png";
        new ArmazenamentoLogin(app).salvarUsuario();
        // An 8×8 PNG at the path FileUtils gives for the saved name makes the background really
        // exist on disk.
        FileOutputStream saida = new FileOutputStream(new FileUtils(app).getImagemBackground("apresentacao.png"));
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, saida);
        saida.close();
        abrir(0);
        // With the flag set and the file present, no service is started at all.
        assertNull(proximoServico());
        assertTrue(ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA);
    }

    @Test
    public void mensagensMaisNovasPrimeiroEExcluidaDaListaEDoBanco() throws Exception {
        MensagemImagemDao dao = new MensagemImagemDao(app);
        // Ids 1 to 3 are saved in that order. The list must show the last one, "terceira", in row
        // 0 and "primeira" in row 2.
        dao.salvar(new MensagemImagem(1, "t", "primeira"));
        dao.salvar(new MensagemImagem(2, "t", "segunda"));
        dao.salvar(new MensagemImagem(3, "t", "terceira"));
        RecyclerView rv = (RecyclerView) abrir(1).findViewById(R.id.rvMensagem);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("terceira", texto(rv, 0, R.id.tvDescricao).getText().toString());
        assertEquals("primeira", texto(rv, 2, R.id.tvDescricao).getText().toString());

        // Deleting row 0 removes id 3 from both the adapter (3 → 2 items) and the database, and
        // "segunda" moves up.
        excluir(rv, 0);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNull(dao.getById(3));
        assertEquals("segunda", texto(rv, 0, R.id.tvDescricao).getText().toString());
    }

    private static int icone(ImageButton botao) {
        // Robolectric records the resource a drawable was inflated from, which tells the play icon
        // from the pause icon.
        return shadowOf(botao.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void podcastBaixaTocaPausaParaEExclui() throws Exception {
        // Two episodes of different sizes, 1000 and 3000 bytes, so the downloaded length shows
        // which file was fetched.
        String url1 = servidor.publicarArquivo("ep1.mp3", new byte[1000]);
        String url2 = servidor.publicarArquivo("ep2.mp3", new byte[3000]);
        MensagemAudioDao dao = new MensagemAudioDao(app);
        // A duration of 135 s must show as "2:15": 135 / 60 = 2 minutes, 135 % 60 = 15 seconds.
        dao.salvar(new MensagemAudio(21, "Episódio 1", url1, 135));
        dao.salvar(new MensagemAudio(22, "Episódio 2", url2, 0));
        File arquivo = FileUtils.getAudio(22, url2);
        // Removes any file left at episode 22's path, so tapping play has to go through the
        // download.
        arquivo.delete();
        // ShadowMediaPlayer rejects a data source with no registered info. This gives episode 22's
        // file a 60000 ms duration, so playback can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        RecyclerView rv = (RecyclerView) abrir(2).findViewById(R.id.rvMensagem);
        shadowOf(Looper.getMainLooper()).idle();
        // Id 22 was saved after id 21 and is listed first.
        assertEquals("Episódio 2", texto(rv, 0, R.id.tvTitulo).getText().toString());
        assertEquals("Episódio 1", texto(rv, 1, R.id.tvTitulo).getText().toString());
        assertEquals("2:15", texto(rv, 1, R.id.tvTempo).getText().toString());

        ImageButton controle = (ImageButton) rv.getChildAt(0).findViewById(R.id.ibControle);
        controle.performClick();
        // Before the file exists, a tap shows the spinner and starts DownloadAudio.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ivLoading).getVisibility());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAudio.class.getName(), download.getComponent().getClassName());
        baixar(download);
        // The pause icon appears only once the download finished and playback started. The
        // 3000-byte length then confirms episode 22's file.
        esperar(() -> icone((ImageButton) rv.getChildAt(0).findViewById(R.id.ibControle)) == R.drawable.ic_pause);
        assertEquals(3000, arquivo.length());
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.ivLoading).getVisibility());

        // Looks the button up again from the row instead of reusing the earlier reference.
        controle = (ImageButton) rv.getChildAt(0).findViewById(R.id.ibControle);
        // While playing, a tap pauses (play icon), a second tap resumes (pause icon), and stop
        // brings back the play icon.
        controle.performClick();
        assertEquals(R.drawable.ic_play, icone(controle));
        controle.performClick();
        assertEquals(R.drawable.ic_pause, icone(controle));
        rv.getChildAt(0).findViewById(R.id.ivStop).performClick();
        assertEquals(R.drawable.ic_play, icone(controle));

        // Deleting the episode also removes its audio file, not just the row and the database
        // entry.
        excluir(rv, 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, dao.getAll().size());
        assertFalse(arquivo.exists());
    }

    private static View linha(RecyclerView rv, int posicao) {
        // Looks rows up by adapter position, which stays right after rows shift. The result is
        // null if that position is not laid out.
        return rv.findViewHolderForAdapterPosition(posicao).itemView;
    }

    @Test
    public void excluirDuranteODownloadNaoDerrubaEALinhaQueSobeTocaOSeuAudio() throws Exception {
        MensagemAudioDao dao = new MensagemAudioDao(app);
        // Episodes 31, 32 and 33 get 3100, 3200 and 3300 bytes (100 × id). Each starts with no
        // local file and registered media info.
        for (int id = 31; id <= 33; id++) {
            String url = servidor.publicarArquivo("ep" + id + ".mp3", new byte[100 * id]);
            dao.salvar(new MensagemAudio(id, "Episódio " + id, url, 60));
            File arquivo = FileUtils.getAudio(id, url);
            arquivo.delete();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        RecyclerView rv = (RecyclerView) abrir(2).findViewById(R.id.rvMensagem);
        shadowOf(Looper.getMainLooper()).idle();

        // the oldest asks for its audio, and the newest is deleted before the download ends
        linha(rv, 2).findViewById(R.id.ibControle).performClick();
        // The tapped row is position 2, the oldest, id 31. Its download is only queued here and
        // runs after the deletion.
        Intent primeiro = shadowOf(app).getNextStartedService();
        // Deletes id 33, the top row, while id 31's download is still pending. This shifts the
        // positions the download was started with.
        excluir(rv, 0);
        DownloadAudio servico = baixar(primeiro);
        // The service must stop by itself instead of crashing, and id 31's file must still get all
        // its 3100 bytes.
        esperar(() -> shadowOf(servico).isStoppedBySelf());
        assertEquals(3100, FileUtils.getAudio(31, "ep31.mp3").length());

        // the row that moved up downloads and plays its own audio
        linha(rv, 0).findViewById(R.id.ibControle).performClick();
        baixar(shadowOf(app).getNextStartedService());
        esperar(() -> icone((ImageButton) linha(rv, 0).findViewById(R.id.ibControle)) == R.drawable.ic_pause);
        assertEquals("Episódio 32", ((TextView) linha(rv, 0).findViewById(R.id.tvTitulo)).getText().toString());
        assertEquals(View.INVISIBLE, linha(rv, 0).findViewById(R.id.ivLoading).getVisibility());
        // The row below, id 31, keeps the play icon, so only the tapped row plays.
        assertEquals(R.drawable.ic_play, icone((ImageButton) linha(rv, 1).findViewById(R.id.ibControle)));
    }
}
