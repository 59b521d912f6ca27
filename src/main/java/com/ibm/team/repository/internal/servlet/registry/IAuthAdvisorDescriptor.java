/*
 * Describes one realm's pair of advisor and handler extensions: the attribute and element names
 * used to read them and the calls that set, load, start and stop each part.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IAuthAdvisorDescriptor {

    /**
     * Elements carrying the same value for this attribute are joined into one descriptor by the
     * registry.
     */
    public static final String REALM_ATTRIBUTE = "realm"; //$NON-NLS-1$

    /**
     * Element names are compared ignoring case when extensions are read.
     */
    public static final String ADVISOR_ELEMENT = "authAdvisor"; //$NON-NLS-1$
    public static final String HANDLER_ELEMENT = "authHandler"; //$NON-NLS-1$

    public String getRealmAttribute();

    public IAuthAdvisor getAdvisor();

    public IAuthHandler getHandler();

    public void setAdvisorConfigurationElement(IConfigurationElement element);

    public void setHandlerConfigurationElement(IConfigurationElement element);

    public void startAdvisor() throws TeamServiceRegistryException;

    public void stopAdvisor() throws TeamServiceRegistryException;

    public void startHandler() throws TeamServiceRegistryException;

    public void stopHandler() throws TeamServiceRegistryException;
}
