/*
 * Holds the SDK's shared constants, a few process-wide settings that any code can reassign, and
 * the enums used for shapes, deployment, operating modes, user roles, client types and user
 * states. The role, client-type and state enums each hold an int code. Their Gson @SerializedName
 * strings match those codes, so JSON strings such as "4" map to the right constant. Their
 * from(int) methods turn a numeric code back into a constant.
 */
package com.baijiayun.brtm.context;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class BRTMConstants {

    public static final String SMALL_BLACKBOARD_SIGNAL_PREFIX = "s_";
    public static final String WHITEBOARD_DOC_ID = "0";

    public static final int PAINT_INTERVALS = 10;
    public static final int PAINT_PHASE = 10;
    public static final int SHAPE_APPEND_TRIGGER_INTERVAL = 400;
    /**
     * Not final, unlike the fixed values above, so it can be reassigned at runtime and every
     * reader then sees the new value.
     */
    public static int STATIC_PPT_SIZE = 720;

    public static String BASE_ANIM_PPT_URL = "http://live-cdn.example/js-sdk/webview-v3/whiteboard/webview.html";
    /**
     * Starts as Product but can be reassigned, so code reading it gets whatever value was last
     * set.
     */
    public static BRTMDeployType DEPLOY_TYPE = BRTMDeployType.Product;
    /**
     * Null until some code assigns a bitmap, so readers must handle null.
     */
    public static Bitmap LASER_BITMAP;

    public enum ShapeType {
        StraightLine, Arrow, DoubleArrow,
        Rect, Oval, Triangle,
        RectSolid, OvalSolid, TriangleSolid,
        Text, Point, Bitmap, Doodle, DottedLine, MarkerDoodle
    }

    /**
     * getType yields 0, 1 and 2 in declaration order.
     */
    public enum BRTMDeployType {
        Test(0),
        Beta(1),
        Product(2);
        private int type;

        BRTMDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The int codes run from 0 to 4 in declaration order.
     */
    public enum ShapeOperateMode {
        Normal(0), SelectMode(1),
        ShapeMode(2), EraserMode(3),
        DocumentTouchMode(4);
        private int type;

        ShapeOperateMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum BRTMUserRole {
        /**
         * With these names Gson reads and writes the JSON string "0", not "User", and likewise for
         * the other constants.
         */
        @SerializedName("0")
        User(0),
        @SerializedName("1")
        Root(1),
        @SerializedName("2")
        Admin(2);

        BRTMUserRole(int role) {
            this.role = role;
        }

        private int role;

        public int getRole() {
            return role;
        }

        /**
         * Codes outside 0 to 2, for example 7 or -1, fall back to User rather than returning null
         * or throwing.
         */
        public static BRTMUserRole from(int role) {
            switch (role) {
                case 0:
                    return User;
                case 1:
                    return Root;
                case 2:
                    return Admin;
            }
            return User;
        }
    }

    public enum BRTMClientType {
        @SerializedName("0")
        PC_HTML(0),
        @SerializedName("1")
        PC_Client(1),
        @SerializedName("2")
        PC_H5(2),
        @SerializedName("3")
        iOS(3),
        @SerializedName("4")
        Android(4),
        @SerializedName("5")
        PC_MAC_Client(5);

        BRTMClientType(int type) {
            this.type = type;
        }

        private int type;

        public int getType() {
            return type;
        }

        /**
         * Codes outside 0 to 5 fall back to PC_HTML.
         */
        public static BRTMClientType from(int type) {
            switch (type) {
                case 0:
                    return PC_HTML;
                case 1:
                    return PC_Client;
                case 2:
                    return PC_H5;
                case 3:
                    return iOS;
                case 4:
                    return Android;
                case 5:
                    return PC_MAC_Client;
            }
            return PC_HTML;
        }
    }

    public enum BRTMUserState {
        @SerializedName("0")
        Online(0),
        @SerializedName("1")
        Invisible(1);

        BRTMUserState(int type) {
            this.type = type;
        }

        private int type;

        public int getType() {
            return type;
        }

        /**
         * Any code other than 1 falls back to Online.
         */
        public static BRTMUserState from(int type) {
            switch (type) {
                case 0:
                    return Online;
                case 1:
                    return Invisible;
            }
            return Online;
        }
    }
}
