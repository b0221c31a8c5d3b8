/*
 * Reads feature switches from device preferences. Each switch counts as on when its stored string
 * is "1", and an absent key defaults to "1". showTaskPoints reads the first entry of a task result
 * and shows a "name(finished/target)" toast with the points gained, using a separate toast when
 * the finished count equals the target. setPointVisibility and showPointToast are gated by the
 * same points switch.
 */
package com.obvovik.news.libs.utils;

import android.support.annotation.NonNull;
import android.view.View;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.libs.common.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointHelper {

    /**
     * 显示积分任务进度和获得的积分
     */
    public static void showTaskPoints(JSONArray json, String taskName) {
        //不显示Toast
        if (!isPointSwitchOn()) {
            return;
        }
        // A null or empty result array shows nothing.
        if (json == null || json.length() <= 0) {
            return;
        }
        // Only the first element of the array is read. Any further entries are ignored.
        JSONObject jsonObject = json.optJSONObject(0);
        int added_point = jsonObject.optInt("added_point", 0);
        int task_finish_num = jsonObject.optInt("task_finish_num", 0);
        int task_target_num = jsonObject.optInt("task_target_num", 0);
        // Zero added points shows no toast. For example, with finished 3, target 3 and added 10,
        // the task "Read" shows the last-step toast "Read(3/3)" with "10". With finished 2, the
        // regular toast is shown instead.
        if (added_point != 0) {
            //如果达到最后一次
            if (task_finish_num == task_target_num) {
                ToastUtil.showLastPointToast(AppContextHolder.getInstance().getContext(),
                        taskName + "(" + Integer.toString(task_finish_num) + "/" + Integer.toString(task_target_num) + ")",
                        Integer.toString(added_point));
            } else {
                ToastUtil.showPointToast(AppContextHolder.getInstance().getContext(),
                        taskName + "(" + Integer.toString(task_finish_num) + "/" + Integer.toString(task_target_num) + ")",
                        Integer.toString(added_point));
            }
        }

        int totalPoint = jsonObject.optInt("total_point", 0);
        if (totalPoint != 0) {
        }

    }


    public static boolean isPointSwitchOn() {
        // Any stored value other than exactly "1", such as "0" or "true", turns the switch off.
        String switchStatus = DeviceInfo.getPrefs().getString("switch_point", "1");
        return "1".equals(switchStatus);
    }

    public static boolean isVideoSwitchOn() {
        String switchStatus = DeviceInfo.getPrefs().getString("switch_video", "1");
        return "1".equals(switchStatus);
    }


    public static boolean isBaiduAdOn() {
        String switchStatus = DeviceInfo.getPrefs().getString("show_baidu_ad", "1");
        return "1".equals(switchStatus);
    }

    public static boolean isCommentSwitchOn() {
        String switchStatus = DeviceInfo.getPrefs().getString("switch_comment", "1");
        return "1".equals(switchStatus);
    }

    public static boolean isAvatarSwitchOn() {
        String switchStatus = DeviceInfo.getPrefs().getString("switch_avatar", "1");
        return "1".equals(switchStatus);
    }

    /**
     * 设置积分入口可见性
     */
    public static void setPointVisibility(@NonNull View view) {
        if (isPointSwitchOn()) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the view's space from the layout, so neighboring views close the
            // gap.
            view.setVisibility(View.GONE);
        }
    }

    public static void showPointToast(String hint) {
        if (!isPointSwitchOn()) {
            return;
        }
        ToastUtil.showRegisterPointToast(AppContextHolder.getInstance().getContext(), hint);
    }
}
