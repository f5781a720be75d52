/*
 * Shows the LoadingActivity's loading state around an AsyncTask run. iniciarCarregamento runs on
 * the UI thread before the background step, and pararCarregamento runs after it. doInBackground
 * does no work and returns null.
 */
package br.com.mirenor.jomaracoaching.service;

import android.os.AsyncTask;

import br.com.mirenor.jomaracoaching.LoadingActivity;

public class SincTaskPadrao extends AsyncTask < String, Integer, Boolean > {

    LoadingActivity activity;

    public SincTaskPadrao(LoadingActivity la) {
        activity = la;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.iniciarCarregamento();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.pararCarregamento();
    }
}
