/*
 * Builds an untitled progress dialog whose layout and text views are set up in the constructor, so
 * setTitle and setMessage may be called before show().
 */
package com.belmebex.photocollagetest.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belmebex.photocollagetest.R;

public class ProgressDialog extends Dialog {

    private TextView txtTitle;
    private TextView txtMessage;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        txtTitle = findViewById(R.id.txtTittle);
        txtMessage = findViewById(R.id.txtDialogPopupMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments. A title of 73 characters is
     * kept, while a 74-character title becomes its first 69 characters plus "...", 72 in all; a
     * null title throws on length().
     */
    public void setTitle(String title){
        if (title.length() > 73){
            title = title.substring(0,69) + "...";
        }
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg){
        txtMessage.setText(msg);
        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }
}
