/*
 * Stand-in for the backend's generated API model module (com.norvario.model), which is not
 * published. Written from what the app reads; field names are the JSON keys.
 */
package com.norvario.model;

import java.io.Serializable;

/**
 * The translations of a sent push, one per language the app offers; a missing language is null.
 */
public class PushHistoryGetDataPushHistoryItemTranslation implements Serializable {
    private PushHistoryGetDataPushHistoryItemTranslationText es;
    private PushHistoryGetDataPushHistoryItemTranslationText fr;
    private PushHistoryGetDataPushHistoryItemTranslationText it;

    public PushHistoryGetDataPushHistoryItemTranslationText getEs() {
        return es;
    }

    public PushHistoryGetDataPushHistoryItemTranslationText getFr() {
        return fr;
    }

    public PushHistoryGetDataPushHistoryItemTranslationText getIt() {
        return it;
    }
}
