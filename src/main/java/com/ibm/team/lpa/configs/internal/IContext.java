/*
 * Binding view of one lpa:context element, whose getters read its id and container attributes.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix = "lpa", uri = "http://galbenia.net/xmlns/foundation/lpa/1.0/"))
public interface IContext {

    @XPathLocation(path = "@id")
    String getId();

    @XPathLocation(path = "@container")
    String getContainer();

}
