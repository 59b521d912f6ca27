package com.ibm.team.repository.rcp.ui.parts;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The type of an object used to provide the name of a composite that can have its name 
 * changed, such as an enclosing tab folder.
 * 
 */
public interface INameable {
    void setName(String name);
    /**
     * AbstractViewWithInput sets this to the description of its current input.
     */
    void setContentDescription(String description);
    void setImage(ImageDescriptor imageDescriptor);
    void setTooltip(String tooltip);
}
