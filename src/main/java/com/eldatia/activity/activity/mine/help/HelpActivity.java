/*
 * Shows help entries built from two string-array resources, paired by index, in a RecyclerView
 * backed by HelpAdapter. onCreate binds the views, then initData fills helpItems, and initAdapter
 * attaches the layout manager, the adapter and a listener that scrolls to any position the adapter
 * reports. The tutorials button opens GraphicTutorialsActivity. Leaving by the back icon, and
 * again in onDestroy, empties helpItems and calls HelpCache.reset().
 */
package com.eldatia.activity.activity.mine.help;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.activity.mine.help.adapter.HelpAdapter;
import com.eldatia.activity.activity.mine.help.model.HelpCache;
import com.eldatia.activity.activity.mine.help.model.HelpItem;
import com.eldatia.activity.util.callback.TagClickListener;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    private ImageView prevImage;
    private RecyclerView helpList;
    private Button tutorialsButton;
    private HelpAdapter helpAdapter;
    /**
     * The same list instance is handed to HelpAdapter; it is filled in initData and emptied on
     * exit.
     */
    private List<HelpItem> helpItems;
    private HelpItem currentItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_help);

        initViews();
        initData();
    }

    private void initViews() {
        tutorialsButton = (Button) findViewById(R.id.btn_tutorails);

        prevImage = (ImageView) findViewById(R.id.iv_prev);
        prevImage.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // On back this clearing runs again in onDestroy, which does nothing further on an
                // already empty list.
                helpItems.clear();
                HelpCache.reset();
                finish();
            }
        });
        helpList = (RecyclerView) findViewById(R.id.rv_help_layout);
        tutorialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, GraphicTutorialsActivity.class));
            }
        });
    }

    private void initData() {
        // Reuses an existing list, so a second call rebuilds it instead of appending duplicates.
        if (helpItems == null) {
            helpItems = new ArrayList<>();
        } else {
            helpItems.clear();
        }

        Resources resources = getResources();
        String[] titles = resources.getStringArray(R.array.help_data);
        String[] contents = resources.getStringArray(R.array.help_content);

        // The titles array sets the count, so contents needs at least as many entries or
        // contents[i] throws ArrayIndexOutOfBoundsException. Example: three titles give ids "0",
        // "1" and "2".
        for (int i = 0; i < titles.length; i++) {
            currentItem = new HelpItem();
            currentItem.setId(i + "");
            currentItem.setType(0);
            currentItem.setTitle(titles[i]);
            currentItem.setContent(contents[i]);
            // Each item holds a reference to itself.
            currentItem.setItem(currentItem);
            helpItems.add(currentItem);
        }
        initAdapter();
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        helpList.setLayoutManager(linearLayoutManager);
        helpAdapter = new HelpAdapter(HelpActivity.this, helpItems);
        helpList.setAdapter(helpAdapter);
        helpAdapter.setOnPositionSelectListener(new HelpAdapter.OnPositionSelectListener() {
            @Override
            public void onPositionSelect(int position) {
                // Scrolls so the position reported by the adapter is on screen.
                helpList.scrollToPosition(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // helpItems is non-null here because initData in onCreate assigns it.
        helpItems.clear();
        HelpCache.reset();
    }
}
