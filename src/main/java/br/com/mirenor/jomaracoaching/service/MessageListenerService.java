/*
 * Handles each incoming Firebase data message. A message with atualizacao "S" stores an update
 * status through AtualizacaoDao and sets a flag. A message with config "S" reloads and re-saves
 * the stored login, then starts BackgroundUpdate. Any other message saves its payload as an
 * exercise answer, an image message or an audio message, and posts a notification that opens
 * SplashActivity with a "target" extra. The field notificacaoDeAtualizacaoRecebida carries the
 * result of salvarStatusAtualizacao to the notification step of the same call.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.mirenor.jomaracoaching.MainActivity;
import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.SplashActivity;
import br.com.mirenor.jomaracoaching.dao.AtualizacaoDao;
import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.dao.MensagemAudioDao;
import br.com.mirenor.jomaracoaching.dao.MensagemImagemDao;
import br.com.mirenor.jomaracoaching.model.Atualizacao;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.model.MensagemAudio;
import br.com.mirenor.jomaracoaching.model.MensagemImagem;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InfoApp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MessageListenerService extends FirebaseMessagingService {

    public static final String LOG_DEBUG = "LOG DEBUG";
    /**
     * Set to true only after an update status is saved. It is cleared only at the end of the
     * content branch, after that branch has skipped its own notification.
     */
    private boolean notificacaoDeAtualizacaoRecebida = false;


    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        // A key missing from the data map gives null here, and the "S".equals comparisons treat
        // null as not "S".
        String config = remoteMessage.getData().get("config");
        String atualizacao = remoteMessage.getData().get("atualizacao");

        // Only a message that asks for an update saves the update status.
        if ("S".equals(atualizacao)) {
            solicitarAoAppQueAtualize(atualizacao);
        }

        /**
         * Atualiza dados salvos referente ao usuario atual
         */
        if ("S".equals(config)){
            
            // The saved user is loaded into ArmazenamentoLogin's static holders before the image
            // flag is cleared and the user is saved again, and BackgroundUpdate starts only after
            // that save.
            ArmazenamentoLogin al = new ArmazenamentoLogin( getApplicationContext() );
            al.lembrarUsuarioSalvo();
            ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = false;
            al.salvarUsuario();
            Intent i = new Intent(getBaseContext(), BackgroundUpdate.class);
            startService(i);

        } else {

            String id = remoteMessage.getData().get("id");
            String tipo = remoteMessage.getData().get("tipo");
            String titulo = remoteMessage.getData().get("titulo");
            String descricao = remoteMessage.getData().get("descricao");
            String audio = remoteMessage.getData().get("url_audio");
            String id_usuario = remoteMessage.getData().get("id_usuario");
            String codigo = remoteMessage.getData().get("codigo");
            String resposta_usuario = remoteMessage.getData().get("resposta_usuario");
            String resposta_adm = remoteMessage.getData().get("resposta_adm");


            // The builder is filled in by the branches below but is posted only when the update
            // flag is false.
            NotificationCompat.Builder mBuilder = new  NotificationCompat.Builder(this);


            // The flag is set only when an update message saved its status; that message shows the
            // update notice instead of the content notification.
            if (notificacaoDeAtualizacaoRecebida){
                String ticker = "Atualização disponível";
                String title = ticker;
                String message = "Atualize seu aplicativo para continuar!";
                InfoApp.showNotification(getApplicationContext(), MainActivity.class, ticker, title, message, R.drawable.logo);
            } else {
                mBuilder.setSmallIcon(R.drawable.logo).setContentTitle("Conteúdo novo recebido");
            }

            // Each branch below that runs puts its own "target" value and content text, and the
            // last one wins. For example, a message with both resposta_adm and a non-empty
            // url_audio ends with target 2 and the text "novo audio recebido!".
            Intent resultIntent = new Intent(this, SplashActivity.class);

            redirecionaAoClicarEmNotificacaoDeAtualizacao(atualizacao);

            if (resposta_adm != null) { // RECEBEU RESPOSTA
                mBuilder.setContentText("Sua tarefa foi respondida!");
                resultIntent.putExtra( "target", 0 );

                // A missing key makes parseLong throw NumberFormatException.
                long idTarefa = Long.parseLong(id);
                long idUsuario = Long.parseLong(id_usuario);
                long codigoSessao = Long.parseLong(codigo);

                Exercicio msgT = new Exercicio(idTarefa, idUsuario, codigoSessao, resposta_usuario, resposta_adm, false);

                // On SQLException the method returns at once, so the image and audio branches are
                // skipped, no notification is posted and the update flag is left as it was.
                try {

                    ExercicioDao exercicioDao = new ExercicioDao(getBaseContext());
                    exercicioDao.salvar( msgT );

                } catch (SQLException e) {
                    Log.e("JomaraCoaching","recebendo mensagem", e);
                    return;
                }

                Intent i = new Intent(getBaseContext(), Exercicio.class);

                i.putExtra("id",id);
                i.putExtra("id_usuario", id_usuario);
                i.putExtra("codigo", codigo);
                i.putExtra("resposta_usuario", resposta_usuario);
                i.putExtra("resposta_adm", resposta_adm);

                startService(i);
            }

            // A message is stored as an image only when descricao is non-empty, atualizacao is not
            // "S" and tipo is "0". In that case tipo must be present, because tipo.equals is
            // called on it.
            if (descricao != null) { // IMAGEM E TEXTO
                if (!"S".equals(atualizacao)){

                    if(!descricao.equals("")) {

                        if (tipo.equals("0")){
                            mBuilder.setContentText(descricao);
                            resultIntent.putExtra( "target", 1 );

                            MensagemImagem msgI = new MensagemImagem(Long.parseLong(id), titulo, descricao);

                            try {

                                MensagemImagemDao msgDao = new MensagemImagemDao(getBaseContext());
                                msgDao.salvar(msgI);

                                // Rows are removed from the front of the list that getAll returns
                                // until three remain. For example, five rows lead to two
                                // deletions.
                                List<MensagemImagem> listaImg = msgDao.getAll();

                                // mantém apenas as 3 mensagens de imagem mais recentes
                                while (listaImg.size() >3 ){
                                    msgDao.delete( listaImg.get(0) );
                                    listaImg.remove(0);
                                }

                            } catch (SQLException e) {
                                Log.e("JomaraCoaching","recebendo mensagem", e);
                                return;
                            }
                        }
                    }
                }
            }

            // An empty url_audio is ignored just like a missing one.
            if (audio != null) { // AUDIO

                if(!audio.equals("")){

                    mBuilder.setContentText("novo audio recebido!");

                    resultIntent.putExtra( "target", 2 );

                    MensagemAudio msgA = new MensagemAudio(Long.parseLong(id), titulo, audio, 0);

                    try {

                        MensagemAudioDao msgAudio = new MensagemAudioDao(getBaseContext());
                        msgAudio.salvar(msgA);

                        List<MensagemAudio> listaAudio = msgAudio.getAll();

                        // mantém apenas as 10 mensagens de áudio mais recentes
                        while (listaAudio.size() >10){
                            msgAudio.delete( listaAudio.get(0) );
                            listaAudio.remove(0);
                        }

                    } catch (SQLException e) {
                        Log.e("JomaraCoaching","recebendo mensagem", e);
                        return;
                    }


                    // The download is started only after the audio row was saved, because a failed
                    // save returns above.
                    Intent i = new Intent(getBaseContext(), DownloadAudio.class);

                    i.putExtra("url", audio);
                    i.putExtra("id", id);

                    startService(i);

                }

            }

            if (!notificacaoDeAtualizacaoRecebida){

                // The message id is the request code, so each notification keeps its own extras.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(id), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                mBuilder.setAutoCancel(true);

                // The message id is also the notification id, so a later message with the same id
                // replaces the notification on screen. Integer.parseInt throws
                // NumberFormatException when id is missing or outside the int range, as
                // "3000000000" is.
                int mNotificationId = Integer.parseInt(id);
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());

            } else {

                // Resetting the flag here lets the next content message post its notification
                // again.
                notificacaoDeAtualizacaoRecebida = false;
            }
        }

    }



    /**
     * Acts only when atualizacao is exactly "S". The null check comes before equals.
     */
    private void redirecionaAoClicarEmNotificacaoDeAtualizacao(String atualizacao){

        if (atualizacao != null){
            if (atualizacao.equals("S")){
                Intent i = new Intent(getBaseContext(), MainActivity.class
                );
                startService(i);
            }
        }
    }

    private void solicitarAoAppQueAtualize( String atualizar){
        Log.d(LOG_DEBUG, "atualizacao: " + atualizar);


        salvarStatusAtualizacao(atualizar);
    }

    /**
     * The flag is set only after salvar returns without an exception. On SQLException the stack
     * trace is printed and the flag stays false, so the content notification is posted as usual.
     */
    private void salvarStatusAtualizacao(String atualizacao){

        try {

            AtualizacaoDao atualizacaoDao = new AtualizacaoDao(getBaseContext());
            atualizacaoDao.salvar(new Atualizacao(atualizacao, new Date()));

            notificacaoDeAtualizacaoRecebida = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }
}
