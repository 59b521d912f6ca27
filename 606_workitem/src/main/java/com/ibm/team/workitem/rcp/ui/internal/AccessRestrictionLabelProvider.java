/*
 * Builds viewer labels for access-restriction values: resolved contexts, access groups, raw
 * context UUIDs and null. A resolved context first gets the standard label of its wrapped element.
 * The public-context and access-group cases then replace the image, and every context case
 * replaces the text with the context label. Icons come from a local resource manager layered on
 * the shared JFace registry.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.internal.util.ResolvedAccessContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class AccessRestrictionLabelProvider extends StandardLabelProvider {

    private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());

    public AccessRestrictionLabelProvider() {
        super(new ElementRemovedNotifierImpl());
    }

    public void updateLabel(ViewerLabel label, Object obj) {
        if (obj == null) {
            // A null value gets the unassigned text; this branch sets no image.
            label.setText(Messages.AccessRestrictionLabelProvider_UNASSIGNED);
        } else if (obj instanceof ResolvedAccessContext) {
            ResolvedAccessContext context = (ResolvedAccessContext) obj;
            // The element's standard label is applied first, so a context that is neither public
            // nor an access group keeps that label's image and only its text is replaced.
            super.updateLabel(label, context.getElement());
            if (IContext.PUBLIC.equals(context.getContextId())) {
                label.setImage(createImage(ImagePool.PUBLIC_CONTEXT_ICON));
                label.setText(context.getLabel());
            } else if (context.isAccessGroup()) {
                label.setImage(createImage(ImagePool.ACCESS_GROUP));
                label.setText(context.getLabel());
            } else {
                label.setText(context.getLabel());
            }
        } else if (obj instanceof IAccessGroup) {
            label.setImage(createImage(ImagePool.ACCESS_GROUP));
            label.setText(((IAccessGroup) obj).getName());
        } else if (obj instanceof UUID) {
            // A bare UUID equal to the public context gets the public icon and text. Any other
            // UUID is shown by binding its UUID value into the unknown-context message.
            if (IContext.PUBLIC.equals(obj)) {
                label.setImage(createImage(ImagePool.PUBLIC_CONTEXT_ICON));
                label.setText(Messages.AccessRestrictionLabelProvider_PUBLIC);
            } else {
                label.setText(NLS.bind(Messages.AccessRestrictionLabelProvider_UNKNOWN_CONTEXT, ((UUID) obj).getUuidValue()));
            }
        } else {
            // Values of any other type fall back to the standard label provider.
            super.updateLabel(label, obj);
        }
    }

    private Image createImage(ImageDescriptor desc) {
        // reuse an image this resource manager already holds
        Object existing = fResources.find(desc);
        if (existing instanceof Image)
            return (Image) existing;
        // If the descriptor cannot be loaded, createImageWithDefault returns the manager's default
        // image rather than failing.
        return fResources.createImageWithDefault(desc);
    }

}
