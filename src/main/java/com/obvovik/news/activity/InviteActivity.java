/*
 * Shows the user's invite QR image, a paged list of invited friends with the money each
 * contributed, and buttons that share an invite on several platforms or copy its link. Friends
 * come from "my/friendList" in pages of 20. Each later request carries the last friend's uid and
 * money as its cursor, and the total friend count is shown only from the first page. The footer's
 * tag holds its LoadMoreState, and a tap loads again only in null or TOAST state; failure also
 * sets TOAST so the user can retry. Share clicks restore the session first and close the screen
 * when there is no session or no share data.
 */
package com.obvovik.news.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.constant.OrderType;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.FriendOffer;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.view.LoadMoreState;
import com.brivonia.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Backing list of the adapter; its last entry supplies the next page's cursor.
     */
    private List<FriendOffer> offers = new ArrayList<>();
    private View loadBtn;
    private TextView mRank;
    private AbsAdapter mAdapter;
    /**
     * Set when a request starts; onFinish is the only place that clears it, so load stays blocked
     * until that callback runs.
     */
    private boolean mLoading = false;
    /**
     * Empty-list placeholder, visible only in NODATA state.
     */
    private View mListEmpty;
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite, false);
        setDividerVisible(View.GONE);
        setTitle("邀请好友");
        mImageOptions = ImageOptionsHelper.createDisplayOptions(R.mipmap.default_per_icon, false);
        initView();
        // Reads Session.user without a null check, so the screen expects a logged-in
        // session. mUserCode is only set inside initView, which must run first.
        ImageLoader.getInstance().displayImage(Session.user.qr_image, mUserCode);
        load();
    }

    private ImageView mUserCode;

    private void initView() {
        mRank = (TextView) findViewById(R.id.rank);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setDivider(null);
        mUserCode = (ImageView) findViewById(R.id.user_code);
        mListEmpty = findViewById(R.id.list_empty);
        findViewById(R.id.share_circle).setOnClickListener(this);
        findViewById(R.id.share_link).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        mAdapter = new AbsAdapter(this, offers, R.layout.layout_offer) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, Object item, int position) {
                return bindOffer(holder, (FriendOffer) item, position);
            }

            protected boolean bindOffer(ViewHolder holder, FriendOffer offer, int position) {
                ImageLoader.getInstance().displayImage(offer.getAvatar(), (ImageView) holder.findView(R.id.user_image), mImageOptions);
                holder.setTextById(R.id.mobile, offer.getMobile());
                holder.setTextById(R.id.money, offer.getMoney());
                return false;
            }
        };
        mListView.setAdapter(mAdapter);
        loadBtn = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
        mListView.addFooterView(loadBtn);
        loadBtn.setBackgroundColor(getResources().getColor(R.color.background));
        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMoreState state = (LoadMoreState) v.getTag();
                // Because failure also sets TOAST, this same tap retries a failed page.
                if ((state == null || state == LoadMoreState.TOAST) && !mLoading) {
                    load();
                }
            }
        });
    }

    private void load() {
        if (!mLoading) {
            mLoading = true;
            setStatus(LoadMoreState.LOADING);

            RequestParams params = new RequestParams();
            // The first request sends no cursor; later ones send the last friend's uid and their
            // money, the latter under the key "number".
            if (!offers.isEmpty()) {
                FriendOffer last = offers.get(offers.size() - 1);
                params.put("uid", last.getUid());
                params.put("number", last.getMoney());
            }
            params.put("size", "20");
            params.put("ordertype", OrderType.before.toString());
            HttpClient.request("my/friendList", params, new ResponseCallback() {
                @Override
                public void onFinish() {
                    mLoading = false;
                }

                @Override
                public void onFailure() {
                    if (!StatusBarUtil.isActivityDestroyed(InviteActivity.this)) {
                        // A failed page sets the footer back to TOAST with the list unchanged, so
                        // a retry uses the same cursor.
                        setStatus(LoadMoreState.TOAST);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (!StatusBarUtil.isActivityDestroyed(InviteActivity.this)) {
                        // The total is read only with the first page, and shows "0" when the field
                        // is missing.
                        if (offers.isEmpty()) {
                            String num = response.optString("friend_total_num", "0");
                            mRank.setText("好友贡献榜 ( " + num + " 人)");
                        }
                        List<FriendOffer> array = new ArrayList<>();
                        JSONArray friends = response.optJSONArray("friend_list");
                        // A missing friend_list array is handled as an empty page.
                        for (int i = 0; friends != null && i < friends.length(); i++) {
                            JSONObject object = friends.optJSONObject(i);
                            array.add(new FriendOffer(object));
                        }
                        // An empty page ends paging: NODATA with the placeholder when no friends
                        // were loaded, NOMORE otherwise.
                        if (array.isEmpty()) {
                            if (offers.isEmpty()) {
                                setStatus(LoadMoreState.NODATA);
                            } else {
                                setStatus(LoadMoreState.NOMORE);
                            }
                        } else {
                            offers.addAll(array);
                            mAdapter.notifyDataSetChanged();
                            setStatus(LoadMoreState.TOAST);
                        }
                    }
                }
            });
        }
    }

    public void setStatus(LoadMoreState state) {
        loadBtn.setTag(state);
        TextView status = (TextView) loadBtn.findViewById(R.id.loadmore);
        View icon = loadBtn.findViewById(R.id.loadicon);
        // The placeholder is hidden for every state and shown again only in the NODATA branch.
        mListEmpty.setVisibility(View.GONE);
        if (state == LoadMoreState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            // Sets the label of the shared LoadMoreState.NODATA constant for its next getText, below.
            state.withText("空");
            mListEmpty.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            icon.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            icon.setVisibility(View.GONE);
        }
        status.setText(state.getText());
    }

    @Override
    public void onClick(View v) {
        // The session is restored first, then both a login and a non-null Session.user are
        // required before sharing.
        AccountHelper.restoreSession();
        if (AccountHelper.isLoggedIn() && Session.user != null) {
            Share share = Session.user.share;
            // A user without share data is treated like a missing session: a toast, then the
            // screen closes.
            if (share == null) {
                ToastUtil.showBottom("参数错误，请重新登录");
                finish();
                return;
            }
            // Each platform button logs its own event name and then shares the same title, URL,
            // picture and summary, changing only the target platform.
            switch (v.getId()) {
                case R.id.share_weixin:
                    EventReporter.trackEvent(this, "invite_weixin");
                    ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.WEIXIN);
                    break;
                case R.id.share_circle:
                    EventReporter.trackEvent(this, "invite_circle");
                    ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.CIRCLE);
                    break;
                case R.id.share_qq:
                    EventReporter.trackEvent(this, "invite_qq");
                    ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.QQ);
                    break;
                case R.id.share_weibo:
                    EventReporter.trackEvent(this, "invite_weibo");
                    ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.WEIBO);
                    break;
                case R.id.share_link:
                    EventReporter.trackEvent(this, "invite_link");
                    // The link option copies only the share URL to the clipboard helper and shares
                    // nothing.
                    AboutActivity.copy(this, "复制链接成功，快去发送给朋友吧", share.getShareurl());
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.showBottom("参数错误，请重新登录");
            finish();
        }
    }
}
