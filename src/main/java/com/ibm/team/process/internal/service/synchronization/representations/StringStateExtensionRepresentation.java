/*
 * Represents a state extension with a string value. It adds a typed-value element to
 * BaseStateExtensionRepresentation, and StringStateExtensionsRepresentation collects these entries
 * in an array.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("string-state-extension-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class StringStateExtensionRepresentation extends BaseStateExtensionRepresentation {
    /**
     * Holds the value as a plain string, so any typing beyond string is left to whoever reads it.
     */
    @Element("typed-value")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public String typedValue;
    
    public StringStateExtensionRepresentation() {}
}
