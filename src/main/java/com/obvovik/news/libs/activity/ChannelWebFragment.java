/*
 * Shows one channel's web page inside a web fragment and runs that channel's script once the page
 * reports full progress. The channel and its pager position come from fragment arguments if
 * present, otherwise from saved state, and are written back on save. onViewCreated loads the
 * channel URL and registers with the event bus, and onDestroyView undoes the registration. Bus
 * events of type 3 code 104 retry the load, and type 2 code 107 scrolls to top only when the
 * event's position equals this fragment's position. Same-path links load in place and other
 * navigation goes to Navigator.
 */
package com.obvovik.news.libs.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.util.log.LogUtil;
import com.squareup.otto.Subscribe;
import com.obvovik.news.libs.model.ChannelTitle;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.utils.ContentType;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.UrlPathMatcher;
import com.obvovik.news.libs.view.WebViewPager;

import java.util.Map;

public class ChannelWebFragment extends WebFragment {

    public static final String CANONICAL_NAME = ChannelWebFragment.class.getCanonicalName();
    /**
     * Holds the first injected script. While it is non-empty, later 100% progress callbacks inject
     * nothing, so the script runs at most once per fragment instance.
     */
    private String loadedJs = "";
    /**
     * Stays -1 until set from arguments, saved state or setPosition, and scroll events are matched
     * against it.
     */
    private int position = -1;
    private ChannelTitle channel;

    public void setPosition(int position) {
        this.position = position;
    }

    public ChannelTitle getChannel() {
        return channel;
    }

    public void setChannel(ChannelTitle channel) {
        this.channel = channel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putSerializable("ChannelTitle", channel);
            outState.putInt("position", position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments take priority over saved state: when both carry a channel, the argument copy
        // is used.
        if (null != args && args.containsKey("ChannelTitle")) {
            channel = (ChannelTitle) args.getSerializable("ChannelTitle");
            position = args.getInt("position", -1);
        } else if (savedInstanceState != null && savedInstanceState.containsKey("ChannelTitle")) {
            channel = (ChannelTitle) savedInstanceState.getSerializable("ChannelTitle");
            position = savedInstanceState.getInt("position", -1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime, so retry and scroll events only reach a fragment that has a view.
        EventBus.getInstance().register(this);
        if (channel != null) {
            LogUtil.debug("initLoadTitle:" + channel.getChaname());
            loadUrl(channel.getUrl());
        }

    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected boolean hasUpTopButton() {
        return false;
    }

    @Override
    protected boolean shouldShowProgress() {
        View view = getView();
        // Progress is shown unless the view sits directly in a WebViewPager that reports itself
        // collapsed. With no view, or with any other parent, it is shown.
        return view == null || !(view.getParent() instanceof WebViewPager) || !(((WebViewPager) view.getParent()).isCollapsed());
    }

    @Subscribe
    public void onEventer(EventMessage event) {
        if (event.getType() == 3) {
            if (event.getCode() == 104) {
                retryLoad();
            }
        } else if (event.getType() == 2) {
            if (event.getCode() == 107) {
                Map<String, Object> objMap = event.getData();
                if (objMap != null && objMap.containsKey("position")) {
                    // The cast expects an Integer under "position". Any other value type fails the
                    // cast.
                    int targetPosition = (Integer) objMap.get("position");
                    if (targetPosition == position) {
                        scrollToTop();
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // If progress reaches 100 again, the loadedJs check below keeps the script to a single
        // injection.
        if (newProgress == 100) {
            if (channel != null) {
                // For example, script content "init()" becomes the URL "javascript:init()", which
                // the WebView runs in the loaded page.
                StringBuilder jsBuilder = new StringBuilder("javascript:");
                jsBuilder.append(channel.getJs_content());
                if (TextUtils.isEmpty(loadedJs)) {
                    loadedJs = jsBuilder.toString();
                    view.loadUrl(jsBuilder.toString());
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onLinkReceived(FeedItem item) {
        // Only a LINK item whose URL path matches the current share URL reloads this fragment.
        // Every other item, including links to other paths, opens through Navigator.
        if (ContentType.LINK.getLabel().equals(item.getType()) &&
                UrlPathMatcher.isSameUrlPath(item.getUrl(), getShareUrl())) {
            loadUrl(item.getUrl());
        } else {
            Navigator.openContent(getActivity(), item);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debug("WebFragment shouldOverrideUrlLoading:" + url);
        // An empty back/forward list means the first load, which the WebView handles itself. After
        // that, any URL whose path differs from the share URL goes to Navigator and this branch
        // returns true whether or not Navigator opened it, so the WebView never loads it.
        if (view.copyBackForwardList().getSize() != 0 && !UrlPathMatcher.isSameUrlPath(getShareUrl(), url)) {
            return Navigator.openByUrl(getActivity(), url) || true;
        } else {
            return false;
        }
    }

    @Override
    protected int getCacheMode() {
        // With LOAD_DEFAULT the WebView uses cached content when HTTP cache rules allow it and
        // otherwise the network.
        return WebSettings.LOAD_DEFAULT;
    }

}
