/*
 * XPath binding for one lpa:roleRule element listed by IConfig.getRoleRules; it returns that
 * element's lpa:sourceRole and lpa:targetRole children as IRole lists.
 */
package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/")) //$NON-NLS-1$ //$NON-NLS-2$
public interface IRoleRule {
    @XPathLocation(path="lpa:sourceRole") //$NON-NLS-1$
    public List<IRole> getSourceRoles();

    @XPathLocation(path="lpa:targetRole") //$NON-NLS-1$
    public List<IRole> getTargetRoles();
}
