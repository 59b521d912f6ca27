/*
 * Item describing a work item synchronization rule: its name, the external type it handles, the
 * project area, the sync item type and a list of property mappings. All of these are kept in the
 * inherited JSON-backed data. The name and external type setters reject null or empty values. The
 * project area is stored as a handle built from its item id. getSyncItemTypeName composes a
 * qualified name from two stored parts, and getPropertyMappings wraps each element of the stored
 * array in a RestPropertyMapping.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestPropertyMapping;
import com.ibm.team.interop.client.rest.IRestSyncRule;
import com.ibm.team.interop.client.rest.json.JSONArray;
import com.ibm.team.interop.client.rest.json.JSONObject;
import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The full information needed to replicate an external resource as a work item synchronization rule.
 * 
 */
public class RestSyncRule extends InteropItem implements IRestSyncRule {

    private static final long serialVersionUID = 7306739929553237536L;

    static final String SYNCRULE_ITEM_TYPE = "com.ibm.team.interop.SyncRule"; //$NON-NLS-1$
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:SyncRule"; //$NON-NLS-1$

    private static final String NAME_PROPERTY = "name"; //$NON-NLS-1$
    private static final String EXTERNAL_TYPE_NAME_PROPERTY = "externalTypeName"; //$NON-NLS-1$
    private static final String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
    private static final String PROPERTY_MAPPINGS_PROPERTY = "propertyMappings"; //$NON-NLS-1$
    private static final String SYNC_ITEM_TYPE_NAME_PROPERTY = "syncItemTypeName"; //$NON-NLS-1$
    private static final String SYNC_ITEM_TYPE_NS_URI_PROPERTY = "syncItemTypeNsURI"; //$NON-NLS-1$

    public RestSyncRule() {
        setItemTypeName(SYNCRULE_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    public RestSyncRule(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getName() {
        return (String)get(NAME_PROPERTY);
    }

    public void setName(String name) {
        // Both null and "" are rejected, as in setExternalTypeName.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty"); //$NON-NLS-1$
        }
        put(NAME_PROPERTY, name);
    }

    public String getExternalTypeName() {
        return (String)get(EXTERNAL_TYPE_NAME_PROPERTY);
    }

    public void setExternalTypeName(String externalTypeName) {
        if (externalTypeName == null || externalTypeName.length() == 0) {
            throw new IllegalArgumentException("The externalTypeName argument must not be null or empty"); //$NON-NLS-1$
        }
        put(EXTERNAL_TYPE_NAME_PROPERTY, externalTypeName);
    }

    /**
     * Returns null when no name is stored; otherwise it returns the namespace URI, a dot and the
     * name. For example, the namespace "ns" with the name "Task" gives "ns.Task", and a missing
     * namespace gives "?.Task".
     */
    public String getSyncItemTypeName() {
        String name = (String)get(SYNC_ITEM_TYPE_NAME_PROPERTY);
        String nsURI = (String)get(SYNC_ITEM_TYPE_NS_URI_PROPERTY);
        return name == null ? null : (nsURI == null ? "?" : nsURI) + "." + name; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Always returns a new list, which is empty when the key is absent or the array is empty. Each
     * element must be a JSONObject, or the cast fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public List<IRestPropertyMapping> getPropertyMappings() {
        List<IRestPropertyMapping> mappings = new ArrayList<IRestPropertyMapping>();
        JSONArray array = (JSONArray)get(PROPERTY_MAPPINGS_PROPERTY);
        // Returning early handles an absent key, which would otherwise fail when the iterator is
        // taken from null.
        if (array == null || array.size() == 0) {
            return mappings;
        }
        Iterator iterator = array.iterator();
        while (iterator.hasNext()) {
            JSONObject object = (JSONObject)iterator.next();
            mappings.add(new RestPropertyMapping(object));
        }
        return mappings;
    }

    public void setProjectArea(IInteropProjectAreaDTO projectArea) {
        if (projectArea == null) {
            throw new IllegalArgumentException("The projectArea argument must not be null");
        }
        // Only the item id is kept, wrapped in an InteropProjectAreaHandle. getProjectAreaHandle
        // reads it back as a JSONObject.
        InteropProjectAreaHandle handle = new InteropProjectAreaHandle(projectArea.getItemId());
        put(PROJECT_AREA_PROPERTY, handle);
    }

    /**
     * Returns null until setProjectArea is called, unless the JSON already held a project area.
     */
    JSONObject getProjectAreaHandle() {
        return (JSONObject)get(PROJECT_AREA_PROPERTY);
    }

}
