/*
 * Reports the id of the clicked item in the exit dialog.
 */
package com.belmebex.photocollagetest.interfaces;

public interface DialogExitClickInterface {
    void onDialogExitClick(int id);
}
