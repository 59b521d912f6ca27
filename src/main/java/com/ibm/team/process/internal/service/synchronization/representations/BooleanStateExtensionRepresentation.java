/*
 * Boolean-valued state extension: the inherited typedKey paired with one true or false value.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("boolean-state-extension-element")
@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class BooleanStateExtensionRepresentation extends BaseStateExtensionRepresentation {

    /**
     * A primitive boolean, so an entry whose value was never set reads as false, not null.
     */
    @Element("typed-value")
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public boolean typedValue;

}
