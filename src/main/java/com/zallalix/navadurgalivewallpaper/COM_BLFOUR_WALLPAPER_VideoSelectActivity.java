/*
 * Shows a grid of the bundled raw videos. When one is tapped, it copies that video into one fixed
 * file on external storage and passes that file's path to a VideoWallpaper instance. onCreate
 * builds the grid from Vids and wires the back image. The click listener shows a blocking progress
 * dialog and streams the resource to the file in 1 KB chunks. If the copy fails it shows a toast;
 * otherwise it waits 700 ms, dismisses the dialog and calls the wallpaper methods.
 */
package com.zallalix.navadurgalivewallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dingmouren.videowallpaper.VideoWallpaper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class COM_BLFOUR_WALLPAPER_VideoSelectActivity extends Activity {

    GridView grid1;
    ImageView backy;
    InputStream in;

    /**
     * A grid position n selects Vids[n] for the cell's thumbnail in the adapter and for the file
     * copied on click.
     */
    int Vids[] = {R.raw.navdurga_video_00, R.raw.navdurga_video_01, R.raw.navdurga_video_02, R.raw.navdurga_video_03, R.raw.navdurga_video_04};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_blfour_wallpaper_activity_video_select);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        grid1 = findViewById(R.id.grid1);
        backy = findViewById(R.id.backy);
        backy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before any click can happen, because the delayed runnable reads this field.
        mVideoWallpaper = new VideoWallpaper();

        grid1.setAdapter(new COM_BLFOUR_WALLPAPER_Video_adapter(this, Vids));
        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final ProgressDialog progressDialog = new ProgressDialog(COM_BLFOUR_WALLPAPER_VideoSelectActivity.this);
                // The dialog cannot be dismissed by the user while the copy runs on the main
                // thread.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Processing...");
                progressDialog.show();

                // Copy the selected raw video to external storage so the wallpaper service can play it
                in = getResources().openRawResource(Vids[position]);
                FileOutputStream out = null;
                try {
                    // Every selection overwrites the same file. If opening fails, out stays null
                    // and the copy below is skipped.
                    out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Android/data/vid.mp4");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                byte[] buff = new byte[1024];
                int read;
                // Without a whole copy the wallpaper is not set.
                boolean copied = out != null;
                try {
                    // copied is tested first, so nothing is read when out is null. read returns -1
                    // at end of stream, which ends the loop.
                    while (copied && (read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file may remain, but this flag stops the wallpaper from
                    // being set from it.
                    copied = false;
                } finally {
                    // The input is closed even when the output never opened, hence the null check
                    // on out.
                    try {
                        in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed here because the delayed runnable is never scheduled on
                // this path.
                if (!copied) {
                    progressDialog.dismiss();
                    Toast.makeText(COM_BLFOUR_WALLPAPER_VideoSelectActivity.this, "Could not save the video", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The handler is created on the main thread, so the runnable runs there about 700
                // ms later, with the dialog still showing until then.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // This path must match the copy target above.
                        mVideoWallpaper.setToWallPaper(COM_BLFOUR_WALLPAPER_VideoSelectActivity.this, Environment.getExternalStorageDirectory() + "/Android/data/vid.mp4");
                        mVideoWallpaper.setVoiceNormal(COM_BLFOUR_WALLPAPER_VideoSelectActivity.this);
                    }
                }, 700);
            }
        });

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // After the default back handling, MainActivity is started again and this screen is
        // finished.
        startActivity(new Intent(this, COM_BLFOUR_WALLPAPER_MainActivity.class));
        finish();
    }

    private VideoWallpaper mVideoWallpaper;


}
