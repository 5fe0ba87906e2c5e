/*
 * Draws a fixed 750x1000 share card on a background thread started with ThreadUtils.execute. From
 * the top, the card holds a header with the viewer's nickname and seen counts, the movie title,
 * the score and its StarBar text, an optional comment, and a QR code of the movie's share url in
 * the lower right. It then writes the card as a PNG into the activity's cache dir. Success is
 * reported directly from the worker thread, while every failure goes through fail, which posts it
 * with ThreadUtils.post.
 */
package com.ixvalix.movie.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.movies.StarBar;
import com.ixvalix.utils.QrCodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws the "already seen" card of a movie into an image file, for sharing.
 */
public class CardGenerator {

    /** onSuccess gets the image file's path, on a background thread; onFailure runs on the main thread. */
    public interface CardCallback {
        void onSuccess(String url);

        void onFailure(LoadResult result);
    }

    private static final int WIDTH = 750;
    private static final int HEIGHT = 1000;

    /** Draws the card on a background thread: the counts, the movie, the rating, the comment and its QR code. */
    public static void generateCard(final Activity activity, final MovieInfo movieInfo, final boolean shared, final int point,
                                    final int yearSeenNum, final int totalSeenNum, final String comment, final int movieId,
                                    final CardCallback callback) {
        // Read on the calling thread, before the worker starts. A shared card gets an empty name,
        // so its header starts with the counts.
        final String nickName = shared ? "" : DataManager.getInstance().getUserManager().getUserInfo().getNickName();
        // One file per movie id, so drawing the same movie again overwrites the earlier card.
        final File file = new File(activity.getCacheDir(), "card_" + movieId + ".png");
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // This check runs on the worker, so even this failure reaches the caller through
                // fail.
                if (movieInfo == null || movieInfo.getMovieIntroInfo() == null) {
                    fail(callback, "no movie");
                    return;
                }
                Bitmap card = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(card);
                canvas.drawColor(Color.rgb(34, 34, 40));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(36);
                // Text baselines step down the left margin at x 40: y 80, 180, 260 and 340. The
                // header reads "<nickname> has seen N this year, M in total".
                canvas.drawText((nickName == null ? "" : nickName) + " 今年已经看了 " + yearSeenNum + " 部，共 " + totalSeenNum + " 部", 40, 80, paint);
                paint.setTextSize(48);
                canvas.drawText(movieInfo.getMovieIntroInfo().getTitle(), 40, 180, paint);
                paint.setTextSize(36);
                canvas.drawText(point + "分 " + StarBar.getRatingText(point), 40, 260, paint);
                if (comment != null) {
                    // drawText does not wrap, so a comment wider than the card is cut off at its
                    // right edge.
                    canvas.drawText(comment, 40, 340, paint);
                }
                Bitmap qrCode = QrCodeUtils.createQrCode(movieInfo.getMovieIntroInfo().getShareUrl(), 200, 200);
                // If no QR bitmap is made, the card is still saved, just without the code.
                if (qrCode != null) {
                    // An offset of 240 from the right and bottom leaves a 40 px margin around the
                    // 200 px code: x 510 to 710, y 760 to 960.
                    canvas.drawBitmap(qrCode, WIDTH - 240, HEIGHT - 240, null);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    card.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    fail(callback, e.getMessage());
                    return;
                }
                // Called directly on the worker thread, unlike failures, so the callback must
                // switch threads itself before it touches views.
                callback.onSuccess(file.getAbsolutePath());
            }
        });
    }

    /**
     * Wraps the message in a LoadResult and posts it with ThreadUtils.post, so onFailure never
     * runs on the worker.
     */
    private static void fail(final CardCallback callback, final String message) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new LoadResult(0, -1, message, null));
            }
        });
    }
}
