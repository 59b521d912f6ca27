package com.ibm.team.repository.service.internal.property;

import java.util.List;

/**
 * A blacklist entry for service properties.
 */
public interface IServicePropertiesBlacklistEntry
{
    /**
     * Mode constants indicating in which type of server the service is blacklisted.
     */
    public enum Mode
    {
        /**
         * Selected by BlacklistRegistryReader when it is constructed with jts true. APPLICATION is
         * selected otherwise.
         */
        JTS,
        APPLICATION
    }

    /**
     * These must stay equal to BlacklistRegistryReader.PLUGIN_ID and to the element name used by
     * ServicePropertiesBlacklistEntry.
     */
    static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    static final String ELEMENT = "service"; //$NON-NLS-1$

    /**
     * @return the mode indicating in which type of server this service is blacklisted.
     */
    public Mode getMode();
    
    /**
     * @return the list of property names which are blacklisted. If this list is empty the complete
     *         service is blacklisted.
     */
    public List<String> getProperties();

    /**
     * @return the implementation class name of the service to blacklist.
     */
    public String getServiceImplementationName();
}
