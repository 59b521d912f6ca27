/*
 * Binds one request, so JSP pages can fetch client-localized strings by key, with or without
 * substitutions, through SGSMessages.getClientString.
 */
package com.ibm.team.integration.reporting.common.messages;

import javax.servlet.http.HttpServletRequest;

public class MessageUtilForJsp {
    private HttpServletRequest request;
    
    public MessageUtilForJsp(HttpServletRequest request){
        this.request = request;
    }
    
    /**
     * The String array is passed on as the Object... substitutions array.
     */
    public String getStringWithParams(String key, String... substitutions){
        return SGSMessages.getClientString(key, request, substitutions);
    }
    
    public String getString(String key){
        return SGSMessages.getClientString(key, request);
    }
}
