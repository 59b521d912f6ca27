/*
 * Base representation for a typed state extension entry. It holds only the key; subclasses such as
 * BooleanStateExtensionRepresentation add a typed value next to it.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("base-state-extension")
public class BaseStateExtensionRepresentation extends AbstractRepresentation {

    /**
     * Key that identifies the extension; a typed value in a subclass is meaningful only together
     * with it.
     */
    @Element("typed-key")
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public String typedKey;
}
