/*
 * Builds and shows modal AlertDialogs on the Context given at construction. The error and
 * JavaScript-alert variants only look up a title string and pass it to showDialog, which has a
 * single OK button. showConfirm has OK and Cancel under a confirmation title.
 */
package it.melretix.android.wrapper.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import it.melretix.civibankmobile.R;

public class DialogManager
{
    /**
     * Used both to build each dialog and to resolve the title strings, so it has to be a Context
     * that can host a dialog window, such as an Activity.
     */
    private Context ctx;

    public DialogManager(final Context ctx)
    {
        this.ctx = ctx;
    }

    public void showErrorDialog(final String message, final DialogInterface.OnClickListener onClickListener)
    {
        showDialog(message, ctx.getString(R.string.title_dialogmgr_error), onClickListener);
    }

    public void showJSAlertDialog(final String message, final DialogInterface.OnClickListener onClickListener)
    {
        showDialog(message, ctx.getString(R.string.title_dialogmgr_javascript), onClickListener);
    }

    /**
     * Not cancelable, so Back and outside touches do not close it. The dialog goes away only
     * through OK, which calls onClickListener (when it is not null) and then dismisses.
     */
    public void showDialog(final String message, final String title, final DialogInterface.OnClickListener onClickListener)
    {
        new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setCancelable(false)
                    .create()
                    .show();
    }

    /**
     * Left cancelable, so Back closes it without calling either listener.
     */
    public void showConfirm(final String message, final DialogInterface.OnClickListener onClickPositiveButtonListener, final DialogInterface.OnClickListener onClickNegativeButtonListener)
    {
        new AlertDialog.Builder(ctx)
                    .setTitle(ctx.getString(R.string.title_dialogmgr_confirmation))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, onClickPositiveButtonListener)
                    .setNegativeButton(android.R.string.cancel, onClickNegativeButtonListener)
                    .create()
                    .show();
    }
}
