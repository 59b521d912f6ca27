/*
 * A wizard page that lists, in a single-selection table, the link endpoints a new work item can
 * take toward existing work items. Endpoints are drawn from the sorted writeable descriptors and
 * filtered by link symmetry, by whether several items are being linked, by the exclusions, and by
 * both ends referencing work items. Each selection change writes the chosen endpoint into
 * fEndPoint, which the owning wizard reads through getEndPoint. A setEndPoint call made before
 * createControl preselects that endpoint, and adds it to the list if the filters dropped it.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page to select the link type and direction for a new work item to link to a
 * set of existing work items
 */
public class LinkTypePage extends WizardPage {

	/**
	 * Shows each member of a collection input as a row; any other input becomes a single row.
	 */
	private static class SimpleContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection) {
				return ((Collection<?>) inputElement).toArray();
			}
			return new Object[] { inputElement };
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}

	/**
	 * Draws each endpoint with its icon and display name; images come from a resource manager
	 * owned by this provider, so they are released when it is disposed.
	 */
	private static class LinkEndPointLabelProvider extends CellLabelProvider {
		private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

		public void update(ViewerCell cell) {
			Object element = cell.getElement();
			if (element instanceof IEndPointDescriptor) {
				IEndPointDescriptor endPoint = (IEndPointDescriptor) element;
				ImageDescriptor imageDescriptor = WorkItemUI.getImageDescriptor(endPoint.getIcon());
				Image image = JazzResources.getImageWithDefault(fResourceManager, imageDescriptor);
				cell.setImage(image);
				cell.setText(endPoint.getDisplayName());
			}
		}

		public void dispose() {
			if (fResourceManager != null) {
				fResourceManager.dispose();
				// Cleared so that a second dispose does nothing.
				fResourceManager = null;
			}
			super.dispose();
		}
	}

	private TableViewer fViewer;
	/**
	 * True when several work items will be linked; drives the single-valued filter in
	 * getAvailableEndPoints.
	 */
	private boolean fLinksFromMultiple;
	private List<IEndPointDescriptor> fExclusions;
	/**
	 * Holds the preset endpoint before controls exist, then the current table selection, or null
	 * when nothing is selected.
	 */
	private IEndPointDescriptor fEndPoint;

	/**
	 * Create a new link type page.
	 * 
	 * @param linksFromMultiple
	 *            - indicates if this page selects direction for work items to
	 *            link from multiple work items
	 * @param exclusions
	 *            - array of endpoints to exclude from list
	 * 
	 */
	public LinkTypePage(boolean linksFromMultiple, IEndPointDescriptor... exclusions) {
		super(Messages.LinkTypePage_CHOOSE_LINK_TYPE_PAGE, Messages.LinkTypePage_LINK_TYPE_TITLE, WorkItemRCPUIPlugin
				.getImageDescriptor("icons/wizban/workitem_wizban.gif")); //$NON-NLS-1$
		setDescription(Messages.LinkTypePage_SELECT_LINK_TYPE_MSG);
		fLinksFromMultiple = linksFromMultiple;
		// With no exclusions given, the varargs array is empty and so is this list.
		fExclusions = Arrays.asList(exclusions);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.LinkTypePage_LINK_TYPES);
		fViewer = new TableViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.BORDER);
		fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fViewer.setContentProvider(new SimpleContentProvider());
		// The comparator set further down replaces this sorter.
		fViewer.setSorter(new ViewerSorter());
		fViewer.setComparer(new ItemComparer());
		fViewer.setLabelProvider(new LinkEndPointLabelProvider());
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				getContainer().showPage(getNextPage());
			}
		});

		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection yields null here; this listener also fires for the
				// programmatic selection made below.
				fEndPoint = (IEndPointDescriptor) selection.getFirstElement();
			}
		});

		final List<IEndPointDescriptor> endPoints = getAvailableEndPoints();
		// A preset endpoint the filters removed is still shown first if it references work items,
		// so a restored choice stays selectable.
		if (fEndPoint != null && !endPoints.contains(fEndPoint) && fEndPoint.getReferencedItemType().equals(IWorkItem.ITEM_TYPE)) {
			endPoints.add(0, fEndPoint);
		}
		fViewer.setComparator(new ViewerComparator(new Comparator() {

			public int compare(Object o1, Object o2) {
				// Orders rows by reverse list position: for list a, b, c, compare(a, c) is 2 - 0 =
				// 2, so a sorts after c and the rows read c, b, a.
				return endPoints.indexOf(o2) - endPoints.indexOf(o1);
			}
		}));

		fViewer.setInput(endPoints);
		// Prefers the preset endpoint; otherwise selects the first list entry, and an empty list
		// leaves nothing selected.
		if (fEndPoint != null && endPoints.contains(fEndPoint)) {
			fViewer.setSelection(new StructuredSelection(fEndPoint));
		} else if (!endPoints.isEmpty()) {
			fViewer.setSelection(new StructuredSelection(endPoints.get(0)));
		}
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		// The page is complete only if some endpoint ended up selected.
		setPageComplete(!selection.isEmpty());

		setControl(container);
		Dialog.applyDialogFont(container);
		HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.link_work_item_wizard_choose_link_type_page"); //$NON-NLS-1$
	}

	/**
	 * Builds the endpoint list in the descriptors' sorted order, keeping each endpoint that passes
	 * every filter below.
	 */
	private List<IEndPointDescriptor> getAvailableEndPoints() {
		List<IEndPointDescriptor> endPoints = new ArrayList<IEndPointDescriptor>();
		List<IEndPointDescriptor> allEndPoints = Utils.getSortedWriteableDescriptors();
		for (IEndPointDescriptor current : allEndPoints) {
			ILinkType linkType = current.getLinkType();
			IEndPointDescriptor source = linkType.getSourceEndPointDescriptor();
			IEndPointDescriptor target = linkType.getTargetEndPointDescriptor();
			// The opposite end is where the existing work items sit when the new item takes the
			// current end.
			IEndPointDescriptor opposite = (current == target) ? source : target;
			// Both ends of a symmetric type mean the same, so once either end is kept, the other
			// is skipped.
			if (WorkItemLinkTypes.isSymmetric(linkType) && (endPoints.contains(source) || endPoints.contains(target))) {
				continue;
			}
			// With several items, the new item would need one reference per item under the
			// opposite end, which a single-valued end cannot hold.
			if (fLinksFromMultiple && opposite.isSingleValued()) {
				continue;
			}
			if (fExclusions.contains(current))
				continue;
			// only include link types between standard work items
			if (source.getReferencedItemType() != IWorkItem.ITEM_TYPE)
				continue;
			if (target.getReferencedItemType() != IWorkItem.ITEM_TYPE)
				continue;

			endPoints.add(current);
		}

		return endPoints;
	}

	/**
	 * Returns the selected endpoint of the link type that this page is
	 * representing for the new work item.
	 * 
	 * @return the selected endpoint representing the new work item in the link
	 */
	public IEndPointDescriptor getEndPoint() {
		// Null until a preset or a selection supplies an endpoint, and again whenever the table
		// selection is emptied.
		return fEndPoint;
	}

	/**
	 * Sets the inital endpoint on the link for this link page.
	 * 
	 * @param endPoint
	 *            the endpoint of the link that will represent the new work item
	 */
	public void setEndPoint(IEndPointDescriptor endPoint) {
		// Affects the initial selection only when called before createControl.
		fEndPoint = endPoint;
	}

}
