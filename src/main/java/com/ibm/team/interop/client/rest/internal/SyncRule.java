package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IPropertyMapping;
import com.ibm.team.interop.client.rest.ISyncRule;
import com.ibm.team.interop.client.rest.json.JSONArray;
import com.ibm.team.interop.client.rest.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronization rule item accessed through the Rational Team Jazz REST-based API.
 */
public class SyncRule extends Item implements ISyncRule {

    // Names used in JSON resources by the REST API:

    static final String SYNCRULE_ITEM_TYPE = "com.ibm.team.interop.SyncRule";
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:SyncRule";

    private static final String NAME_PROPERTY = "name";
    private static final String EXTERNAL_TYPE_NAME_PROPERTY = "externalTypeName";
    private static final String PROJECT_AREA_PROPERTY = "projectArea";
    private static final String PROPERTY_MAPPINGS_PROPERTY = "propertyMappings";

    private static final String SYNC_ITEM_TYPE_NAME_PROPERTY = "syncItemTypeName";
    private static final String SYNC_ITEM_TYPE_NS_URI_PROPERTY = "syncItemTypeNsURI";

    private static final long serialVersionUID = 7306739929553237536L;

    /**
     * Constructs a new synchronization rule object that can be saved using the Rational Team Jazz REST-based API. <p>
     * This class is intended to be used by other Rational Team Jazz APIs. Clients should not create instances of this objects.
     */
    public SyncRule() {
        super();
        // Both type identifiers are set only here; the JSON constructor sets neither.
        setItemTypeName(SYNCRULE_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    /**
     * Constructs a new synchronization rule object that represents a JSONObject obtained from the Rational Team Jazz REST-based API.<p>
     * This class is intended to be used by other Rational Team Jazz APIs. Clients should not create instances of this objects.
     *
     * @param jsonObject The JSONObject representing a SyncRule.
     */
    public SyncRule(final JSONObject jsonObject) {
        super(jsonObject);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#getName()
     */
    public String getName() {
        return (String)get(NAME_PROPERTY);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#setName(java.lang.String)
     */
    public void setName(final String name) {
        // Null or empty names are rejected, so this setter can never clear the name.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("The name argument must not be null or empty");
        }
        put(NAME_PROPERTY, name);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#getExternalTypeName()
     */
    public String getExternalTypeName() {
        return (String)get(EXTERNAL_TYPE_NAME_PROPERTY);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#setExternalTypeName(java.lang.String)
     */
    public void setExternalTypeName(final String externalTypeName) {
        // Same rule as setName: the external type name cannot be cleared this way.
        if (externalTypeName == null || externalTypeName.length() == 0) {
            throw new IllegalArgumentException("The externalTypeName argument must not be null or empty");
        }
        put(EXTERNAL_TYPE_NAME_PROPERTY, externalTypeName);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#getSyncItemTypeName()
     */
    public String getSyncItemTypeName() {
        final String dictType = (String)get(SYNC_ITEM_TYPE_NAME_PROPERTY);
        final String dictNsUri = (String)get(SYNC_ITEM_TYPE_NS_URI_PROPERTY);
        // Without a type name the result is null, even if a namespace URI is stored.
        if (dictType == null) {
            return null;
        }
        // Joins namespace URI and type name with a dot, e.g. "ns" and "Task" give "ns.Task"; a
        // missing URI gives "?.Task".
        return (dictNsUri == null ? "?" : dictNsUri) + "." + dictType;
    }
    /*
     * (non-Javadoc)
     * @see com.ibm.team.interop.client.rest.ISyncRule#getPropertyMappings()
     */
    public List<IPropertyMapping> getPropertyMappings() {
        final List<IPropertyMapping> mappings = new ArrayList<IPropertyMapping>();
        final JSONArray mappingsProperty = (JSONArray)get(PROPERTY_MAPPINGS_PROPERTY);
        // A missing or empty array yields an empty list, never null; the list is new on each call,
        // so adding or removing entries does not change this rule.
        if (mappingsProperty == null || mappingsProperty.size() == 0) {
            return mappings;
        }
        for (Object object : mappingsProperty) {
            // Every array element must be a JSONObject, or the cast throws ClassCastException.
            final JSONObject jsonObj = (JSONObject)object;
            mappings.add(new PropertyMapping(jsonObj));
        }
        return mappings;
    }

    /**
     * Returns the raw JSON handle of the project area, not a project area object; visible only
     * within this package.
     */
    JSONObject getProjectAreaHandle() {
        return (JSONObject)get(PROJECT_AREA_PROPERTY);
    }
}
