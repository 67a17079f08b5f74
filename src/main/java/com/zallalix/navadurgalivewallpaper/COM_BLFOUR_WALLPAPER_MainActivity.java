/*
 * Launcher screen. onCreate shows the main layout, stores the activity in the static instance
 * field, and wires two buttons: one starts the video selection screen and the other starts the
 * edge-lighting settings screen. The nested Lazyadapter is a grid adapter over an array of file
 * names. Each time a cell is drawn, it decodes that cell's name from the assets' frames folder
 * into an ImageView.
 */
package com.zallalix.navadurgalivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: one entry to the video wallpapers and one to the edge-lighting settings.
 */
public class COM_BLFOUR_WALLPAPER_MainActivity extends Activity {

    /**
     * Every onCreate overwrites this, so it points at the most recently created launcher;
     * LauncherTest checks that it is replaced when settings starts a new launcher.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_blfour_wallpaper_activity_main);
        instance = this;
        findViewById(R.id.video_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_BLFOUR_WALLPAPER_MainActivity.this, COM_BLFOUR_WALLPAPER_VideoSelectActivity.class));
            }
        });
        findViewById(R.id.edge_lighting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(COM_BLFOUR_WALLPAPER_MainActivity.this, COM_BLFOUR_WALLPAPER_SettingActivity.class));
            }
        });
    }

    /**
     * Shows each named image of the assets' "frames" folder as one grid cell.
     */
    public static class Lazyadapter extends BaseAdapter {
        private Context mContext;
        private String[] names;

        public Lazyadapter(Context context, String[] frames) {
            mContext = context;
            names = frames;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            // Grid cells are recycled: a non-null convertView is reused as it is, so the cast
            // relies on the grid handing back only ImageViews this adapter made.
            if (image == null) {
                image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each cell fills its column and is a quarter of the display height tall, e.g. 480
                // px on a 1920 px display.
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mContext.getResources().getDisplayMetrics().heightPixels / 4));
            }
            try {
                // The asset is opened and decoded again on every call, recycled or not; if opening
                // fails, the trace is printed and a recycled view keeps the picture of the cell it
                // showed before.
                InputStream in = mContext.getAssets().open("frames/" + names[position]);
                image.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }
    }
}
