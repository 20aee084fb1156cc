/*
 * Keeps one shared instance that remembers the last toast and the current progress dialog, so
 * repeated calls replace them instead of stacking them. The alert and list dialog methods build a
 * fresh dialog each call and keep no reference to it.
 */
package org.lannovex.chb.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.Toast;

import org.lannovex.chb.database.DbManager;

/**
 * Singleton helper for showing toasts, debug logging, progress dialogs and alert dialogs.
 **/
public class Util {

    /**
     * Created when the class loads, so the constructor's DbManager lookup runs at that point too.
     */
    private static Util _instance = new Util();
    Toast toast;
    DbManager mDbManager;

    private ProgressDialog mProgressDialog;


    private Util() {
        mDbManager = DbManager.getInstance();
    }

    public static Util getInstance() {
        if (_instance == null) {
            _instance = new Util();
        }
        return _instance;
    }

    public void raiseToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            // Cancelling the previous toast lets a new message appear at once instead of waiting
            // behind the old one.
            toast.cancel();
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void log(String tag, String message) {
        if (Const.DEBUG)
            Log.i(tag, message);
    }

    public void showProgressDialog(Context context, String message) {
        // A stored dialog that is no longer showing is cancelled and then replaced below; a dialog
        // still showing is kept, and the new message is dropped.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) mProgressDialog.cancel();

        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(context, null, message);
            mProgressDialog.setTitle(message);
            // Lets the user close the dialog with the back key.
            mProgressDialog.setCancelable(true);
        }
    }

    /**
     * The reference is kept after dismissal, so the next show call finds it not showing and
     * replaces it.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();
        }
    }

    /**
     * Both buttons share one listener, which must tell them apart by its which argument (positive
     * or negative button).
     */
    public void showAlertDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Info");
        alertDialog.setMessage(
                "To search please enable EC Hindi Keyboard from settings." +
                        " Would you like to enable it now?");
        alertDialog.setPositiveButton("Ok", listener);
        alertDialog.setNegativeButton("Cancel", listener);
        alertDialog.create().show();
    }

    public void showListAlertDialog(Context context, String title, String[] array,
            DialogInterface.OnClickListener listener) {
       AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        // The listener receives the index of the tapped entry in array.
        alertDialog.setItems(array, listener);
        alertDialog.create().show();
    }

    public void showListAlertDialog(Context context, String title, ListAdapter adapterd,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setAdapter(adapterd, listener);
        alertDialog.create().show();
    }

}
