/*
 * Serves a REST GET that lists every feed object type and verb known to a lazily created
 * FeedEventTypeManager as one JSON document. doPerform_GET sets the JSON content type and collects
 * the object types and verbs. It uses computeSuggestedVerbs to attach to each object type the
 * verbs that some event type pairs with it, and addHypernyms adds hypernyms to both kinds of
 * entry. negotiateWriter then picks a gzip or plain response stream from the request's
 * Accept-Encoding header, and the tree is serialized through a UTF-8 writer.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.feeds.IFeedEventType;
import com.ibm.team.repository.common.feeds.IFeedEventTypeManager;
import com.ibm.team.repository.common.feeds.IFeedObjectType;
import com.ibm.team.repository.common.feeds.IFeedVerb;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.feed.IEventActivityDefinitionService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EventActivityDefinitionService extends TeamRawService implements IEventActivityDefinitionService
{
    
    /**
     * Created on first use by getEventTypeManager and then reused by later requests to this
     * service instance.
     */
    private FeedEventTypeManager eventManager = null;

    public EventActivityDefinitionService()
    {
        super();
    }

    /**
     * Performs a REST <code>GET</code> request.
     * 
     * @param uuIdValue The identifier value from the URL.
     * @param request The HTTP transport request.
     * @param response The HTTP transport response.
     * @throws IOException if an IO error occurs
     */
    public void perform_GET(String uuIdValue, HttpServletRequest request, HttpServletResponse response) 
                throws IOException
    {
        doPerform_GET(uuIdValue, request, response);
    }
    
    private void doPerform_GET(String uuIdValue, HttpServletRequest request, HttpServletResponse response) 
            throws IOException
    {
        
        OutputStream out = null;
        OutputStreamWriter outWriter = null;
        try
        {

            String contentTypeHeader = HttpUtil.contentTypeHeader(TYPE_JSON, HttpUtil.CharsetEncoding.UTF8.toString());
            // The content type is set before anything is written, so it goes out with the headers
            // ahead of the body.
            response.setHeader("Content-Type", contentTypeHeader);

            Collection<? extends IFeedObjectType> objectTypes = getEventTypeManager().getObjectTypes();
            Collection<? extends IFeedVerb> verbs= getEventTypeManager().getVerbs();
            HashMap<String, Collection<String>> suggestedVerbs = computeSuggestedVerbs();

            // Each object type and each verb becomes exactly one entry in items, so totalItems
            // matches the number of entries; for example 3 object types and 5 verbs give
            // totalItems 8.
            int total = objectTypes.size() + verbs.size();
            
            JSONObject root = new JSONObject();
            JSONArray items = new JSONArray();
            
            root.put(TOTAL_ITEMS, total);
            
            root.put(ITEMS, items);
            
            for (IFeedObjectType objectType: objectTypes)
            {
                JSONObject item = new JSONObject();
                // The objectType key tells clients which kind of entry this is: "objectType" here
                // and "verb" in the second loop, while id and value both carry the same
                // identifier.
                item.put(OBJECT_TYPE, "objectType");
                item.put(DISPLAY_NAME, objectType.getLabel());
                item.put(ID, objectType.getId());
                item.put(VALUE, objectType.getId());

                addHypernyms(item, objectType.getHypernyms());
                
                // An object type that no event type mentions has no entry in the map, so
                // suggestedVerbs is left out of its JSON rather than written as an empty array.
                Collection<? extends String> validVerbs = suggestedVerbs.get(objectType.getId());
                if(validVerbs != null)
                {
                    JSONArray verbsArray = new JSONArray(validVerbs.size());
                    for (String validVerb: validVerbs)
                    {
                        verbsArray.add(validVerb);
                    }
                    item.put(SUGGESTED_VERBS, verbsArray);
                }
                items.add(item);
            }

            for (IFeedVerb verb: verbs)
            {
                JSONObject item = new JSONObject();
                item.put(OBJECT_TYPE, "verb");
                item.put(DISPLAY_NAME, verb.getLabel());
                item.put(ID, verb.getId());                
                item.put(VALUE, verb.getId());                
                
                addHypernyms(item, verb.getHypernyms());
                items.add(item);
            }

            // The stream is chosen only after the whole JSON tree is built, so the
            // Content-Encoding header is set just before the body is written.
            out = negotiateWriter(request, response);

            outWriter = new OutputStreamWriter(out, "UTF-8");
            root.serialize(outWriter, true);
        }
        finally
        {
            if (out != null)
                out.close();

            if (outWriter != null)
                outWriter.close();
        }
    }
    

    private static OutputStream negotiateWriter(HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        String acceptEncoding = request.getHeader("Accept-Encoding");
        // Any Accept-Encoding value containing the substring gzip turns on compression, for
        // example "gzip, deflate"; a missing header means no compression.
        boolean compress = acceptEncoding != null && acceptEncoding.contains("gzip");
        if (compress)
        {
            // The header is set before the servlet stream is wrapped so the client knows to
            // decompress it; without a match the raw servlet stream is returned and no encoding
            // header is added.
            response.setHeader("Content-Encoding", "gzip");
            return new GZIPOutputStream(response.getOutputStream());
        }
        else
        {
            return response.getOutputStream();
        }

    }
    
    private void addHypernyms(JSONObject item, String[] hypernyms)
    {

        // hypernyms must not be null because its length is read directly; an empty array adds no
        // hypernyms key at all.
        if (hypernyms.length > 0)
        {
            JSONArray hypernymsArray = new JSONArray(hypernyms.length);
            for (String hypernym: hypernyms)
            {
                hypernymsArray.add(hypernym);
            }
            item.put(HYPERNYMS, hypernymsArray);
        }
    }
    
    private IFeedEventTypeManager getEventTypeManager()
    {
        if(eventManager == null)
        {
            eventManager = new FeedEventTypeManager();
        }
        
        return eventManager ;
    }
    
    private HashMap<String, Collection<String>> computeSuggestedVerbs()
    {
        HashMap<String, Collection<String>> map = new HashMap<String, Collection<String>>();
        
        // Groups verbs by object type across all registered event types; the HashSet drops
        // repeats, so event types (workitem, create), (workitem, modify), (workitem, create) give
        // workitem -> {create, modify}.
        Collection<? extends IFeedEventType> eventTypes = getEventTypeManager().getEventTypes();
        for (IFeedEventType eventType : eventTypes)
        {
            String objectTypeId = eventType.getObjectType();
            String verbId = eventType.getVerb();            
            
            Collection<String> suggestedVerbs = map.get(objectTypeId);
            if (suggestedVerbs == null)
            {
                suggestedVerbs = new HashSet<String>();
                map.put(objectTypeId, suggestedVerbs);
            }
            suggestedVerbs.add(verbId);
            
        }
        
        return map;
    }

}
