/*
 * Callback contract for a long press on a list item, receiving its view and position.
 */
package br.com.mirenor.jomaracoaching.interfaces;

import android.view.View;

public interface RecyclerViewItemTouchListener {


    public void OnLongItemClickListener(View view, int position);

}
