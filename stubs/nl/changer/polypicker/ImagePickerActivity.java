/*
 * Stand-in for the poly-picker library (nl.changer.polypicker), which is not served here: a screen
 * that lists the device's images (MediaStore.Images, DATA column, newest first) as a grid of
 * thumbnails with their names. A tap selects or unselects an image, up to the limit of the Config
 * given to setConfig (with a limit of one a tap swaps the selection). Done returns RESULT_OK with
 * the extra "nl.changer.changer.nl.polypicker.extra.selected_image_uris", a Parcelable[] of Uri
 * whose toString() is the image's absolute file path; Cancel or back returns RESULT_CANCELED.
 * The UI is built in code; the thumbnails come from the application's Universal Image Loader.
 * Reading the images needs READ_EXTERNAL_STORAGE, asked for when missing.
 */
package nl.changer.polypicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends AppCompatActivity {
    private static final String EXTRA_SELECTED_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int SELECTED_COLOR = 0xFF33B5E5;
    // A reused cell is cleared until its own thumbnail is in; thumbnails stay in the memory cache.
    private static final DisplayImageOptions THUMBNAIL_OPTIONS = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheInMemory(true).build();

    private static Config config = new Config.Builder().build();

    /**
     * Settings for the next picker started; they stay until replaced.
     */
    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int thumbnailSize;

    private ImageAdapter adapter;
    private TextView tvEmpty;
    private TextView tvStatus;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select images");

        float density = getResources().getDisplayMetrics().density;
        thumbnailSize = (int) (96 * density);
        int spacing = (int) (4 * density);
        // grid of images, with a text when there are none
        GridView gvImages = new GridView(this);
        gvImages.setNumColumns(GridView.AUTO_FIT);
        gvImages.setColumnWidth(thumbnailSize);
        gvImages.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gvImages.setHorizontalSpacing(spacing);
        gvImages.setVerticalSpacing(spacing);
        gvImages.setPadding(spacing, spacing, spacing, spacing);
        adapter = new ImageAdapter();
        gvImages.setAdapter(adapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        tvEmpty = new TextView(this);
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText("No images found");
        gvImages.setEmptyView(tvEmpty);

        FrameLayout flImages = new FrameLayout(this);
        flImages.addView(gvImages);
        flImages.addView(tvEmpty);

        // bottom bar: selection count, Cancel, Done
        tvStatus = new TextView(this);
        tvStatus.setPadding(spacing * 2, 0, spacing * 2, 0);
        Button btnCancel = new Button(this);
        btnCancel.setText(android.R.string.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnDone = new Button(this);
        btnDone.setText(android.R.string.ok);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
        LinearLayout llButtons = new LinearLayout(this);
        llButtons.setGravity(Gravity.CENTER_VERTICAL);
        llButtons.addView(tvStatus, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        llButtons.addView(btnCancel);
        llButtons.addView(btnDone);

        LinearLayout llRoot = new LinearLayout(this);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.addView(flImages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        llRoot.addView(llButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(llRoot);
        updateStatus();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_STORAGE) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadImages();
        else tvEmpty.setText("Permission to read images was denied");
    }

    /**
     * Lists the paths of the images in MediaStore that still exist, newest first.
     */
    private void loadImages() {
        paths.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) paths.add(path);
                }
            } finally {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        int limit = config.getSelectionLimit();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < limit) {
            selected.add(path);
        } else if (limit == 1) {
            selected.clear();
            selected.add(path);
        } else {
            Toast.makeText(this, "You can select up to " + limit + " images", Toast.LENGTH_SHORT).show();
            return;
        }
        updateStatus();
        adapter.notifyDataSetChanged();
    }

    private void updateStatus() {
        tvStatus.setText(selected.size() + " selected");
        btnDone.setEnabled(!selected.isEmpty());
    }

    private void done() {
        // Uri.parse keeps the string as given, so toString() gives back the plain file path.
        Uri[] uris = new Uri[selected.size()];
        for (int i = 0; i < uris.length; i++) uris[i] = Uri.parse(selected.get(i));
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_URIS, uris);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                int border = (int) (4 * getResources().getDisplayMetrics().density);
                cell = new FrameLayout(ImagePickerActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailSize));
                cell.setPadding(border, border, border, border);
                ImageView ivThumbnail = new ImageView(ImagePickerActivity.this);
                ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivThumbnail.setBackgroundColor(Color.LTGRAY);
                cell.addView(ivThumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView tvName = new TextView(ImagePickerActivity.this);
                tvName.setSingleLine(true);
                tvName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvName.setTextColor(Color.WHITE);
                tvName.setBackgroundColor(0x80000000);
                tvName.setPadding(border, 0, border, 0);
                cell.addView(tvName, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            String path = paths.get(position);
            cell.setBackgroundColor(selected.contains(path) ? SELECTED_COLOR : Color.TRANSPARENT);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), (ImageView) cell.getChildAt(0), THUMBNAIL_OPTIONS);
            ((TextView) cell.getChildAt(1)).setText(new File(path).getName());
            return cell;
        }
    }
}
