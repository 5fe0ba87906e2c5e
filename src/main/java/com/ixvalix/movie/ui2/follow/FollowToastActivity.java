/*
 * Builds its whole screen in code: a vertical layout with a message and two buttons, then sets it
 * as the content view.
 */
package com.ixvalix.movie.ui2.follow;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalix.common.activity.BaseActivity;

/**
 * Asks the user who collected an article to follow its author: "关注" answers RESULT_OK.
 */
public class FollowToastActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("收藏成功，关注作者看更多好文？");
        layout.addView(message);
        Button follow = new Button(this);
        follow.setText("关注");
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets RESULT_OK; the cancel button and the back key finish
                // without it.
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(follow);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller gets the default
                // RESULT_CANCELED.
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
