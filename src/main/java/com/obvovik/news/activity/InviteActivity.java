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
import com.obvovik.news.activity.share.ShareCallbackHelper;
import com.obvovik.news.activity.share.ShareChannel;
import com.obvovik.news.activity.ActivityUtils;
import com.obvovik.news.analytics.Analytics;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.model.Offer;
import com.obvovik.news.model.Share;
import com.obvovik.news.news.adapter.LoadState;
import com.obvovik.news.session.UserSession;
import com.obvovik.news.type.Direction;
import com.obvovik.news.util.AccountUtils;
import com.obvovik.news.util.ImageDisplayOptions;
import com.obvovik.news.util.ListUtils;
import com.obvovik.news.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's QR image, a paged list of friends and their contributions from "my/friendList",
 * and buttons that share the invite.
 */
public class InviteActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ListView mListView;
    private List<Offer> offers = new ArrayList<>();
    private View loadBtn;
    private TextView mRank;
    private AbsAdapter mAdapter;
    private boolean mLoading = false;
    private View mListEmpty;
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite, false);
        setDividerVisible(View.GONE);
        setTitle("邀请好友");
        mImageOptions = ImageDisplayOptions.create(R.mipmap.default_per_icon, false);
        initView();
        // Reads UserSession.userInfo without a null check, so the screen expects a logged-in
        // session. mUserCode is only set inside initView, which must run first.
        ImageLoader.getInstance().displayImage(UserSession.userInfo.qr_image, mUserCode);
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
                return bindOffer(holder, (Offer) item, position);
            }

            protected boolean bindOffer(ViewHolder holder, Offer mail, int position) {
                ImageLoader.getInstance().displayImage(mail.getAvatar(), holder.getImageView(R.id.user_image), mImageOptions);
                holder.setText(R.id.mobile, mail.getMobile());
                holder.setText(R.id.money, mail.getMoney());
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
                LoadState state = (LoadState) v.getTag();
                if ((state == null || state == LoadState.TOAST) && !mLoading) {
                    load();
                }
            }
        });
    }

    private void load() {
        if (!mLoading) {
            mLoading = true;
            setStatus(LoadState.LOADING);

            RequestParams params = new RequestParams();
            // The first request sends no cursor. Later requests pass the last row's uid and money
            // as "number", with ordertype before, so the server continues after that row.
            if (!offers.isEmpty()) {
                Offer last = offers.get(offers.size() - 1);
                params.put("uid", last.getUid());
                params.put("number", last.getMoney());
            }
            params.put("size", "20");
            params.put("ordertype", Direction.before.toString());
            HttpClient.request("my/friendList", params, new ResponseCallback() {
                @Override
                public void onFinish() {
                    // Only clears the flag. The footer keeps whatever state the response handler
                    // last set.
                    mLoading = false;
                }

                @Override
                public void onJsonObject(JSONObject response) {
                    if (!ActivityUtils.isFinished(InviteActivity.this)) {
                        // The total friend count is read only from the first page's response.
                        if (offers.isEmpty()) {
                            String num = response.optString("friend_total_num", "0");
                            mRank.setText("好友贡献榜 ( " + num + " 人)");
                        }
                        List<Offer> array = new ArrayList<>();
                        JSONArray msgs = response.optJSONArray("friend_list");
                        // A missing "friend_list" counts as an empty page.
                        for (int i = 0; msgs != null && i < msgs.length(); i++) {
                            JSONObject object = msgs.optJSONObject(i);
                            array.add(new Offer(object));
                        }
                        // An empty page means NODATA if the list is still empty, and NOMORE
                        // otherwise.
                        if (array.isEmpty()) {
                            if (offers.isEmpty()) {
                                setStatus(LoadState.NODATA);
                            } else {
                                setStatus(LoadState.NOMORE);
                            }
                        } else {
                            offers.addAll(array);
                            mAdapter.notifyDataSetChanged();
                            setStatus(LoadState.TOAST);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the empty view first, so it shows only for NODATA. The text must be applied to the
     * constant before its text is read at the end.
     */
    public void setStatus(LoadState state) {
        loadBtn.setTag(state);
        TextView status = (TextView) loadBtn.findViewById(R.id.loadmore);
        View icon = loadBtn.findViewById(R.id.loadicon);
        mListEmpty.setVisibility(View.GONE);
        if (state == LoadState.LOADING) {
            icon.setVisibility(View.VISIBLE);
        } else if (state == LoadState.NODATA) {
            // Changes the text on the shared LoadState.NODATA constant, not on a copy.
            state.setText("空");
            mListEmpty.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else if (state == LoadState.NOMORE) {
            icon.setVisibility(View.GONE);
        } else if (state == LoadState.TOAST) {
            icon.setVisibility(View.GONE);
        }
        status.setText(state.getText());
    }

    @Override
    public void onClick(View v) {
        AccountUtils.getInstance();
        // Both a login and a loaded userInfo are required to share. Without them the screen shows
        // a toast and closes.
        if (AccountUtils.isLogin() && UserSession.userInfo != null) {
            Share share = UserSession.userInfo.share;
            // Missing share data also closes the screen, since no share button can work without
            // it.
            if (share == null) {
                ToastUtils.show("参数错误，请重新登录");
                finish();
                return;
            }
            switch (v.getId()) {
                case R.id.share_weixin:
                    Analytics.onEvent(this, "invite_weixin");
                    ShareCallbackHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), ShareChannel.WEIXIN);
                    break;
                case R.id.share_circle:
                    Analytics.onEvent(this, "invite_circle");
                    ShareCallbackHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), ShareChannel.CIRCLE);
                    break;
                case R.id.share_qq:
                    Analytics.onEvent(this, "invite_qq");
                    ShareCallbackHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), ShareChannel.QQ);
                    break;
                case R.id.share_weibo:
                    Analytics.onEvent(this, "invite_weibo");
                    ShareCallbackHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), ShareChannel.WEIBO);
                    break;
                case R.id.share_link:
                    // The link button shares nothing. It copies the share URL and shows the given
                    // message.
                    Analytics.onEvent(this, "invite_link");
                    ListUtils.copy(this, "复制链接成功，快去发送给朋友吧", share.getShareurl());
                    break;
                default:
                    break;
            }
        } else {
            ToastUtils.show("参数错误，请重新登录");
            finish();
        }
    }
}
