package pdfviewer.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of a position of the publication swiper.
 */
public class PublicationPagerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adds nothing to RecyclerView.ViewHolder; it only gives the swiper its own holder type.
     */
    public PublicationPagerViewHolder(View itemView) {
        super(itemView);
    }
}
