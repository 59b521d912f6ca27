package com.ibm.team.jfs.sdk.storage;

/**
 * A collector that can be used with the various "find..." methods to decide how to process each resource.
 */
public interface IChangeCollector {
    /**
     * The method associated with the collector.
     * @param resource
     * @return "true" if the resource should be managed, "false" otherwise.
     */
    boolean acceptResource(IResource resource);
}
