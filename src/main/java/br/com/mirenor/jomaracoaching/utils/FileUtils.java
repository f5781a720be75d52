/*
 * Maps message images, podcast audio and background or profile files to paths under a fixed folder
 * in external storage, creating folders on demand, and decodes images into Bitmaps downsampled
 * toward a requested size. Image and audio paths are built from a numeric id plus the extension of
 * a given file name, so the same id and extension resolve to the same file for saving, decoding
 * and deleting. Each decode reads the source twice: first for bounds only, then with a
 * power-of-two sample size chosen from those bounds. Audio duration is read from media metadata
 * and returned in whole seconds.
 */
package br.com.mirenor.jomaracoaching.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Resolved once when the class loads, from the external storage root at that moment.
	 */
	public static final String PASTA_BASE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MentorApp";
	public static final String PASTA_BASE_MENSAGENS = PASTA_BASE+"/Mensagens";
	public static final String PASTA_BASE_PODCAST = PASTA_BASE+"/Podcast";
	/**
	 * Used only by decodeAssetsFileBackground to reach the assets; the static methods do not need
	 * it.
	 */
	Context contexto;
		
	public FileUtils(Context contexto) {
		this.contexto = contexto;
	}

	
	/**
	 * Only the extension of imagem is used: id 42 with "foto.jpg" gives Mensagens/42.jpg. With no
	 * '.' lastIndexOf returns -1, so the whole name becomes the extension ("42.foto"). The folder
	 * is created if absent, but the file itself is not.
	 */
	public static File getImagem(long id, String imagem) {		
		
		File root = new File(PASTA_BASE_MENSAGENS);
		if (!root.exists()) {
			root.mkdirs();
		}
		String extensao = imagem.substring(imagem.lastIndexOf('.')+1);
		File arq = new File(root, id+"."+extensao);
		return arq;
	}
	
	/**
	 * The boolean from delete is ignored, so a file that was already absent is not reported.
	 */
	public static void deleteImagem(long id, String imagem) {
		File arq = getImagem(id, imagem);
		arq.delete();
	}
	
	/**
	 * Returns null when nothing is stored for this id; otherwise fits the width to tamBestFit.
	 */
	public Bitmap getBitmap(long id, String imagem, int tamBestFit) {

		File arq = getImagem(id, imagem);        
		if (!arq.exists()) {
			return null;
		}			
        return decodeFile(arq, tamBestFit);		       
	}
	

    /**
     * Unlike getImagem, the given name is used unchanged inside the base folder.
     */
    public File getImagemBackground(String imagem) {
        File root = new File(PASTA_BASE);
        if (!root.exists()) {
            root.mkdirs();
        }
        File arq = new File(root, imagem);
        return arq;
    }

    /**
     * altura is the target for the side chosen by ehAltura: height when true, width when false.
     */
    public Bitmap getBitmapBackground(String imagem, int altura, boolean ehAltura) {
        File arqBackground = getImagemBackground(imagem);
        if (!arqBackground.exists()) {
            return null;
        }
        return decodeFileBackground(arqBackground, altura, ehAltura);
    }

    private Bitmap decodeFileBackground(File f, int wi, boolean ehAltura){
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so a new one is opened for the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Doubles scale while half the current scaled side still reaches wi, so the decoded
            // side stays at least wi. For height 2000 and wi 300: 1000 ≥ 300 gives 2, 500 ≥ 300
            // gives 4, 250 < 300 stops, and the decoded height is 500.
            int scale = 1;
            if (ehAltura) {
                while (true) {
                    if ((o.outHeight / scale/2) < wi) {
                        break;
                    }
                    scale *= 2;
                }
            }
            else {
                while (true) {
                    if ((o.outWidth / scale/2) < wi) {
                        break;
                    }
                    scale *= 2;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (IOException e) {}
        return b;
    }

    /**
     * Applies the same sampling as decodeFileBackground to a file in the app's assets; any
     * Exception makes it return null.
     */
    public Bitmap decodeAssetsFileBackground (String nomeArquivo, int wi, boolean ehAltura) {
        Bitmap b = null;
        try {
            InputStream fis = contexto.getAssets().open(nomeArquivo);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            if (ehAltura) {
                while (true) {
                    if ((o.outHeight / scale/2) < wi) {
                        break;
                    }
                    scale *= 2;
                }
            }
            else {
                while (true) {
                    if ((o.outWidth / scale/2) < wi) {
                        break;
                    }
                    scale *= 2;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = contexto.getAssets().open(nomeArquivo);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (Exception e) {}
        return b;
    }

    /**
     * Width-only variant used by getBitmap.
     */
    private Bitmap decodeFile(File f, int wi){
		Bitmap b = null;
		
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			while(true){				
				if(o.outWidth / scale / 2 < wi) {
					break;
				}
				scale*=2;					
			}
			  
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

		} catch (IOException e) {}
	    return b;
	}
	
	
	
	/**
	 * Same id-plus-extension naming as getImagem, under the Podcast folder.
	 */
	public static File getAudio(long id, String audio) {		
		File root = new File(PASTA_BASE_PODCAST);				
		if (!root.exists()) {
			root.mkdirs();
		}
		String extensao = audio.substring (audio.lastIndexOf('.')+1);		
		File arq = new File(root, id+"."+extensao);
		return arq;
	}
	
	public static void deleteAudio(long id, String audio) {
		File arq = getAudio(id, audio);
		arq.delete();
	}
	
	/**
	 * Returns 0 for a missing file, and getDurationSec also returns 0 on any failure, so 0 does
	 * not distinguish missing, unreadable and silent files.
	 */
	public int getDuracaoAudio(long id, String audio) {

		File arq = getAudio(id, audio);
		if (!arq.exists()) {			
			return 0;
		}
		return getDurationSec(arq);
	}
	
  	/**
  	 * METADATA_KEY_DURATION is a millisecond string; integer division truncates, so "125900"
  	 * becomes 125. Null metadata makes parseLong throw, which is logged and yields 0.
  	 */
  	public static int getDurationSec(File f) {
		int duracao = 0;
		try {       
            MediaMetadataRetriever mp = new MediaMetadataRetriever();
			FileInputStream in = new FileInputStream(f);
            FileDescriptor fd = in.getFD();
            mp.setDataSource(fd);
            String s = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mp.release();
            in.close();
            long dur = Long.parseLong(s);
            duracao = (int) (dur / 1000);
            
        } catch (Exception ex) {        	
        	Log.d("MentorApp", "Erro ao obter a duracao do audio", ex);
        }
		return duracao;
	}

    /**
     * Like getImagemBackground, the name is used unchanged in the base folder.
     */
    public File getQuemSou(String quemSou) {


        File root = new File(PASTA_BASE);
        if (!root.exists()) {
            root.mkdirs();
        }
        File arq = new File(root, quemSou);
        return arq;
    }
  	
}
