/*
 * Lists the two RTC providers a caller can choose between.
 */
package app.rtc.mode;

public enum  RtcProvider
{
    BoomRTC,TXRTC
}
