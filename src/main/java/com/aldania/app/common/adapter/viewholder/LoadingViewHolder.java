/*
 * Bare holder that binds nothing and simply shows the view it is given.
 */
package com.aldania.app.common.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
