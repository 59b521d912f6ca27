/*
 * Groups boolean state extension entries into one element, each entry pairing a key with a boolean
 * value.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("boolean-state-extensions-element")
@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class BooleanStateExtensionsRepresentation extends AbstractRepresentation {

    /**
     * Entries are independent; nothing here checks for duplicate keys.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public BooleanStateExtensionRepresentation[] stateExtensions;

}
