/*
 * Loads every image path from MediaStore, newest first, into paths and shows them in a grid; the
 * picked photos are kept in checked as AlbumItem objects. A checked cell is drawn at half alpha.
 * Taps toggle a photo in or out, capped at maxCount, and 完成 returns checked in the result intent.
 */
package com.ixvalix.movie.ui2.ablum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarActivity;
import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;

import java.util.ArrayList;

/**
 * The phone's photos in a 4-column grid; tapped photos are checked, and 完成 returns them as
 * "checkPhotos" (ArrayList of AlbumItem). At most 9 less "checkPhotosNum" photos can be checked.
 */
public class AlbumGridActivity extends BaseActionBarActivity {

    /**
     * Holds all image file paths in descending DATE_ADDED order; each index matches a grid
     * position.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Picked photos in tap order; lookup is by original path through indexOf, which scans the
     * list.
     */
    private final ArrayList<AlbumItem> checked = new ArrayList<>();
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        // Slots left after photos already picked elsewhere: a "checkPhotosNum" of 3 gives 6, and
        // no extra gives 9.
        maxCount = 9 - getIntent().getIntExtra("checkPhotosNum", 0);
        // try-with-resources closes the cursor. The query may return null, and the loop condition
        // handles that by adding nothing.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        GridView grid = (GridView) findViewById(R.id.album_grid);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // The height is a quarter of the screen width, to match the four columns; a 1080
                // px wide screen gives 270 px.
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDisplayMetrics().widthPixels / 4));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(getContext(), view, paths.get(position));
                // Alpha is reset on every bind because convertView may come from a cell that was
                // checked.
                view.setAlpha(indexOf(paths.get(position)) >= 0 ? 0.5f : 1f);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = indexOf(paths.get(position));
                if (index >= 0) {
                    checked.remove(index);
                } else if (checked.size() < maxCount) {
                    checked.add(new AlbumItem(paths.get(position)));
                } else {
                    Toast.makeText(getApplicationContext(), "最多选择" + 9 + "张", Toast.LENGTH_SHORT).show();
                }
                // Only the tapped cell is redrawn, by recomputing its alpha; the adapter is not
                // notified.
                view.setAlpha(indexOf(paths.get(position)) >= 0 ? 0.5f : 1f);
            }
        });
        TextView done = (TextView) findViewById(R.id.album_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked is an ArrayList of Serializable AlbumItem objects, so it travels as a
                // Serializable extra.
                setResult(Activity.RESULT_OK, new Intent().putExtra("checkPhotos", checked));
                finish();
            }
        });
    }

    private int indexOf(String path) {
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i).getOriginalPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
