/*
 * Queued service that downloads one audio file per request into the file FileUtils gives for its
 * id and URL, then reports to a ResultReceiver. A percentual of -1 means there was no network, and
 * 100 means the copy finished; after three failed attempts nothing is sent. The rr, sizeAudio and
 * corrupted-audio fields persist between queued requests, which are handled one at a time on the
 * worker thread.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import br.com.mirenor.jomaracoaching.utils.FileUtils;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Classe utilizada para fazer download dos audios
 */
public class DownloadAudio extends IntentService {

    private int sizeAudio;
    private Long idAudioCorrompido;
    private String urlAudioCorrompido;
    private ResultReceiver rr;

    public DownloadAudio() {
        super("download audio");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Read here on each start, so rr holds the receiver of the most recently started request,
        // which may be later than the request being handled.
        rr = intent.getParcelableExtra("receiver");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String urlAudio = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        int posicao = intent.getIntExtra("posicao", -1);

        FileUtils fu = new FileUtils(getBaseContext());
        // Pega a extensão
        String ext = urlAudio.substring(urlAudio.lastIndexOf('.')+1);
        File file;

        int tentativas = 3;

        while (tentativas > 0){

            try {

                InternetUtils iu = new InternetUtils(getBaseContext());
                // With no network the request ends at once, with no retry and a percentual of -1.
                if (!iu.isNetworkAvailable()) {

                    if (rr != null) {
                        Bundle bd = new Bundle();
                        bd.putString("id", id);
                        bd.putInt("posicao", posicao);
                        bd.putInt("percentual", -1);
                        rr.send(InternetUtils.RESULT_AUDIO, bd);
                    }

                    return;
                }

                URL url = new URL(urlAudio);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // Tamanho esperado do arquivo, usado para detectar audio corrompido
                sizeAudio = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                file = fu.getAudio(Long.parseLong(id), urlAudio);
                OutputStream output = new FileOutputStream(file);

                // Copies in 2048-byte chunks until read signals the end of the stream.
                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) > 0) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

                tentativas = 0;

            } catch (Exception e) {
                Log.e("JomaraCoaching", "Erro ao gravar audio", e);
                // Removes any partial file before the next attempt opens a fresh one.
                fu.deleteAudio(Long.parseLong(id), urlAudio);
                tentativas--;

                // The last failure records the id and URL and breaks out, which skips the success
                // report below.
                if(tentativas == 0){
                    idAudioCorrompido = Long.parseLong(id);
                    urlAudioCorrompido = urlAudio;
                    break;
                }
            }

            // Sent with 100 only after success; a failed attempt that still has retries sends
            // nothing.
            if (rr != null && tentativas == 0) {
                Bundle bd = new Bundle();
                bd.putString("id", id);
                bd.putInt("posicao", posicao);
                bd.putInt("percentual", 100);
                rr.send(InternetUtils.RESULT_AUDIO, bd);
            }
        }

        // Runs only when all three attempts failed. The file now at that path is compared with the
        // last reported content length and deleted if they differ, and the fields are cleared so
        // the next request starts clean.
        if(idAudioCorrompido != null){
            file = fu.getAudio(idAudioCorrompido, urlAudioCorrompido);
            if(sizeAudio != file.length()) {
                Log.e("JomaraCoaching", "Audio corrompido encontrado!");
                fu.deleteAudio(idAudioCorrompido, urlAudio);

            }
            idAudioCorrompido = null;
        }
    }
}
