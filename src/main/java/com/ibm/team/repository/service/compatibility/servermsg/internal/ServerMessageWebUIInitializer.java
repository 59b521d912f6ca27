/*
 * Builds the JSON data that the web UI receives at start-up, listing the currently active server
 * messages. On a server that reports it provides core integration services, each call reads the
 * messages straight from the local message service. On any other server, the messages are fetched
 * over HTTP from the Jazz Team Server's REST endpoint and cached as JSON. Refreshes use a
 * conditional GET based on the last creation time and are limited to once per minute. Any failure
 * is logged and returned as a small error object instead of being thrown.
 */
package com.ibm.team.repository.service.compatibility.servermsg.internal;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService;
import com.ibm.team.repository.service.servermsg.IServerMessageService;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ServerMessageWebUIInitializer extends AbstractService implements IWebUIInitializer {
    
    private static final String SERVER_MESSAGE_REST_SERVICE = "serverMessages/active";
    
    /**
     * Upper bound, in milliseconds (60,000, one minute), on how long a fetched result is reused
     * before the remote server is asked again.
     */
    private static final int CACHE_TIMEOUT = 60 * 1000;
    
    /**
     * JSON property names written for each message; itemId and description are also written as the
     * values of identifier and label in the container object.
     */
    private static final String ATTR_itemId = "itemId";
    
    private static final String ATTR_level = "level";
    
    private static final String ATTR_contributorId = "contributorId";
    
    private static final String ATTR_contributorUserId = "contributorUserId";
    
    private static final String ATTR_description = "description";
    
    private static final String ATTR_startDate = "startDate";
    
    private static final String ATTR_endDate = "endDate";
    
    private static final String ATTR_cacheCreateTime = "cacheCreationTime";
    
    private static final String ATTR_cacheExpireTime = "cacheExpireTime";
    
    private static final String ATTR_items = "items";
    
    private static final String ATTR_label = "label";
    
    private static final String ATTR_identifier = "identifier";


    private final Log LOGGER = LogFactory.getLog(ServerMessageWebUIInitializer.class);
    
    public ServerMessageWebUIInitializer(){
    }

    /**
     * Last JSON result fetched from the remote server, returned on non-core servers. It stays an
     * empty object until the first successful fetch, and updateCache also locks on it.
     */
    private JSONObject localCache = new JSONObject();
    
    /**
     * Creation time in milliseconds from the last full response; 0 means nothing has been fetched
     * yet, so no If-Modified-Since header is sent.
     */
    private long cacheCreationTime = 0;
    
    /**
     * Starts at 0, so the first call on a non-core server always triggers a fetch.
     */
    private long cacheExpireTime = 0;
        
    public JSONObject getInitializationData(){
        try {
            
            // The core server answers from its own service on every call and does not touch the
            // cache.
            if(isThisJazzTeamServer()){
               ActiveServerMessages m = getServerMessageService().getActiveServerMessages();
               return toJSONObject(m);
                            
            } else if (cacheExpireTime < System.currentTimeMillis()){
                // After a refresh attempt, localCache is returned even if the attempt failed, so
                // callers then get the previous contents.
                updateCache();
            }
            
            return localCache;
        
        } catch(Throwable e) {
            // Any Throwable, including one from a service lookup, becomes an error object, so the
            // UI always receives a JSONObject.
            LOGGER.warn(e.getLocalizedMessage(), e);
            return createErrorData(e);
        }
    }
    
        
    /**
     * The result holds a single "error" key with the localized message.
     */
    private JSONObject createErrorData(Throwable error){
        JSONObject o = new JSONObject();
        o.put("error", error.getLocalizedMessage());
        return o;
    }
    
    private void updateCache(){
        synchronized (localCache) {
            
            long currentTime = System.currentTimeMillis();
            // Checks the expiry again under the lock because another thread may have refreshed
            // while this one waited, which avoids a duplicate request.
            if (currentTime < cacheExpireTime) {
                return ;
            }
            
            try {
                
                String url = getMessageServiceUrl();
                HttpGet get = new HttpGet(url);
                
                //  add the cache headers
                if( cacheCreationTime != 0 ){
                    // Sends the last creation time as an RFC 822 date so the server can answer 304
                    // when nothing has changed.
                    String ifModifiedSince = DateUtil.formatTimeRFC822(new Date(cacheCreationTime));
                    get.addHeader("If-Modified-Since", ifModifiedSince );
                }

                HttpResponse response = getXServerHttpClientService().send(get);
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED){    //  nothing changed, reset cache expire time
                    
                    // For example, at currentTime 1,000,000 the next check happens after
                    // 1,060,000.
                    cacheExpireTime = currentTime + CACHE_TIMEOUT;
                    
                } else {   //  update the local cache
                    
                    // Reads the response body as UTF-8 and parses it into the message DTO.
                    Reader reader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                    ActiveServerMessages messages = JsonParser.DEFAULT.parse(reader, ActiveServerMessages.class);
                
                    //  update cache records
                    cacheCreationTime = messages.getCreateTime().getTime();
                    cacheExpireTime = messages.getExpireTime().getTime();
                    // For example, with a server expiry of 2,000,000 and currentTime 1,000,000,
                    // the cache expires at min(2,000,000, 1,060,000) = 1,060,000. An earlier
                    // server expiry is kept as it is.
                    cacheExpireTime = Math.min( cacheExpireTime, currentTime + CACHE_TIMEOUT );

                    localCache = toJSONObject(messages);
                }
                
                // Releases the response after either the 304 branch or the full-update branch.
                HttpResponseUtil.finalize(response);
            } catch (Exception e) {
                // The exception is logged and not rethrown; if it happens before cacheExpireTime
                // is updated, the expiry is still in the past and the next call retries.
                LOGGER.warn(e.getLocalizedMessage(), e);
            }
        }
    }

    
   
    
    /**
     * Wraps the items in a container whose identifier and label name the item fields to use. The
     * create and expire times are added only when they are not -1.
     */
    private static JSONObject toJSONObject(ActiveServerMessages activeMessages){
        
        long createTime = activeMessages.getCreateTime().getTime(); 
        long expireTime = activeMessages.getExpireTime().getTime();
        
        JSONArray itemArray = new JSONArray();
        for (ServerMessage item : activeMessages.getItems()) {
            itemArray.add(toJSONObject(item));
        }
        
        JSONObject results = new JSONObject();
        results.put(ATTR_identifier,  ATTR_itemId);
        results.put(ATTR_label,  ATTR_description);
        results.put(ATTR_items, itemArray);
        //  -1 marks a time that is not set
        if (createTime != -1L) results.put(ATTR_cacheCreateTime, createTime);
        if (expireTime != -1L) results.put(ATTR_cacheExpireTime, expireTime);
        
        return results;
    }
    
    /**
     * Item and contributor ids are written as UUID strings and dates as epoch milliseconds; level,
     * start date and end date are omitted when null.
     */
    private static JSONObject toJSONObject(ServerMessage message){
        JSONObject json = new JSONObject();
        json.put(ATTR_itemId, message.getItemId().getUuidValue());
        if (message.getLevel() != null) {
            json.put(ATTR_level, message.getLevel().toString());
        }
        json.put(ATTR_contributorId, message.getContributorId().getUuidValue());
        json.put(ATTR_contributorUserId, message.getContributorUserId());
        json.put(ATTR_description, message.getDescription());
        if (message.getStartDate() != null) {
            json.put(ATTR_startDate, message.getStartDate().getTime());
        }
        if (message.getEndDate() != null) {
            json.put(ATTR_endDate, message.getEndDate().getTime());
        }
        return json;
    }
   
    
    private String getMessageServiceUrl(){
        // The path is appended with no separator, so the server URI is expected to end in '/'.
        return new StringBuilder().append(getServerDescriptionService().getJazzTeamServerURI())
            .append(SERVER_MESSAGE_REST_SERVICE).toString();
    }
    
    private boolean isThisJazzTeamServer() {
        // True means this server is the Jazz Team Server itself and can read messages locally.
        return getServerDescriptionService().providesCoreIntegrationServices();
    }
    
    private IServerMessageService getServerMessageService() {
        // Each service is looked up through AbstractService.getService on every call rather than
        // held in a field.
        return getService(IServerMessageService.class);
    }
    
    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }
      
    private ICrossServerHttpClientService getXServerHttpClientService() {
        return getService(ICrossServerHttpClientService.class);
    }
  
}
