package com.ibm.team.build.internal.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Image descriptor which decorates a base image.
 */
public abstract class AbstractBuildCompositeImageDescriptor extends CompositeImageDescriptor {
    // Passed in by subclasses
    private Image fBaseImage;
    private Object fAdornmentObject;

    // Initialised from fBaseImage
    private Point fSize;

    /**
     * The adornment object selects the overlay and is used by equals and hashCode, so it must not
     * be null.
     */
    public AbstractBuildCompositeImageDescriptor(Image baseImage, Object adornmentObject) {
        fBaseImage = baseImage;
        fAdornmentObject = adornmentObject;
    }

    /**
     * Returns the object that determines the image overlay.
     *
     * @return the adornment object
     */
    protected Object getAdornmentObject() {
        return fAdornmentObject;
    }

    /*
     * Get the overlay's location.
     */
    protected Point getOverlayLocation(ImageData overlay) {
        // Anchors the overlay at the bottom-left corner. A 16x16 base with a 7-pixel-high overlay
        // places it at (0, 9).
        return new Point(0, getSize().y - overlay.height);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
     */
    protected Point getSize() {
        // Computed once from the base image and then cached. After setSize(null), the next call
        // reads the base image again.
        if (fSize == null) {
            ImageData bg = fBaseImage.getImageData();
            fSize = new Point(bg.width, bg.height);
        }
        return fSize;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AbstractBuildCompositeImageDescriptor)) {
            return false;
        }
        AbstractBuildCompositeImageDescriptor other = (AbstractBuildCompositeImageDescriptor) object;
        // Two descriptors are equal when their base images and adornments are equal, whatever
        // their concrete subclass.
        if (fBaseImage.equals(other.fBaseImage) && fAdornmentObject.equals(other.fAdornmentObject)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int tmp = fBaseImage.hashCode();
        // Equal descriptors have equal field hashes, so OR-combining them keeps hashCode
        // consistent with equals.
        tmp |= fAdornmentObject.hashCode();
        return tmp;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
     */
    @Override
    protected void drawCompositeImage(int width, int height) {
        ImageData bg = fBaseImage.getImageData();
        // Without base image data, the default image is drawn and the overlay still goes on top of
        // it.
        if (bg == null) {
            bg = DEFAULT_IMAGE_DATA;
        }
        // The base is drawn first so that the overlay is painted over it.
        drawImage(bg, 0, 0);
        ImageData data = getOverlay();
        if (data != null) {
            Point location = getOverlayLocation(data);
            drawImage(data, location.x, location.y);
        }
    }

    /**
     * Returns the overlay for the image, or null, if no overlay should be drawn.
     * 
     * @return the overlay for the image, or null
     */
    protected abstract ImageData getOverlay();

    /**
     * Set the size so that it can be recalculated if the base image changes.
     * 
     * @param size the size of the composite image.
     */
    protected void setSize(Point size) {
        fSize = size;
    }
}
