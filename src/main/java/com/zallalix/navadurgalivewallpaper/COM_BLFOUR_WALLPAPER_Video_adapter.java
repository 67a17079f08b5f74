/*
 * Supplies one grid cell per raw video resource id. The count is the array length, and both the
 * item and the id are simply the position. Each cell's two image views are sized in proportion to
 * the screen. Glide loads the video at that position into the first view through an
 * android.resource URI.
 */
package com.zallalix.navadurgalivewallpaper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class COM_BLFOUR_WALLPAPER_Video_adapter extends BaseAdapter {
    private Cursor curs;
    String fold_path;
    private String[] title2;
    /**
     * This array is shared with the activity, so cell order matches the ids the activity copies on
     * click.
     */
    private int[] videoIds;
    private String[] title3;
    private String[] title4;
    private int[] image;
    private String pk;

    ArrayList<String> myDATA;


    private Context mContext;
    LayoutInflater inflater = null;


    public COM_BLFOUR_WALLPAPER_Video_adapter(Context context, int[] videoIds) {
        mContext = context;
        this.videoIds = videoIds;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return videoIds.length;

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View vi = convertView;
        // A recycled cell is reused as is; a new one is inflated only when none is given.
        if (convertView == null)
            vi = inflater.inflate(R.layout.com_blfour_wallpaper_adapter_videos, null);
        ImageView t_img = vi.findViewById(R.id.myimg);
        ImageView t_img2 = vi.findViewById(R.id.myimg2);

        // Layout params are rebuilt on every bind, even for recycled cells.
        setRelativeUI(t_img, 524, 654);
        setRelativeUI(t_img2, 524, 654);

        // The URI is formed from the package name and the numeric resource id.
        Glide.with(mContext).load("android.resource://" + mContext.getPackageName() + "/" + videoIds[position]).into(t_img);

        return vi;

    }

    // Sizes the view relative to a 1080x1920 reference screen and centers it in its parent
    public void setRelativeUI(View mView, int width, int height) {

        // The multiplication comes before the division to keep precision. For a 720x1280 screen:
        // 720*524/1080 = 349 and 1280*654/1920 = 436 pixels.
        RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams(
                ((mContext.getResources().getDisplayMetrics().widthPixels) * width) / 1080,
                ((mContext.getResources().getDisplayMetrics().heightPixels) * height) / 1920);
        layp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mView.setLayoutParams(layp);
    }
};
