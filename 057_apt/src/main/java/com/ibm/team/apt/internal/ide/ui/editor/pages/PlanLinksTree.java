/*
 * Shows a plan's links in a tree. Top-level nodes are the plan's non-internal link types that have
 * references, and each type node holds that type's references. setInput has to come first, because
 * addNewReferences and removeReferences use the plan it stores and change the viewer in place
 * rather than refreshing it. URI references are passed through the resource reference resolver on
 * the way in and out, so the objects added or removed equal the ones the tree holds. Labels fall
 * back from the resource-reference label provider to link-type names and reference comments, with
 * link types in bold. References are ordered by their link's modified date.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import com.ibm.team.apt.common.IPlanReferences;
import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver;
import com.ibm.team.calm.foundation.rcp.ui.preview.ResourceReferenceContentProvider;
import com.ibm.team.calm.foundation.rcp.ui.preview.ResourceReferenceLabelProvider;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PlanLinksTree {

    private IResolvedIterationPlanRecord fPlan;
    private TreeViewer fViewer;
    private ResourceManager fResourceManager;
    /**
     * Turns URI references into resolvable references tied to the plan's repository, and resolves
     * queued references in the background.
     */
    IResourceReferenceResolver fResourceReferenceResolver = new ResourceReferenceResolver();

    public PlanLinksTree(Composite parent, FormToolkit toolkit, ResourceManager resourceManager) {
        fResourceManager = resourceManager;
        createTree(parent, toolkit);
    }

    /**
     * Input that is not a resolved plan is ignored, so the tree keeps its previous content. Each
     * accepted plan gets a new content provider bound to its repository, and the tree is fully
     * expanded so every reference is visible.
     */
    public void setInput(Object input) {
        if (input == null || !(input instanceof IResolvedIterationPlanRecord)) {
            return;
        }
        fPlan = (IResolvedIterationPlanRecord) input;
        fViewer.setContentProvider(new PlanLinksContentProvider(fPlan.getTeamRepository()));
        fViewer.setInput(fPlan);
        fViewer.expandAll();
    }

    private void createTree(Composite parent, FormToolkit toolkit) {
        // SWT.MULTI allows several links to be selected at once.
        fViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        Control control = fViewer.getControl();
        toolkit.adapt(control, false, false);

        // The Forms toolkit recognizes this key and value and draws a tree-style border around the
        // control when paintBordersFor is called on its parent.
        control.setData("FormWidgetFactory.drawBorder", "treeBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 200;
        // The minimum height is two rows: with an item height of 18 the hint is 36 pixels, and the
        // grab flags let the tree grow beyond that.
        data.heightHint = fViewer.getTree().getItemHeight() * 2;
        control.setLayoutData(data);

        fViewer.setLabelProvider(new PlanLinksLabelProvider());

        fViewer.setComparator(new PlanLinksComparator());
        new TooltipSupport(fViewer.getControl(), true, false);
    }

    public TreeViewer getTreeViewer() {
        return fViewer;
    }

    /**
     * For each reference, the link-type node is added under the plan if it is not yet a root item,
     * and a URI reference is wrapped as resolvable. The reference is then added under its type
     * unless it is already found, and either the new type is expanded one level or the reference
     * is queued for background resolution. The type check runs for every reference, so for three
     * references of a new type, the first one expands the node and the other two are queued.
     */
    public void addNewReferences(ILinkType linkType, IReference[] newReferences) {
        if (newReferences == null) {
            return;
        }
        List<IReference> referencesToResolve = new ArrayList<IReference>();

        for (IReference newReference : newReferences) {
            IReference targetReferene = newReference;
            boolean isNewLinkType = !hasLinkType(fViewer, linkType);
            if (isNewLinkType) {
                fViewer.add(fPlan, linkType);
            }
            if (newReference.isURIReference()) {
                targetReferene = fResourceReferenceResolver.makeResolvable(newReference, fPlan.getTeamRepository());
            }
            if (!hasReference(fViewer, targetReferene)) {
                fViewer.add(linkType, targetReferene);
            }
            if (isNewLinkType) {
                fViewer.expandToLevel(linkType, 1);
            } else {
                referencesToResolve.add(targetReferene);
            }
        }

        if (!referencesToResolve.isEmpty()) {
            fResourceReferenceResolver.resolveInBackground(referencesToResolve);
        }
    }

    /**
     * Every removed reference is wrapped as resolvable, including non-URI ones, so it equals the
     * element held in the tree. The type node is removed only when the content provider says it
     * has no children. That check reads the plan's references, not the tree, so the node stays
     * until the plan itself has no references of that type.
     */
    public void removeReferences(ILinkType linkType, IReference[] removedReferences) {
        if (removedReferences == null) {
            return;
        }
        for (IReference removedReference : removedReferences) {
            IReference targetReferene = fResourceReferenceResolver.makeResolvable(removedReference, fPlan.getTeamRepository());
            fViewer.remove(linkType, new Object[] { targetReferene });
            if (!((ITreeContentProvider) fViewer.getContentProvider()).hasChildren(linkType)) {
                fViewer.remove(linkType);
            }
        }
    }

    /**
     * Linear scan of the tree's root items, matching each item's data with equals.
     */
    private boolean hasLinkType(TreeViewer viewer, ILinkType linkType) {
        TreeItem[] typeItems = viewer.getTree().getItems();
        for (int i = 0; i < typeItems.length; i++) {
            TreeItem item = typeItems[i];
            if (linkType.equals(item.getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the same root-level items as hasLinkType, matching by equals.
     */
    private boolean hasReference(TreeViewer viewer, IReference reference) {
        TreeItem[] typeItems = viewer.getTree().getItems();
        for (int i = 0; i < typeItems.length; i++) {
            TreeItem item = typeItems[i];
            if (reference.equals(item.getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two references that both have a link are ordered by Dates.compareTo of their links' modified
     * dates; if both dates are null, the default label comparison decides. Any other pair, such as
     * two link types, uses the default ViewerComparator ordering.
     */
    private static class PlanLinksComparator extends ViewerComparator {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 instanceof IReference && ((IReference) e1).getLink() != null && e2 instanceof IReference && ((IReference) e2).getLink() != null) {
                Date modified1 = ((IReference) e1).getLink().modified();
                Date modified2 = ((IReference) e2).getLink().modified();
                if (modified1 == null && modified2 == null) {
                    return super.compare(viewer, e1, e2);
                }
                if (modified1 == null) {
                    // nulls last
                    return 1;
                }
                if (modified2 == null) {
                    // Mirror of the case above: the second reference has no date, so the first one
                    // goes ahead of it.
                    return -1;
                }
                return Dates.compareTo(modified1, modified2);
            }
            return super.compare(viewer, e1, e2);
        }
    }

    /**
     * getElements stores the plan in its own fPlan, which hasChildren and getChildren read. Until
     * getElements has run, those two report no children.
     */
    private class PlanLinksContentProvider extends ResourceReferenceContentProvider implements ITreeContentProvider {
        private IResolvedIterationPlanRecord fPlan = null;

        public PlanLinksContentProvider(ITeamRepository teamRepository) {
            super(teamRepository);
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (!(inputElement instanceof IResolvedIterationPlanRecord)) {
                return new Object[0];
            }
            
            fPlan = (IResolvedIterationPlanRecord) inputElement;
            IPlanReferences planReferences = fPlan.getReferences();
            Collection<ILinkType> linkTypes = planReferences.getLinkTypes();
            
            // A set is used because order does not matter here; the viewer comparator sorts the
            // roots. Types are kept only if they are not internal and the plan has references of
            // that type.
            Set<ILinkType> visible = new HashSet<ILinkType>();
            for (Iterator<ILinkType> iter = linkTypes.iterator(); iter.hasNext();) {
                ILinkType linkType = iter.next();
                if (!(linkType.isInternal()) && planReferences.hasReferences(linkType)) {
                    visible.add(linkType);
                }
            }
            
            // The visible types go through the inherited triggerElementResolution before the
            // viewer receives them.
            return triggerElementResolution(visible.toArray());
        }

        @Override
        public boolean hasChildren(Object element) {
            if (fPlan == null || !(element instanceof ILinkType)) {
                return false;
            }
            ILinkType linkType = (ILinkType) element;
            if (linkType.isInternal()) {
                return false;
            }
            if ((fPlan.getReferences().hasReferences(linkType))) {
                return true;
            }
            return false;
        }

        public Object[] getChildren(Object parentElement) {
            Object[] result = new Object[0];
            if (fPlan != null && parentElement instanceof ILinkType) {
                ILinkType linkType = (ILinkType) parentElement;
                result = fPlan.getReferences().getReferences(linkType).toArray();
            }

            // The reference array is handed to the inherited getElements rather than returned
            // directly, so children get the same inherited handling as the base provider's
            // elements.
            return super.getElements(result);
        }

        public Object getParent(Object element) {
            if (!(element instanceof IReference)) {
                return null;
            }
            // A reference's parent is its link's type, matching how references sit under their
            // type node.
            return ((IReference) element).getLink().getLinkType();
        }
    }

    private class PlanLinksLabelProvider extends ResourceReferenceLabelProvider implements ITableLabelProvider, IViewerLabelProvider, IFontProvider {
        private Font fLinkTypeFont;

        /**
         * The inherited provider labels the element first; only an image, text or font it left
         * empty is filled in from the column-0 methods below.
         */
        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            super.updateLabel(label, element);
            if (label.getImage() == null) {
                label.setImage(getColumnImage(element, 0));
            }
            if (label.getText() == null || "".equals(label.getText())) { //$NON-NLS-1$
                label.setText(getColumnText(element, 0));
            }
            if (label.getFont() == null) {
                label.setFont(getFont(element));
            }
        }

        /**
         * Link types and resource references both take the icon of their target end point. Other
         * elements pass a null descriptor, leaving the image choice to getImageWithDefault.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            if (element instanceof ILinkType) {
                ILinkType linkType = (ILinkType) element;
                ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(linkType.getTargetEndPointDescriptor().getIcon());
                return JazzResources.getImageWithDefault(fResourceManager, descriptor);
            }
            if (element instanceof ResourceReference) {
                IEndPointDescriptor referenceType = ((ResourceReference)element).getLink().getLinkType().getTargetEndPointDescriptor();
                ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(referenceType.getIcon());
                return JazzResources.getImageWithDefault(fResourceManager, descriptor);
            }
            return JazzResources.getImageWithDefault(fResourceManager, null);
        }

        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof ILinkType) {
                return ((ILinkType) element).getTargetEndPointDescriptor().getDisplayName();
            }
            if (element instanceof IReference) {
                return ((IReference) element).getComment();
            }
            // Anything that is neither a link type nor a reference is labeled with its toString().
            return element.toString();
        }

        /**
         * The bold font is built once, from the default font with every FontData entry set bold,
         * and allocated through fResourceManager. Non-type elements get null, which leaves the
         * viewer's default font in place.
         */
        public Font getFont(Object element) {
            if (element instanceof ILinkType) {
                if (fLinkTypeFont == null) {
                    Font defaultFont = JFaceResources.getDefaultFont();
                    FontData[] data = defaultFont.getFontData();
                    for (int i = 0; i < data.length; i++) {
                        data[i].setStyle(SWT.BOLD);
                    }
                    fLinkTypeFont = fResourceManager.createFont(FontDescriptor.createFrom(data));
                }

                return fLinkTypeFont;
            }
            return null;
        }

        /**
         * Disposes the ResourceManager given to the PlanLinksTree constructor, which also frees
         * the bold font and the icons allocated through it. Nulling the field makes a second
         * dispose skip this step.
         */
        @Override
        public void dispose() {
            super.dispose();
            if (fResourceManager != null) {
                fResourceManager.dispose();
                fResourceManager = null;
            }
        }
    }
};
