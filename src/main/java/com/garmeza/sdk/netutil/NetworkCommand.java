/*
 * Describes one unit of queued work, its command type, achievement id and callback, which
 * NetworkCommandQueue reads to start the matching sequence.
 */
package com.garmeza.sdk.netutil;

import android.annotation.SuppressLint;

import com.garmeza.sdk.callbacks.IAchievementReached;

public class NetworkCommand {
    public enum GARMEZA_COMMAND_TYPE {
        ACHIEVEMENT_REACHED,
        SESSION_METRIC;

        // keeps the first letter of the constant name and lowercases the rest
        @SuppressLint("DefaultLocale")
        @Override public String toString() {
            // For example, ACHIEVEMENT_REACHED becomes "Achievement_reached" and SESSION_METRIC
            // becomes "Session_metric".
            String s = super.toString();
            return s.substring(0, 1) + s.substring(1).toLowerCase();
        }
    }

    public GARMEZA_COMMAND_TYPE commandType;
    public String achievementId = null;
    public IAchievementReached callback = null;

    public NetworkCommand(GARMEZA_COMMAND_TYPE inputCmdType, String inputAchievementId, IAchievementReached inputCallback)
    {
        this.commandType = inputCmdType;
        this.achievementId = inputAchievementId;
        this.callback = inputCallback;
    }

}
