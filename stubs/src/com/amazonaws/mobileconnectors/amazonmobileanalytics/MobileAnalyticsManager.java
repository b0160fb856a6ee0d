// Stand-in for aws-android-sdk-mobileanalytics: one in-memory analytics manager per app id, with its event and session clients.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager() {
    }

    /**
     * Returns the manager for appId, making it on the first call.
     *
     * @throws InitializationException when the context, the app id or the identity pool id is
     *                                 missing.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                          String identityPoolId)
            throws InitializationException {
        if (context == null) throw new InitializationException("The context must not be null");
        if (appId == null || appId.isEmpty()) throw new InitializationException("The app id must not be empty");
        if (identityPoolId == null || identityPoolId.isEmpty()) {
            throw new InitializationException("The identity pool id must not be empty");
        }
        MobileAnalyticsManager manager = INSTANCES.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            INSTANCES.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
