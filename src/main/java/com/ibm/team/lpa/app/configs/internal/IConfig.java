package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

/**
 * The getters read elements under lpa:configuration in the bound document, one list entry per
 * matching element.
 */
@Namespaces(@Namespace(prefix="lpa", uri="http://galbenia.net/xmlns/foundation/lpa/1.0/")) //$NON-NLS-1$ //$NON-NLS-2$
public interface IConfig {


    /**
     * @return The list of contexts
     */
    @XPathLocation(path="lpa:configuration/lpa:context") //$NON-NLS-1$
    public List<IContext> getContexts();

    /**
     * @return The list of role rules
     */
    @XPathLocation(path="lpa:configuration/lpa:roleRule") //$NON-NLS-1$
    public List<IRoleRule> getRoleRules();

}
