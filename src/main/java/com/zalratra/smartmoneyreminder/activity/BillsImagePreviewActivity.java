/*
 * Shows a bill image stored at a file path passed in the intent, lets the user rotate it in place,
 * and, when the caller allows it, record payments against the reminder given by id. The intent
 * extras are read once in initialize. The reminder is reloaded after a payment and whenever a
 * result for REQ_CODE comes back OK. Rotating and every reload set isUpdated, which performExit
 * turns into RESULT_OK; both the Up button and Back go through performExit.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CIntents;
import com.zalratra.smartmoneyreminder.classes.CMarkAsPaid;
import com.zalratra.smartmoneyreminder.model.Payment;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELBitmap;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BillsImagePreviewActivity extends SmartMoneyReminderActivity {
    /**
     * Intent extra keys that initialize reads: a reminder id, a flag that enables the menu, and
     * the image file path.
     */
    public static final String EXTRA_REMINDER_ID = "reminderID";
    public static final String EXTRA_CAN_FINALIZE_BILL = "canFinalizeBill";
    public static final String EXTRA_URI_STRING = "uriString";

    public static final int REQ_CODE = 1;

    String uriString;
    String reminderID;
    boolean canFinalizeBill;
    ImageView ivImage;
    Reminder reminder;
    /**
     * Set by a successful rotation or any reminder reload; it decides whether the screen returns
     * RESULT_OK.
     */
    boolean isUpdated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_image_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        initialize();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bills_preview, menu);
        // When finalizing is not allowed, every item of the inflated menu is hidden, which leaves
        // only the Up button.
        if (!canFinalizeBill) {
            hideToolBars(menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                performExit();
                break;
            case R.id.ic_action_more:
                showMenu();
                break;
            case R.id.ic_action_rotate:
                rotate();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the reminder only for an OK result carrying this screen's request code.
        if (requestCode == REQ_CODE) {
            if (resultCode == RESULT_OK) {
                refresh();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        performExit();
    }

    private void performExit() {
        // Without an update the result is left unset, so the caller gets the default result.
        if (isUpdated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Decodes the image synchronously, turns it 90 degrees and writes it back over the same file
     * as a JPEG at quality 100, so each call adds a quarter turn to the stored file. If loading
     * returns null nothing is written, but the image is still shown again.
     */
    private void rotate() {
        Bitmap bitmap = getImageLoader().loadImageSync(YELTools.toFilename(uriString));
        if (bitmap != null) {
            bitmap = YELBitmap.rotate(bitmap, 90);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(uriString);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                isUpdated = true;
            } catch (Exception e) {
                YELDialogs.ShowDialog(this, "Oops!", e.getMessage(), null);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        showImage(uriString);
    }

    private void showImage(String uri) {
        // A null or empty path, or a file that does not exist, displays nothing and leaves the
        // view as it was.
        if (uri != null && !uri.isEmpty()) {
            File f = new File(uri);
            if (f.exists()) {
                getImageLoader().displayImage(YELTools.toFilename(uri), ivImage);
            }
        }
    }

    /**
     * A full payment (isAutoPayment true) passes false as CMarkAsPaid's third argument, and a
     * partial payment passes true; a recorded payment reloads the reminder.
     */
    private void performPayment(boolean isAutoPayment) {
        // show payment screen
        CMarkAsPaid cMarkAsPaid = new CMarkAsPaid(this, reminderID, !isAutoPayment);
        cMarkAsPaid.show(new CMarkAsPaid.OnMarkAsPaid() {
            @Override
            public void paid(Payment payment) {
                refresh();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Reloads the reminder so showMenu sees current totals, and marks the screen as updated for
     * performExit.
     */
    private void refresh() {
        reminder = getReminderDataAccess().getReminderById(reminderID);
        isUpdated = true;
    }

    private void viewBillsPayment() {
        CIntents.showBillsPaymentScreen(this, reminderID);
    }

    private void showMenu() {
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();

        // Payment entries appear only while the bill is not fully paid, and the history entry
        // appears once something has been paid. For example, with an amount of 100, a total paid
        // of 0 gives two entries, 40 gives three, and 100 gives only the history entry.
        if (reminder.totalPaid < reminder.amount) {
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_MarkAsPaid), R.mipmap.paid,
                    Integer.toHexString(getResources().getColor(R.color.colorAccent))));
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_MarkPartialPayment), R.mipmap.ic_attach_money_black_48dp,
                    Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        }

        if (reminder.totalPaid > 0) {
            items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_alerts_ViewPartialPayments),
                    R.mipmap.ic_account_balance_wallet_black_48dp,
                    Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        }

        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its text against the same string resources, so the
                // position of an entry does not matter.
                if (items.get(which).text.equals(getResources().getString(R.string.str_alerts_MarkAsPaid))) {
                    performPayment(true);
                } else if (items.get(which).text.equals(getResources().getString(R.string.str_alerts_MarkPartialPayment))) {
                    performPayment(false);
                } else if (items.get(which).text.equals(getResources().getString(R.string.str_alerts_ViewPartialPayments))) {
                    viewBillsPayment();
                }
            }
        });
    }

    /**
     * Hides every item in the menu; a null menu is ignored.
     */
    public void hideToolBars(Menu menu) {
        if (menu != null) {
            for (int iter = 0; iter < menu.size(); iter++) {
                menu.getItem(iter).setVisible(false);
            }
        }
    }
    /**
     * Reads the extras before showing the image, since showImage needs uriString; a missing path
     * extra simply shows no image.
     */
    private void initialize() {
        isUpdated = false;

        Intent intent = getIntent();
        reminderID = intent.getStringExtra(EXTRA_REMINDER_ID);
        canFinalizeBill = intent.getBooleanExtra(EXTRA_CAN_FINALIZE_BILL, false);
        uriString = intent.getStringExtra(EXTRA_URI_STRING);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        showImage(uriString);

        reminder = getReminderDataAccess().getReminderById(reminderID);
    }
}
