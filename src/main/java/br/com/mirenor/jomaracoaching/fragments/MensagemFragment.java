/*
 * Lists the stored image messages in a single vertical column and lets the user delete one after a
 * long press and a confirmation dialog. onCreateView loads all messages through MensagemImagemDao
 * into a MensagemAdapter. It also registers a private touch listener whose GestureDetector, on a
 * long press, finds the row under the finger and calls OnLongItemClickListener with that row's
 * adapter position. The adapter is not kept in a field; the long-press callback and the delete
 * step both fetch it again from the RecyclerView. Deletion goes to the database before the row
 * leaves the adapter.
 */
package br.com.mirenor.jomaracoaching.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.adapter.MensagemAdapter;
import br.com.mirenor.jomaracoaching.dao.MensagemImagemDao;
import br.com.mirenor.jomaracoaching.interfaces.RecyclerViewItemTouchListener;
import br.com.mirenor.jomaracoaching.model.MensagemImagem;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Like the audio screen, the Activity goes in through the constructor; the empty one is for the
 * system, which recreates this fragment after a configuration change.
 */
@SuppressLint("ValidFragment")
public class MensagemFragment extends Fragment implements RecyclerViewItemTouchListener {

    private RecyclerView rvMensagem;
    /**
     * Overwritten by getActivity() in onCreateView, so the value given to the constructor matters
     * only until the view is created.
     */
    private Activity activity;

    @SuppressLint("ValidFragment")
    public MensagemFragment(Activity act){
        activity = act;
    }

    public MensagemFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mensagem, container, false);
        activity = getActivity();

        rvMensagem = (RecyclerView) view.findViewById(R.id.rvMensagem);
        // reverseLayout is false, so the first message in the list is drawn at the top.
        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        rvMensagem.setLayoutManager(lm);

        Point size = new Point();

        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        int y = size.y;

        ArmazenamentoLogin al = new ArmazenamentoLogin(getActivity());
        al.lembrarUsuarioSalvo();

        FileUtils fu = new FileUtils(activity);

        // If getAll throws, the stack trace is printed and this null list reaches the
        // MensagemAdapter unchanged.
        List<MensagemImagem> lista = null;

        try{

            MensagemImagemDao dao = new MensagemImagemDao(activity);
            lista = dao.getAll();

        }catch (SQLException e){
            e.printStackTrace();
        }

        MensagemAdapter adap = new MensagemAdapter(activity, lista);
        rvMensagem.setAdapter(adap);
        rvMensagem.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), rvMensagem, this));




        return view;
    }


    /**
        Callback de retorno do click longo
     */
    @Override
    public void OnLongItemClickListener(View v, final int position) {

        // Taken from the adapter currently set on the RecyclerView, so earlier removals are
        // already reflected and position indexes the same list the user sees.
        final List<MensagemImagem> lista = ((MensagemAdapter) rvMensagem.getAdapter()).getLista();

        // Guards against an empty list, where no position can be valid, and against a row whose
        // position is not known yet (NO_POSITION).
        if (lista.size() > 0 && position >= 0) {

            //exclusão de mensagens
            final MensagemImagem m = lista.get(position);

            // The message object and the pressed position are captured before the dialog opens;
            // the positive button deletes that object and removes the row at that same position.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.msg_excluir_mensagem)
                    .setNegativeButton(R.string.nao, null)
                    .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // The DAO is built from getContext() at click time, not from the
                                // Activity field; if delete throws, the error is logged and the
                                // row is left in the adapter.
                                MensagemImagemDao dao = new MensagemImagemDao(getContext());
                                dao.delete(m);

                                ((MensagemAdapter) rvMensagem.getAdapter()).removeItemAt(position);

                            } catch (SQLException e) {
                                Log.e("CoachingApp", "exclusão de mensagem", e);
                            }
                        }
                    })
                    .show();

        }
    }

    /**
     * A separate copy of the touch bridge used by the audio screen: events go to a
     * GestureDetector, and only long presses produce a callback.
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
                    // Its result only flows back through gesture.onTouchEvent, whose return value
                    // onInterceptTouchEvent discards.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // A press that lands between rows returns null here, so no callback is made.
                    View v = rv.findChildViewUnder(e.getX(), e.getY());

                    // NO_POSITION (-1) can be passed on when the row awaits an adapter update;
                    // OnLongItemClickListener rejects it with its position >= 0 test.
                    if (v != null && listener != null)
                        listener.OnLongItemClickListener(v, rv.getChildAdapterPosition(v));
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every event reaches the detector so it can time long presses; returning false never
            // takes the gesture away from the children or from scrolling.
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
