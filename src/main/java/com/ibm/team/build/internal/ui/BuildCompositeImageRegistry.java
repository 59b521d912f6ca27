package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.Hashtable;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class BuildCompositeImageRegistry {

    /**
     * These caches are keyed by base image. Nothing here removes entries, so each composite is
     * created at most once per base image and status, and it lives as long as the class.
     */
    private static Hashtable<Image, Image[]> fBuildStatusImageMap = new Hashtable<Image, Image[]>();
    private static Hashtable<Image, Image[]> fBuildActivityStateImageMap = new Hashtable<Image, Image[]>();
    private static Hashtable<Image, Image> fPersonalBuildImageMap = new Hashtable<Image, Image>();

    /**
     * Returns an image that is a composite of the given image and an overlay that represents
     * the specified build status.  An overlay is applied for every status, including "OK".
     * 
     * @param baseImage The image for which the overlay should be returned
     * @param status The status to use to determine the overlay
     * @return the image
     */
    public static Image getImage(Image baseImage, BuildStatus status) {
        return getImage(baseImage, status, true);
    }

    /**
     * Returns an image that is a composite of the given image and an overlay 
     * that represents the specified build status.  An overlay will only be applied to a build status of
     * "OK" if the decorateSuccessfulImage parameter is true.
     * 
     * @param baseImage The image for which the overlay should be returned
     * @param status The status to use to determine the overlay
     * @param decorateSuccessfulImage If the image should be given an overlay even
     * when the status is "OK".
     * @return the image
     */
    public static Image getImage(Image baseImage, BuildStatus status, boolean decorateSuccessfulImage) {
        // With decoration off, an OK status returns the caller's own base image, which is not
        // cached.
        if (status == BuildStatus.OK && !decorateSuccessfulImage) {
            return baseImage;
        }

        Image decoratedImage = null;
        // The lock covers the whole get-create-put sequence, so two threads cannot create
        // duplicate images for the same slot. Hashtable's own locking covers only single calls.
        synchronized (fBuildStatusImageMap) {
            // Get an array of images, initialising as necessary
            Image[] decoratedImages = fBuildStatusImageMap.get(baseImage);
            if (decoratedImages == null) {
                // One slot per enum constant, indexed by ordinal.
                decoratedImages = new Image[BuildStatus.values().length];
                fBuildStatusImageMap.put(baseImage, decoratedImages);
            }
            // Get the image for this status, creating as necessary
            if (decoratedImages[status.ordinal()] == null) {
                BuildStatusCompositeImageDescriptor descriptor = new BuildStatusCompositeImageDescriptor(
                        baseImage, status);
                // createImage allocates a new SWT image, so each slot is filled only once.
                decoratedImage = descriptor.createImage();
                decoratedImages[status.ordinal()] = decoratedImage;
            }
            decoratedImage = decoratedImages[status.ordinal()];
        }
        return decoratedImage;
    }

    /**
     * Gets an image that is a build activity for the given state.
     * @param state a valid build state
     * @return an image to represent a build activity (base image composited with an appropriate overlay)
     */
    public static Image getBuildActivityImage(BuildState state) {
        ValidationHelper.validateNotNull("state", state); //$NON-NLS-1$
        // Only these three states have an activity overlay. Other states are rejected rather than
        // cached as an undecorated image.
        if (state != BuildState.IN_PROGRESS && state != BuildState.INCOMPLETE
                && state != BuildState.COMPLETED) {
            throw new IllegalArgumentException(NLS.bind(
                    BuildUIMessages.BuildCompositeImageRegistry_INVALID_STATE_FOR_BUILD_ACTIVITY, state
                            .toString()));
        }
        // Every state shares this one base image, so the map holds at most one array.
        Image image = BuildUIPlugin.getImage("icons/obj16/bld_act_obj.gif"); //$NON-NLS-1$
        synchronized (fBuildActivityStateImageMap) {
            // Get an array of images, initialising as necessary
            Image[] decoratedImages = fBuildActivityStateImageMap.get(image);
            if (decoratedImages == null) {
                decoratedImages = new Image[BuildState.values().length];
                fBuildActivityStateImageMap.put(image, decoratedImages);
            }
            // Get the image for this state, creating as necessary
            if (decoratedImages[state.ordinal()] == null) {
                BuildActivityCompositeImageDescriptor descriptor = new BuildActivityCompositeImageDescriptor(
                        image, state);
                image = descriptor.createImage();
                decoratedImages[state.ordinal()] = image;
            }
            // Reads the slot back, so image holds the composite whether it was just created or
            // already cached.
            image = decoratedImages[state.ordinal()];
        }
        return image;
    }

    /**
     * Gets an image that is a personal build image (base image composited with an appropriate overlay)
     * @return an image to represent a personal build (base image composited with an appropriate overlay)
     */
    public static Image getPersonalBuildImage(Image baseImage) {
        Image decoratedImage = null;
        // Personal builds have a single overlay, so each base image maps to one composite rather
        // than to an array.
        synchronized (fPersonalBuildImageMap) {
            // Get an image for the builds personal flag
            decoratedImage = fPersonalBuildImageMap.get(baseImage);
            if (decoratedImage == null) {
                PersonalBuildCompositeImageDescriptor descriptor = new PersonalBuildCompositeImageDescriptor(
                        baseImage);
                decoratedImage = descriptor.createImage();
                fPersonalBuildImageMap.put(baseImage, decoratedImage);
            }
        }
        return decoratedImage;
    }
}
