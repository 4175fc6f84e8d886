/*
 * Shows a fixed number of collage slots, each holding a preview image until a chosen image path
 * fills it. SetSelectedImage fills the first empty slot, the delete icon empties a slot again, and
 * AllImagesSelected and GetSelectedImages let the caller check progress and read the result. The
 * selectedImages array holds this state and is shared by every method.
 */
package com.belmebex.photocollagetest.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belmebex.photocollagetest.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> previewPaths;
    private String[] selectedImages;
    private Toast mToast;

    public PhotoPreviewAdapter(ArrayList<String> previewPaths, Context context) {
        this.previewPaths = previewPaths;
        // selectedImages runs parallel to previewPaths, and "" marks an empty slot. The array size
        // is fixed here, so later changes to the passed list leave the two out of step.
        selectedImages = new String[previewPaths.size()];
        for (int i = 0; i < previewPaths.size(); i++) {
            selectedImages[i] = "";
        }
        this.mContext = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;

        view = inflater.inflate(R.layout.item_gallery_collage_preview, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

        // An empty slot shows the preview at its own position and hides the delete icon. A filled
        // slot shows the chosen file instead and shows the icon.
        if (selectedImages[position].length() == 0) {
            myViewHolder.imgDelete.setVisibility(View.GONE);
            Glide.with(mContext).
                    setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                    .load(new File(previewPaths.get(position)))
                    .into(myViewHolder.imgPictureHolder);

        } else {
            myViewHolder.imgDelete.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.loading_gallery))
                    .load(new File(selectedImages[position]))
                    .into(myViewHolder.imgPictureHolder);
        }
    }

    @Override
    public int getItemCount() {
        return previewPaths.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgPictureHolder, imgDelete;

        MyViewHolder(View itemView) {
            super(itemView);

            imgPictureHolder = itemView.findViewById(R.id.imgIcon);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            imgDelete.setVisibility(View.GONE);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Empties the slot so that the next SetSelectedImage can reuse it, then rebinds the
            // row back to its preview image.
            selectedImages[getAdapterPosition()] = "";
            notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * Fills the lowest-index empty slot and redraws only that row. For example, with slots ["a",
     * "", ""], calling SetSelectedImage("p") fills index 1. If no slot is empty, nothing changes
     * and a toast is shown; with zero slots the toast appears at once.
     */
    public void SetSelectedImage(String imagePath) {
        boolean allImagesSelected = true;
        for (int i = 0; i < selectedImages.length; i++) {
            if (selectedImages[i].length() == 0) {
                selectedImages[i] = imagePath;
                allImagesSelected = false;
                notifyItemChanged(i);
                break;
            }
        }

        if (allImagesSelected) {
            // Cancels the earlier toast first, so repeated taps replace the message rather than
            // queue it.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(mContext, mContext.getString(R.string.max_images_selected), Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Returns true when no slot is empty, including when there are no slots at all.
     */
    public boolean AllImagesSelected() {
        if (selectedImages != null) {
            for (String selectedItem : selectedImages) {
                if (selectedItem.length() == 0) return false;
            }
        }
        return true;
    }

    /**
     * Returns the internal array itself, so changes the caller makes to it alter the slots
     * directly.
     */
    public String[] GetSelectedImages() {
        return selectedImages;
    }
}
