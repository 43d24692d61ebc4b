/*
 * Fills a grid with one cell for each entry in names, reading the other three arrays at the same
 * index. The constructor starts one background download per cell at once. Each finished download
 * stores its bitmap in pictures on the main thread and calls notifyDataSetChanged, so the grid
 * calls getView again and picks the picture up. Cells whose download failed or is still running
 * show no loaded picture.
 */
package com.sylanix.apps.tamil.kalki.s13.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.s13.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

/**
 * Adapter for the recommended books grid: one cell a book with its name, rating, downloads and
 * picture; the pictures are loaded once from their URLs in the background.
 */
public class AppPromotionGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final JSONArray names;
    private final JSONArray imageURLs;
    private final JSONArray ratings;
    private final JSONArray downloads;
    /**
     * One slot per name, null until that cell's download succeeds; written and read only on the
     * main thread.
     */
    private final Bitmap[] pictures;

    public AppPromotionGridViewAdapter(Context context, JSONArray names, JSONArray imageURLs,
                                       JSONArray ratings, JSONArray downloads) {
        mContext = context;
        this.names = names;
        this.imageURLs = imageURLs;
        this.ratings = ratings;
        this.downloads = downloads;
        pictures = new Bitmap[names.length()];
        for (int i = 0; i < pictures.length; i++) {
            // The thread pool lets the downloads run side by side rather than one after another; a
            // missing URL gives an empty string, which fails in the task and leaves the slot null.
            new ImageLoadTask(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageURLs.optString(i));
        }
    }

    @Override
    public int getCount() {
        return names.length();
    }

    @Override
    public Object getItem(int position) {
        return names.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh cell on every call, so no picture from another position can carry over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_app_promotion_item, parent, false);
        ((TextView) view.findViewById(R.id.txt_app_promotion_name)).setText(names.optString(position));
        ((TextView) view.findViewById(R.id.txt_app_promotion_rating)).setText("Rating: " + ratings.optString(position));
        ((TextView) view.findViewById(R.id.txt_app_promotion_downloads)).setText("Downloads: " + downloads.optString(position));
        if (pictures[position] != null) {
            ((ImageView) view.findViewById(R.id.img_app_promotion)).setImageBitmap(pictures[position]);
        }
        return view;
    }

    // Loads a book's picture off the main thread and shows it when it arrives..
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final int position;

        ImageLoadTask(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream inputStream = new URL(urls[0]).openStream()) {
                // decodeStream returns null when the stream is not a decodable image.
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                Log.e("SYLANIX LOG", "Exception While Loading Image...", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the slot empty and skips the refresh.
            if (bitmap != null) {
                pictures[position] = bitmap;
                notifyDataSetChanged();
            }
        }
    }
}
