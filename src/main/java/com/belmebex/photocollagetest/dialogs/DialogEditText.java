/*
 * Shows a non-cancelable, untitled dialog whose edit field starts with the given string, and hands
 * the result to a listener. OK passes the field's current contents and Cancel passes an empty
 * string, and each then dismisses the dialog. A cancel and an OK on a cleared field therefore
 * reach the listener in the same way.
 */
package com.belmebex.photocollagetest.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.DialogEditTextClickListener;

public class DialogEditText extends Dialog {

    DialogEditTextClickListener mDialogEditTextClickListener;
    /**
     * Initial field contents, read once in onCreate; Dialog runs onCreate on the first show, so
     * changing this later has no effect on a dialog already created.
     */
    String text;

    public DialogEditText(@NonNull Context context, String text, DialogEditTextClickListener mDialogEditTextClickListener) {
        super(context);
        this.text = text;
        this.mDialogEditTextClickListener = mDialogEditTextClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = findViewById(R.id.editText);
        editText.setText(text);

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogEditTextClickListener.onDialogEditTextClick(editText.getText().toString());
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogEditTextClickListener.onDialogEditTextClick("");
                dismiss();
            }
        });

    }
}
