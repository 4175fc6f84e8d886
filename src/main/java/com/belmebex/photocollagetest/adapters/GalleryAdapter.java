/*
 * Lists gallery folders as rows. Each row shows the folder's first image as a thumbnail, a count
 * of its paths with a label, and its display name. A tap on a row passes the clicked view's id and
 * the row position to AdapterClickInterface. The list is held by reference and not copied.
 */
package com.belmebex.photocollagetest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.helper.GalleryItem;
import com.belmebex.photocollagetest.interfaces.AdapterClickInterface;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<GalleryItem> mGalleryItems;
    private AdapterClickInterface adapterClickInterface;

    public GalleryAdapter(ArrayList<GalleryItem> galleryItems, Context context, AdapterClickInterface adapterClickInterface) {
        this.mGalleryItems = galleryItems;
        this.mContext = context;
        this.adapterClickInterface = adapterClickInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view = inflater.inflate(R.layout.item_gallery, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

        // Builds the count text from the number of paths. A folder with 12 paths shows "12 "
        // followed by the photos1 string.
        int size = mGalleryItems.get(position).getGalleryFolderPaths().size();
        String itemCount = size + " " + mContext.getString(R.string.photos1);

        // A signature based on the current time, with disk and memory caching turned off, makes
        // every bind decode the file again rather than reuse a cached bitmap. Each folder must
        // hold at least one path, or get(0) throws.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.loading_gallery))
                .load(new File(mGalleryItems.get(position).getGalleryFolderPaths().get(0)))
                .into(myViewHolder.imgPictureHolder);
        myViewHolder.txtPictureCount.setText(itemCount);
        myViewHolder.txtPictureName.setText(mGalleryItems.get(position).getGalleryFolderDisplay());
    }

    @Override
    public int getItemCount() {
        return mGalleryItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgPictureHolder;
        ConstraintLayout constraintHolder;
        TextView txtPictureName, txtPictureCount;

        MyViewHolder(View itemView) {
            super(itemView);

            imgPictureHolder = itemView.findViewById(R.id.imgIcon);
            txtPictureName = itemView.findViewById(R.id.txtPictureName);
            txtPictureCount = itemView.findViewById(R.id.txtPictureCount);
            constraintHolder = itemView.findViewById(R.id.constraintHolder);
            constraintHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The view is always constraintHolder, so the id passed is R.id.constraintHolder; the
            // position says which folder was tapped.
            adapterClickInterface.onAdapterClick(v.getId(), getAdapterPosition());
        }
    }

}
