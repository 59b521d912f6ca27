package com.ibm.team.repository.rcp.core.preferences;

import org.osgi.service.prefs.Preferences;

/**
 * Contains information to assist in serializing which is Eclipse Preferences
 * 
 * 
 */
public class SerializationContext
{
    private StreamStore fileStore;
    private Preferences prefs;

    /**
     * Creates a new SerializationContext
     * @param prefs the preference node to write to
     * @param store the store
     */
    public SerializationContext(Preferences prefs, StreamStore store)
    {
        this.prefs = prefs;
        this.fileStore = store;
    }

    /**
     * @return Returns the fileStore.
     */
    public StreamStore getFileStore()
    {
        return fileStore;
    }

    /**
     * @return Returns the prefs.
     */
    public Preferences getPrefs()
    {
        return prefs;
    }

    /**
     * @param string the key of the node to write.
     * @return a new context that will be used for writing to said node.
     */
    public SerializationContext node(String string)
    {
        // The child context writes to the named child node but shares the same stream store, so
        // every context derived from one root saves its streams into one store.
        return new SerializationContext(prefs.node(string), fileStore);
    }

}
