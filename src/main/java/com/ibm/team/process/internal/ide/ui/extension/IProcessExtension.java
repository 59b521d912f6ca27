package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

/**
 * Common view of a process extension read from a configuration element.
 */
public interface IProcessExtension {


    String getIdentifier();

    /**
     * Returns the human-readable name for this extension which is suitable for presenting to the user.
     * 
     * @return name for this extension
     */
    String getName();

    /**
     * Null for extensions that carry no schema, such as categories.
     */
    URI getSchemaURI();
    
    String getSchemaNamespace();
    
    /**
     * Determines whether this extension is defined by the client.
     * 
     * @return <code>true</code> if the extension is defined by the client, <code>false</code> otherwise
     */
    boolean isClientDefined();
    
    /**
     * Returns a description of this extension.
     * 
     * @return the description, or <code>null</code> if there is none
     */
    String getDescription();

}
