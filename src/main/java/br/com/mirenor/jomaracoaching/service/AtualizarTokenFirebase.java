package br.com.mirenor.jomaracoaching.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Classe utilizada para atualizar o token do Firebase do aparelho
 */
public class AtualizarTokenFirebase extends Service {

    /**
     * Only starts the token update task and returns at once; the task runs on its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Faz a atualização do token
        new br.com.mirenor.jomaracoaching.threads.AtualizarTokenFirebase(getApplicationContext()).execute();

        // Not restarted if the process is killed; the update waits for the next explicit start.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }
}
