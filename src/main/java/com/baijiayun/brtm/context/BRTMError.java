/*
 * Unchecked exception that carries one of the numeric codes below, its own message and an optional
 * cause. It can be built with the static getNewError factories or with the matching constructors.
 * The setters let a caller change all three after creation.
 */
package com.baijiayun.brtm.context;

public class BRTMError extends RuntimeException {
    public final static int CODE_ERROR_NETWORK_FAILURE = 1000;
    public final static int CODE_ERROR_HOST_UNKNOWN = 1001;
    public final static int CODE_ERROR_ROOM_SERVER_FAILED = 1002;
    public final static int CODE_ERROR_MASTER_SERVER_LOSE_CONNECTION = 1003;
    public final static int CODE_ERROR_ROOM_SERVER_CONNECTION_TIME_OUT = 1004;
    public final static int CODE_ERROR_INVALID_PARAMS = 2000;
    public final static int CODE_ERROR_ANIM_PPT_ILLEGAL = 2001;
    public final static int CODE_ERROR_STATIC_PPT_ILLEGAL = 2002;
    public final static int CODE_ERROR_ADD_PAGE_ILLEGAL = 2003;
    public final static int CODE_ERROR_CHANGE_PAGE_ILLEGAL = 2004;
    public final static int CODE_ERROR_ENTER_ROOM = 3000;
    public final static int CODE_ERROR_WHITEBOARD_COUNT_EXCEED = 3001;
    public final static int CODE_ERROR_WHITEBOARD_LESS_THAN_ONE = 3002;
    public final static int CODE_ERROR_SIGNAL_FREQUENCY_TOO_HIGH = 3003;
    public final static int CODE_ERROR_FILE_NOT_EXIST = 4000;
    public final static int CODE_ERROR_UNKNOWN = -1;


    private int code;
    /**
     * RuntimeException's own message is never set, because every constructor calls the no-argument
     * super constructor, so the getMessage override reads this field instead.
     */
    private String message;
    /**
     * Not passed to Throwable as its cause, so getCause() stays null and getException is the way
     * to read it.
     */
    private Throwable exception;

    public static BRTMError getNewError(int code) {
        return new BRTMError(code);
    }

    public static BRTMError getNewError(int code, String message) {
        return new BRTMError(code, message);
    }

    public static BRTMError getNewError(int code, Throwable t) {
        return new BRTMError(code, t);
    }

    public BRTMError(int code) {
        this.code = code;
        // An empty string rather than null, so getMessage never returns null for errors built from
        // a code alone.
        this.message = "";
    }

    public BRTMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public BRTMError(int code, Throwable e) {
        this.code = code;
        this.exception = e;
        // e must be non-null here. The message is still null if e carries none.
        message = e.getMessage();
    }


    /**
     * The int code is widened to long on return.
     */
    public long getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
