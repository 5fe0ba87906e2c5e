/*
 * Runs a keyword search screen. While the input is empty it shows tags for stored history and hot
 * keywords; after a search it shows sections of movie and person results. A search can start from
 * the enter key, a tag tap or a reload. It records a new keyword in the local history and sends
 * the movie request with id 1. That request's success sends the person request with id 2, and only
 * the person callback, on success or failure, builds the result list. The activity is the
 * ResultCallback for both requests, so keyword, movieResult and personResult are shared between
 * search, the callbacks and showResults.
 */
package com.ixvalix.movie.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalix.common.activity.BaseNetActivity;
import com.ixvalix.common.activity.StatusBarHelper;
import com.ixvalix.common.component.tagview.OnTagClickListener;
import com.ixvalix.common.component.tagview.Tag;
import com.ixvalix.common.component.tagview.TagListView;
import com.ixvalix.common.utils.InputMethodUtils;
import com.ixvalix.common.utils.ScreenUtils;
import com.ixvalix.common.utils.ThreadUtils;
import com.ixvalix.common.utils.net.request.ResultCallback;
import com.ixvalix.common.utils.net.request.result.LoadResult;
import com.ixvalix.movie.Navigator;
import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.MovieInfo;
import com.ixvalix.movie.data.bean.MovieSearchResultInfoGroup;
import com.ixvalix.movie.data.bean.MoviePersonSimpleInfo;
import com.ixvalix.movie.data.manager.DataManager;
import com.ixvalix.movie.ui.adapter.MovieSearchAdapter;
import com.ixvalix.movie.ui.adapter.PersonSearchAdapter;

import java.util.ArrayList;

public class SearchActivity extends BaseNetActivity implements ResultCallback {

    View resultContainer;
    View emptyContainer;
    View clearButton;
    EditText searchInput;

    private View localKeysContainer;
    private TagListView localTagList;
    private View hotKeysContainer;
    private TagListView hotTagList;
    private LinearLayout resultLayout;

    /**
     * These lists back the two TagListViews. search keeps localKeys newest-first and caps it at 20
     * entries.
     */
    private ArrayList<Tag> localKeys = new ArrayList<Tag>();
    private ArrayList<Tag> hotKeys = new ArrayList<Tag>();

    /**
     * The keyword of the request chain in progress, set just before the movie request. The person
     * request and both "view all" links read it, not the current input text.
     */
    String keyword;
    private MovieSearchResultInfoGroup movieResult;
    private MovieSearchResultInfoGroup personResult;


    /**
     * The number of items requested per page. It is also the baseline for how many results each
     * section shows.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // When the text is cleared, by typing or by the clear button, emptyContainer
                // replaces the results again and the net state is set to 3, finished.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    resultContainer.setVisibility(View.GONE);
                    // 3: finished
                    setNetState(3);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton = findViewById(R.id.search_input_cancel);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchInput.setSelection(0);
            }
        });
        clearButton.setVisibility(View.GONE);

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This acts only on key release, so one enter press searches once. Returning false
                // still lets the EditText handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (search()) {
                        InputMethodUtils.hideSoftInput(searchInput);
                    }
                }
                return false;
            }
        });
        // The keyboard is shown 500 ms after creation, and is skipped if the activity is finishing
        // by then.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    InputMethodUtils.showSoftInput(searchInput);
                }
            }
        }, 500);
        findViewById(R.id.search_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodUtils.hideSoftInput(searchInput);
                        onBackPressed();
                    }
                });

        emptyContainer = findViewById(R.id.empty_container);
        localKeysContainer = findViewById(R.id.search_local_keys);
        // Each tag panel is hidden when its store is empty. The history panel can still appear
        // later, because search calls showLocalKeys when it adds a keyword while the panel is
        // hidden.
        if (DataManager.getInstance().getSearchManager().isHistoryEmpty()) {
            localKeysContainer.setVisibility(View.GONE);
        } else {
            showLocalKeys();
        }
        hotKeysContainer = findViewById(R.id.search_hot_keys);
        if (DataManager.getInstance().getSearchManager().isHotKeysEmpty()) {
            hotKeysContainer.setVisibility(View.GONE);
        } else {
            showHotKeys();
        }
        resultContainer = findViewById(R.id.result_container);
        resultContainer.setVisibility(View.GONE);
        resultLayout = (LinearLayout) findViewById(R.id.search_result);
    }

    /**
     * This runs at most once per activity: from onCreate when history exists, or from the first
     * search otherwise, because nothing hides the panel again. Tapping a tag puts its title in the
     * input, moves the cursor to the end and searches.
     */
    private void showLocalKeys() {
        localKeysContainer.setVisibility(View.VISIBLE);
        ((TextView) localKeysContainer.findViewById(R.id.tag_title).findViewById(R.id.tip_title)).setText(R.string.movie_search_history);

        localTagList = (TagListView) findViewById(R.id.tag_localview);
        localTagList.setMaxLines(3);
        toTagItems(
                DataManager.getInstance().getSearchManager()
                        .getHistoryKeys(),
                localKeys);
        localTagList.setTags(localKeys);
        localTagList.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(View v, Tag item) {
                searchInput.setText(item.getTitle());
                searchInput.setSelection(item.getTitle().length());
                if (search()) {
                    InputMethodUtils.hideSoftInput(searchInput);
                }
            }
        });
    }

    /**
     * A tap on a hot keyword behaves like a tap on a history tag, so a hot keyword enters the
     * history through search when it is not there yet.
     */
    private void showHotKeys() {
        hotKeysContainer.setVisibility(View.VISIBLE);
        ((TextView) hotKeysContainer.findViewById(R.id.tag_title).findViewById(R.id.tip_title)).setText(R.string.movie_search_hot);

        hotTagList = (TagListView) findViewById(R.id.tag_hotview);
        toTagItems(
                DataManager.getInstance().getSearchManager()
                        .getHotKeys(),
                hotKeys);
        hotTagList.setTags(hotKeys);
        hotTagList.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(View v, Tag item) {
                searchInput.setText(item.getTitle());
                searchInput.setSelection(item.getTitle().length());
                if (search()) {
                    InputMethodUtils.hideSoftInput(searchInput);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This removes the activity from the search manager's listeners. The activity is the same
        // object it passes as the callback of each search request.
        InputMethodUtils.hideSoftInput(searchInput);
        DataManager.getInstance().getSearchManager().removeListener(this);
    }

    /**
     * A reload repeats the search for whatever the input holds now, not for the stored keyword.
     */
    @Override
    public void onReload() {
        super.onReload();
        search();
    }

    /**
     * Returns true for any non-empty input, whether or not the manager started a request, so
     * callers hide the keyboard. It returns false only for empty input, after showing a tip toast.
     * A keyword not already in localKeys goes to the front of the tags, is saved to history and is
     * reported in the background before the movie request.
     */
    final boolean search() {
        boolean isSearch = false;
        String input = searchInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(SearchActivity.this,
                    R.string.movie_search_input_tip, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (!containsKeyword(input, localKeys)) {
                if (localKeysContainer.getVisibility() == View.GONE) {
                    showLocalKeys();
                }
                // The id is the list size before insertion, so with 5 tags the new one gets id 5
                // even though it sits at index 0.
                Tag item = new Tag(localKeys.size(), input);
                localKeys.add(0, item);
                localTagList.addTag(0, item);

                // Once a 21st tag is inserted, the tag at index 20, the oldest, is removed from
                // both the list and the view.
                if (localKeys.size() > 20) {
                    localTagList.removeTag(localKeys.remove(20));
                }
                DataManager.getInstance().getSearchManager().addHistoryKey(input);
                ThreadUtils.runInBackground(new Runnable() {
                    public void run() {
                        DataManager.getInstance().getStatManager().reportSearchKey(input);
                    }
                });
            }

            // request 1: movies, request 2: persons
            keyword = input;
            // The manager's return value decides only whether the loading state is shown. Request
            // id 1 routes the result to the movie branch of onSuccess and onFailure.
            isSearch = DataManager.getInstance().getSearchManager()
                    .searchMovies(1, this, input, 0, pageSize);
            if (isSearch) {//需要创建search任务
                // 0: loading
                setNetState(0);
            }
            isSearch = true;
        }
        return isSearch;
    }

    /**
     * Appends one Tag per keyword, with ids 0, 1, 2 and so on by position. The target list is not
     * cleared first.
     */
    private void toTagItems(ArrayList<String> keywords,
                            ArrayList<Tag> tagItems) {

        int nSize = keywords.size();
        for (int i = 0; i < nSize; ++i) {
            String name = keywords.get(i);
            Tag item = new Tag();
            item.setId(i);
            item.setTitle(name);
            tagItems.add(item);
        }
    }

    /**
     * The match is exact and case-sensitive, so "Alien" and "alien" count as separate history
     * entries.
     */
    private boolean containsKeyword(String name, ArrayList<Tag> tagItems) {
        boolean bHasName = false;
        int nSize = tagItems.size();
        for (int i = 0; i < nSize; ++i) {
            if (name.equals(tagItems.get(i).getTitle())) {
                bHasName = true;
                break;
            }
        }
        return bHasName;
    }

    /**
     * Request 0 has no handling. Request 2 stores the person group and draws the results.
     */
    @Override
    public void onSuccess(LoadResult result) {
        int type = result.getRequestId();
        if (type == 0) {

        } else if (1 == type) {
            // The person search starts only after the movie search succeeds. It uses the keyword
            // the movies were searched with, which is also the keyword the "view all" links use.
            movieResult = (MovieSearchResultInfoGroup) result.getData();
            DataManager.getInstance().getSearchManager().searchPersons(2, SearchActivity.this, keyword, 0, pageSize);
        } else if (2 == type) {
            personResult = (MovieSearchResultInfoGroup) result.getData();

            showResults();
        }
    }

    @Override
    public void onFailure(LoadResult result) {
        int type = result.getRequestId();
        if (type == 0) {

        } else if (1 == type) {
            // If the movie request fails, the person request is never sent. The result area then
            // shows error state 1 over whatever views it last held.
            emptyContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            // 1: error
            setNetState(1);
        } else if (2 == type) {
            // A failed person search still shows the movies. Clearing personResult keeps the
            // previous search's people from appearing.
            personResult = null;
            showResults();
        }
    }

    /**
     * Rebuilds resultLayout from scratch each time, movies first and then people. Each section
     * gets a title, a capped list, and a "view all" link when the total exceeds what is shown.
     */
    private void showResults() {
        emptyContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        resultLayout.removeAllViews();

        // The empty view needs both groups present and both empty. If personResult is null after a
        // failed person request and no movies came back, this is skipped, leaving state 3 with no
        // sections.
        if ((movieResult != null && movieResult.getMovieDataList().size() <= 0) && (personResult != null && personResult.getMoviePersonDataList().size() <= 0)) {
            showEmptyState(R.drawable.net_nodata_search, "没找到，阿福外出了\n表妹已留言阿福，尽快把数据加进来");
            return;
        }

        setNetState(3);

        // The cap per section is 3 when both sides have data, 20 when one side alone has more than
        // pageSize items, and pageSize otherwise. For example, 4 movies and 2 people show 3 of
        // each, while 15 movies and no people show all 15.
        int showSize = pageSize;
        if (movieResult != null && movieResult.getMovieDataList().size() > 0 && personResult != null && personResult.getMoviePersonDataList().size() > 0) {//电影和演员数据都有，每个只展示3条
            showSize = 3;
        } else if (movieResult != null && movieResult.getMovieDataList().size() > pageSize) {  //电影结果多，则展示更多电影
            showSize = 20;
        } else if (personResult != null && personResult.getMoviePersonDataList().size() > pageSize) {
            showSize = 20;
        }
        if (movieResult != null && movieResult.getMovieDataList().size() > 0) {
            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("影视");
            resultLayout.addView(title);
            final ArrayList<MovieInfo> movieList = new ArrayList<MovieInfo>();
            int nSize = movieResult.getMovieDataList().size();
            // This copies the first showSize items. Breaking at index showSize - 1 means that with
            // showSize 3, items 0 to 2 are taken.
            for (int i = 0; i < nSize; ++i) {
                MovieInfo item = movieResult.getMovieDataList().get(i);
                movieList.add(item);
                if (i >= showSize - 1) {
                    break;
                }
            }
            final MovieSearchAdapter movieAdapter = new MovieSearchAdapter(
                    this);
            movieAdapter.setItems(movieList);
            ListView listView = (ListView) View.inflate(SearchActivity.this,
                    R.layout.layout_list_noscroll, null);
            listView.setAdapter(movieAdapter);
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MovieInfo movieInfo = movieAdapter.getItem(position);
                    Navigator.openMovieDetail(SearchActivity.this, movieInfo.getMovieIntroInfo().getId());
                }
            });
            resultLayout.addView(listView);
            // The link compares the server's total with the cap, not with the list size. So 8
            // loaded out of 8 total under a cap of 3 still offers the link.
            if (movieResult.getTotalCount() > showSize) {
                View divider = View.inflate(this, R.layout.card_divide_1px_14dp, null);
                resultLayout.addView(divider);
                View moreView = View.inflate(this, R.layout.activity_search_more, null);
                ((TextView) moreView.findViewById(R.id.tip_title)).setText("查看全部" + movieResult.getTotalCount() + "条内容");
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 opens more movie results, and people use type 2, matching the
                        // request ids.
                        openMoreResults(1, keyword);
                    }
                });
                resultLayout.addView(moreView);
                divider = View.inflate(this, R.layout.card_divide_1px_14dp, null);
                resultLayout.addView(divider);
            }
        }
        if (personResult != null && personResult.getMoviePersonDataList().size() > 0) {
            View blank = View.inflate(this, R.layout.card_blank_20dp, null);
            resultLayout.addView(blank);
            View title = View.inflate(this, R.layout.card_title, null);
            ((TextView) title.findViewById(R.id.tip_title)).setText("影人");
            resultLayout.addView(title);
            final ArrayList<MoviePersonSimpleInfo> personList = new ArrayList<MoviePersonSimpleInfo>();
            int nSize = personResult.getMoviePersonDataList().size();
            for (int i = 0; i < nSize; ++i) {
                MoviePersonSimpleInfo item = personResult.getMoviePersonDataList().get(i);
                personList.add(item);
                if (i >= showSize - 1) {
                    break;
                }
            }

            final PersonSearchAdapter personAdapter = new PersonSearchAdapter(
                    this);
            personAdapter.setItems(personList);
            ListView listView = (ListView) View.inflate(SearchActivity.this,
                    R.layout.layout_list_noscroll, null);
            listView.setAdapter(personAdapter);
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MoviePersonSimpleInfo personInfo = personAdapter.getItem(position);
                    Navigator.openPersonDetail(SearchActivity.this, personInfo.getId());
                }
            });
            resultLayout.addView(listView);
            if (personResult.getTotalCount() > showSize) {
                View divider = View.inflate(this, R.layout.card_divide_1px_14dp, null);
                resultLayout.addView(divider);
                View moreView = View.inflate(this, R.layout.activity_search_more, null);
                ((TextView) moreView.findViewById(R.id.tip_title)).setText("查看全部" + personResult.getTotalCount() + "条内容");
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMoreResults(2, keyword);
                    }
                });
                resultLayout.addView(moreView);
                divider = View.inflate(this, R.layout.card_divide_1px_14dp, null);
                resultLayout.addView(divider);
            }
        }

    }

    /**
     * Passes the result kind and the keyword to SearchMoreActivity as the "type" and "key" extras.
     */
    final void openMoreResults(int type, String key) {
        Intent intent = new Intent(this, SearchMoreActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    /**
     * The top bar height is 54dp in pixels plus the status bar height from ScreenUtils.
     */
    @Override
    protected int getTopBarHeight() {
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_54dp) + ScreenUtils.statusBarHeight;
        return height;
    }
}
