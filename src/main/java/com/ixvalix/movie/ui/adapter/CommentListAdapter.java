/*
 * Builds every row in code. Each holder is a vertical LinearLayout whose TextViews are rebuilt on
 * every bind. A friends row sits at position 0 whenever followNum is positive, which shifts
 * comment indexes by headerCount. The show flags decide which parts a comment row gets, and
 * hotCount marks the leading comments as hot. Each TextView forwards its tap to ActionListener or
 * HeaderListener.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.movie.data.bean.CommentInfo;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a movie: author, text, praise and replies; an optional first row with the friends who
 * commented. Each tap goes to the ActionListener.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.Holder> {

    /** Hears taps on a comment and its parts. */
    public interface ActionListener {
        default void onCommentClick(CommentInfo comment) {
        }

        default void onPraiseClick(CommentInfo comment) {
        }

        default void onUserClick(CommentInfo comment) {
        }

        default void onJudgeBadgeClick(CommentInfo comment) {
        }

        default void onParentUserClick(CommentInfo comment) {
        }

        default void onJudgeTagClick(CommentInfo comment) {
        }

        default void onShareClick(CommentInfo comment) {
        }

        default void onExtraClick(CommentInfo comment) {
        }

        default void onSubCommentClick(CommentInfo comment, CommentInfo subComment) {
        }
    }

    /** Hears the "more" of the friends' row. */
    public interface HeaderListener {
        void onFriendMoreClick();
    }

    /**
     * The friends row is type 1 and comments are type 0; getItemViewType chooses between them by
     * position.
     */
    private static final int TYPE_FRIENDS = 1;
    private static final int TYPE_COMMENT = 0;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(LinearLayout view) {
            super(view);
        }
    }

    private final Context context;
    private final List<CommentInfo> comments = new ArrayList<>();
    private List<UserInfo> followUsers;
    private int followNum;
    private String followSummary;
    private int hotCount;
    private boolean showSubComments;
    private boolean showPraise;
    private boolean showSource;
    private boolean showJudge;
    private boolean showReply;
    private ActionListener actionListener;
    private HeaderListener headerListener;

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    public void setShowSubComments(boolean show) {
        showSubComments = show;
    }

    public void setShowPraise(boolean show) {
        showPraise = show;
    }

    public void setShowSource(boolean show) {
        showSource = show;
    }

    public void setShowJudge(boolean show) {
        showJudge = show;
    }

    public void setShowReply(boolean show) {
        showReply = show;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setHeaderListener(HeaderListener listener) {
        headerListener = listener;
    }

    /**
     * Replaces the header data and the comments together. Nothing here calls notifyDataSetChanged,
     * so the caller must refresh the list.
     */
    public void setData(List<CommentInfo> data, List<UserInfo> followUsers, int followNum, String followSummary) {
        this.followUsers = followUsers;
        this.followNum = followNum;
        this.followSummary = followSummary;
        setComments(data);
    }

    /** The first count comments are the hot ones. */
    public void setHotCount(int hotCount) {
        // Counts from the first comment, not from the header: hotCount 3 marks comment indexes 0
        // to 2.
        this.hotCount = hotCount;
    }

    public void setComments(List<CommentInfo> data) {
        // The identity check stops the list from being cleared when it is passed its own contents.
        // Null data would throw in addAll.
        if (data != comments) {
            comments.clear();
            comments.addAll(data);
        }
    }

    private int headerCount() {
        // The header depends only on followNum, not on followUsers. With followNum 0, positions
        // map straight to comments.
        return followNum > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_FRIENDS : TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        return headerCount() + comments.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout is inflated; the padding is in raw pixels, not dp.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 16, 32, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    private TextView addText(LinearLayout row, CharSequence text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setOnClickListener(listener);
        row.addView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        // Recycled rows still hold the previous item's views, so they are cleared before new ones
        // are added.
        row.removeAllViews();
        if (getItemViewType(position) == TYPE_FRIENDS) {
            // Example: followNum 3 with the summary "A, B" reads "3位好友评论过：A, B", meaning "3
            // friends commented: A, B".
            addText(row, followNum + "位好友评论过" + (followSummary != null ? "：" + followSummary : ""),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (headerListener != null) {
                                headerListener.onFriendMoreClick();
                            }
                        }
                    });
            return;
        }
        // With the header shown, position 1 is comment 0.
        final int index = position - headerCount();
        final CommentInfo comment = comments.get(index);
        String name = comment.getUserInfo() != null ? comment.getUserInfo().getNickName() : "";
        if (index < hotCount) {
            name += " · 热门";
        }
        addText(row, name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener and every one below call actionListener without a null check.
                // setActionListener must therefore be called before any row can be tapped.
                actionListener.onUserClick(comment);
            }
        });
        if (showJudge && comment.getJudgeResult() != null && comment.getJudgeResult().getPoints() > 0) {
            // Points are shown as tenths, rounded up: 85 and 81 both give 9, and 80 gives 8. Zero
            // or negative points are already hidden by the check above.
            addText(row, (comment.getJudgeResult().getPoints() + 9) / 10 + "分", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onJudgeTagClick(comment);
                }
            });
        }
        if (showSource && comment.getExtra() != null) {
            addText(row, "来源", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onExtraClick(comment);
                }
            });
        }
        addText(row, comment.getComments(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCommentClick(comment);
            }
        });
        if (showPraise) {
            // The label shows the liked state, then the count, for example "已赞 12" when liked and
            // "赞 12" when not.
            addText(row, (comment.beenPraised() ? "已赞 " : "赞 ") + comment.getPraiseCount(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onPraiseClick(comment);
                }
            });
        }
        if (showReply) {
            // The reply flag controls this share entry ("分享"), and its tap goes to onShareClick.
            addText(row, "分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onShareClick(comment);
                }
            });
        }
        if (showSubComments && comment.getSubComments() != null) {
            // Sub-comments are flattened into the same row as extra TextViews. Their taps report
            // both the top comment and the sub-comment.
            for (final CommentInfo sub : comment.getSubComments()) {
                String subName = sub.getUserInfo() != null ? sub.getUserInfo().getNickName() : "";
                if (sub.getParentCommentUserInfo() != null) {
                    subName += " 回复 " + sub.getParentCommentUserInfo().getNickName();
                }
                addText(row, subName + "：" + sub.getComments(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSubCommentClick(comment, sub);
                    }
                });
                // A reply also gets its own "@name" view. Its tap passes the sub-comment, not the
                // top comment, to onParentUserClick.
                if (sub.getParentCommentUserInfo() != null) {
                    addText(row, "@" + sub.getParentCommentUserInfo().getNickName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionListener.onParentUserClick(sub);
                        }
                    });
                }
            }
        }
    }
}
