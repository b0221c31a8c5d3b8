/*
 * Holds one task entry parsed from a JSON object: counts, status, display text and a list of
 * introduction lines. Missing keys fall back to defaults, and status and secondsToNextRound can be
 * changed after parsing.
 */
package com.obvovik.news.libs.activity.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskItem {

	private int actId;
	private String displayName;
	private String actCode;
	private int targetNum; //目标次数
	private int finishNum; //完成次数
	private int type;
	private int status;
	private int secondsToNextRound;
	private String jumpTo;
	private String pointIntroduction;
	private String taskImg;
	private String buttonText;
	private String showMessage;

	List<String> taskIntroductions = new ArrayList<String>();


	public TaskItem(JSONObject json){
		actId = json.optInt("actid", 0);
		displayName = json.optString("display_name", "");
		// Unlike the other strings, actCode defaults to null rather than empty when the key is
		// missing.
		actCode = json.optString("actcode", null);
		targetNum = json.optInt("targetnum", 0);
		finishNum = json.optInt("finishnum", 0);
		type = json.optInt("type", 0);
		status = json.optInt("status", 0);
		jumpTo = json.optString("jump_to", "");
		taskImg = json.optString("task_img", "");
		pointIntroduction = json.optString("point_introduction", "");
		buttonText = json.optString("button_str", "");
		showMessage = json.optString("show_message", "");
		secondsToNextRound = json.optInt("seconds_to_next_round", 0);

		// A missing or non-array task_introduction value leaves the list empty.
		JSONArray jArray = json.optJSONArray("task_introduction");
		if(jArray != null){
			for(int i = 0 ; i < jArray.length(); i ++){
				String item = null;
				try {
					// Each element must be a String, since the cast throws otherwise. A
					// JSONException is only logged and leaves item null, which the empty check
					// below then drops along with empty strings.
					item = (String) jArray.get(i);
				} catch (JSONException e) {
					 e.printStackTrace();
				}
				if(!TextUtils.isEmpty(item))taskIntroductions.add(item);
			}
		}
	}

	public String getTaskImg(){
		return taskImg;
	}

	/**
	 * Returns the field's own list, so changes made by callers show up in this item.
	 */
	public List<String> getTaskIntroductions(){
		return taskIntroductions;
	}

	public int getActId(){
		return actId;
	}

	public String getDisplayName(){
		return displayName;
	}

	public int getTargetNum(){
		return targetNum;
	}

	public int getFinishNum(){
		return finishNum;
	}

	public int getStatus(){
		return status;
	}

	public String getJumpTo(){
		return jumpTo;
	}

	/**
	 * Parses jumpTo as a decimal int, so "12" gives 12. The default empty string or any
	 * non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	public int getJumpId(){
		return Integer.parseInt(getJumpTo());
	}

	public String getPointIntroduction(){
		return pointIntroduction;
	}

	public String getActCode(){
		return  actCode;
	}

	public int getType(){ return type; }

	public String getShowMessage(){ return showMessage; }

	public void setSecondsToNextRound(int secondsToNextRound){  this.secondsToNextRound=secondsToNextRound;}

	public int getSecondsToNextRound(){return this.secondsToNextRound;}

	public void setStatus(int status){ this.status = status; }
}
