/*
 * Shows bus lines in a RecyclerView, one row with code and name per line. Row taps are reported to
 * a listener set through setOnClickListener, with the holder's current adapter position and the
 * tapped view.
 */
package com.dordavik.gynbus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.models.Linha;

import java.util.List;

public class RecyclerViewLinhasAdapter extends RecyclerView.Adapter<RecyclerViewLinhasAdapter.ViewHolder> {
    private final List<Linha> mLinhas;
    private final Context mContext;
    private OnClickListener onClickListener;

    public interface OnClickListener{
        void onItemClick(int position, View view);
    }

    public RecyclerViewLinhasAdapter(Context mContext, List<Linha> mLinhas) {
        this.mContext = mContext;
        this.mLinhas = mLinhas;
    }

    public void setOnClickListener( OnClickListener listener ){
        this.onClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout parameters of its XML root are not
        // applied.
        View view = LayoutInflater.from( mContext ).inflate(R.layout.list_item_linha, null);
        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Linha linha = mLinhas.get( position );

        // A null entry leaves the holder's texts and click listener as they were from its last
        // bind.
        if( null == linha)
            return;

        holder.nomeLinha.setText( linha.getNome() );
        holder.numeroLinha.setText( linha.getCodigo() );

        final ViewHolder viewHolder = holder;
        // A new listener is set on every bind. getAdapterPosition is read at click time, so the
        // reported index follows items that have moved since binding. onClickListener must be set
        // before any tap because it is called without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemClick( viewHolder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null != mLinhas ? mLinhas.size() : 0;
    }

    /**
     * Holds the two text views, looked up once per row so that binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView numeroLinha;
        private TextView nomeLinha;

        public ViewHolder(View itemView) {
            super(itemView);
            numeroLinha = itemView.findViewById( R.id.numeroLinha );
            nomeLinha = itemView.findViewById( R.id.nomeLinha );
        }
    }
}
