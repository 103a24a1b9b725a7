/*
 * Mirrors a presence object held in native code, identified by the handle stored in
 * nativePresence. Native code creates it through the private constructor with only the id and the
 * handle, and the remaining fields stay at Java defaults until setStatus or the single setters
 * fill them. Every getter and setter first checks the handle. Once releaseNativePre has zeroed it,
 * any further access throws IllegalStateException rather than returning stale data.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;

public class VloudPresence {
    private String presenceId;
    private String creator;
    private String upUser;
    private long start;

    private boolean editOff;
    private String curUser;
    private long curSeq;
    private String api;
    private String salt;
    private String configs;

    /**
     * Native handle, where 0 means released. Only the constructor and releaseNativePre write it.
     */
    private long nativePresence;

    @CalledByNative
    private VloudPresence(String presenceId, long nativePresence) {
        this.presenceId = presenceId;
        this.nativePresence = nativePresence;
    }

    /**
     * Guard shared by every accessor. It checks only for zero.
     */
    private void checkVloudPresenceExists() {
        if (nativePresence == 0) {
            throw new IllegalStateException("nativePresence has been close.");
        }
    }

    public String getApi() {
        checkVloudPresenceExists();
        return api;
    }

    public String getConfigs() {
        checkVloudPresenceExists();
        return configs;
    }

    public String getCreator() {
        checkVloudPresenceExists();
        return creator;
    }

    public long getCurSeq() {
        checkVloudPresenceExists();
        return curSeq;
    }

    public String getCurUser() {
        checkVloudPresenceExists();
        return curUser;
    }

    /**
     * Also guarded, so the handle cannot be read back after release.
     */
    public long getNativePresence() {
        checkVloudPresenceExists();
        return nativePresence;
    }

    public String getPresenceId() {
        checkVloudPresenceExists();
        return presenceId;
    }

    public String getSalt() {
        checkVloudPresenceExists();
        return salt;
    }

    public long getStart() {
        checkVloudPresenceExists();
        return start;
    }

    public String getUpUser() {
        checkVloudPresenceExists();
        return upUser;
    }

    public boolean isEditOff() {
        checkVloudPresenceExists();
        return editOff;
    }

    /**
     * Not guarded, so a second call is harmless. It clears only the Java-side handle and leaves
     * the other fields in place.
     */
    public void releaseNativePre() {
        nativePresence = 0;
    }

    public void setApi(String api) {
        checkVloudPresenceExists();
        this.api = api;
    }

    public void setConfigs(String configs) {
        checkVloudPresenceExists();
        this.configs = configs;
    }

    public void setCreator(String creator) {
        checkVloudPresenceExists();
        this.creator = creator;
    }

    public void setCurSeq(long curSeq) {
        checkVloudPresenceExists();
        this.curSeq = curSeq;
    }

    public void setCurUser(String curUser) {
        checkVloudPresenceExists();
        this.curUser = curUser;
    }

    public void setEditOff(boolean editOff) {
        checkVloudPresenceExists();
        this.editOff = editOff;
    }

    public void setPresenceId(String presenceId) {
        checkVloudPresenceExists();
        this.presenceId = presenceId;
    }

    public void setSalt(String salt) {
        checkVloudPresenceExists();
        this.salt = salt;
    }

    public void setStart(long start) {
        checkVloudPresenceExists();
        this.start = start;
    }

    /**
     * Checks the handle once and then replaces all ten values, so on a released object nothing is
     * updated.
     */
    public void setStatus(String presenceId, String creator, String upUser,
                          long start, boolean editOff, String curUser,
                          long curSeq, String api, String salt, String configs) {
        checkVloudPresenceExists();
        this.presenceId = presenceId;
        this.creator = creator;
        this.upUser = upUser;
        this.start = start;
        this.editOff = editOff;
        this.curUser = curUser;
        this.curSeq = curSeq;
        this.api = api;
        this.salt = salt;
        this.configs = configs;
    }

    public void setUpUser(String upUser) {
        checkVloudPresenceExists();
        this.upUser = upUser;
    }
}
