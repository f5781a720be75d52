/*
 * Shows and hides a loading overlay whose image background is an AnimationDrawable that starts and
 * stops with it. The views are looked up lazily from the current layout, so a call made before a
 * layout with those ids is set does nothing and the lookup is retried on the next call.
 */
package br.com.mirenor.jomaracoaching;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LoadingActivity extends FragmentActivity {

	private LinearLayout llCarregar;
	private ImageView ivCarregar;

	public void carregar() {
		llCarregar = (LinearLayout) findViewById(R.id.llCarregar);
		ivCarregar = (ImageView) findViewById(R.id.ivCarregar);

	}

	public void iniciarCarregamento() {
		if (llCarregar == null)
			carregar();
		// When llCarregar is found, ivCarregar is expected to exist with an AnimationDrawable
		// background.
		if (llCarregar != null) {
			llCarregar.setVisibility(View.VISIBLE);
			((AnimationDrawable) ivCarregar.getBackground()).start();
		}
	}

	public void pararCarregamento() {
		if (llCarregar == null)
			carregar();
		if (llCarregar != null) {
			llCarregar.setVisibility(LinearLayout.GONE);
			((AnimationDrawable) ivCarregar.getBackground()).stop();
		}
	}

}
