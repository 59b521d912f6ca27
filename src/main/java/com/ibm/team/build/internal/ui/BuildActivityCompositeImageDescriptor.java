/*
 * Supplies the overlay for the build activity icon. The base class draws the base image, then asks
 * getOverlay for an overlay, which this class picks from the build state passed in as the
 * adornment object.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.BuildState;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class BuildActivityCompositeImageDescriptor extends AbstractBuildCompositeImageDescriptor {

    public BuildActivityCompositeImageDescriptor(Image baseImage, BuildState state) {
        super(baseImage, state);
    }

    @Override
    protected ImageData getOverlay() {
        ImageData data = null;
        BuildState state = (BuildState) getAdornmentObject();
        // A null state makes this switch throw NullPointerException.
        switch (state) {
        case IN_PROGRESS:
            data = BuildUIPlugin.getImageDescriptor("icons/ovr16/bld_act_inprgrs_ovr.gif").getImageData(); //$NON-NLS-1$
            break;
        case INCOMPLETE:
            data = BuildUIPlugin.getImageDescriptor("icons/ovr16/bld_act_uncomplt_ovr.gif").getImageData(); //$NON-NLS-1$
            break;
        case COMPLETED:
            data = BuildUIPlugin.getImageDescriptor("icons/ovr16/bld_act_complt_ovr.gif").getImageData(); //$NON-NLS-1$
            break;
        // Any other state leaves data null, so the base class draws the base image with no
        // overlay.
        default:
            break;
        }
        return data;
    }

}
