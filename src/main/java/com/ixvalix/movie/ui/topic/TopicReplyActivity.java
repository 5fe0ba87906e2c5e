/*
 * The activity is its own ResultCallback. Send disables the button and calls publishOpus;
 * onSuccess then closes the screen, while onFailure re-enables send and shows the server's
 * message. onDestroy calls removeCallback on the topic manager with this activity so the manager
 * drops it as a listener.
 */
package com.ixvalix.movie.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseActionBarActivity;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.manager.DataManager;

/**
 * Where the user answers a theme topic (extra "topicId"): a text box and a send that publishes the text as
 * an opus of the topic through the topic manager; the topic page hears of it and shows it.
 */
public class TopicReplyActivity extends BaseActionBarActivity implements ResultCallback {

    private int topicId;
    private EditText contentEdit;
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_reply);
        setTitle("参与话题");
        // Defaults to -1 when the extra is absent.
        topicId = getIntent().getIntExtra("topicId", -1);
        contentEdit = (EditText) findViewById(R.id.reply_content);
        sendButton = findViewById(R.id.reply_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from publishing twice while the
                // request is in flight; only onFailure turns it back on.
                sendButton.setEnabled(false);
                // The text is sent as typed: it is not trimmed and is sent even when empty.
                DataManager.getInstance().getTopicManager().publishOpus(0, TopicReplyActivity.this, topicId,
                        contentEdit.getText().toString());
            }
        });
    }

    @Override
    public void onSuccess(LoadResult result) {
        finish();
    }

    @Override
    public void onFailure(LoadResult result) {
        sendButton.setEnabled(true);
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().getTopicManager().removeCallback(this);
    }
}
