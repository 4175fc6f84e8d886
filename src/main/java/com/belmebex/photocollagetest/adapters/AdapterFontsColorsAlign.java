/*
 * Drives one RecyclerView that serves as five text-editor pickers: font (type 0), text color (1),
 * outline color (2), shadow color (3) and alignment (4). The adapterType field chooses the layout,
 * the binding, the row count and which selection field a click updates, so setAdapterType turns
 * the same list into another picker. Each picker keeps its own selected position, so leaving a
 * picker and coming back restores its highlight. A click moves the highlight by refreshing the old
 * row and the new row. It then reports the type, the position and, for fonts only, the asset file
 * name to the listener.
 */
package com.belmebex.photocollagetest.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.AdapterFontColorsAlignClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class AdapterFontsColorsAlign extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Font asset file names found at the asset root, kept in sorted order; a font row's position
     * is its index into this list.
     */
    private ArrayList<String> fontNames = new ArrayList<>();
    private int adapterType;
    /**
     * Each picker has its own selection field. Fonts and all three color kinds start at position
     * 0, while alignment starts at 1, which the binding shows as center.
     */
    private int selectedColor = 0;
    private int selectedColorShadow = 0;
    private int selectedColorOutline = 0;
    private int selectedFont = 0;
    private int selectedAlign = 1;


    private AdapterFontColorsAlignClickListener mAdapterFontColorsAlignClickListener;

    public AdapterFontsColorsAlign(int adapterType, Context mContext, AdapterFontColorsAlignClickListener mAdapterFontColorsAlignClickListener) {
        this.adapterType = adapterType;
        this.mContext = mContext;
        this.mAdapterFontColorsAlignClickListener = mAdapterFontColorsAlignClickListener;

        // Only the asset root is scanned, not subfolders. Sorting fixes the row order, so a given
        // position always names the same file. Any name containing one of the four suffixes
        // counts, in either case. If listing throws, the stack trace is printed and fontNames
        // stays empty.
        try {
            String[] assetFiles = mContext.getAssets().list("");
            if (assetFiles != null) {
                Arrays.sort(assetFiles);
                for (String assetName : assetFiles) {
                    if (assetName.contains(".otf") || assetName.contains(".ttf") || assetName.contains(".TTF") || assetName.contains(".OTF")) {
                        fontNames.add(assetName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        RecyclerView.ViewHolder holder;
        // The view type is adapterType (see getItemViewType), so after setAdapterType rows of the
        // old kind are not rebound as the new one.
        switch (adapterType) {
            case 0:
                View viewFont = inflater.inflate(R.layout.item_text_editor_font, viewGroup, false);
                holder = new MyViewHolderFont(viewFont);
                break;

            case 1:
            case 2:
            case 3:
                View viewColor = inflater.inflate(R.layout.item_text_editor_color, viewGroup, false);
                holder = new MyViewHolderColor(viewColor);
                break;

            case 4:
                View viewAlign = inflater.inflate(R.layout.item_text_editor_align, viewGroup, false);
                holder = new MyViewHolderAlign(viewAlign);
                break;

            // Types outside 0 to 4 get alignment rows, but onBindViewHolder binds nothing for
            // them.
            default: //Align
                viewAlign = inflater.inflate(R.layout.item_text_editor_align, viewGroup, false);
                holder = new MyViewHolderAlign(viewAlign);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        switch (adapterType) {
            case 0:
                MyViewHolderFont myViewHolder = (MyViewHolderFont) viewHolder;
                // Drops the last four characters to hide the extension, so "Lobster.ttf" is shown
                // as "Lobster". The Typeface is rebuilt from the asset on every bind.
                myViewHolder.mTextView.setText(fontNames.get(position).substring(0, fontNames.get(position).length() - 4));
                myViewHolder.mTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontNames.get(position)));
                // Both branches set a color, so a recycled row never keeps the highlight of the
                // position it showed before.
                if (selectedFont == position) {
                    myViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.selected_color));
                } else {
                    myViewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.unselected_color));
                }
                break;
            case 1:
            case 2:
            case 3:
                MyViewHolderColor myViewHolderColor = (MyViewHolderColor) viewHolder;

                // Each row is tinted with the color resource named "color_" + position, looked up by name at
                // runtime. Resources color_0 to color_(numberOfColors - 1) must exist, or getColor
                // throws for the missing id.
                myViewHolderColor.imgColor.getDrawable().setColorFilter(mContext.getResources().getColor(mContext.getResources().getIdentifier("color_" + position, "color", mContext.getPackageName())), PorterDuff.Mode.MULTIPLY);

                // Types 1 to 3 share one layout; only the selection field that matches the current
                // type decides which row shows the selector mark.
                if (adapterType == 1) {
                    if (position == selectedColor) {
                        myViewHolderColor.imgColorSelector.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolderColor.imgColorSelector.setVisibility(View.GONE);
                    }
                } else if (adapterType == 2) {
                    if (position == selectedColorOutline) {
                        myViewHolderColor.imgColorSelector.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolderColor.imgColorSelector.setVisibility(View.GONE);
                    }
                }
                if (adapterType == 3) {
                    if (position == selectedColorShadow) {
                        myViewHolderColor.imgColorSelector.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolderColor.imgColorSelector.setVisibility(View.GONE);
                    }
                }
                break;

            case 4:
                MyViewHolderAlign myViewHolderAlign = (MyViewHolderAlign) viewHolder;
                // The order is fixed: 0 is left, 1 is center and any other position is right. This
                // matches the default selectedAlign of 1.
                if (position == 0) {
                    myViewHolderAlign.imgIcon.setImageResource(R.drawable.icon_text_align_left);
                    myViewHolderAlign.txtText.setText(mContext.getString(R.string.align_left));
                } else if (position == 1) {
                    myViewHolderAlign.imgIcon.setImageResource(R.drawable.icon_text_align_center);
                    myViewHolderAlign.txtText.setText(mContext.getString(R.string.align_center));
                } else {
                    myViewHolderAlign.imgIcon.setImageResource(R.drawable.icon_text_align_right);
                    myViewHolderAlign.txtText.setText(mContext.getString(R.string.align_right));
                }
                // Text color and icon tint are both set in each branch, so a recycled row drops
                // its old state.
                if (position == selectedAlign) {
                    myViewHolderAlign.txtText.setTextColor(mContext.getResources().getColor(R.color.selected_color));
                    myViewHolderAlign.imgIcon.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                } else {
                    myViewHolderAlign.txtText.setTextColor(mContext.getResources().getColor(R.color.unselected_color));
                    myViewHolderAlign.imgIcon.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.unselected_color), PorterDuff.Mode.MULTIPLY);
                }

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Row counts come from string resources parsed as integers, and a non-numeric value throws
        // NumberFormatException. For fonts, numberOfFonts must not exceed the number of font
        // assets found, because binding indexes fontNames by position.
        switch (adapterType) {
            case 1:
            case 2:
            case 3:
                return Integer.parseInt(mContext.getString(R.string.numberOfColors));
            case 4:
                return Integer.parseInt(mContext.getString(R.string.numberOfAligns));
            case 0:
                return Integer.parseInt(mContext.getString(R.string.numberOfFonts));

            default:
                return Integer.parseInt(mContext.getString(R.string.numberOfAligns));
        }
    }


    @Override
    public int getItemViewType(int position) {
        return adapterType;
    }

    /**
     * Changes the picker in place. The full refresh rebinds every row with the new type's layout
     * and row count.
     */
    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
        notifyDataSetChanged();
    }

    public int getAdapterType() {
        return adapterType;
    }

    /**
     * This setter and the four below refresh the old row and then the new one, so the marker
     * moves. Passing the current value refreshes the same row twice. The field changes even when
     * another picker is showing, and the new highlight appears when that type is shown.
     */
    public void setSelectedColor(int selectedColor) {
        int tempColor = this.selectedColor;
        this.selectedColor = selectedColor;
        notifyItemChanged(tempColor);
        notifyItemChanged(this.selectedColor);
    }

    public void setSelectedColorShadow(int selectedColorShadow) {
        int tempColor = this.selectedColorShadow;
        this.selectedColorShadow = selectedColorShadow;
        notifyItemChanged(tempColor);
        notifyItemChanged(this.selectedColorShadow);
    }

    public void setSelectedColorOutline(int selectedColorOutline) {
        int tempColor = this.selectedColorOutline;
        this.selectedColorOutline = selectedColorOutline;
        notifyItemChanged(tempColor);
        notifyItemChanged(this.selectedColorOutline);
    }

    public void setSelectedFont(int selectedFont) {
        int tempFont = this.selectedFont;
        this.selectedFont = selectedFont;
        notifyItemChanged(tempFont);
        notifyItemChanged(this.selectedFont);
    }

    public void setSelectedAlign(int selectedAlign) {
        int tempAlign = this.selectedAlign;
        this.selectedAlign = selectedAlign;
        notifyItemChanged(tempAlign);
        notifyItemChanged(this.selectedAlign);
    }

    /**
     * Returns the selection that belongs to the current type; an unknown type gives 0.
     */
    public int getSelectedPosition() {
        switch (adapterType) {
            case 0:
                return selectedFont;
            case 1:
                return selectedColor;
            case 2:
                return selectedColorOutline;
            case 3:
                return selectedColorShadow;
            case 4:
                return selectedAlign;
            default:
                return 0;
        }
    }


    class MyViewHolderFont extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTextView;

        MyViewHolderFont(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.txtFontName);
            mTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Remembers the old selection before overwriting it, so both rows can be redrawn. It
            // then reports the asset file name, for example "Lobster.ttf", so the listener can
            // load the typeface.
            int unselectedPosition = selectedFont;
            selectedFont = getAdapterPosition();
            notifyItemChanged(unselectedPosition);
            notifyItemChanged(selectedFont);

            mAdapterFontColorsAlignClickListener.AdapterFontColorAlignClick(adapterType, getAdapterPosition(), fontNames.get(selectedFont));
        }
    }

    class MyViewHolderColor extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgColor, imgColorSelector;

        MyViewHolderColor(View itemView) {
            super(itemView);

            imgColor = itemView.findViewById(R.id.imgColor);
            imgColorSelector = itemView.findViewById(R.id.imgColorSelector);
            imgColor.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the field of the current color picker is written; other types ignore the click.
            if (adapterType == 1) {
                int unselectedPosition = selectedColor;
                selectedColor = getAdapterPosition();
                notifyItemChanged(unselectedPosition);
                notifyItemChanged(selectedColor);
                // Color clicks send an empty name. The listener uses the position, which is also
                // the index in the color_ resource name used when binding.
                mAdapterFontColorsAlignClickListener.AdapterFontColorAlignClick(adapterType, selectedColor, "");
            } else if (adapterType == 2) {
                int unselectedPosition = selectedColorOutline;
                selectedColorOutline = getAdapterPosition();
                notifyItemChanged(unselectedPosition);
                notifyItemChanged(selectedColorOutline);

                mAdapterFontColorsAlignClickListener.AdapterFontColorAlignClick(adapterType, selectedColorOutline, "");
            } else if (adapterType == 3) {
                int unselectedPosition = selectedColorShadow;
                selectedColorShadow = getAdapterPosition();
                notifyItemChanged(unselectedPosition);
                notifyItemChanged(selectedColorShadow);

                mAdapterFontColorsAlignClickListener.AdapterFontColorAlignClick(adapterType, selectedColorShadow, "");
            }
        }
    }


    class MyViewHolderAlign extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgIcon;
        TextView txtText;

        MyViewHolderAlign(View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtText = itemView.findViewById(R.id.txtText);
            txtText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position, where 0, 1 and 2 mean left, center and right, as bound above.
            int unselectedPosition = selectedAlign;
            selectedAlign = getAdapterPosition();
            notifyItemChanged(unselectedPosition);
            notifyItemChanged(selectedAlign);

            mAdapterFontColorsAlignClickListener.AdapterFontColorAlignClick(adapterType, getAdapterPosition(), "");
        }
    }
}
