/*
 * JSON object describing one mapping between an external property name and an item property name,
 * with flags for the incoming and outgoing directions. It extends JSONObject directly rather than
 * InteropItem, so a new instance sets only the "_eQualifiedClassName" key. RestSyncRule builds
 * instances of this class from the objects in its propertyMappings array.
 */
package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestPropertyMapping;
import com.ibm.team.interop.client.rest.json.JSONObject;

public class RestPropertyMapping extends JSONObject implements IRestPropertyMapping {
    
    private static final long serialVersionUID = 560131162299896379L;
    
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.interop:PropertyMapping"; //$NON-NLS-1$

    private static final String EXTERNAL_PROPERTY_NAME_PROPERTY = "externalPropertyName"; //$NON-NLS-1$
    private static final String ITEM_PROPERTY_NAME_PROPERTY = "itemPropertyName"; //$NON-NLS-1$
    private static final String INCOMING_PROPERTY_NAME = "incoming"; //$NON-NLS-1$
    private static final String OUTGOING_PROPERTY_NAME = "outgoing"; //$NON-NLS-1$

    public RestPropertyMapping() {
        // Written directly as a JSON key, because this class has no InteropItem setter for the
        // qualified class name.
        put("_eQualifiedClassName", QUALIFIED_CLASS_NAME); //$NON-NLS-1$
    }

    public RestPropertyMapping(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getExternalPropertyName() {
        return (String)get(EXTERNAL_PROPERTY_NAME_PROPERTY);
    }

    public String getItemPropertyName() {
        return (String)get(ITEM_PROPERTY_NAME_PROPERTY);
    }

    /**
     * The flag is expected to be stored as a string. An absent value gives false.
     * Boolean.parseBoolean ignores case, so "TRUE" gives true, and any other text, such as "yes",
     * gives false.
     */
    public boolean isIncoming() {
        String value = (String)get(INCOMING_PROPERTY_NAME);
        if (value == null) {
            return false; // default value
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Read the same way as isIncoming, from the "outgoing" key.
     */
    public boolean isOutgoing() {
        String value = (String)get(OUTGOING_PROPERTY_NAME);
        if (value == null) {
            return false; // default value
        }
        return Boolean.parseBoolean(value);
    }

}
