/*
 * Lists the stored audio messages in a two-column vertical staggered grid and lets the user delete
 * one with a long press. onCreateView reads every message through MensagemAudioDao, hands the list
 * to an AudioAdapter and attaches a private touch listener. That listener passes RecyclerView
 * touches to a GestureDetector, whose long-press callback finds the row under the finger and calls
 * OnLongItemClickListener with its adapter position. After the user confirms, the message is
 * deleted from the database first and only then removed from the adapter. The adapter kept in a
 * field is also used by onDetach to stop playback.
 */
package br.com.mirenor.jomaracoaching.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.adapter.AudioAdapter;
import br.com.mirenor.jomaracoaching.dao.MensagemAudioDao;
import br.com.mirenor.jomaracoaching.interfaces.RecyclerViewItemTouchListener;
import br.com.mirenor.jomaracoaching.model.MensagemAudio;

import java.sql.SQLException;
import java.util.List;

/**
 * The constructor takes the host Activity directly; the lint check is silenced here. The system
 * recreates this fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class AudioFragment extends Fragment implements RecyclerViewItemTouchListener {

    private RecyclerView rvMensagem;
    /**
     * Set in onCreateView and read by onDetach to stop playback when the fragment leaves its
     * Activity.
     */
    private AudioAdapter adap;
    /**
     * Whatever the constructor stored is replaced in onCreateView by getActivity(), so both
     * constructors lead to the same state once the view exists.
     */
    private Activity activity;

    @SuppressLint("ValidFragment")
    public AudioFragment(Activity act){
        activity = act;
    }

    public AudioFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        activity = getActivity();
        TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
        tvTitulo.setText("Podcast");

        rvMensagem = (RecyclerView) view.findViewById(R.id.rvMensagem);
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With this strategy the layout manager may move items between the two columns to close
        // gaps left when item heights differ or items are removed.
        slm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvMensagem.setLayoutManager(slm);

        // Stays null if getAll throws; the exception is only printed and the null list is still
        // handed to the adapter below.
        List<MensagemAudio> lista = null;

        try{

             // The DAO is built from the host Activity, the one set at the top of this method.
             MensagemAudioDao dao = new MensagemAudioDao(activity);
             lista = dao.getAll();

        }catch (SQLException e){
            e.printStackTrace();
        }

        adap = new AudioAdapter(activity, lista);
        rvMensagem.setAdapter(adap);
        rvMensagem.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), rvMensagem, this));

        return view;
    }

    @Override
    public void onDetach() {
        // Stops any audio the adapter is playing before the fragment loses its Activity.
        adap.stopAudio();
        super.onDetach();
    }


    /**
     Callback de retorno do click longo
     */
    @Override
    public void OnLongItemClickListener(View v, final int position) {

        // Read back from the RecyclerView's adapter, so it is the list after earlier removals, and
        // position indexes into it directly.
        final List<MensagemAudio> lista = ((AudioAdapter) rvMensagem.getAdapter()).getLista();

        // An empty list, or a row whose position is not known yet (NO_POSITION), means the press
        // cannot map to a message, so no delete dialog is shown.
        if (lista.size() > 0 && position >= 0) {

            //exclusão de mensagens
            final MensagemAudio m = lista.get(position);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_excluir_mensagem)
                    .setNegativeButton(R.string.nao, null)
                    .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Database first, adapter second: if delete throws, the error is
                            // logged and the row stays in the adapter, so list and database still
                            // agree.
                            try {

                                MensagemAudioDao dao = new MensagemAudioDao(getContext());
                                dao.delete(m);

                                ((AudioAdapter) rvMensagem.getAdapter()).removeItemAt(position);

                            } catch (SQLException e) {
                                Log.e("CoachingApp", "exclusão de mensagem", e);
                            }
                        }
                    })
                    .show();

        }
    }

    /**
     * Turns raw RecyclerView touches into long-press callbacks for the given
     * RecyclerViewItemTouchListener, without consuming any event itself.
     */
    private static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

        private Context context;
        private GestureDetector gesture;
        private RecyclerViewItemTouchListener listener;

        public RecyclerViewTouchListener (final Context c, final RecyclerView rv, RecyclerViewItemTouchListener rvt){

            context = c;
            listener = rvt;

            gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // The event's coordinates are relative to the RecyclerView, as
                    // findChildViewUnder expects; a press between items yields null and no
                    // callback.
                    View v = rv.findChildViewUnder(e.getX(), e.getY());

                    // The position may be NO_POSITION (-1) if the row is waiting on an adapter
                    // update; the receiving callback filters that out with its position >= 0
                    // check.
                    if (v != null && listener != null)
                        listener.OnLongItemClickListener(v, rv.getChildAdapterPosition(v));
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // The detector only observes; returning false lets scrolling and item clicks go on to
            // the children as usual.
            gesture.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


}
