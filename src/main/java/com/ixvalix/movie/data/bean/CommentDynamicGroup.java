/*
 * A Gson-mapped group that adds a list of CommentDynamic, read from the JSON key
 * "commentDataList", to the fields it inherits from BaseInfoGroup.
 */
package com.ixvalix.movie.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommentDynamicGroup extends BaseInfoGroup {
    /**
     * The Java field can be renamed freely, but the annotation value must stay equal to the JSON
     * key or the list stays null.
     */
    @SerializedName("commentDataList")
    private ArrayList<CommentDynamic> commentDynamicList;

    public void setCommentDynamicList(ArrayList<CommentDynamic> commentDynamicList) {
        this.commentDynamicList = commentDynamicList;
    }

    public ArrayList<CommentDynamic> getCommentDynamicList() {
        return commentDynamicList;
    }

}
