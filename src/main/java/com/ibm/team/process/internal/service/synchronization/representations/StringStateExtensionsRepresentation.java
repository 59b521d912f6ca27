/*
 * Collects StringStateExtensionRepresentation entries into one array so that a process item can
 * hold all of its string state extensions in its stringExtensions field.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("string-state-extensions-element")
@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class StringStateExtensionsRepresentation extends AbstractRepresentation {

    @ElementList()
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public StringStateExtensionRepresentation[] stateExtensions;
    
    public StringStateExtensionsRepresentation() {}

}
