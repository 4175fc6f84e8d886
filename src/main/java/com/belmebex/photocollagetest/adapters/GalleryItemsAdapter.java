/*
 * Shows every image path of one folder as a thumbnail cell. A tap redraws that cell and reports
 * its position to AdapterClickInterface. The path list is used by reference, so later changes to
 * it show up only after the caller notifies the adapter.
 */
package com.belmebex.photocollagetest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.AdapterClickInterface;

import java.io.File;
import java.util.ArrayList;

public class GalleryItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> galleryFolderPaths;
    private AdapterClickInterface mAdapterClickInterface;

    public GalleryItemsAdapter(ArrayList<String> galleryFolderPaths, Context context, AdapterClickInterface adapterClickInterface) {
        this.galleryFolderPaths = galleryFolderPaths;
        this.mContext = context;
        this.mAdapterClickInterface = adapterClickInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view = inflater.inflate(R.layout.item_gallery_file, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

        // The time-based signature and disabled caches force a fresh decode from disk on each
        // bind.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.loading_gallery))
                .load(new File(galleryFolderPaths.get(position)))
                .into(myViewHolder.imgPictureHolder);

    }

    @Override
    public int getItemCount() {
        return galleryFolderPaths.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgPictureHolder;

        MyViewHolder(View itemView) {
            super(itemView);

            imgPictureHolder = itemView.findViewById(R.id.imgIcon);
            imgPictureHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rebinds the tapped cell, which reloads its image, and then reports the tap with -1
            // in place of a view id, followed by the position.
            notifyItemChanged(getAdapterPosition());
            mAdapterClickInterface.onAdapterClick(-1, getAdapterPosition());
        }
    }

}
