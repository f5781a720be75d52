/*
 * Robolectric tests that run the app's services directly, without any activity. push turns
 * key/value pairs into the extras of an intent for MessageListenerService. Those tests check what
 * each message saves in the DAOs and which notification it posts. target unwraps a notification's
 * PendingIntent to read which section SplashActivity is asked to open. Other tests cover the
 * Firebase token chain: save, queue AtualizarTokenFirebase then SendRegistrationService, send,
 * then resend. They also cover the background, image, audio and presentation downloads against the
 * fake server, and the upgrade of a version 4 database to 5.
 */
package br.com.mirenor.jomaracoaching;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import br.com.mirenor.jomaracoaching.dao.AtualizacaoDao;
import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.dao.MensagemAudioDao;
import br.com.mirenor.jomaracoaching.dao.MensagemImagemDao;
import br.com.mirenor.jomaracoaching.service.AtualizarTokenFirebase;
import br.com.mirenor.jomaracoaching.service.BackgroundUpdate;
import br.com.mirenor.jomaracoaching.service.DownloadAudio;
import br.com.mirenor.jomaracoaching.service.DownloadImagem;
import br.com.mirenor.jomaracoaching.service.DownloadQuemSou;
import br.com.mirenor.jomaracoaching.service.MessageListenerService;
import br.com.mirenor.jomaracoaching.service.RegistrationIDListenerService;
import br.com.mirenor.jomaracoaching.service.SendRegistrationService;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicosTest extends Apoio {

    /** A push message: the data pairs delivered to the messaging service. */
    private void push(String... pares) {
        Intent i = new Intent(app, MessageListenerService.class);
        for (int k = 0; k < pares.length; k += 2) {
            i.putExtra(pares[k], pares[k + 1]);
        }
        // Each call builds a new service instance and runs create then startCommand, so nothing
        // carries over between messages except storage and notifications.
        Robolectric.buildService(MessageListenerService.class, i).create().startCommand(0, 1);
    }

    private NotificationManager notificacoes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The "target" that the notification of that id opens SplashActivity with. */
    private int target(int id) {
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent. Its target
        // must be SplashActivity.
        Intent aberta = shadowOf(shadowOf(notificacoes()).getNotification(id).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), aberta.getComponent().getClassName());
        // -1 is returned when the intent has no "target" extra.
        return aberta.getIntExtra("target", -1);
    }

    @Test
    public void configLimpaAFlagDaImagemEBuscaOFundo() {
        logado("ana@exemplo.com", "segredo1");
        // Starts with the flag true and saved, so a false value afterwards can only come from the
        // "config" message.
        ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = true;
        new ArmazenamentoLogin(app).salvarUsuario();
        push("config", "S");
        // Reloads the saved values into the static holders, so the check sees what the service
        // stored, not the value set above.
        new ArmazenamentoLogin(app).lembrarUsuarioSalvo();
        assertFalse(ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA);
        assertEquals(BackgroundUpdate.class.getName(), proximoServico());
    }

    @Test
    public void respostaDaCoachGuardaOExercicioENotificaComTarget0QueOutraMensagemNaoTroca() throws Exception {
        // A message carrying both answers is stored as exercise 5 and notified under id 5 with
        // target 0.
        push("config", "N", "atualizacao", "N", "id", "5", "id_usuario", "1", "codigo", "5",
                "resposta_usuario", "Fiz", "resposta_adm", "Muito bem");
        assertEquals("Muito bem", new ExercicioDao(app).getById(5).getResposta_adm());
        assertEquals(0, target(5));
        // A later text message with id 7 gets its own notification. Notification 5 must keep
        // target 0, so one message does not overwrite another's intent.
        push("config", "N", "atualizacao", "N", "id", "7", "tipo", "0", "titulo", "Oi", "descricao", "Bom dia!");
        assertEquals(0, target(5));
        assertEquals(1, target(7));
    }

    @Test
    public void textoEGuardadoENotificadoComTarget1SemAvisoDeAtualizacao() throws Exception {
        push("config", "N", "atualizacao", "N", "id", "7", "tipo", "0", "titulo", "Oi", "descricao", "Bom dia!");
        // tipo "0" with a descricao is stored as a MensagemImagem under the message id.
        assertEquals("Bom dia!", new MensagemImagemDao(app).getById(7).getDescricao());
        Notification n = shadowOf(notificacoes()).getNotification(7);
        assertEquals("Conteúdo novo recebido", shadowOf(n).getContentTitle());
        assertEquals("Bom dia!", shadowOf(n).getContentText());
        assertEquals(1, target(7));
        // Exactly one notification is active, and no row is written to AtualizacaoDao when
        // "atualizacao" is "N".
        assertEquals(1, notificacoes().getActiveNotifications().length);
        assertTrue(new AtualizacaoDao(app).listarTodos().isEmpty());
    }

    @Test
    public void audioEGuardadoBaixadoENotificadoComTarget2() throws Exception {
        // A message with url_audio and no tipo is stored as audio. The download is only queued,
        // never run here, so the URL is not fetched.
        push("config", "N", "atualizacao", "N", "id", "8", "titulo", "Episódio", "url_audio", "http://127.0.0.1:1/ep.mp3");
        assertEquals("Episódio", new MensagemAudioDao(app).getAll().get(0).getTitulo());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAudio.class.getName(), download.getComponent().getClassName());
        // The id travels to DownloadAudio as the string "8", the same type it arrived in.
        assertEquals("8", download.getStringExtra("id"));
        assertEquals(2, target(8));
    }

    @Test
    public void pedidoDeAtualizacaoMostraSoOAviso() throws Exception {
        // With "atualizacao" set to "S", only the update notice is posted. Neither a notification
        // under id 9 nor a message row is created.
        push("config", "N", "atualizacao", "S", "id", "9", "tipo", "0", "titulo", "Oi", "descricao", "Nova versão");
        assertEquals("S", new AtualizacaoDao(app).listarTodos().get(0).getAtualizar());
        assertEquals(1, notificacoes().getActiveNotifications().length);
        Notification n = notificacoes().getActiveNotifications()[0].getNotification();
        assertEquals("Atualização disponível", shadowOf(n).getContentTitle());
        assertNull(shadowOf(notificacoes()).getNotification(9));
        assertNull(new MensagemImagemDao(app).getById(9));
    }

    @Test
    public void guardaAs3MensagensEOs10AudiosMaisNovos() throws Exception {
        // Four texts against a limit of 3: one is dropped, and it must be the oldest, id 1.
        for (int id = 1; id <= 4; id++) {
            push("config", "N", "atualizacao", "N", "id", "" + id, "tipo", "0", "titulo", "t", "descricao", "texto " + id);
        }
        // Eleven audios, ids 11 to 21, against a limit of 10: id 11 is dropped, so the first one
        // returned by getAll is 12.
        for (int id = 11; id <= 21; id++) {
            push("config", "N", "atualizacao", "N", "id", "" + id, "titulo", "a" + id, "url_audio", "http://127.0.0.1:1/" + id + ".mp3");
        }
        MensagemImagemDao textos = new MensagemImagemDao(app);
        assertEquals(3, textos.getAll().size());
        assertNull(textos.getById(1));
        MensagemAudioDao audios = new MensagemAudioDao(app);
        assertEquals(10, audios.getAll().size());
        assertEquals(12, audios.getAll().get(0).getId());
    }

    @Test
    public void tokenNovoESalvoEnviadoEMarcado() throws Exception {
        Servidor.Usuario u = logado("ana@exemplo.com", "segredo1");
        // A new token must be saved as not sent yet. Then AtualizarTokenFirebase and
        // SendRegistrationService are queued, in that order.
        Robolectric.buildService(RegistrationIDListenerService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        new ArmazenamentoLogin(app).lembrarUsuarioSalvo();
        assertEquals(token, ArmazenamentoLogin.HOLDER_TOKEN);
        assertFalse(ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO);
        assertEquals(AtualizarTokenFirebase.class.getName(), proximoServico());
        assertEquals(SendRegistrationService.class.getName(), proximoServico());

        // Running SendRegistrationService delivers the token to the server and marks it as sent in
        // the saved data.
        Robolectric.buildIntentService(SendRegistrationService.class).create().handleIntent();
        assertEquals(token, u.token);
        new ArmazenamentoLogin(app).lembrarUsuarioSalvo();
        assertTrue(ArmazenamentoLogin.HOLDER_TOKEN_ENVIADO);

        // u is the same object the server keeps for that email. Clearing its token means the final
        // wait can only pass if AtualizarTokenFirebase sends it again.
        u.token = null;
        Robolectric.buildService(AtualizarTokenFirebase.class).create().startCommand(0, 1);
        esperar(() -> token.equals(servidor.usuario("ana@exemplo.com").token));
    }

    private static byte[] imagem(String formato) throws Exception {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // A blank 6×4 RGB image encoded by ImageIO in the given format, e.g. "png" or "jpg".
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), formato, saida);
        return saida.toByteArray();
    }

    @Test
    public void backgroundUpdateGravaAsImagensDoServidor() throws Exception {
        logado("ana@exemplo.com", "segredo1");
        // The server offers fundo.png and coach.jpg. The service must save them as background.png
        // and apresentacao.jpg, keeping each source's extension, and record those names.
        servidor.definirImagens(servidor.publicarArquivo("fundo.png", imagem("png")),
                servidor.publicarArquivo("coach.jpg", imagem("jpg")));
        Robolectric.buildIntentService(BackgroundUpdate.class).create().handleIntent();
        FileUtils fu = new FileUtils(app);
        assertTrue(fu.getImagemBackground("background.png").length() > 0);
        assertTrue(fu.getImagemBackground("apresentacao.jpg").length() > 0);
        new ArmazenamentoLogin(app).lembrarUsuarioSalvo();
        assertEquals("background.png", ArmazenamentoLogin.HOLDER_BACKGROUND);
        assertEquals("apresentacao.jpg", ArmazenamentoLogin.HOLDER_APRESENTACAO);
        assertTrue(ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA);
    }

    @Test
    public void imagemDaMensagemEGravadaEAvisada() throws Exception {
        String url = servidor.publicarArquivo("msg.png", imagem("png"));
        AtomicInteger codigo = new AtomicInteger();
        Intent i = new Intent(app, DownloadImagem.class).putExtra("url", url).putExtra("id", "31")
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codigo.set(resultCode);
                    }
                });
        // onStartCommand hands the intent to the IntentService's worker thread, so the work is
        // asynchronous and the test waits for result code 1.
        Robolectric.buildIntentService(DownloadImagem.class, i).create().get().onStartCommand(i, 0, 1);
        esperar(() -> codigo.get() == 1);
        File arquivo = FileUtils.getImagem(31, url);
        assertTrue(arquivo.length() > 0);
        // Message images go to a folder named Mensagens.
        assertTrue(arquivo.getParent().endsWith("Mensagens"));
    }

    @Test
    public void audioQueNaoBaixaNaoEAvisadoComoCompleto() throws Exception {
        List<Integer> percentuais = new ArrayList<Integer>();
        // falta.mp3 was never published, so the server answers 404.
        Intent i = new Intent(app, DownloadAudio.class).putExtra("url", servidor.getUrl() + "arquivos/falta.mp3")
                .putExtra("id", "41").putExtra("posicao", 0)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        percentuais.add(resultData.getInt("percentual"));
                    }
                });
        DownloadAudio servico = baixar(i);
        esperar(() -> shadowOf(servico).isStoppedBySelf());
        // A failed download must report no progress at all and must leave no file behind.
        assertTrue(percentuais.isEmpty());
        assertFalse(FileUtils.getAudio(41, "falta.mp3").exists());
    }

    @Test
    public void arquivoDaApresentacaoECriado() {
        // The "quemsomos" extra names the file that DownloadQuemSou must create in the app's files
        // directory.
        Intent i = new Intent(app, DownloadQuemSou.class).putExtra("quemsomos", "quem_sou.txt");
        Robolectric.buildIntentService(DownloadQuemSou.class, i).create().handleIntent();
        assertTrue(app.getFileStreamPath("quem_sou.txt").exists());
    }

    @Test
    public void bancoDaVersao4GuardaAsLinhasEGanhaATabelaAtualizacao() throws Exception {
        File arquivo = app.getDatabasePath("jomara_coaching.db");
        // The databases folder may not exist yet in a fresh test sandbox.
        arquivo.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
        // The Exercicio table as it stood at version 4, with one row that the upgrade must keep.
        db.execSQL("CREATE TABLE `Exercicio` (`id` BIGINT , `id_usuario` BIGINT , `codigo` BIGINT , "
                + "`resposta_usuario` VARCHAR , `resposta_adm` VARCHAR , `sincronizado` BOOLEAN , PRIMARY KEY (`id`) )");
        db.execSQL("INSERT INTO `Exercicio` VALUES (3, 1, 3, 'Minha resposta', 'Da coach', 1)");
        // Sets SQLite's user_version to 4. Opening through the DAO's SQLiteOpenHelper then sees an
        // older version and runs its upgrade to 5.
        db.setVersion(4);
        db.close();

        ExercicioDao dao = new ExercicioDao(app);
        assertEquals("Minha resposta", dao.getById(3).getResposta_usuario());
        assertEquals(5, dao.getReadableDatabase().getVersion());
        // listarTodos only succeeds if the upgrade created the Atualizacao table.
        assertNotNull(new AtualizacaoDao(app).listarTodos());
    }
}
