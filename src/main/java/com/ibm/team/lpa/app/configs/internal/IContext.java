/*
 * XPath binding for one lpa:context element returned by IConfig.getContexts; each getter reads
 * that element's id or container attribute.
 */
package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/")) //$NON-NLS-1$ //$NON-NLS-2$
public interface IContext {
    @XPathLocation(path="@id") //$NON-NLS-1$
    public String getId();
    
    @XPathLocation(path="@container") //$NON-NLS-1$
    public String getContainer();

}
