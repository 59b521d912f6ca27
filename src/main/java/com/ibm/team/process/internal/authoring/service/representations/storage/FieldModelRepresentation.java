package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

/**
 * <code>&lt;jtp:field&gt;</code>
 */
@Representation("field")
@Namespace(prefix="",uri="http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class FieldModelRepresentation extends LabelModelRepresentation {

    /**
     * The value of the <code>name</code> attribute indicates which field is represented by this
     * element.
     */
    @Attribute
    public String name;
    
    /**
     * The <code>type</code> attribute of the field.
     */
    @Attribute
    public String type;
	
}
