/*
 * XPath binding for one sourceRole or targetRole element of a role rule; its getters read that
 * element's id and context attributes.
 */
package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/")) //$NON-NLS-1$ //$NON-NLS-2$
public interface IRole {
    @XPathLocation(path="@id") //$NON-NLS-1$
    public String getId();

    @XPathLocation(path="@context") //$NON-NLS-1$
    public String getContext();

}
