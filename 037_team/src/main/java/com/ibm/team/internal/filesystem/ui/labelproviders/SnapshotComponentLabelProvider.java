/*
 * Labels snapshot component wrappers with the baseline image and a text made from the component's
 * name and its baseline's label, both bound into one localized message.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class SnapshotComponentLabelProvider extends BaseLabelProvider {
    
    private Image baselineImage;

    public SnapshotComponentLabelProvider() {
        super();
        // The image is fetched once here and reused for every label this provider draws.
        this.baselineImage = getImage(ImagePool.BASELINE);
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Elements of any other type return with the label left unchanged.
        if (element instanceof SnapshotComponentWrapper) {
            SnapshotComponentWrapper wrapper = (SnapshotComponentWrapper) element;
            label.setImage(baselineImage);
            label.setText(getText(wrapper));
        }
    }

    private String getText(SnapshotComponentWrapper wrapper) {
        IComponent component = wrapper.getComponent();
        // The component name fills the message's first slot and the baseline label its second.
        return NLS.bind(Messages.SnapshotComponentLabelProvider_0, component.getName(), BaselineWrapper.getLabel(wrapper.getBaseline()));
    }

}
