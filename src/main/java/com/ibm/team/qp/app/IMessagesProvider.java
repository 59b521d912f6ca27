package com.ibm.team.qp.app;

import com.ibm.team.json.JSONObject;

import java.util.Locale;

/**
 * The service interface for clients that want JSON format messages contributed to an application's message file.
 */
public interface IMessagesProvider {

    /**
     * Returns the context used for messages returned by this provider.
     * Default implementations return <code>null</code>, which adds this provider's messages to the global scope.
     * 
     * Used for name-collision resolution and module-based grouping of message ids.
     */
    public String getContext();

    /**
     * Returns a JSON object containing message IDs and their translated values, for the given locale
     */
    public JSONObject getMessages(Locale locale);

}
