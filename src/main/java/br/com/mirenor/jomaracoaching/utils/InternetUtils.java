/*
 * Sends form-encoded POST requests to a fixed API base URL plus a method name and returns the
 * response body cut to start at its first JSON bracket, alongside a connectivity check, a Wi-Fi
 * lock helper and stream-to-text conversion. The constructor must run before the static network
 * check or a request, because both read the static context it stores, and the most recently
 * constructed instance's context is used by all. getPageFromWebServer appends the device id and
 * API version to the caller's list, makes up to three attempts, and returns null when every
 * attempt fails.
 */
package br.com.mirenor.jomaracoaching.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import br.com.mirenor.jomaracoaching.model.Parametro;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;


public class InternetUtils { 

	public static final int RESULT_IMAGEM = 1;
    public static final int RESULT_AUDIO = 2;

    /**
     * Static and shared; set only by the constructor, so it stays null until an instance is
     * created.
     */
    private static Context context;
	/**
	 * One lock per process, created on the first setWifi(true) call with a non-null context.
	 */
	public static WifiManager.WifiLock wifiLock;
    public static String URLBASE = "https://www.mentorapp.example/admin/Api/";

    public static final String METODO_LOGIN = "LoginUsuario";
    public static final String METODO_CADASTRO = "CadastroUsuario";
    public static final String METODO_ESQUECI_SENHA = "EsqueciSenha";
    public static final String METODO_TOKEN = "AtualizarToken";
    public static final String METODO_OBTER_EXERCICIO_POR_CODIGO_TAREFA = "ObterExercicioPorCodigoTarefa";
    public static final String METODO_SINCRONIZAR_EXERCICIO = "SincronizarExercicio";
    public static final String METODO_OBTER_QUEM_SOU = "ObterQuemSou";

    public InternetUtils(Context context) {
		InternetUtils.context = context;
	}

	/**
	 * True as soon as any reported network is CONNECTED; false when the service or its list is
	 * unavailable.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager conectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conectivtyManager != null) {
			NetworkInfo[] infos = conectivtyManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Joins each Parametro's toString with '&', so [a, b] becomes "a&b" and an empty list gives
	 * "".
	 */
	public String getParameters (List<Parametro> parametros) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parametros.size(); i++) {
			sb.append(parametros.get(i).toString());
			if (i < parametros.size()-1) {
				sb.append("&");
			}
		}
		return sb.toString();
	}    
    public String getImei() {
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mngr.getDeviceId();
    }

	/**
	 * Appends "imei" and "versaoapi" to the caller's list on every call, so a reused list grows
	 * and repeats them.
	 */
	public String getPageFromWebServer (String metodo, List<Parametro> parametros) throws IOException {
        parametros.add(new Parametro("imei", getImei()));
        parametros.add(new Parametro("versaoapi", "1"));
		String retorno = null;
		setWifi(true, context);
        String strParameters = null;
		// Up to three attempts; a valid body exits through the break, while each failure logs and
		// resets retorno to null, so null means all three failed.
		for (int tentativas = 0; tentativas < 3; tentativas++) {
			try {					
				URL url = new URL(InternetUtils.URLBASE + metodo);
				HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
				conexao.setUseCaches(false);
				conexao.setRequestMethod("POST");				
				strParameters = getParameters(parametros);				
				
				// 1000*60*2 gives a 120000 ms connect timeout; no read timeout is set.
				conexao.setConnectTimeout(1000*60*2);
				conexao.setDoOutput(true);
				conexao.setDoInput(true);
				conexao.connect();
				
				try {
					DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
					wr.writeBytes(strParameters);
					wr.flush();		
					wr.close();
					
					// Any status other than 200 throws, which the outer catch counts as a failed
					// attempt.
					if(conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {    	
				        throw new Exception("Falha na conexão: "+conexao.getResponseMessage());
				    }
					
					retorno = inputStreamToString(conexao.getInputStream());					
					
				} finally {
					conexao.disconnect();
				}
				
				// A body not starting with '[' or '{' is cut at the earlier bracket found. For
				// ok{"a":[1]}, posColchete is 7 and posChave is 2, so the cut starts at index 2.
				// An empty body or one with neither bracket throws and counts as a failure.
				if(!retorno.startsWith("[") && !retorno.startsWith("{")) {
					int posColchete = retorno.indexOf("[");
					int posChave = retorno.indexOf("{");
					if(posColchete == -1 && posChave == -1) {
						if(retorno.length() > 5) {
						}					
						throw new Exception("Resposta no formato inválido!");
					}

					if((posColchete < posChave && posColchete > -1) || posChave < 0) {
						retorno = retorno.substring(posColchete);
					}
					else {						
						retorno = retorno.substring(posChave);
					}
					
					if(retorno.equals("")) {
						throw new Exception("Resposta em branco!");
					}
				}
										
				break;

			} catch (Exception e) {
				retorno = null;
				Log.e("MentorApp", "conexao", e);
			}
		}
		return retorno;
	}
	 
    /**
     * Returns the value of the first parameter named "requisicao", or "" when there is none.
     */
    public String getRequisicao(List<Parametro> parametros) {
    	String requisicao = "";
    	for (Parametro par : parametros) {
    		if (par.getNome().equals("requisicao")) {
    			requisicao = par.getValor();
    			break;
    		}
    	}
    	return requisicao;
	}
	
	/**
	 * true creates the lock on first use and acquires it if not held; false releases it only if
	 * held. Errors are logged, not thrown.
	 */
	public static void setWifi(boolean flag, Context contextoWifi) {
		try {
			if (flag) {
				if (contextoWifi == null) {
					return;
				}
				if (wifiLock == null) {
					WifiManager wm = (WifiManager) contextoWifi.getSystemService(Context.WIFI_SERVICE);
					wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
				}
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			} else {
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		} catch (Exception ex) {
			Log.e("MentorApp", "Ativação Wifi", ex);
		}
	}
	
    /**
     * Decodes UTF-8 line by line; readLine strips line terminators, so false concatenates the
     * lines directly and true appends "\n" after each line, including the last.
     */
    public static String inputStreamToString(InputStream is, boolean quebraDeLinha) throws IOException {
        String quebraLinha = (quebraDeLinha)? "\n" : "";
        String line;
        StringBuilder sBuffer = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
        while ((line = reader.readLine()) != null) {
            sBuffer.append(line + quebraLinha);
        }
        return sBuffer.toString();
    }
    
    /**
     * The form used for responses, with lines joined without breaks.
     */
    public static String inputStreamToString(InputStream is) throws IOException {    	
    	return inputStreamToString(is, false);
    }
}
