/*
 * Turns the channel web page into a standalone video tab. It wraps the parent's view under a title
 * bar, then loads the URL and script stored as JSON in the "home_video_channels" preference rather
 * than from a channel argument. The script is injected on every page finish, and it is kept across
 * recreation through saved state. Channel items and same-path links load in place. The title bar's
 * right view posts a bus event of type 2 code 109.
 */
package com.obvovik.news.libs.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.analytics.EventReporter;
import com.squareup.otto.Subscribe;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.utils.ContentType;
import com.obvovik.news.libs.utils.UrlPathMatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoWebFragment extends ChannelWebFragment implements View.OnClickListener {
    /**
     * Hides the parent's CANONICAL_NAME, so this page reports its own name.
     */
    public static final String CANONICAL_NAME = VideoWebFragment.class.getCanonicalName();
    /**
     * Null means no script is injected on page finish.
     */
    private String jsContent = null;

    @Override
    public String getPageName() {
        return CANONICAL_NAME;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putString("jsContent", jsContent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("jsContent")) {
            // The restored value is only a fallback, because onViewCreated rereads the preference
            // and overwrites it.
            jsContent = savedInstanceState.getString("jsContent", null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; this layout becomes the fragment's root view.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_browser_title, null);
        // With weight 1 the web content fills the space left under the title bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        layout.addView(view, params);
        View rightView = layout.findViewById(R.id.actionbar_right);
        TextView titleView = (TextView) layout.findViewById(R.id.actionbar_title);
        titleView.setText("视频");
        // Only in the com.obvovik.news package: the title text turns white, the right view's
        // parent is tinted and the right view is hidden.
        if ("com.obvovik.news".equals(getActivity().getPackageName())) {
            titleView.setTextColor(getActivity().getResources().getColor(R.color.white));
            ((View) rightView.getParent()).setBackgroundColor(getActivity().getResources().getColor(R.color.txt));
            rightView.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here view is the wrapper returned by onCreateView, so the title bar's right view can be
        // found.
        View rightView = view.findViewById(R.id.actionbar_right);
        rightView.setOnClickListener(this);
        try {
            // The "{}" default parses to an empty object, so optString returns the null fallbacks
            // and loadUrl receives null. A malformed stored string only prints a stack trace and
            // loads nothing.
            JSONObject jsonObject = new JSONObject(DeviceInfo.getPrefs().getString("home_video_channels", "{}"));
            jsContent = jsonObject.optString("js_content", null);
            loadUrl(jsonObject.optString("url", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected() {
        super.onTabReselected();
        // Reselecting the tab also scrolls the page back to the top.
        scrollToTop();
    }

    @Override
    @Subscribe
    public void onEventer(EventMessage event) {
        // This overrides the parent handler, so only the type 3 code 104 retry applies here. The
        // position-matched scroll event is not handled.
        if (event.getType() == 3) {
            if (event.getCode() == 104) retryLoad();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Unlike the parent's once-only injection at full progress, this runs on every page
        // finish.
        if (jsContent != null) {
            view.loadUrl("javascript:" + jsContent);
        }
    }

    @Override
    public void onLinkReceived(FeedItem item) {
        // CHANNEL items always load here, and same-path LINK items load here too. Anything else
        // reaches the parent, whose same-path check fails again, so the item opens through
        // Navigator.
        if (ContentType.CHANNEL.getLabel().equals(item.getType())) {
            loadUrl(item.getUrl());
        } else if (ContentType.LINK.getLabel().equals(item.getType()) &&
                UrlPathMatcher.isSameUrlPath(item.getUrl(), getShareUrl())) {
            loadUrl(item.getUrl());
        } else {
            super.onLinkReceived(item);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.actionbar_right) {
            EventReporter.trackEvent(v.getContext(), "browser_search_video_btn");
            // Builds and posts a bus event of type 2 code 109 after tracking the click.
            EventMessage message = new EventMessage(2, 109);
            EventBus.getInstance().post(message);
        }
    }
}
