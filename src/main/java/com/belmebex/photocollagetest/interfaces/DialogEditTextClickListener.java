/*
 * Hands back the dialog's edit text string when it is clicked.
 */
package com.belmebex.photocollagetest.interfaces;

public interface DialogEditTextClickListener {
    void onDialogEditTextClick(String text);
}
