/*
 * Holds shared image descriptors as static constants, each built once from a plug-in relative icon
 * path when the class initializes.
 */
package com.ibm.team.calm.foundation.rcp.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImagePool {

    /**
     * Private, so the class only serves its constants and is never instantiated.
     */
    private ImagePool() {
    }

    /**
     * Image descriptor for a related artifact
     */
    public static final ImageDescriptor RELATED_ARTIFACT_OBJ = CALMFoundationRCPUIPlugin
            .getImageDescriptor("icons/obj16/651_relatartif_obj.gif"); //$NON-NLS-1$
    
}
