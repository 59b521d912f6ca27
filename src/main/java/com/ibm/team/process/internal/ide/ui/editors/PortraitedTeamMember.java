package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.repository.common.IContributor;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Holds a contributor together with its photo, bounds and the control
 * that identifies it.
 */
public class PortraitedTeamMember  {

    /**
     * This member owns both the photo and the control. dispose releases them, so callers must not
     * dispose them separately or use them afterwards.
     */
    private final IContributor fContributor;
    private Image fPhoto;
    private Rectangle fBounds;
    private final Control fControl;

    /**
     * Constructor
     * 
     * @param contributor
     * @param contributorPhoto
     * @param comp Control for which this TeamMember applies.
     */
    public PortraitedTeamMember(IContributor contributor, Image contributorPhoto, Control comp) {
        fContributor = contributor;
        fPhoto = contributorPhoto;
        fControl = comp;
    }

    /**
     * Returns the IContributor instance of this class.
     * 
     * @return IContributor for this instance.
     */
    public IContributor getContributor() {
        return fContributor;
    }

    /**
     * Returns the Image of this class.
     * 
     * @return Image for the TeamMember.
     */
    public Image getImage() {
        return fPhoto;
    }

    /**
     * Set the Image of this TeamMember class to the input Image.
     * 
     * @param image - new Image
     */
    public void setImage(final Image image) {
        // Only the reference is replaced. The photo held when dispose runs is the one that gets
        // disposed.
        fPhoto = image;
    }

    /**
     * Set bounds
     * 
     * @param r the new bounds
     */
    public void setBounds(Rectangle r) {
        // Stored as given, and null until first set.
        fBounds = r;
    }

    /**
     * Return bounds
     * 
     * @return Rectangle
     */
    public Rectangle getBounds() {
        return fBounds;
    }
    
    /**
     * Return the Control used to identify the TeamMember.
     * 
     * @return the Control used to identify the TeamMember.
     */
    public Control getControl() {
        return fControl;
    }

    /**
     * Dispose.
     */
    public void dispose() {
        // Either field may be null, so each is checked before disposal.
        if (fPhoto != null) {
            fPhoto.dispose();
        }
        if (fControl != null) {
            fControl.dispose();
        }
    }

}
