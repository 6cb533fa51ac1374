// Stand-in for AgentWeb (com.just.agentweb): a plain android.webkit.WebView added to the given parent.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public void destroy() {
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    public static class AgentBuilder {
        private final WebView webView;

        AgentBuilder(Activity activity) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            parent.addView(webView, lp);
            return this;
        }

        /**
         * These calls do nothing, so no loading indicator appears, unlike AgentWeb, whose default
         * indicator is a progress bar along the top.
         */
        public AgentBuilder useDefaultIndicator() { return this; }
        public AgentBuilder createAgentWeb() { return this; }
        public AgentBuilder ready() { return this; }

        public AgentWeb go(String url) {
            if (url != null) webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }
}
