/*
 * Uploads each Exercicio that ExercicioDao.naoSincronizado returns, sending one request per
 * exercise on the IntentService worker thread. An exercise is marked synchronized and updated
 * locally only when the server answers "sucesso" with "S". The work is skipped when HOLDER_ID is
 * zero, when no exercise is pending, or when there is no network.
 */
package br.com.mirenor.jomaracoaching.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.mirenor.jomaracoaching.dao.ExercicioDao;
import br.com.mirenor.jomaracoaching.model.Exercicio;
import br.com.mirenor.jomaracoaching.model.Parametro;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SincronizarExercicioService extends IntentService {

    public SincronizarExercicioService() {
        super("SincronizacaoExercicio");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        InternetUtils iu = new InternetUtils( getApplicationContext() );

        if ( ArmazenamentoLogin.HOLDER_ID != 0){

            try {

                ExercicioDao dao  = new ExercicioDao(getApplicationContext());

                List<Exercicio> lista = dao.naoSincronizado();

                if (lista.size() > 0) {

                    if ( !InternetUtils.isNetworkAvailable() ) { //Falha de conexão

                        Log.d("JomaraCoaching", "sem rede para sincronizar");

                    } else { //Sucesso de conexão

                        // The credential parameters are built once, and the same list is reused
                        // for every exercise.
                        ArrayList<Parametro> parametros = new ArrayList<>();

                        parametros.add( new Parametro("email", ArmazenamentoLogin.HOLDER_LOGIN ));
                        parametros.add( new Parametro("senha", ArmazenamentoLogin.HOLDER_SENHA) );
                        parametros.add( new Parametro("identificador", ArmazenamentoLogin.HOLDER_IDENTIFICADOR) );
                        parametros.add( new Parametro("tipo", ArmazenamentoLogin.HOLDER_TIPO) );
                        parametros.add( new Parametro("token", ArmazenamentoLogin.HOLDER_TOKEN) );

                        //Tratando os exercicios nao sincronizados
                        for (Exercicio p : lista){
                            // The fields of each exercise are set into the shared list through
                            // Parametro.atualizarValor before its request is sent.
                            Parametro.atualizarValor(parametros,"id", ""+p.getId());
                            Parametro.atualizarValor(parametros,"id_usuario", String.valueOf( p.getId_usuario()));
                            Parametro.atualizarValor(parametros,"codigo", String.valueOf(p.getCodigo()));
                            Parametro.atualizarValor(parametros,"resposta_usuario", p.getResposta_usuario());
                            Parametro.atualizarValor(parametros,"resposta_adm", p.getResposta_adm());

                            String resultado = iu.getPageFromWebServer( InternetUtils.METODO_SINCRONIZAR_EXERCICIO, parametros);
                            Log.e("RESULT SYNC EXE", resultado);

                            // An empty reply leaves this exercise unsynchronized, so a later run
                            // sends it again.
                            if(!resultado.equals("")){

                                JSONObject json = new JSONObject(resultado);
                                Log.e("JSON SYNC EXE", json.toString());

                                if (json.getString("sucesso").equals("S")) { //SUCESSO
                                    p.setSincronizado(true);
                                    dao.update(p);
                                }
                            }

                        }

                    }
                }


            } catch (Exception e) {
                // An exception on one exercise ends the loop. Exercises updated before it stay
                // synchronized, and the rest remain pending.
                Log.e("JomaraCoaching", "sincronizar exercicio", e);
            }



        }
    }
}
