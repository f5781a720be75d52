/*
 * Background service that fetches the app's image URLs from the web server and downloads the
 * background and presentation images into local files. It records their file names in static
 * fields of ArmazenamentoLogin. Each image is decoded into a Bitmap and re-encoded as PNG or JPEG.
 * The fetch is retried up to three times, and only after an exception.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class BackgroundUpdate extends IntentService {

    public BackgroundUpdate(){
        super("download background");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Faz 3 tentativas de download
        int tentativas = 3;

        // Success, no network and an empty reply all end the loop by zeroing the counter. Only an
        // exception, such as a missing JSON key, a bad URL or a failed download, costs one attempt
        // and loops again.
        while (tentativas > 0){

            try{


                InternetUtils iu = new InternetUtils(this);
                if (iu.isNetworkAvailable()) {

                    String info = iu.getPageFromWebServer("GetImages", new ArrayList<>());
                    if (!info.equals("")) {
                        JSONObject json = new JSONObject(info);
                        ArmazenamentoLogin al = new ArmazenamentoLogin(getApplicationContext());
                        al.lembrarUsuarioSalvo();
                        if (!json.getString("imagem_background").equals("")) {
                            String url = json.getString("imagem_background");
                            // Pega a extensão
                            String ext = url.substring(url.lastIndexOf('.')+1);
                            ArmazenamentoLogin.HOLDER_BACKGROUND = "background." + ext;
                            importarImagem("background", url);
                        }
                        if (!json.getString("imagem_apresentacao").equals("")) {
                            String url = json.getString("imagem_apresentacao");
                            // Pega a extensão
                            String ext = url.substring(url.lastIndexOf('.')+1);
                            ArmazenamentoLogin.HOLDER_APRESENTACAO = "apresentacao." + ext;
                            importarImagem("apresentacao", url);
                        }

                        // The stored state is saved only when the flag flips from false to true.
                        // Later runs change the holder names in memory without calling
                        // salvarUsuario.
                        if (!ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA) {
                            ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = true;
                            al.salvarUsuario();
                        }
                    }
                }
                tentativas = 0;

            } catch (Exception e) {
                Log.e("JomaraCoaching", "Erro ao gravar imagem", e);
                tentativas--;
            }
        }
    }

    /**
     * Downloads the URL, decodes it to a Bitmap and writes it at quality 90 to the file FileUtils
     * returns for name plus the URL's extension. If that file is null, nothing is written. Any
     * error is thrown to the caller's retry loop.
     */
    public void importarImagem(String name, String urlString) throws Exception {

        FileUtils fu = new FileUtils(getBaseContext());

        InputStream in = new URL(urlString).openStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();

        // Pega a extensão
        String ext = urlString.substring(urlString.lastIndexOf('.')+1);

        File file = fu.getImagemBackground(name + "." + ext);

        if (file != null) {

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(ext.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }
    }
}
