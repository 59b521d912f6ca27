/*
 * Decides whether a service, or one of its properties, is blacklisted by scanning the entries the
 * base reader builds through handleExtensionAdded. Each lookup keeps only entries whose
 * implementation class name equals the service name and whose mode matches the jts flag given at
 * construction: JTS when true, APPLICATION when false. A matching entry with no properties
 * blacklists the whole service. Otherwise only the property names it lists are blacklisted.
 */
package com.ibm.team.repository.service.internal.property;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class BlacklistRegistryReader extends
        ExtensionRegistryReader<IServicePropertiesBlacklistEntry>
{
    public final static String EXTENSION_POINT_ID = "servicePropertiesBlacklist"; //$NON-NLS-1$
    public final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    
    /**
     * Picks the Mode an entry must carry to match. It is set once in the constructor, so a reader
     * only ever sees entries for one server type.
     */
    private boolean jts = true;
    
    
    public BlacklistRegistryReader(boolean jts)
    {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
        this.jts = jts;
    }

    /**
     * True only for a matching entry with an empty property list. An entry that names properties
     * blacklists just those, so this returns false for it.
     */
    public boolean isServiceBlacklisted(String serviceName)
    {
        IServicePropertiesBlacklistEntry blacklistEntry = getBlacklistEntry(serviceName);

        if (blacklistEntry != null && blacklistEntry.getProperties().isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Uses List.contains, so names must match exactly and case-sensitively. A wholly blacklisted
     * service has an empty list, so this returns false for it.
     */
    public boolean isPropertyBlacklisted(String serviceName, String property)
    {
        IServicePropertiesBlacklistEntry blacklistEntry = getBlacklistEntry(serviceName);

        if (blacklistEntry != null && blacklistEntry.getProperties().contains(property)) {
            return true;
        }

        return false;
    }

    public List<String> getPropertyNames(String serviceName)
    {
        IServicePropertiesBlacklistEntry blacklistEntry = getBlacklistEntry(serviceName);

        // Returns null when no entry matches and an empty list when the whole service is
        // blacklisted, so callers can tell the two cases apart.
        return blacklistEntry != null ? blacklistEntry.getProperties() : null;
    }

    /**
     * Linear scan in descriptor order. The first entry matching both the name and the mode wins,
     * and later duplicates are never seen.
     */
    private IServicePropertiesBlacklistEntry getBlacklistEntry(String serviceName)
    {
        for (Iterator iterator = getDescriptors().iterator(); iterator.hasNext();) {
            IServicePropertiesBlacklistEntry blacklistEntry = (IServicePropertiesBlacklistEntry) iterator
                    .next();

            if (blacklistEntry.getServiceImplementationName().equals(serviceName)
                    && blacklistEntry.getMode() == (this.jts ? IServicePropertiesBlacklistEntry.Mode.JTS
                                                            : IServicePropertiesBlacklistEntry.Mode.APPLICATION))
            {
                return blacklistEntry;
            }
        }
        
        return null;
    }

    @Override
    protected IServicePropertiesBlacklistEntry handleExtensionAdded(IConfigurationElement element) throws Exception
    {
        // Wraps each contributed configuration element as an entry. The entry reads its class name
        // and mode from the element when asked.
        return new ServicePropertiesBlacklistEntry(element);
    }
}
