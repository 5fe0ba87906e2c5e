/*
 * Binds each OpusData of a theme topic into an inflated opus row, then adds one line built in code
 * for each of its latest comments. Four listener fields split the taps. The opus listener gets
 * praise, reply, avatar and row taps. The comment listener gets taps on a comment's author and on
 * the user it answers, and the reply listener gets taps on a comment's text. Each listener is read
 * at tap time, and a null one drops the tap.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.OpusData;
import com.ixvalix.movie.ui.listener.MovieActionListener;
import com.ixvalix.movie.ui.listener.OpusActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The opus list of a theme topic: author, text, praise count, reply, and the latest comments under each
 * (a tap on one's text goes to the reply listener, with no parent comment: they hang under the opus; its author and
 * the user it answers go to the comment listener).
 */
public class OpusListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself, because setData assigns it rather than copying it.
     */
    private List<OpusData> opusList = new ArrayList<>();
    /**
     * Opus at positions below this get a hot marker after the author's name; 0 marks none.
     */
    private int hotNum;
    private OpusActionListener opusActionListener;
    private MovieActionListener movieActionListener;
    private MovieHeaderAdapter.OnCommentListener onCommentListener;
    private MovieHeaderAdapter.OnReplyListener onReplyListener;

    public OpusListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<OpusData> opusList) {
        // null becomes an empty list, so getCount never sees null.
        this.opusList = opusList != null ? opusList : new ArrayList<OpusData>();
        notifyDataSetChanged();
    }

    /** The first hotNum opus are the hot ones. */
    public void setHotNum(int hotNum) {
        // Does not redraw; the marker changes at the next bind.
        this.hotNum = hotNum;
    }

    public void setOpusActionListener(OpusActionListener listener) {
        opusActionListener = listener;
    }

    public void setMovieActionListener(MovieActionListener listener) {
        movieActionListener = listener;
    }

    public void setOnCommentListener(MovieHeaderAdapter.OnCommentListener listener) {
        onCommentListener = listener;
    }

    public void setOnReplyListener(MovieHeaderAdapter.OnReplyListener listener) {
        onReplyListener = listener;
    }

    @Override
    public int getCount() {
        return opusList.size();
    }

    @Override
    public OpusData getItem(int position) {
        return opusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only if its root has the id opus_item. Any other view passed
        // back leads to a fresh inflate.
        View view = convertView != null && convertView.getId() == R.id.opus_item ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_opus, parent, false);
        final OpusData opus = opusList.get(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.opus_avatar);
        TextView name = (TextView) view.findViewById(R.id.opus_name);
        TextView praise = (TextView) view.findViewById(R.id.opus_praise);
        if (opus.getOpusInfo().getUserInfo() != null) {
            // Example: with hotNum 3, positions 0 to 2 get the hot marker and position 3 does not.
            name.setText(opus.getOpusInfo().getUserInfo().getNickName() + (position < hotNum ? " 热" : ""));
            ImageLoader.loadImage(context, avatar, opus.getOpusInfo().getUserInfo().getPortraitUrl());
        }
        ((TextView) view.findViewById(R.id.opus_content)).setText(opus.getOpusInfo().getContent());
        // Missing personalized data counts as not praised.
        final boolean praised = opus.getPersonalizedData() != null && opus.getPersonalizedData().beenPraised();
        // Missing stat data shows a count of 0.
        praise.setText((praised ? "已赞 " : "赞 ") + (opus.getStatData() != null ? opus.getStatData().getPraiseNum() : 0));
        praise.setSelected(praised);
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opusActionListener != null) {
                    // Passes the wanted state, so an unpraised opus sends true. praised is fixed
                    // at bind time and changes only when the row is bound again.
                    opusActionListener.onOpusPraiseClick(opus, !praised);
                }
            }
        });
        view.findViewById(R.id.opus_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opusActionListener != null) {
                    opusActionListener.onOpusReplyClick(opus);
                }
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opusActionListener != null) {
                    opusActionListener.onOpusAvatarClick(opus);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opusActionListener != null) {
                    opusActionListener.onOpusClick(opus);
                }
            }
        });
        LinearLayout comments = (LinearLayout) view.findViewById(R.id.opus_comments);
        // Cleared first because a recycled row still holds the comment lines of its last opus.
        comments.removeAllViews();
        if (opus.getSubComments() != null) {
            for (final CommentInfo comment : opus.getSubComments()) {
                LinearLayout line = new LinearLayout(context);
                TextView author = new TextView(context);
                author.setText(comment.getUserInfo() != null ? comment.getUserInfo().getNickName() : "");
                author.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCommentListener != null) {
                            onCommentListener.onCommentUserClick(comment);
                        }
                    }
                });
                line.addView(author);
                TextView row = new TextView(context);
                // A comment that answers someone reads as the reply marker and that user's name,
                // then a colon and the text. One that answers no one starts directly with the
                // colon.
                String target = comment.getParentCommentUserInfo() != null
                        ? " 回复 " + comment.getParentCommentUserInfo().getNickName() : "";
                row.setText(target + ": " + comment.getComments());
                row.setTextColor(0xFF444444);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReplyListener != null) {
                            // Receivers of onSubCommentClick must accept a null parent from this
                            // adapter, whereas MovieHeaderAdapter passes the owning comment.
                            onReplyListener.onSubCommentClick(null, comment);
                        }
                    }
                });
                line.addView(row);
                // The answered user also gets a separate @name view after the text. It is the only
                // part of the line that reaches onParentCommentUserClick.
                if (comment.getParentCommentUserInfo() != null) {
                    TextView parentUser = new TextView(context);
                    parentUser.setText("@" + comment.getParentCommentUserInfo().getNickName());
                    parentUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCommentListener != null) {
                                onCommentListener.onParentCommentUserClick(comment);
                            }
                        }
                    });
                    line.addView(parentUser);
                }
                comments.addView(line);
            }
        }
        return view;
    }
}
