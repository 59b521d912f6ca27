package com.ibm.team.foundation.rcp.core.extensionpoint;

import org.eclipse.core.runtime.IExtension;

/**
 * Simple API for Monitoring Extension Point changes.
 */
public interface IExtensionPointMonitor {
    /**
     * An extension was added.
     * @param newExtension the extension.
     */
    public void added(IExtension newExtension);
    /**
     * An extension was removed.
     * @param oldExtension the extension.
     */
    public void removed(IExtension oldExtension);
}
