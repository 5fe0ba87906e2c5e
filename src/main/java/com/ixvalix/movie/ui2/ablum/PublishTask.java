/*
 * Takes the picked AlbumItems and decodes each one. Wide photos are scaled down, and each is
 * written as a JPEG at quality 85 into PathConfig.ALBUM_DIR, with the file recorded as the item's
 * preview path. Items come back in input order whether or not a copy was made. Both callback
 * methods run on the main thread, onAlbumsSelected before onPublishRequested.
 */
package com.ixvalix.movie.ui2.ablum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.movie.AppConfig.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs on a worker thread: compresses each picked photo into the album folder (at most 1280 px
 * wide, JPEG), then on the main thread hands the photos back and asks to publish.
 */
public class PublishTask implements Runnable {

    private static final int MAX_SIDE = 1280;

    public interface Callback {
        void onAlbumsSelected(List<AlbumItem> processed);

        void onPublishRequested();
    }

    private final Context context;
    private final List<AlbumItem> photos;
    private final Callback callback;

    public PublishTask(Context context, List<AlbumItem> photos, Callback callback) {
        this.context = context;
        this.photos = photos;
        this.callback = callback;
    }

    @Override
    public void run() {
        final List<AlbumItem> processed = new ArrayList<>();
        File dir = new File(PathConfig.ALBUM_DIR);
        // Creates the folder and any missing parents when absent; an existing folder is left as it
        // is.
        dir.mkdirs();
        for (int i = 0; i < photos.size(); i++) {
            AlbumItem item = photos.get(i);
            Bitmap bitmap = BitmapFactory.decodeFile(item.getOriginalPath());
            // A file that cannot be decoded keeps its previewPath unchanged and is still added to
            // processed.
            if (bitmap != null) {
                if (bitmap.getWidth() > MAX_SIDE) {
                    // The aspect ratio is kept: a 4000×3000 photo becomes 1280×960, since
                    // 3000×1280/4000 is 960. Photos 1280 px wide or narrower are written at full
                    // size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, MAX_SIDE,
                            bitmap.getHeight() * MAX_SIDE / bitmap.getWidth(), true);
                }
                // The millisecond time plus the index keeps names distinct within one run, even
                // when two files are written in the same millisecond.
                File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                    item.setPreviewPath(out.getPath());
                } catch (IOException e) {
                    item.setPreviewPath(null);
                }
            }
            processed.add(item);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onAlbumsSelected(processed);
                callback.onPublishRequested();
            }
        });
    }
}
