/*
 * Creates a private app file named by the quemsomos extra, or empties it if it already exists. The
 * file is opened and closed with nothing written, and any error is only printed.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.FileOutputStream;

public class DownloadQuemSou extends IntentService {

    public DownloadQuemSou(){
        super("download quem sou");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String quemSou = intent.getStringExtra("quemsomos");

        try {
            FileOutputStream outputStream = openFileOutput(quemSou, Context.MODE_PRIVATE);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
