/*
 * Queued service that downloads one image per request, re-encodes it and stores it in the file
 * FileUtils gives for its id and URL. It then notifies a ResultReceiver with the id and list
 * position. The receiver is notified whether or not the download worked, and the message carries
 * no status.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;
import android.util.Log;

import br.com.mirenor.jomaracoaching.utils.FileUtils;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Classe utilizada para fazer download das imagens utilizadas no app de forma assincrona
 */
public class DownloadImagem extends IntentService {

    private ResultReceiver rr;

    public DownloadImagem(){
        super("download imagem");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Taken on each start, so a request handled later reports to the receiver of the most
        // recent start.
        rr = intent.getParcelableExtra("receiver");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String urlImage = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        int posicao = intent.getIntExtra("posicao", -1);
        File file;
        FileUtils fu = new FileUtils(getBaseContext());

        // Pega a extensão
        String ext = urlImage.substring(urlImage.lastIndexOf('.')+1);

        int tentativas = 3;

        while (tentativas > 0){

            try {

                InternetUtils iu = new InternetUtils(this);
                if (!iu.isNetworkAvailable()) {
                    // No network ends the loop without retrying; the receiver is still notified
                    // below.
                    tentativas = 0;
                    continue;
                }

                InputStream in = new URL(urlImage).openStream();
                // decodeStream returns null for data it cannot decode, which makes compress throw
                // and count as a failed attempt.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();

                file = fu.getImagem(Long.parseLong(id), urlImage);
                FileOutputStream out = new FileOutputStream(file);
                // png, in any letter case, gives PNG; every other extension, such as jpg or webp,
                // is written as JPEG at quality 90.
                bitmap.compress(ext.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

                tentativas = 0;

            } catch (Exception e) {
                Log.e("JomaraCoaching", "Erro ao gravar imagem", e);
                tentativas--;
            }
        }

        if (rr != null) {
            Bundle bd = new Bundle();
            bd.putString("id", id);
            bd.putInt("posicao", posicao);
            rr.send(InternetUtils.RESULT_IMAGEM, bd);
        }
    }
}
