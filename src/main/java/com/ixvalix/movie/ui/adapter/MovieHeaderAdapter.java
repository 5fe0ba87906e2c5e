/*
 * Binds a list of CommentInfo rows into a reused layout, showing the author's name and avatar, the
 * text, a praise count and, for some listeners, the replies under each comment. The setters store
 * display switches and one CommentListener, and getView reads them on every bind. setData and
 * setAuthorId redraw the list, but the other setters do not, so their changes show only at the
 * next bind. Every tap goes through the single commentListener field. The kind of listener decides
 * whether replies are drawn and which reply callback they reach, and OnHeaderActionListener folds
 * the base callbacks into its own through default methods.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalix.common.utils.imageloader.ImageLoader;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a list: author, text and praise count, each telling the listener what was tapped.
 */
public class MovieHeaderAdapter extends BaseAdapter {

    /** Hears taps on a comment, its author and its praise. */
    public interface CommentListener {
        void onCommentClick(CommentInfo commentInfo);

        void onPraiseClick(CommentInfo commentInfo);

        void onUserClick(CommentInfo commentInfo);

        void onReplyClick(CommentInfo commentInfo);

        void onMoreClick(CommentInfo commentInfo);

        void onShareClick(CommentInfo commentInfo);

        void onDeleteClick(CommentInfo commentInfo);

        void onFooterClick();

        default void onParentUserClick(CommentInfo commentInfo) {
        }
    }

    /** The article page's listener: the same taps under its own names (a row tap replies), and the reply taps. */
    public interface OnHeaderActionListener extends CommentListener {
        /**
         * A tap on a whole row reaches onCommentClick, which this listener turns into
         * onReplyClick, so a row tap starts a reply.
         */
        default void onCommentClick(CommentInfo commentInfo) {
            onReplyClick(commentInfo);
        }

        /**
         * More and delete taps both land on onExtraClick, so an implementer gets one callback for
         * both and cannot tell them apart by method.
         */
        default void onMoreClick(CommentInfo commentInfo) {
            onExtraClick(commentInfo);
        }

        default void onShareClick(CommentInfo commentInfo) {
        }

        default void onDeleteClick(CommentInfo commentInfo) {
            onExtraClick(commentInfo);
        }

        /**
         * Forwarded so that an implementer handles the footer tap only under onEmptyCommentClick.
         */
        default void onFooterClick() {
            onEmptyCommentClick();
        }

        void onCommentContentClick(CommentInfo commentInfo);

        void onExtraClick(CommentInfo commentInfo);

        void onEmptyCommentClick();

        void onSubCommentListClick(CommentInfo commentInfo);

        /**
         * getView passes the comment that owns the reply row first and the tapped reply second.
         */
        void onSubReplyClick(CommentInfo root, CommentInfo reply);

        void onCommentDetailClick(CommentInfo commentInfo);
    }

    /** Hears taps on a comment shown under an opus (topic page). */
    public interface OnCommentListener {
        void onCommentClick(CommentInfo comment);

        void onCommentLongClick(CommentInfo comment);

        void onCommentUserClick(CommentInfo comment);

        void onCommentPraiseClick(CommentInfo comment);

        void onParentCommentUserClick(CommentInfo comment);

        void onCommentMoreClick(CommentInfo comment);

        void onCommentShareClick(CommentInfo comment);

        void onCommentReportClick(CommentInfo comment);
    }

    /** Hears taps on a reply to a comment. */
    public interface OnReplyListener {
        void onSubCommentClick(CommentInfo parentComment, CommentInfo comment);
    }

    /** Told of the list's data by the page that shows it. */
    public interface OnHeaderDataListener {
    }

    private final Context context;
    private OnHeaderDataListener headerDataListener;
    /**
     * 0 means no author is set, so no name gets the author mark. Otherwise it is compared with the
     * user id of each comment's author.
     */
    private int authorId;
    private int hotNum;
    /**
     * The adapter's own list: setData refills it, so later changes to the caller's list do not
     * show here.
     */
    private final List<CommentInfo> comments = new ArrayList<>();
    private CommentListener commentListener;
    private boolean praiseEnabled;
    private boolean userClickEnabled;
    private boolean showMovieInfo;
    /**
     * Maximum lines of the text when folded; 0 means getView applies no fold.
     */
    private int foldLines;

    public MovieHeaderAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the adapter instead of failing.
     */
    public void setData(List<CommentInfo> data) {
        comments.clear();
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    /** The article page: praise and user taps on, each tap to the listener. */
    public void setOnHeaderActionListener(OnHeaderActionListener listener) {
        // Also turns praise and user taps on. Calling setPraiseEnabled or setUserClickEnabled
        // after this can turn them off again, but calling them before this gets overwritten.
        setCommentListener(listener);
        praiseEnabled = true;
        userClickEnabled = true;
    }

    public void setOnHeaderDataListener(OnHeaderDataListener listener) {
        headerDataListener = listener;
    }

    /** The comments of this user are marked as the author's. */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
        notifyDataSetChanged();
    }

    /** The first hotNum comments are the hot ones. */
    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public void setPraiseEnabled(boolean enabled) {
        praiseEnabled = enabled;
    }

    public void setUserClickEnabled(boolean enabled) {
        userClickEnabled = enabled;
    }

    public void setShowMovieInfo(boolean show) {
        showMovieInfo = show;
    }

    /** Folds a long comment to maxLines when fold is true. */
    public void setContentFold(boolean fold, int maxLines) {
        // Example: setContentFold(true, 3) stores 3, and setContentFold(false, 3) stores 0, which
        // getView reads as no fold.
        foldLines = fold ? maxLines : 0;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public CommentInfo getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's own id rather than its position, so a row keeps its id when rows
        // shift.
        return comments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused without checking its layout, so every view the list passes back
        // must come from item_movie_header_comment.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_movie_header_comment, parent, false);
        final CommentInfo comment = comments.get(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView praise = (TextView) view.findViewById(R.id.praise);
        // With no user info, the name and avatar are not set, so a recycled view keeps what it
        // last showed there.
        if (comment.getUserInfo() != null) {
            // Example: with authorId 42, a comment by user 42 gets the author mark after its
            // nickname. With authorId 0 no comment gets it, even one whose user id is 0.
            boolean byAuthor = authorId != 0 && comment.getUserInfo().getUserId() == authorId;
            name.setText(comment.getUserInfo().getNickName() + (byAuthor ? " (作者)" : ""));
            ImageLoader.loadImage(context, avatar, comment.getUserInfo().getPortraitUrl());
        }
        content.setText(comment.getComments());
        // Only a positive foldLines limits the text, cutting it with an ellipsis at the end.
        if (foldLines > 0) {
            content.setMaxLines(foldLines);
            content.setEllipsize(TextUtils.TruncateAt.END);
        }
        praise.setText(String.valueOf(comment.getPraiseCount()));
        // The selected state mirrors whether the current user has praised this comment.
        praise.setSelected(comment.beenPraised());
        praise.setVisibility(praiseEnabled ? View.VISIBLE : View.GONE);
        // The listener is read at tap time, not at bind time, so a listener set after binding
        // still gets the tap, and a null listener drops it.
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onPraiseClick(comment);
                }
            }
        });
        // When user taps are off, a null listener is set on the avatar and name, which also clears
        // a listener left on a recycled view.
        View.OnClickListener userClick = !userClickEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onUserClick(comment);
                }
            }
        };
        avatar.setOnClickListener(userClick);
        name.setOnClickListener(userClick);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onCommentClick(comment);
                }
            }
        });
        ViewGroup replies = (ViewGroup) view.findViewById(R.id.sub_comments);
        // Cleared first because a recycled view still holds the replies of its last comment;
        // without this they would pile up.
        replies.removeAllViews();
        // Replies are drawn only when the listener is an OnHeaderActionListener or also implements
        // OnReplyListener, since only those have a callback for a reply tap. With any other
        // listener, or none, the area stays empty.
        if ((commentListener instanceof OnHeaderActionListener || commentListener instanceof OnReplyListener)
                && comment.getSubComments() != null) {
            for (final CommentInfo reply : comment.getSubComments()) {
                TextView replyView = new TextView(context);
                // The text is the replier's name, then the reply marker and the answered user's
                // name when there is one, then a colon and the reply. With no user info the name
                // part is empty.
                String replyName = reply.getUserInfo() != null ? reply.getUserInfo().getNickName() : "";
                if (reply.getParentCommentUserInfo() != null) {
                    replyName += " 回复 " + reply.getParentCommentUserInfo().getNickName();
                }
                replyView.setText(replyName + "：" + reply.getComments());
                replyView.setTextColor(0xFFBBBBBB);
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OnHeaderActionListener wins when the listener is both kinds. The else
                        // branch relies on the bind-time check that made the listener an
                        // OnReplyListener.
                        if (commentListener instanceof OnHeaderActionListener) {
                            ((OnHeaderActionListener) commentListener).onSubReplyClick(comment, reply);
                        } else {
                            ((OnReplyListener) commentListener).onSubCommentClick(comment, reply);
                        }
                    }
                });
                replies.addView(replyView);
                // The answered user's @name gets its own view after the reply. Its tap calls
                // onParentUserClick with the reply, not with the owning comment.
                if (reply.getParentCommentUserInfo() != null) {
                    TextView parentView = new TextView(context);
                    parentView.setText("@" + reply.getParentCommentUserInfo().getNickName());
                    parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commentListener.onParentUserClick(reply);
                        }
                    });
                    replies.addView(parentView);
                }
            }
        }
        return view;
    }
}
