/*
 * Binding view of a configuration document: each getter returns the elements its XPath selects
 * under the root lpa:configuration element, in the lpa namespace.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces(@Namespace(prefix = "lpa", uri = "http://galbenia.net/xmlns/foundation/lpa/1.0/"))
public interface IConfig {

    @XPathLocation(path = "lpa:configuration/lpa:context")
    List<IContext> getContexts();

    @XPathLocation(path = "lpa:configuration/lpa:roleRule")
    List<IRoleRule> getRoleRules();

}
