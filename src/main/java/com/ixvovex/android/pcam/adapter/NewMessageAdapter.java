/*
 * Renders notification messages as rows with an avatar, a name, a time and a highlighted sentence
 * built from string resources, picking the text and tap target by message type. Types 1 and 2 show
 * the sender's nickname with a praise or comment sentence, and the avatar opens that player's
 * video list. Type 3 shows a fixed assistant name with a compoundCount sentence, and the whole row
 * opens the combined-head page for the tag. Rows are recycled, so each bind resets the click state
 * of both the avatar and the row.
 */
package com.ixvovex.android.pcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.infomation.MessageInfo;
import com.ixvovex.android.pcam.infomation.TitleInfo;
import com.ixvovex.android.pcam.tool.CircleImageView;
import com.ixvovex.android.pcam.tool.InitImageLoader;
import com.ixvovex.android.pcam.tool.TimeExchange;
import com.ixvovex.android.pcam.view.UserOfCombineHeadActivity_;
import com.ixvovex.android.pcam.view.VideoListActivity_;

import java.io.Serializable;
import java.util.List;

public class NewMessageAdapter extends BaseAdapter{


	List<MessageInfo> listMessageInfo;
	List<TitleInfo> titleInfoList;
	Context context;
	InitImageLoader initImageLoader;
	LayoutInflater mInflater;
	public NewMessageAdapter(Context context, List<MessageInfo> listMessageInfo) {
		super();
		this.context = context;
		this.listMessageInfo = listMessageInfo;
		this.initImageLoader = new InitImageLoader();
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return listMessageInfo.size();
	}

	@Override
	public Object getItem(int index) {
		return listMessageInfo.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final MessageInfo messageInfo = listMessageInfo.get(index);
		ViewHolder viewHolder = null;
		// The first bind inflates the row and caches its views in the tag; later binds reuse them.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.action_adapter_layout, null);
			viewHolder.circleImageView = (CircleImageView)convertView.findViewById(R.id.headCover1);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.tvTag1 = (TextView)convertView.findViewById(R.id.tvTag1);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			viewHolder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rlContent);
			viewHolder.rlAllContent = (RelativeLayout)convertView.findViewById(R.id.rlAllContent);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TimeExchange timeExchange = new TimeExchange(context);
		// createdAt is a numeric string. Null, empty or the literal "null" blanks the time, and
		// any other non-numeric text makes Long.valueOf throw NumberFormatException.
		if(messageInfo.getCreatedAt() != null && !"".equals(messageInfo.getCreatedAt()) && !"null".equals(messageInfo.getCreatedAt())){
		Long time = Long.valueOf(messageInfo.getCreatedAt());
		viewHolder.tvTime.setText(timeExchange.getTime(time));
		}else{
			viewHolder.tvTime.setText("");
		}
		
		// These wrap the tag name in bold coloured hash marks; for example, tag "cat" appears as "
		// #cat# " inside the sentence.
		String text_f = " #";
		String text_b = "# ";
		initImageLoader.getImageLoader().displayImage(messageInfo.icon, viewHolder.circleImageView, initImageLoader.getOptions());
		// A message type other than 1, 2 or 3 sets neither tvName nor tvTag1, so a recycled row
		// keeps the previous message's text there.
		if(messageInfo.getMessageType() == 3){
			viewHolder.tvName.setText(context.getResources().getString(R.string.palery_small_assistant));
			viewHolder.tvTag1.setText(Html.fromHtml(context.getResources().getString(R.string.your)+"<font color='#FCD64F'><b>"+text_f+"</font></b>"+messageInfo.tagName+"<font color='#FCD64F'><b>"+text_b+"</font></b>"+context.getResources().getString(R.string.be_of_video)+" "+messageInfo.compoundCount+" "+context.getResources().getString(R.string.have_montage)));
		}
		else if(messageInfo.getMessageType() == 2){
			viewHolder.tvName.setText(messageInfo.getNickname());
			viewHolder.tvTag1.setText(context.getResources().getString(R.string.comment_your));
			// This second setText replaces the plain text from the line above with the formatted
			// sentence ending in the comment.
			viewHolder.tvTag1.setText(Html.fromHtml(context.getResources().getString(R.string.comment_your)+"<font color='#FCD64F'><b>"+text_f+"</font></b>"+messageInfo.tagName+"<font color='#FCD64F'><b>"+text_b+"</font></b>"+context.getResources().getString(R.string.video_and_sign)+messageInfo.getComment()));
		}
		else if(messageInfo.getMessageType() == 1){
			viewHolder.tvName.setText(messageInfo.getNickname());
			viewHolder.tvTag1.setText(Html.fromHtml(context.getResources().getString(R.string.praise_your)+"<font color='#FCD64F'><b>"+text_f+"</font></b>"+messageInfo.tagName+"<font color='#FCD64F'><b>"+text_b+"</font></b>"+context.getResources().getString(R.string.video)));
			
		}
		
		if(messageInfo.getMessageType() != 3){
			// A recycled row may have been set up for a type 3 message
			viewHolder.circleImageView.setEnabled(true);
			// Clearing the row listener keeps a recycled type 3 row from still opening the
			// combined-head page.
			viewHolder.rlAllContent.setOnClickListener(null);
			viewHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, VideoListActivity_.class);
					intent.putExtra("userId", messageInfo.getPlayerId());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}else {
			// Disabling the avatar stops the player-list listener left over from an earlier bind
			// of this row from firing.
			viewHolder.circleImageView.setEnabled(false);
			viewHolder.rlAllContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserOfCombineHeadActivity_.class);
					intent.putExtra("tagId", messageInfo.tagId);
					intent.putExtra("tagName", messageInfo.tagName);
					// The cast happens at tap time and throws ClassCastException if the runtime
					// list type is not Serializable.
					intent.putExtra("userInfo", (Serializable)messageInfo.typeOneIcons);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Appends each new message to the end of the held list, so existing rows keep their positions.
	 */
	public void reFresh(List<MessageInfo> listMessageInfo){
		for (int i = 0; i < listMessageInfo.size(); i++) {
			this.listMessageInfo.add(listMessageInfo.get(i));
		}
		notifyDataSetChanged();
	}
	/**
	 * Empties the old list object before adopting the new one, so any other holder of the old list
	 * sees it cleared; the boolean only selects this overload.
	 */
	public void reFresh(List<MessageInfo> listMessageInfo,boolean isAddComment){
		this.listMessageInfo.clear();
		this.listMessageInfo = listMessageInfo;
		notifyDataSetChanged();
	}
	/**
	 * For callers that changed the held list in place.
	 */
	public void reFresh(){
		notifyDataSetChanged();
	}
	class ViewHolder{
		TextView tvName,tvTag1,tvTime;
		CircleImageView circleImageView;
		RelativeLayout rlContent,rlAllContent;
	}
}
