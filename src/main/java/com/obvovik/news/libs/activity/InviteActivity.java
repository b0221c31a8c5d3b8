/*
 * Shows the signed-in user's invite QR code, a paged list of friends with the money each
 * contributed, and buttons that share or copy the user's invite link. load fetches 20 rows at a
 * time from my/friendList, using the last loaded row's uid and money as the cursor, and appends
 * them to offers, which the adapter displays directly. The footer view's tag holds the current
 * LoadMoreState: setStatus writes it, and the footer's click listener reads it to decide whether a
 * tap may start another load. mLoading keeps a second request from starting while one is in
 * flight.
 */
package com.obvovik.news.libs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.activity.AboutActivity;
import com.brivonia.constant.OrderType;
import com.brivonia.http.HttpClient;
import com.brivonia.http.JsonResponseCallback;
import com.brivonia.http.RequestParams;
import com.brivonia.util.ImageOptionsHelper;
import com.zentenix.absadapter.AbsAdapter;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.LoginManager;
import com.obvovik.news.libs.activity.base.BaseNewsBarActivity;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.FriendOffer;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.view.LoadMoreState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends BaseNewsBarActivity implements View.OnClickListener {
    private List<FriendOffer> offers = new ArrayList<FriendOffer>();
    private ImageView mUserCode;
    private TextView mRank, mDescription;
    private AbsAdapter mAdapter;
    private ListView mListView;
    private View loadBtn, mListEmpty;
    private boolean mLoading = false;
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite, false);
        setDividerVisible(View.GONE);
        setTitle("邀请好友");
        LoginManager.init();

        mImageOptions = ImageOptionsHelper.createDisplayOptions(R.mipmap.default_per_icon, false);

        initView();

        // Fills the invite_publicity format string with a different product label depending on
        // which application package this code runs in.
        if ("com.obvovik.news".equals(getPackageName())) {
            mDescription.setText(String.format(getString(R.string.invite_publicity), "示例资讯"));
        } else {
            mDescription.setText(String.format(getString(R.string.invite_publicity), "示例浏览工具"));
        }

        // With no signed-in user, the QR image is left unset.
        if (Session.user != null) {
            ImageLoader.getInstance().displayImage(Session.user.qr_image, mUserCode);
        }

        load();
    }

    private void initView() {
        mDescription = (TextView) findViewById(R.id.invite_description);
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

        // The adapter is built over the offers list itself, so load only has to append to offers
        // and call notifyDataSetChanged.
        mAdapter = new AbsAdapter(this, offers, R.layout.layout_offer) {

            @Override
            protected boolean onItemAdapter(AbsAdapter.ViewHolder holder, Object t, int position) {
                return bindOffer(holder, (FriendOffer) t, position);
            }

            protected boolean bindOffer(AbsAdapter.ViewHolder holder, FriendOffer offer,
                                        int position) {
                ImageLoader.getInstance().displayImage(offer.getAvatar(), (ImageView) holder.findView(R.id.user_image), mImageOptions);
                holder.setTextById(R.id.mobile, offer.getMobile());
                holder.setTextById(R.id.money, offer.getMoney());
                return false;
            }
        };

        this.mListView.setAdapter(mAdapter);
        // 设置加载更多按钮
        loadBtn = LayoutInflater.from(this).inflate(R.layout.listview_loadmore, null, false);
        this.mListView.addFooterView(loadBtn);
        this.loadBtn.setBackgroundColor(this.getResources().getColor(R.color.background));
        this.loadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loads more only when no status is set yet, or the last page returned rows or
                // failed (TOAST). Taps while LOADING, NODATA or NOMORE do nothing.
                LoadMoreState tag = (LoadMoreState) v.getTag();
                if (tag == null || tag == LoadMoreState.TOAST) {
                    if (!mLoading) {
                        load();
                    }
                }
            }
        });
    }

    private void load() {
        // Calls made while a request is pending are ignored, and the flag is cleared only in
        // onFinish.
        if (!mLoading) {
            mLoading = true;
            this.setStatus(LoadMoreState.LOADING);
            RequestParams params = new RequestParams();
            // The first request sends no cursor, and later ones send the last row's uid and money.
            // Example: after 20 rows have loaded, the next call sends row 20's uid and money with
            // size 20 and ordertype before.
            if (!offers.isEmpty()) {
                FriendOffer last = offers.get(offers.size() - 1);
                params.putString("uid", last.getUid());
                params.putString("number", last.getMoney());
            }
            params.putString("size", "20");
            params.putString("ordertype", OrderType.before.toString());
            HttpClient.postSigned("my/friendList", params, new JsonResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // The response may arrive after the screen is gone, so views are touched only
                    // while the activity is alive.
                    if (!StatusBarUtil.isActivityDestroyed(InviteActivity.this)) {
                        // The friend total in the header is read only from the first page's
                        // response, and it falls back to 0 when the field is absent.
                        if (offers.isEmpty()) {
                            String friend_total_num = response.optString("friend_total_num", "0");
                            mRank.setText("好友贡献榜" + " ( " + friend_total_num + " 人)");
                        }

                        List<FriendOffer> page = new ArrayList<FriendOffer>();
                        JSONArray jsonArray = response.optJSONArray("friend_list");
                        // A missing friend_list array reads as an empty page.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            page.add(new FriendOffer(jsonArray.optJSONObject(i)));
                        }
                        // An empty page ends paging: NODATA when nothing was ever loaded, NOMORE
                        // otherwise. The footer listener ignores taps in both states.
                        if (page.isEmpty()) {
                            if (offers.isEmpty()) {
                                setStatus(LoadMoreState.NODATA);
                            } else {
                                setStatus(LoadMoreState.NOMORE);
                            }
                        } else {
                            offers.addAll(page);
                            mAdapter.notifyDataSetChanged();
                            // Setting TOAST after new rows arrive lets the next footer tap fetch
                            // the following page.
                            setStatus(LoadMoreState.TOAST);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (!StatusBarUtil.isActivityDestroyed(InviteActivity.this)) {
                        // Failure also sets TOAST, and offers is unchanged, so a footer tap
                        // retries with the same cursor.
                        setStatus(LoadMoreState.TOAST);
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the flag here, not in onSuccess or onFailure, is what lets the next
                    // load start.
                    mLoading = false;
                };

            });
        }
    }

    /**
     * The tag stored here is what the footer click listener checks. The empty-list view is hidden
     * first and shown again only for NODATA. Progress shows only for LOADING, and each of the
     * other listed states hides it.
     */
    public void setStatus(LoadMoreState state) {
        this.loadBtn.setTag(state);
        TextView loadmore = (TextView) loadBtn.findViewById(R.id.loadmore);
        View progress = loadBtn.findViewById(R.id.loadicon);

        mListEmpty.setVisibility(View.GONE);

        if (state == LoadMoreState.LOADING) {
            progress.setVisibility(View.VISIBLE);
        } else if (state == LoadMoreState.NODATA) {
            state.withText("空");
            mListEmpty.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        } else if (state == LoadMoreState.NOMORE) {
            progress.setVisibility(View.GONE);
        } else if (state == LoadMoreState.TOAST) {
            progress.setVisibility(View.GONE);
        }
        loadmore.setText(state.getText());
    }

    @Override
    public void onClick(View v) {
        // Login and the cached share data are checked on every tap. If any is missing, the user is
        // asked to log in again and the screen closes.
        LoginManager.init();
        if (!LoginManager.isLogin() || Session.user == null || Session.user.share == null) {
            ToastUtil.showBottom("参数错误，请重新登录");
            finish();
            return;
        }

        Share share = Session.user.share;

        int id = v.getId();
        // Each share button logs its own analytics event before sending the same title, url,
        // picture and summary to its platform.
        if (id == R.id.share_circle) {
            MobclickAgent.onEvent(this, "invite_circle");
            ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.CIRCLE);
        } else if (id == R.id.share_link) {
            MobclickAgent.onEvent(this, "invite_link");
            // The link button passes the share url and a success message to AboutActivity.copy
            // instead of opening a share platform.
            AboutActivity.copy(this, "复制链接成功，快去发送给朋友吧", share.getShareurl());
        } else if (id == R.id.share_qq) {
            MobclickAgent.onEvent(this, "invite_qq");
            ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.QQ);
        } else if (id == R.id.share_weibo) {
            MobclickAgent.onEvent(this, "invite_weibo");
            ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.WEIBO);
        } else if (id == R.id.share_weixin) {
            MobclickAgent.onEvent(this, "invite_weixin");
            ShareHelper.share(share.getTitle(), share.getShareurl(), share.getSharepic(), share.getSummary(), SharePlatform.WEIXIN);
        }
    }
}
