/*
 * Contract between an animated-slide view and its presenter, which exchange JavaScript messages as
 * strings: the view sends with callJS and the presenter receives through onJSCallBack.
 */
package com.baijiayun.brtm;

import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;

public interface BRTMAnimatedPPTContract {

    public interface View {

        void callJS(String message);

        void onClassRoomConnect();
    }

    public interface Presenter {

        void destroy();

        void onJSCallBack(String message);

        void setDocId(String docId);

        void setListener(BRTMAnimPPTListener listener);

        void setPageChangeInSync(boolean isSync);

        void subscribe();
    }
}
