package com.zalratra.smartmoneyreminder.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zalratra.smartmoneyreminder.R;

/**
 * Asks for the one-line label of a new backup.
 */
public class CBackupLabel {
    /**
     * OnDone gets the trimmed text, which may be empty; OnCancel follows Cancel or Back.
     */
    public interface OnBackupLabel {
        void OnDone(String label);
        void OnCancel();
    }

    private Context context;

    public CBackupLabel(Context context) {
        this.context = context;
    }

    public void showDialog(String title, final OnBackupLabel onBackupLabel) {
        final EditText etLabel = new EditText(context);
        etLabel.setSingleLine(true);
        etLabel.setHint(context.getResources().getString(R.string.str_dlg_backup_label_hint));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(etLabel);
        builder.setPositiveButton(context.getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackupLabel.OnDone(etLabel.getText().toString().trim());
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackupLabel.OnCancel();
            }
        });
        // Back and outside taps cancel the dialog without a button, so they report OnCancel too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackupLabel.OnCancel();
            }
        });
        builder.show();
    }
}
