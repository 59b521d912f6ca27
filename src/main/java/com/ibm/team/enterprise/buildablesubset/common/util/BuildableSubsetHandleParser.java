/*
 * Converts between a JSON object whose "buildableSubsets" array holds subset entries and a list of
 * subset handles. Both directions keep only handles that report isValid, so a list written and
 * read back can come out shorter.
 */
package com.ibm.team.enterprise.buildablesubset.common.util;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetHandle;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parser for list of Buildable Subset handles in JSON format.
 */
public class BuildableSubsetHandleParser implements Constants {

    /**
     * Transforms a JSON representation of Buildable Subset to handles.
     */
    public List<IBuildableSubsetHandle> parse(String content) throws IOException {
        List<IBuildableSubsetHandle>  handles = new ArrayList<IBuildableSubsetHandle>();
        
        JSONObject jsonObj = JSONObject.parse(new StringReader(content));
        // A missing key or an empty array yields an empty list. A value that is not an array fails
        // the cast.
        JSONArray jsonArray = (JSONArray)jsonObj.get("buildableSubsets"); //$NON-NLS-1$
        if (jsonArray == null || jsonArray.isEmpty())
            return handles;
       
        Iterator<JSONObject> iterator = jsonArray.iterator();
        while (iterator.hasNext()){
            JSONObject obj = iterator.next();
            // Each array element becomes a handle, and elements that do not form a valid handle
            // are skipped without error.
            IBuildableSubsetHandle handle = new BuildableSubsetHandle(obj);
            if (handle.isValid())
                handles.add(handle);
        }
               
        return handles;
    }
    
    /**
     * Transforms the list of handles to JSON
     */
    @SuppressWarnings("unchecked")
    public String toJSON(List<IBuildableSubsetHandle> handles) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // An empty list produces an object holding an empty "buildableSubsets" array.
        for(IBuildableSubsetHandle handle: handles){
            if (handle.isValid())
                jsonArray.add(handle.toJSON());
        }
        jsonObject.put("buildableSubsets", jsonArray); //$NON-NLS-1$
        return jsonObject.toString();
    }
}
