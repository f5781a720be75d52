/*
 * Builds the exercise screen on the framework Fragment class: it starts ObterExercicio, draws a
 * background bitmap sized to the screen height, and shows the text held in the static
 * textoResposta. The background comes from the downloaded image when the saved flag says one
 * exists. Otherwise a bundled asset is drawn, the flag is cleared and saved, and the
 * BackgroundUpdate service is started. The text is read once at the end of onCreateView; nothing
 * here waits for ObterExercicio.
 */
package br.com.mirenor.jomaracoaching.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.service.BackgroundUpdate;
import br.com.mirenor.jomaracoaching.threads.ObterExercicio;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

public class ExercicioFragment extends Fragment {

	private TextView respostaAdm;

	// Timeouts
	private static final long READ_TIMEOUT = 30000;
	private static final long WRITE_TIMEOUT = 30000;
	/**
	 * Static, so every instance shares it; onCreateView copies its current value into the
	 * TextView.
	 */
	public static String textoResposta;

	private void initComponents(View view) {
		respostaAdm = (TextView) view.findViewById(R.id.edtAprendido);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_exercicio, container, false);
		initComponents(view);

        ObterExercicio obterExercicio = new ObterExercicio(getActivity());
        obterExercicio.execute();

		ImageView iv = (ImageView) view.findViewById(R.id.ivBackground);
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		// Screen height in pixels, used as the target height for decoding; on a 1920-pixel-tall
		// display h is 1920.
		int h = size.y;

		//Obtendo referência e desenhando background (somente o background)
		FileUtils fu = new FileUtils(getActivity());
		ArmazenamentoLogin al = new ArmazenamentoLogin(getActivity());
		// The HOLDER_ flags below are read only after this call on the same ArmazenamentoLogin.
		al.lembrarUsuarioSalvo();

		Bitmap bmp = null;

		if (ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA)
			bmp = fu.getBitmapBackground(ArmazenamentoLogin.HOLDER_APRESENTACAO, h, true);

		// Reached both when the flag is false and when getBitmapBackground returns null, so each
		// view creation without a usable image starts the service again.
		if (bmp == null) {
			bmp = fu.decodeAssetsFileBackground("quem_sou.jpg", h, true);

			//forçar o download da imagem na API
			ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = false;
			al.salvarUsuario();

			Intent b = new Intent(getActivity(), BackgroundUpdate.class);
			getActivity().startService(b);

		}

		//desenhar na view
		iv.setImageBitmap(bmp);

        respostaAdm.setText(textoResposta);

		return view;
	}

}
