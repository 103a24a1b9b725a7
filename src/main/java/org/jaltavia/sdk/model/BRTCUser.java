/*
 * Holds a user ID in both integer and string form, built from either one.
 */
package org.jaltavia.sdk.model;

public class BRTCUser {
    private String strUid;
    private int userId;

    public BRTCUser(int userId) {
        this.userId = userId;
        this.strUid = String.valueOf(userId);
    }

    /**
     * A non-numeric string has its exception printed and swallowed, which leaves userId at 0 and
     * strUid null.
     */
    public BRTCUser(String userId) {
        try {
            this.userId = Integer.parseInt(userId);
            this.strUid = userId;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getStrUid() {
        return strUid;
    }

    public int getUserId() {
        return userId;
    }
}
