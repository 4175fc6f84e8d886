/*
 * Shows a non-cancelable, untitled two-button dialog built from the dialog_exit layout. Each
 * button passes its own view id to the listener before dismissing, so the listener tells the
 * choice apart by comparing against R.id.btnExitOK or R.id.btnExitCancel.
 */
package com.belmebex.photocollagetest.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.belmebex.photocollagetest.R;
import com.belmebex.photocollagetest.interfaces.DialogExitClickInterface;

public class DialogExit extends Dialog {

    private DialogExitClickInterface mDialogExitClickInterface;
    public DialogExit(@NonNull Context context, DialogExitClickInterface mDialogExitClickInterface) {
        super(context);
        this.mDialogExitClickInterface = mDialogExitClickInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close the dialog, so a user choice arrives through
        // one of the two button clicks.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The listener runs before dismiss(), so during the callback the dialog is still showing.
        findViewById(R.id.btnExitOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogExitClickInterface.onDialogExitClick(R.id.btnExitOK);
                dismiss();
            }
        });

        findViewById(R.id.btnExitCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogExitClickInterface.onDialogExitClick(R.id.btnExitCancel);
                dismiss();
            }
        });
    }
}
