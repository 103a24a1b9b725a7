/*
 * Runs each short result through the web server's response check and then lets it pass. Because
 * test always returns true, a rejected result can only stop the stream if checkResponse throws.
 */
package app.rtm.command;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.network.BRTMWebServer;

import io.reactivex.functions.Predicate;

public final class ShortResultChecker implements Predicate<BRTMShortResult> {

    public final BRTMWebServer webServer;

    public ShortResultChecker(BRTMWebServer webServer) {
        this.webServer = webServer;
    }

    @Override
    public boolean test(BRTMShortResult data) {
        webServer.checkResponse(data);
        return true;
    }
}
