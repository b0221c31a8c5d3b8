/*
 * Feeds an expandable list of comments, where each top-level comment is a group and its replies
 * are the children. Groups flagged as supported render as a plain title row showing the nickname.
 * Other groups render a full comment row with avatar, time, text and a support-count button. The
 * button posts a DING action through the Cyan SDK and raises the count on success. Tapping a reply
 * hands its item to the hosting context, and notifyDataSetChanged re-expands every group so
 * replies stay visible.
 */
package com.obvovik.news.libs.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.date.DateUtil;
import com.brivonia.util.ImageOptionsHelper;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.ModelCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.model.CommentItem;
import com.obvovik.news.libs.view.MyExpandableListView;

import java.util.List;

public class CommentsAdapter extends BaseExpandableListAdapter {

	/**
	 * These are the group type values returned by getGroupType. getGroupTypeCount reports two, so
	 * the list recycles title rows and comment rows separately.
	 */
	private static final int TITLE = 1;
	private static final int CONTENT = 2;

	private MyExpandableListView mCommentListView;
	private LayoutInflater inflater;
	/**
	 * This is the caller's list, held by reference. getGroupCount treats null as zero groups, but
	 * the other accessors assume it is non-null.
	 */
	private List<CommentItem> group;
	private DisplayImageOptions mImageOptions;

    public CommentsAdapter(Context context, MyExpandableListView listView, List<CommentItem> comments) {
		inflater = LayoutInflater.from(context);
		mCommentListView = listView;
		group = comments;
        mImageOptions = ImageOptionsHelper.createDisplayOptions(R.mipmap.default_per_icon, false);
	}
	
	@Override
	public int getGroupType(int groupPosition) {
		// A supported item is drawn as a title row by getGroupTitle; every other item is drawn as
		// a full comment row.
		return group.get(groupPosition).isSupported() ? TITLE : CONTENT;
	}
	
	@Override
	public int getGroupTypeCount() {
		return 2;
	}
	
	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getReplies must not return null, so a comment with no replies needs an empty list.
		return group.get(groupPosition).getReplies().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getReplies().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if(getGroupType(groupPosition) == TITLE){
			convertView = getGroupTitle(groupPosition, isExpanded, convertView, parent);
		}else{
			GroupViewHolder holder;
			// A recycled view that carries a ChildViewHolder under adapter_id was built from the
			// child layout, so a new group row is inflated instead of casting its tag to
			// GroupViewHolder.
			if(convertView == null || convertView.getTag(R.id.adapter_id) instanceof ChildViewHolder){
				convertView = inflater.inflate(R.layout.layout_comment_group, parent, false);
				holder = new GroupViewHolder();
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.rate = (TextView) convertView.findViewById(R.id.rate);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(R.id.adapter_id, holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag(R.id.adapter_id);
			}
			
			CommentItem item = group.get(groupPosition);
			// The item goes under a second tag key so that adapter_id stays reserved for the
			// holder.
			convertView.setTag(R.id.absadapter_id, item);
			// The bottom divider shows only when the group has no replies; otherwise the first
			// reply's top divider separates the rows.
			if(item.getReplies().isEmpty()){
				holder.divider.setVisibility(View.VISIBLE);
			}else{
				holder.divider.setVisibility(View.GONE);
			}
			
			holder.userName.setText(item.getNickname());
			ImageLoader.getInstance().displayImage(item.getAvatar(),holder.userImage,mImageOptions);
			// createTime is a millisecond count in string form. It is divided by 1000 and passed
			// on as a seconds string, so "1500000000123" becomes "1500000000".
			holder.time.setText(DateUtil.format(Long.toString(Long.valueOf(item.getCreateTime())/1000)));
			holder.content.setText(item.getContent());
			
			holder.rate.setText(item.getSupportCount());
			// The rate view carries its comment, and its selected state mirrors item.isExpanded(),
			// which the support action treats as already supported.
			holder.rate.setTag(item);
			holder.rate.setSelected(item.isExpanded());
			holder.rate.setOnClickListener(addSupportAction);
		}
		return convertView;
	}
	
	protected View getGroupTitle(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Only a null convertView is inflated here. A recycled view is taken to hold the title
		// layout's holder, which the separate TITLE type provides.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.layout_comment_title, parent, false);
			holder = new GroupViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(R.id.adapter_id, holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag(R.id.adapter_id);
		}
		
		CommentItem item = group.get(groupPosition);
		holder.title.setText(item.getNickname());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// This mirrors the group check: a recycled group row is replaced by a freshly inflated
		// child row.
		if(convertView == null || convertView.getTag(R.id.adapter_id) instanceof GroupViewHolder){
			convertView = inflater.inflate(R.layout.layout_comment_child, parent, false);
			holder = new ChildViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.topDivider = convertView.findViewById(R.id.top_divider);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(R.id.adapter_id, holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag(R.id.adapter_id);
		}
		
		CommentItem item = group.get(groupPosition).getReplies().get(childPosition);
		convertView.setTag(R.id.absadapter_id, item);
		// The top divider shows on the first reply only and the bottom divider on the last, so a
		// group with a single reply shows both.
		holder.topDivider.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
		holder.divider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
		holder.userName.setText(item.getNickname());
        ImageLoader.getInstance().displayImage(item.getAvatar(),holder.userImage,mImageOptions);
		// createTime is in milliseconds, so replies use the millisecond form of DateUtil.format.
		holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm", Long.valueOf(item.getCreateTime())));
		holder.content.setText(item.getContent());
		// Reply clicks go to onResponseClick, which reads the item stored under absadapter_id just
		// above.
		convertView.setOnClickListener(onResponseClick);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int groupCount = getGroupCount();
		for(int i = 0; i < groupCount; i++){
			mCommentListView.expandGroup(i);
		}
	}
	
	/**
	 * Handles a tap on a comment's support count. A selected view means the comment was already
	 * supported, so the tap is ignored. A logged-out user is sent to the login screen and no
	 * request is made.
	 */
	private View.OnClickListener addSupportAction = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			if(v.isSelected())return;
			final Context context = v.getContext();
			if(!AccountHelper.isLoggedIn()){
				context.startActivity(new Intent(context, LoginActivity.class));
				return;
			}
			
			// The progress dialog cannot be cancelled. It is dismissed in both the success and the
			// failure callbacks, and when the call itself throws.
			final ProgressDialog progress = ProgressDialog.show(context, "", "操作中...", false, false);
			try {
				final CommentItem item = (CommentItem) v.getTag();
				// The selection is set before the request, so a second tap is ignored while it
				// runs. Both failure paths flip it back.
				v.setSelected(!v.isSelected());
				final boolean isSelected = v.isSelected();

				final TextView textView = (TextView) v;
				// The item's extra and commentId strings are parsed as longs for the SDK call.
				// Long.valueOf throws NumberFormatException if either is not numeric.
				CyanSdk.getInstance(context).commentAction(Long.valueOf(item.getExtra()), Long.valueOf(item.getCommentId()), CyanSdk.CommentActionType.DING, new CyanRequestListener(){

					@Override
					public void onRequestFailed(CyanException e) {
						e.printStackTrace();
						v.setSelected(!isSelected);
						ToastUtil.showCenter("操作失败");
						dismissProgress();
					}

					@Override
					public void onRequestSucceeded(Object o) {
						onSuccess((CommentActionResp)o);
					}

					// Reads the current count from the button text and, when the tap selected the
					// button, stores and shows one more, so "7" becomes "8". It also marks the
					// item expanded so that rebinding keeps the button selected.
					public void onSuccess(CommentActionResp resp) {
						int supportCount = 0;
						if(textView.getText() != null){
							supportCount = Integer.valueOf(textView.getText().toString());
						}
						if(isSelected){
							item.setExpanded(true);
							item.setSupportCount(Integer.toString(++supportCount));
							textView.setText(item.getSupportCount());
						}
                        dismissProgress();
					}
					
					private void dismissProgress() {
						if(progress != null){
							progress.dismiss();
						}
					}
				});
				
			} catch (CyanException e) {
				e.printStackTrace();
				v.setSelected(!v.isSelected());
				ToastUtil.showCenter("操作失败");
				progress.dismiss();
			}
		}
	};
	
	/**
	 * Passes the tapped reply to the context only when that context implements ModelCallback;
	 * otherwise the tap does nothing.
	 */
	private View.OnClickListener onResponseClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommentItem item = (CommentItem) v.getTag(R.id.absadapter_id);
			Context context = v.getContext();
			if(context instanceof ModelCallback){
				((ModelCallback)context).onSelected(item);
			}
		}
	};

	/**
	 * Shared by both group layouts. Title rows set only title, and comment rows leave title null.
	 */
	private static class GroupViewHolder{
		
		private TextView title;
		private TextView userName;
		private ImageView userImage;
		private TextView rate;
		private TextView time;
		private TextView content;
		private View divider;
	}
	
	private static class ChildViewHolder{
		
		private TextView userName;
		private ImageView userImage;
		private TextView time;
		private TextView content;
		private View topDivider;
		private View divider;
	}
}
