/*
 * Supplies text and images for the planning navigator tree by dispatching on the last segment of
 * the tree path: the domain, plan records, planning folders, pending placeholders, and a plain
 * fallback. Plan records are handed to a dedicated plan label provider, whose change events are
 * re-fired with this provider as the source. getText and getImage each build a one-element path
 * and run the same dispatch. Images obtained through the local resource manager stay valid until
 * dispose.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.IterationPlanRecordLabelProvider;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IIteration;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class PlanningLabelProvider extends LabelProvider implements ITreePathLabelProvider {

    private ResourceManager fResourceManager;
    private StandardLabelProvider fStandardLabelProvider;
    private IterationPlanRecordLabelProvider fPlanLabelProvider;

    /**
     * Re-fires with this provider as the source, so listeners on this provider are told when a
     * plan's label changes.
     */
    private ILabelProviderListener fPlanLabelListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            fireLabelProviderChanged(new LabelProviderChangedEvent(PlanningLabelProvider.this, event.getElement()));
        }
    };

    public PlanningLabelProvider() {
        // A local manager layered on the JFace global resources; images it creates are freed when
        // it is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fPlanLabelProvider = new IterationPlanRecordLabelProvider();
        fPlanLabelProvider.addListener(fPlanLabelListener);
    }

    public void dispose() {
        fResourceManager.dispose();
        fStandardLabelProvider.dispose();
        // The listener is detached before disposal, undoing the registration made in the
        // constructor.
        fPlanLabelProvider.removeListener(fPlanLabelListener);
        fPlanLabelProvider.dispose();
    }

    public String getText(Object element) {
        // Computes the full label and keeps only the text. getImage does the same work and keeps
        // only the image, so each call runs the whole dispatch.
        ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(label, new TreePath(new Object[] { element }));
        return label.getText();
    }

    public Image getImage(Object element) {
        ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(label, new TreePath(new Object[] { element }));
        return label.getImage();
    }

    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        Object element = elementPath.getLastSegment();
        if (element instanceof PlanningDomain) {
            label.setText(Messages.PlanningLabelProvider_LABEL_PLANS);
            // Uses LabelProvider's default image, which is null.
            label.setImage(super.getImage(element));
        } else if (element instanceof IIterationPlanRecord) {
            fPlanLabelProvider.updateLabel(label, element);
        } else if (element instanceof PlanningDomainFolder) {
            label.setText(((PlanningDomainFolder) element).getName());
            // The development line and iteration folder checks come before the generic folder
            // image. A more specific subclass therefore has to be tested ahead of that fallback.
            if (element instanceof DevelopmentLineFolder) {
                label.setImage(fStandardLabelProvider.getImage(((DevelopmentLineFolder) element).getDevelopmentLine()));
            } else if (element instanceof AbstractIterationFolder) {
                IIteration iteration = ((AbstractIterationFolder) element).getIteration();
                // An archived iteration folder shows ITERATION_PLAN_FOLDER_OBJ_ARCHIVED, and an
                // active one shows ITERATION_PLAN_FOLDER_OBJ.
                if (iteration.isArchived()) {
                    label.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.ITERATION_PLAN_FOLDER_OBJ_ARCHIVED));
                } else {
                    label.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.ITERATION_PLAN_FOLDER_OBJ));
                }
            } else {
                label.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.ITERATION_PLAN_FOLDER_OBJ));
            }
        } else if (element instanceof PendingUpdateAdapter) {
            label.setText(((PendingUpdateAdapter) element).getLabel(element));
            // The image is cleared explicitly, so a placeholder shows text only.
            label.setImage(null);
        } else {
            // Falls back to LabelProvider defaults: the element's toString text, or empty for
            // null, and no image.
            label.setText(super.getText(element));
            label.setImage(super.getImage(element));
        }
    }
}
