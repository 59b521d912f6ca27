/*
 * Loads the requirement icon once, at class initialization, into a shared image and then closes
 * its resource stream.
 */
package com.ibm.team.links.rcp.ui;

import com.ibm.team.links.rcp.ui.internal.Activator;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;

public class NodeImages {
    public final static Image REQUIREMENT;
    
    static {
        // A relative path like this resolves against the Activator class's package, not this
        // class's package.
        InputStream stream = Activator.class.getResourceAsStream("icons/obj16/Requirement.gif");
        REQUIREMENT = new Image(null, stream);
        try {
            stream.close();
        } catch (IOException e) {
            /* A failure to close the stream is ignored. */
        }
    }
}
