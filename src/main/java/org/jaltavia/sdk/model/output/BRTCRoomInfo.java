/*
 * Room information result that carries no fields or behaviour.
 */
package org.jaltavia.sdk.model.output;

/**
 * 房间信息
 */
public class BRTCRoomInfo {

    public BRTCRoomInfo(){
    }
}
