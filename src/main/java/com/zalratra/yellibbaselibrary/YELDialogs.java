/*
 * Static helpers that build and show AlertDialogs, and one helper that hides the soft keyboard.
 * Each dialog helper maps its buttons to a caller-supplied callback interface, which is invoked
 * when that button is clicked. ShowDialog is a one-button wrapper around showCustomDialog. The
 * ShowHint overloads keep a per-key "do not show again" flag through YELTools settings, and check
 * it before building anything.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class YELDialogs {
    /**
     * pTitle must be non-null because isEmpty is called on it; an empty title leaves the dialog
     * without a title. The callback is called on click without a null check, so one must be
     * supplied.
     */
    public static void showYesNoDialog(Context pContext, String pTitle, String pMessage, final OnYesNoDialogResponse pOnYesNoDialogResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        if(!pTitle.isEmpty()) builder.setTitle(pTitle);
        builder.setMessage(pMessage);

        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pOnYesNoDialogResponse.onYes(dialog, which);
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pOnYesNoDialogResponse.onNo(dialog, which);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both methods receive the clicked dialog and the DialogInterface button constant passed to
     * onClick.
     */
    public interface OnYesNoDialogResponse {
        void onYes(DialogInterface dialogInterface, int which);
        void onNo(DialogInterface dialogInterface, int which);
    }

    /**
     * Button1 becomes the positive button, Button2 the neutral one and Button3 the negative one.
     * An empty label leaves that button out, so ("Save", "", "Cancel") shows two buttons. All
     * three labels must be non-null, since isEmpty is called on each.
     */
    public static void showCustomDialog(Context pContext, String pTitle, String pMessage, String Button1, String Button2, String Button3, final OnCustomDialogResponse pOnCustomDialogResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        if(!pTitle.isEmpty()) builder.setTitle(pTitle);
        builder.setMessage(pMessage);

        if(!Button1.isEmpty()) {
            builder.setPositiveButton(Button1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pOnCustomDialogResponse.onButton1(dialog, which);
                        }
                    });
        }
        if(!Button2.isEmpty()) {
            builder.setNeutralButton(Button2,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pOnCustomDialogResponse.onButton2(dialog, which);
                        }
                    });
        }
        if(!Button3.isEmpty()) {
            builder.setNegativeButton(Button3,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pOnCustomDialogResponse.onButton3(dialog, which);
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface OnCustomDialogResponse {
        void onButton1(DialogInterface dialogInterface, int which);
        void onButton2(DialogInterface dialogInterface, int which);
        void onButton3(DialogInterface dialogInterface, int which);
    }

    /**
     * Passes empty labels for Button2 and Button3, so only "OK" appears. The two empty handlers
     * exist only to satisfy the interface.
     */
    public static void ShowDialog(Context pContext, String pTitle, String pMessage, final OnDialogResponse pOnDialogResponse) {
        showCustomDialog(pContext, pTitle, pMessage, "OK", "", "", new OnCustomDialogResponse() {
            @Override
            public void onButton1(DialogInterface dialogInterface, int which) {
                // Unlike the other helpers, this one accepts a null callback; OK then just closes
                // the dialog.
                if(pOnDialogResponse!=null) pOnDialogResponse.onOK(dialogInterface);
            }
            @Override
            public void onButton2(DialogInterface dialogInterface, int which) {
            }
            @Override
            public void onButton3(DialogInterface dialogInterface, int which) {
            }
        });
    }

    public interface OnDialogResponse {
        void onOK(DialogInterface dialogInterface);
    }

    /**
     * Returns false without showing anything when the hint was already suppressed for Key, and
     * true when the dialog was shown. onDialogResponse is called on OK without a null check, so it
     * must be non-null.
     */
    public static boolean ShowHint(Context pContext, final String Key, String Message, final OnDialogResponse onDialogResponse) {
        final YELTools tools = new YELTools(pContext);

        // Any non-empty stored value counts as suppressed; the checkbox below stores "1".
        if(!tools.GetSettings(Key).isEmpty()) return false;

        final CheckBox cv = new CheckBox(pContext);
        cv.setText("Do not show this hint again.");

        new AlertDialog.Builder(pContext)
                .setView(cv)
                .setTitle("Hint")
                .setMessage(Message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is only written when OK is pressed with the box ticked. Closing
                        // the dialog any other way, such as with Back on this cancelable builder,
                        // records nothing and the hint appears again.
                        if (cv.isChecked()) tools.SetSettings(Key, "1");
                        onDialogResponse.onOK(dialog);
                    }
                })
                .show();
        return true;
    }

    /**
     * Same flow as the overload above, but with no callback and no indication of whether the
     * dialog was shown.
     */
    public static void ShowHint(Context pContext, final String Key, String Message) {
        final YELTools tools = new YELTools(pContext);

        if(!tools.GetSettings(Key).isEmpty()) return;

        final CheckBox cv = new CheckBox(pContext);
        cv.setText("Do not show this hint again.");

        new AlertDialog.Builder(pContext)
                .setView(cv)
                .setTitle("Hint")
                .setMessage(Message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(cv.isChecked()) tools.SetSettings(Key, "1");
                    }
                })
                .show();
    }

    public static void hideVirtualKeyboard(Context pContext, View view) {
        InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of the window that the given view belongs to; flag 0 requests no extra
        // hide behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The EditText is the dialog's only custom view. Its text is read when OK is clicked, so the
     * callback gets whatever was typed at that moment, possibly an empty string.
     */
    public static void showPromptDialog(Context pContext, String pTitle, String pInstructions, final OnPromptDialogResponse pOnPromptDialogResponse) {
        AlertDialog.Builder alert = new AlertDialog.Builder(pContext);
        final EditText edittext = new EditText(pContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins and setPadding take pixels here, while setTextSize(22) is in scaled pixels.
        lp.setMargins(10, 10, 10, 10);
        edittext.setLayoutParams(lp);

        edittext.setPadding(10, 10, 10, 10);
        edittext.setGravity(Gravity.CENTER);
        edittext.setTextSize(22);

        alert.setMessage(pInstructions);
        alert.setTitle(pTitle);

        alert.setView(edittext);
        alert.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                pOnPromptDialogResponse.OnPositive(edittext.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                pOnPromptDialogResponse.OnNegative();
            }
        });

        alert.show();
    }

    public interface OnPromptDialogResponse {
        void OnPositive(String value);
        void OnNegative();
    }

    /**
     * A null title, message or button label omits that part. Because the dialog is not cancelable,
     * Back and outside taps do not close it; only the supplied buttons do.
     */
    public static void showCustomLayoutDialog(Context context, int LayoutResourceID, String title, String message, String PositiveLabel, String NegativeLabel, final OnShowCustomDialog onShowCustomDialog) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View promptsView = layoutInflaterAndroid.inflate(LayoutResourceID, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        if(title!=null) alertDialogBuilder.setTitle(title);
        if(message!=null) alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setCancelable(false);
        if(PositiveLabel!=null) {
            alertDialogBuilder.setPositiveButton(PositiveLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onShowCustomDialog.OnPositive();
                        }
                    });
        }
        if(NegativeLabel!=null) {
            alertDialogBuilder.setNegativeButton(NegativeLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancels the dialog before notifying the caller, so OnNegative runs
                            // after the dismissal has been requested.
                            dialog.cancel();
                            onShowCustomDialog.OnNegative();
                        }
                    });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Runs after create and before show, so the caller can look up views in the inflated
        // layout, fill them in, and keep the AlertDialog to dismiss it later.
        onShowCustomDialog.OnInitializeView(promptsView, alertDialog);

        alertDialog.show();
        // Keeps the soft keyboard hidden when the dialog opens, even if the inflated layout
        // contains an input field that would otherwise take focus.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnShowCustomDialog {
        void OnInitializeView(View view, AlertDialog alertDialog);
        void OnPositive();
        void OnNegative();
    }

    /**
     * A null title or label leaves that part out. The dialog stays cancelable, so Back closes it
     * without calling either callback.
     */
    public static void showImageDialog(Context context, String title, String yes, String no, final OnShowImageDialog onShowImageDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title!=null) builder.setTitle(title);

        if(yes!=null) {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onShowImageDialog.OnYes();
                }
            });
        }
        if(no!=null) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onShowImageDialog.OnCancel();
                }
            });
        }
        builder.setCancelable(true);

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // The caller loads the image here, before layout params are applied and before the dialog
        // is shown. adjustViewBounds lets the view resize to keep the image's aspect ratio.
        onShowImageDialog.OnSetupImageView(imageView);

        // Full width with height following the image, plus a 10 px margin on every side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(params);

        builder.setView(imageView);
        builder.show();
    }

    public interface OnShowImageDialog {
        void OnSetupImageView(ImageView imageView);
        void OnYes();
        void OnCancel();
    }
}
