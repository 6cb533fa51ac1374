/*
 * Displays the page whose address is passed in the "url" intent extra, inside an AgentWeb browser
 * placed in web_agent_view. A toolbar above it has a back icon that finishes the activity. The
 * AgentWeb instance is kept in a field so onDestroy can destroy it together with the screen.
 */
package com.eldatia.activity.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.just.agentweb.AgentWeb;

public class WebViewActivity extends BaseActivity {
    private Toolbar toolbar;
    public LinearLayout webAgentView;
    private TextView toolbarTitle;
    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_info_test);
        webAgentView = (LinearLayout) findViewById(R.id.web_agent_view);
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("文章详情");
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_prev));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        String url = getIntent().getStringExtra("url");

        // The web view fills webAgentView in both directions, shows the default progress
        // indicator, and starts loading url as soon as setup ends.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webAgentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view that onCreate created.
        agentWeb.destroy();
    }
}
