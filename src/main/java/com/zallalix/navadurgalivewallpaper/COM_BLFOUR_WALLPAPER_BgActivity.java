/*
 * Lets the user pick a background, either from the images listed under the "frames" asset folder
 * in a grid or from the device gallery, and stores it as bg.png in the app's files directory.
 * Gallery picks go through startActivityForResult with request code 111, then onActivityResult and
 * saveWallpaperImage, which decodes the image, shrinks it to the screen and writes a PNG. Asset
 * picks are copied byte for byte. Both paths set the "newimage" and "com.div.edgewallpaper" flags
 * in the preferences file named by COM_BLFOUR_WALLPAPER_Myapp.packageName, then leave through
 * onBackPressed, which opens the settings screen.
 */
package com.zallalix.navadurgalivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COM_BLFOUR_WALLPAPER_BgActivity extends Activity {

    ImageView backy, gallerys;
    SharedPreferences preferences;
    GridView grids;
    /**
     * File names under assets/frames, indexed by grid position; it stays null if listing the
     * folder throws.
     */
    String[] bg_array;
    private Uri selectedImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_blfour_wallpaper_activity_theme);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backy = findViewById(R.id.back);
        gallerys = findViewById(R.id.gallerys);
        grids = findViewById(R.id.grids);

        // saveWallpaperImage writes "newimage" to this same preferences file, so both flags end up
        // in one place.
        preferences = getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE);

        backy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sizes are given for a 1080x1920 design. On a 720x1280 screen this gives 720*1030/1080 =
        // 686 by 1280*160/1920 = 106 pixels.
        setRelativeUI(gallerys, 1030, 160);

        gallerys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromAlbum();
            }
        });

        try {

            bg_array = getAssets().list("frames");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The grid reuses the main screen's adapter, fed with the asset file names.
        COM_BLFOUR_WALLPAPER_MainActivity.Lazyadapter adapter = new COM_BLFOUR_WALLPAPER_MainActivity.Lazyadapter(COM_BLFOUR_WALLPAPER_BgActivity.this, bg_array);

        grids.setAdapter(adapter);

        grids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Toast.makeText(COM_BLFOUR_WALLPAPER_BgActivity.this,"Set Theme Successfully",Toast.LENGTH_SHORT).show();
                // Writes to the separate "sp" preferences file through save_STRING, not to the
                // package-named file.
                save_STRING("bgs", Environment.getExternalStorageDirectory() + "/Android/data/" + "test.webp");

                try {
                    // Overwrites bg.png with the raw asset bytes. Unlike the gallery path, nothing
                    // is decoded or scaled here.
                    copyAssetFile(
                            COM_BLFOUR_WALLPAPER_BgActivity.this,
                            "frames" + "/" + bg_array[position],
                            getFilesDir() + File.separator + "bg.png" );

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The Handler belongs to the main thread's looper, so the flags are written 700 ms
                // later. By then onBackPressed below has already finished this activity.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, Context.MODE_PRIVATE).edit()
                                .putBoolean("newimage", true)
                                .apply();
                        preferences.edit().putBoolean("com.div.edgewallpaper",true).apply();
                    }
                }, 700);
                onBackPressed();
            }
        });
    }

    /**
     * Multiplies before dividing so integer division loses less. The view's parent must be a
     * RelativeLayout for these layout params to apply.
     */
    public void setRelativeUI(View mView, int WIDTH, int HEIGHT) {

        RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * WIDTH / 1080,
                (getResources().getDisplayMetrics().heightPixels) * HEIGHT / 1920);

        mView.setLayoutParams(layp);
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. The destination file is
     * created or truncated.
     */
    public static void copyAssetFile(Context mContext, String assetFilePath, String destinationFilePath) throws IOException {
        InputStream in = mContext.getAssets().open(assetFilePath);
        OutputStream out = new FileOutputStream(destinationFilePath);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Request code 111 is matched in onActivityResult. A failure to start the picker, such as no
     * app handling ACTION_PICK, is only logged.
     */
    private void getImageFromAlbum() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 111);
        } catch (Exception exp) {
            Log.i("Error", exp.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, empty result data or any other request code does nothing, and the
        // screen stays open.
        if (requestCode == 111 && resultCode == RESULT_OK && null != data) {
            selectedImage = data.getData();

            // Passes this activity because saveWallpaperImage casts the context to Activity to
            // read the display size.
            if (!saveWallpaperImage(data.getData(), this)) {
                Toast.makeText(COM_BLFOUR_WALLPAPER_BgActivity.this,"Could not open the picture",Toast.LENGTH_SHORT).show();
                return;
            }

            // "newimage" was already set inside saveWallpaperImage, so after this line both flags
            // are set immediately, with no delay.
            preferences.edit().putBoolean("com.div.edgewallpaper",true).apply();

            Toast.makeText(COM_BLFOUR_WALLPAPER_BgActivity.this,"Set Theme Successfully",Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    // Scales the picked image down to the screen size and stores it as bg.png; false if nothing was stored
    public static boolean saveWallpaperImage(Uri uri, Context context) {

        Log.e("ck", uri.toString());

        File file = new File(context.getFilesDir() + File.separator + "bg.png");
        Bitmap bitmap = null;
        // try-with-resources closes the stream. A URI that cannot be opened throws
        // FileNotFoundException, an IOException, which leaves bitmap null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As in the settings screen: a picture that cannot be opened or decoded changes nothing.
        if (bitmap == null) {
            return false;
        }

        // getRealSize gives the full display size, including system bars. A context that is not an
        // Activity throws ClassCastException here.
        Point resolution = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(resolution);

        int screenWidth = resolution.x;
        int screenHeight = resolution.y;

        // Shrinks only when either side exceeds the screen. extractThumbnail scales and
        // center-crops to exactly screenWidth x screenHeight, so a 4000x3000 photo on a 1080x2340
        // screen becomes 1080x2340. A 1000x800 image on a 1080x1920 screen is kept as is.
        if (
                screenWidth < bitmap.getWidth()
                        ||
                        screenHeight < bitmap.getHeight()) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, screenWidth, screenHeight);
        }

        try {
            OutputStream outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            // apply() writes asynchronously, and the flag is set before the output stream is
            // closed.
            context.getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE).edit()
                    .putBoolean("newimage", true)
                    .apply();
            outStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same steps as saveWallpaperImage, but returns nothing, so the caller cannot tell whether
     * bg.png was written.
     */
    public static void saveWallpaperImageCopy(Uri uri, Context context) {

        File file = new File(context.getFilesDir() + File.separator + "bg.png");
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As in the settings screen: a picture that cannot be opened or decoded changes nothing.
        if (bitmap == null) {
            return;
        }

        Point resolution = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(resolution);

        int screenWidth = resolution.x;
        int screenHeight = resolution.y;

        if (
                screenWidth < bitmap.getWidth()
                                        ||
                screenHeight < bitmap.getHeight()) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, screenWidth, screenHeight);
        }

        try {
            OutputStream outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            context.getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE).edit()
                    .putBoolean("newimage", true)
                    .apply();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a cursor it falls back to the URI's own path. Otherwise it returns the DATA column
     * of the first row.
     */
    private String getRealPathFromURI(Uri contentURI) {

        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    /**
     * commit() writes synchronously and returns whether the "sp" file was saved.
     */
    public boolean save_STRING(String key, String data) {

        SharedPreferences settings = getSharedPreferences("sp", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, data);
        return editor.commit();
    }

    /**
     * Reads from the same "sp" file that save_STRING writes to.
     */
    public String get_STRING(String key, String default_val) {

        SharedPreferences settings = getSharedPreferences("sp", MODE_PRIVATE);

        return settings.getString(key, default_val);
    }

    /**
     * super.onBackPressed() already finishes the activity. Starting the settings screen afterwards
     * means the back button, the on-screen back view and both selection paths all land there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(COM_BLFOUR_WALLPAPER_BgActivity.this, COM_BLFOUR_WALLPAPER_SettingActivity.class);
        startActivity(intent);
        finish();
    }
}
