/*
 * Room details parsed by Gson from snake_case keys, which can also be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor carry only roomId, title,
 * cover, the three codes, audioCodec, webRTCType, whiteboardUrl and enableGroupUsersPublic, in one
 * fixed order. After a parcel round trip every other field holds its field default: recordSignal
 * is 1 and the rest are 0, false or null.
 */
package com.baijiayun.brtm.models.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMRoomInfo extends BRTMDataModel implements Parcelable {


    @SerializedName("room_id")
    public String roomId;
    @SerializedName("title")
    public String title;
    @SerializedName("cover")
    public String cover;

    @SerializedName("admin_code")
    public String adminCode;
    @SerializedName("teacher_code")
    public String teacherCode;
    @SerializedName("user_code")
    public String userCode;
    @SerializedName("room_type")
    public int liveRoomType;

    @SerializedName("start_time_ts")
    public long startTimets;
    @SerializedName("auto_playback_record")
    public int autoStartCloudRecord;
    @SerializedName("auto_on_stage")
    public int autoOnStage;
    @SerializedName("new_group_live")
    public int newGroupLive;
    @SerializedName("is_group_live")
    public int isGroupLive;
    @SerializedName("is_new_small_course")
    public int isNewSmallCourse;
    @SerializedName("speak_camera_turnon")
    public int speakCameraTurnOn;
    @SerializedName("has_class_end_evaluation")
    public int hasClassEndEvaluation;
    @SerializedName("enable_pull_audio_only")
    public int enablePullAudioOnly;
    @SerializedName("live_audio_codec")
    public int audioCodec;
    /**
     * Starts at 1, so it stays 1 when record_signal is missing from the JSON.
     */
    @SerializedName("record_signal")
    public int recordSignal = 1;
    @SerializedName("is_default_whiteboard")
    public boolean isDefaultWhiteboard;
    @SerializedName("is_mock_live")
    public boolean isMockLive;
    @SerializedName("is_push_live")
    public boolean isPushLive;
    @SerializedName("webrtc_type")
    public int webRTCType;
    @SerializedName("whiteboard_url")
    public String whiteboardUrl;
    @SerializedName("enable_group_users_public")
    public int enableGroupUsersPublic;
    @SerializedName("link_capability")
    public int linkCapability;
    @SerializedName("forbidden_end_types")
    public List<Integer> forbiddenEndTypes;


    /**
     * Explicit no-arg constructor, needed alongside the Parcel constructor so that Gson and plain
     * callers can create instances with field initializers applied.
     */
    public BRTMRoomInfo() {
    }

    /**
     * Android's Parcel machinery looks up this factory to rebuild instances; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BRTMRoomInfo> CREATOR = new Parcelable.Creator<BRTMRoomInfo>() {
        public BRTMRoomInfo createFromParcel(Parcel source) {
            return new BRTMRoomInfo(source);
        }

        // Returns an array of the requested size filled with nulls.
        public BRTMRoomInfo[] newArray(int size) {
            return new BRTMRoomInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomId);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.adminCode);
        dest.writeString(this.teacherCode);
        dest.writeString(this.userCode);
        // Strings and ints are interleaved here, so swapping lines on only one side would read an
        // int from a string slot.
        dest.writeInt(this.audioCodec);
        dest.writeInt(this.webRTCType);
        dest.writeString(this.whiteboardUrl);
        dest.writeInt(this.enableGroupUsersPublic);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    public BRTMRoomInfo(Parcel in) {
        this.roomId = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.adminCode = in.readString();
        this.teacherCode = in.readString();
        this.userCode = in.readString();
        this.audioCodec = in.readInt();
        this.webRTCType = in.readInt();
        this.whiteboardUrl = in.readString();
        this.enableGroupUsersPublic = in.readInt();
    }
}
