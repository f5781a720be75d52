/*
 * Builds a text screen over a background image. It starts ObterQuemSomos with this fragment, loads
 * the background sized to the screen height, and sets the TextView from the static textoQuemSou.
 * The background logic matches the exercise screen: the downloaded image is used when
 * HOLDER_IMAGEM_BAIXADA is set and the bitmap loads. Otherwise the bundled asset is drawn, the
 * flag is cleared and saved, and the BackgroundUpdate service is started.
 */
package br.com.mirenor.jomaracoaching.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.service.BackgroundUpdate;
import br.com.mirenor.jomaracoaching.threads.ObterQuemSomos;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

public class QuemSouFragment extends Fragment {

	/**
	 * Public and set only in initComponents, so it is null before onCreateView runs.
	 */
	public TextView quemSou;

	// Timeouts
	private static final long READ_TIMEOUT = 30000;
	private static final long WRITE_TIMEOUT = 30000;

	/**
	 * Static, so every instance shares one value; it is copied into quemSou once per view
	 * creation.
	 */
	public static String textoQuemSou;
	
	private void initComponents(View view) {

		quemSou = (TextView) view.findViewById(R.id.textViewQuemSou);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_quem_sou, container, false);

		initComponents(view);

		ObterQuemSomos obterQuemSomos = new ObterQuemSomos(getActivity(), this);
        obterQuemSomos.execute();
		
		//recupera a altura 
		ImageView iv = (ImageView) view.findViewById(R.id.ivBackground);
		Point size = new Point();

		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		int h = size.y;

		//Obtendo referência e desenhando background (somente o background)
		FileUtils fu = new FileUtils(getActivity());
		ArmazenamentoLogin al = new ArmazenamentoLogin(getActivity());
		// The HOLDER_ flags below are read only after this call on the same ArmazenamentoLogin.
		al.lembrarUsuarioSalvo();

		Bitmap bmp = null;

		if (ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA)
			bmp = fu.getBitmapBackground(ArmazenamentoLogin.HOLDER_APRESENTACAO, h, true);

		// Taken both when the flag is false and when the downloaded bitmap fails to load, so every
		// such view creation starts BackgroundUpdate again.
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

        // Shows whatever textoQuemSou holds when the view is built; this line does not wait for
        // obterQuemSomos.
        quemSou.setText(textoQuemSou);

		return view;
	}

	
}
