/*
 * Shows the descriptions of image messages in a RecyclerView, newest first, one item_msg row per
 * message. The constructor copies the given list in reverse into lista, which getLista,
 * onBindViewHolder and getItemCount all read. removeItemAt keeps that list and the displayed rows
 * in step.
 */
package br.com.mirenor.jomaracoaching.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.model.MensagemImagem;

import java.util.ArrayList;
import java.util.List;

public class MensagemAdapter extends RecyclerView.Adapter<MensagemAdapter.viewHolder> {
    private List<MensagemImagem> lista;
    private LayoutInflater inflater;

    public MensagemAdapter(Activity c, List<MensagemImagem> list) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lista = new ArrayList<MensagemImagem>();
        // reversed order: newest first
        for (MensagemImagem it : list) {
            // Inserting at index 0 reverses the input, so the last message received is shown at
            // the top.
            lista.add(0, it);
        }
    }

    public List<MensagemImagem> getLista() {
        return lista;
    }

    /**
     * Removing the item and then notifying the removal keeps the RecyclerView's count equal to
     * lista.size().
     */
    public void removeItemAt(int i) {
        lista.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_msg, parent, false);
        viewHolder vh = new viewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {
        MensagemImagem m = lista.get(position);
        // Only the description is bound, so a recycled row simply has its text replaced.
        holder.tvDescricao.setText(m.getDescricao());
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        public TextView tvDescricao;

        public viewHolder(View itemView) {
            super(itemView);

            tvDescricao = (TextView) itemView.findViewById(R.id.tvDescricao);
        }
    }
}
