/*
 * Lets the user pick one circle from a list of all circles and hands it back to the caller.
 * onCreate sets the load state and asks the group manager for all groups; onSuccess stores the
 * GroupInfo items and fills the list with their titles in the same order, so a tapped position
 * maps back to the same GroupInfo. The chosen item goes back in the result Intent under
 * "groupInfo" and the activity finishes; onDestroy unregisters the callback.
 */
package com.ixvalix.movie.ui2.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvalix.common.activity.BaseActionBarActivity;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.GroupInfo;
import com.ixvalix.movie.data.bean.GroupInfoGroup;
import com.ixvalix.movie.data.manager.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the circle to post in: the circles by title; a tap returns it as "groupInfo".
 */
public class AllCircleListActivity extends BaseActionBarActivity implements ResultCallback {

    /**
     * Kept in step with the adapter's titles: index i here is row i of the list.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_circle_list);
        setTitle("选择圈子");
        ListView list = (ListView) findViewById(R.id.circle_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap sets RESULT_OK; leaving any other way gives the caller no group.
                setResult(Activity.RESULT_OK, new Intent().putExtra("groupInfo", groups.get(position)));
                finish();
            }
        });
        setLoadState(0);
        DataManager.getInstance().getGroupManager().loadAllGroups(0, this);
    }

    @Override
    public void onRetry() {
        DataManager.getInstance().getGroupManager().loadAllGroups(0, this);
    }

    @Override
    public void onSuccess(LoadResult result) {
        // Both the stored items and the titles are rebuilt from scratch, so a repeated reply
        // doesn't add duplicates.
        setLoadState(3);
        groups.clear();
        groups.addAll(((GroupInfoGroup) result.getData()).getGroupDataList());
        adapter.clear();
        for (GroupInfo group : groups) {
            adapter.add(group.getGroupInfo().getTitle());
        }
    }

    @Override
    public void onFailure(LoadResult result) {
        setLoadState(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops replies that arrive after the activity is destroyed from being delivered to it.
        DataManager.getInstance().getGroupManager().removeCallback(this);
    }
}
