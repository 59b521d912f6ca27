/*
 * Adds to a label the first-lang attribute that storage models such as fields and groupings carry.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;

public abstract class LabelModelRepresentation extends LabelRepresentation {
    
    @Attribute(value="first-lang")
    public String firstLanguage;

}
