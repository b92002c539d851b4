package com.nortatec.android.mobileidgrabba;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Information dialogs with a single OK button.
 */
public class Alert {

    /**
     * Shows sTitle and sMessage; any args are formatted into sMessage as by String.format.
     */
    public static void showInfo(Context oContext, String sTitle, String sMessage, Object... args) {
        new AlertDialog.Builder(oContext)
            .setTitle(sTitle)
            .setMessage(args.length == 0 ? sMessage : String.format(sMessage, args))
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
