package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IRestProjectArea;
import com.ibm.team.interop.client.rest.json.JSONObject;

/**
 * A project area item accessed through the Rational Team Jazz REST-based API.
 */
public class RestProjectAreaImpl extends Item implements IRestProjectArea {

    private static final long serialVersionUID = 1370193772256394519L;

    /**
     * Two spellings of the same type: a dotted item type name and a colon-separated qualified
     * class name.
     */
    static final String PROJECT_AREA_ITEM_TYPE = "com.ibm.team.process.ProjectArea";
    static final String QUALIFIED_CLASS_NAME = "com.ibm.team.process:ProjectArea";

    private static final String NAME_PROPERTY = "name";

    /**
     * Constructs a new project area object for use with the Rational Team Jazz REST-based API. <p>
     * This class is intended to be used by other Rational Team Jazz APIs. Clients should not create instances of this objects.
     */
    public RestProjectAreaImpl() {
        super();
        // A new project area carries both type identifiers from the start; the JSON constructor
        // below sets neither.
        setItemTypeName(PROJECT_AREA_ITEM_TYPE);
        setQualifiedClassName(QUALIFIED_CLASS_NAME);
    }

    /**
     * Constructs a new project area object that represents a JSONObject obtained from the Rational Team Jazz REST-based API.<p>
     * This class is intended to be used by other Rational Team Jazz APIs. Clients should not create instances of this objects.
     *
     * @param jsonObject The JSONObject representing a ProjectArea.
     */
    public RestProjectAreaImpl(final JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Gets the name of the ProjectArea.
     *
     * @return name The name of the ProjectArea.
     */
    public String getName() {
        // The cast throws ClassCastException if the stored name is not a String.
        return (String)get(NAME_PROPERTY);
    }

}
