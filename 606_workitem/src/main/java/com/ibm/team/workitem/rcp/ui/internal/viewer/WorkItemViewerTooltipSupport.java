/*
 * Supplies hover and focus tooltips for a work item tree viewer. mapElement turns the mouse
 * position into a tree row and column and stores the column position, its AttributeColumn and the
 * work item and focus flags in fields. getMarkup reads those fields later, so it relies on an
 * earlier mapElement call for the same hover. Work item tooltips get a NavigatorContent that steps
 * through the root children of the input's result model, and openRequested opens its current
 * ResolvedWorkItem in an editor. getMarkupInBackground resolves a lone URI link reference before
 * building its HTML.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.INavigatorContent;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.ImageOnlyLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.explorer.Utils;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;

class WorkItemViewerTooltipSupport extends TooltipSupport {
	
	/**
	 * Preferred focus size used when the hovered column shows work item tooltips; other columns
	 * use the inherited PREFERRED_SIZE.
	 */
	private static final Point PREFERRED_WORK_ITEM_FOCUS_TOOLTIP_SIZE = new Point(350, 150);
	
	/**
	 * Set by mapElement and read by getMarkup; fColumn and the flags are only reassigned when a
	 * row and column were both hit.
	 */
	private Utils.ColumnPosition fColumnPosition;
	private AttributeColumn fColumn;
	private boolean fShowWorkItem;
	private boolean fFocusTooltip;
	private WorkItemViewer fViewer;
	
	/**
	 * Cursor over the root children of the result model, starting at the hovered item's index. For
	 * example, at index 2 of 5 children, hasNext is true (3 < 5) and next moves to index 3;
	 * hasPrevious holds while the index is at least 1.
	 */
	private class NavigatorContent implements INavigatorContent {
		private int fIndex;
		private Object fCurrent;
		private NavigatorContent(Object item) {
			fIndex = getResultModel().indexOf(IResultModel.ROOT, item);
			fCurrent = item;
		}
		public int getPosition() {
			return fIndex;
		}
		public boolean hasNext() {
			if (fIndex + 1 < getResultModel().size()) {
				return true;
			}
			return false;
		}
		public boolean hasPrevious() {
			if (fIndex -1 >= 0) {
				return true;
			}
			return false;
		}
		public Object current() {
			return fCurrent;
		}
		public Object next() {
			// The index is advanced before the fetch so getPosition and current stay in step.
			fCurrent = getResultModel().getChild(IResultModel.ROOT, ++ fIndex);
			return fCurrent;
		}
		public Object previous() {
			fCurrent = getResultModel().getChild(IResultModel.ROOT, --fIndex);
			return fCurrent;
		}
		/**
		 * Only the index moves here; current keeps returning the old element until next or
		 * previous is called.
		 */
		public void setPosition(int position) {
			fIndex = position;
		}
		public int size() {
			return getResultModel().size();
		}
	}

	public WorkItemViewerTooltipSupport(WorkItemViewer viewer) {
		super(viewer.getViewer().getControl(), true, true);
		fViewer = viewer;
	}
	
	/**
	 * Only a navigator whose current element is a ResolvedWorkItem opens an editor, and only when
	 * a workbench page is active.
	 */
	protected void openRequested(Object element) {
		if (element instanceof NavigatorContent) {
			NavigatorContent content = (NavigatorContent) element;
			Object current = content.current();
			if (current instanceof ResolvedWorkItem) {
				ResolvedWorkItem wI = (ResolvedWorkItem) current;
				IWorkbenchPage activePage = FoundationUIUtils.getActivePage();
				if (activePage != null) {
					WorkItemUI.openEditor(activePage, wI);
				}
			}
		}
	}

	protected Object mapElement(int x, int y) {

		Point point = new Point(x, y);
		TreeItem item = getTree().getItem(point);	
		
		// Map to a column.
		fColumnPosition = Utils.mapColumn(getTree(), x);
		if (fColumnPosition == null || item == null)
			return null;
	
		// True when the pointer lies inside the cell image, measured with the column's creation
		// index rather than its visual position.
		boolean isImageTooltip= item.getImageBounds(fColumnPosition.creationIndex).contains(x, y);

		// Remember the column and check if we are showing work item tooltip
		fColumn = getColumnObjectProvider().getColumn(fColumnPosition.creationIndex);
		// fColumn is used without a null check, so the column object provider must know every
		// creation index that mapColumn can return.
		fShowWorkItem = fColumn.showWorkItemToolTip();
		fFocusTooltip = fColumn.showFocusToolTip();
		
		// set the preferred size per tooltip type
		setPreferredFocusSize( fShowWorkItem? PREFERRED_WORK_ITEM_FOCUS_TOOLTIP_SIZE:PREFERRED_SIZE);
		
		// The row data is returned as is when the pointer is off the image in reduced hotspot
		// mode, when the column does not show work item tooltips, or when the row is not a
		// ResolvedWorkItem. Say reduced hotspot mode is on and the pointer is on the text of a
		// comments column: showAttributeTooltip accepts that type, so the row data is returned
		// instead of null.
		if ((!isImageTooltip && isHoverHotspotReduced()) || !fShowWorkItem
				|| !(item.getData() instanceof ResolvedWorkItem)) 
		{
			// Outside the icon with a reduced hotspot only some attribute types get a tooltip
			if (!isImageTooltip && isHoverHotspotReduced()
					&& !showAttributeTooltip(fColumn.getAttribute().getAttributeType())) {
				return null;
			}
			return item.getData();
		}

		// Work item tooltips allow navigating through the result model
		return new NavigatorContent(item.getData());
	}
	
	/**
	 * Types that still get a tooltip off the image: approvals, comments, reference, and any list
	 * or item type that AttributeTypes recognizes.
	 */
	private boolean showAttributeTooltip(String attributeType) {
		return "approvals".equals(attributeType) //$NON-NLS-1$
				|| "comments".equals(attributeType) //$NON-NLS-1$
				|| AttributeTypes.isListAttributeType(attributeType)
				|| AttributeTypes.isItemAttributeType(attributeType)
				|| "reference".equals(attributeType); //$NON-NLS-1$
	}
	
	/*
	 * Override to redirect invalid URI references of work items to an info tooltip
	 * and to resolve single URI references before generating their markup.
	 */
	protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info, IProgressMonitor monitor) {
		// Only a link domain object holding exactly one URI reference takes the special path;
		// anything else is rendered with the given adapter.
		if (element instanceof QueryableLinkAttributeDomainObject) {
			 QueryableLinkAttributeDomainObject domainObject = (QueryableLinkAttributeDomainObject) element;
			 List<IReference> references = domainObject.getReferences();
			 if (references.size() == 1 && references.get(0).isURIReference()) {
				 IReference reference = references.get(0);
				// An invalid URI yields a redirect message built from the URI text, and no
				// resolution is tried.
				if (com.ibm.team.workitem.rcp.ui.internal.util.Utils.isInvalidURIReference(reference)) {
					return com.ibm.team.workitem.rcp.ui.internal.util.Utils.getWorkitemErrorRedirectMessage(reference.createURI().toString()); 
				}

				//If we have a reference that needs to be resolved then resolve it and then
				//use the helpers in the DomainAdapterUtils to generate the HTML content.
				Object context = fViewer.getInput().getWorkItemSource().getTeamRepository();
				// The reference is made resolvable against the team repository of the viewer
				// input; if no domain adapter exists for the result, a fixed error message is
				// returned.
				IReference resolvedReference = new ResourceReferenceResolver().makeResolvable(references.get(0), context);
				IDomainAdapter resolvedReferenceAdapter = DomainAdapterUtils.getDomainAdapter(resolvedReference);
				if (resolvedReferenceAdapter != null) {
					return DomainAdapterUtils.generateContentAsHTML(resolvedReferenceAdapter, resolvedReference, info, monitor);
				}
			return Messages.WorkItemViewerTooltipSupport_EXCEPTION_RETRIEVING_HANDLE_FROM_URI; 
			 }
		}
		return DomainAdapterUtils.generateContentAsHTML(adapter, element, info, monitor);
	}
	
	@Override
	protected String getMarkup(Object element, boolean isFocus) {
		if (element instanceof ResolvedWorkItem) {
			Object value = null;
			ResolvedWorkItem resolved = (ResolvedWorkItem) element;
			// value is the work item itself for work item tooltips, otherwise the column's object
			// for this row at the mapped creation index.
			if(fShowWorkItem)
				value = ((ResolvedWorkItem) element).getWorkItem();
			else 
				value = getColumnObjectProvider().getObject(resolved, fColumnPosition.creationIndex);
			
			setFocusable(fFocusTooltip);
			
			// Approvals and comments columns pair the value with the row's work item in dedicated
			// domain objects, rendered in a browser.
			if (fColumn.getAttribute().getAttributeType().equals("approvals")) { //$NON-NLS-1$
				setOpenable(fShowWorkItem);
				setUseBrowser(true);
				return super.getMarkup(new ApprovalsAttributeDomainObject(value, fColumn.getAttribute(), resolved.getWorkItem()), isFocus);
			}
			else if (fColumn.getAttribute().getAttributeType().equals("comments")) { //$NON-NLS-1$
				setOpenable(fShowWorkItem);
				setUseBrowser(true);
				return super.getMarkup(new CommentsAttributeDomainObject(value, fColumn.getAttribute(), resolved.getWorkItem()), isFocus);				
			}
			else if(value instanceof Collection){
				WorkItemListAttributeDomainObject wiListTypeAttr = new WorkItemListAttributeDomainObject(value, fColumn.getAttribute(), resolved.getWorkItem());
				setOpenable(fShowWorkItem);
				setUseBrowser(true);
				return super.getMarkup(wiListTypeAttr, isFocus);
			}else if (resolved.hasWorkItemReferences() && fColumn.getAttribute() instanceof IQueryableLinkAttribute) {
				IQueryableLinkAttribute linkAttribute = (IQueryableLinkAttribute) fColumn.getAttribute();
				 List<IReference> references = resolved.getWorkItemReferences().getReferences(linkAttribute.getEndPointDescriptor());
				 if (!references.isEmpty()) {
					 setUseBrowser(true);
					 if (references.size() == 1) {
						 IReference reference = references.get(0);
						 if (reference.isItemReference()) {
							 return super.getMarkup(((IItemReference)references.get(0)).getReferencedItem(), isFocus);
						 }
					 }
					 return super.getMarkup(new QueryableLinkAttributeDomainObject(linkAttribute, references, getProjectArea()), isFocus);
				 }
				 return null;
			}
			else if (! fShowWorkItem && DomainAdapterUtils.getDomainAdapter(value) == null) {
				// Attribute not of domain type; use label provider.
				setOpenable(true);
				setUseBrowser(false);
				// The row element, not value, is given to the same label provider the cell uses;
				// an ImageOnlyLabelProvider is unwrapped so the tooltip shows text even where the
				// cell shows only an image.
				ILabelProvider labelProvider = getLabelProvider().getLabelProvider(element, fColumnPosition.creationIndex);
				if (labelProvider instanceof ImageOnlyLabelProvider) {
					labelProvider = ((ImageOnlyLabelProvider)labelProvider).getWrappedLabelProvider();
				}
				
				return labelProvider.getText(element);
			}			
			else {
				setOpenable(fShowWorkItem);
				setUseBrowser(true);
				return super.getMarkup(value, isFocus);
			}
		}
		else if (element instanceof IRelation){
			// Relations show their descriptor's tooltip as plain text and cannot be opened or
			// focused.
			setOpenable(false);
			setUseBrowser(false);
			setFocusable(false);	//navigation bar is not appropriate for relations 
			IRelation rel = (IRelation) element;
			return rel.getDescriptor().getTooltip();
		}
		return super.getMarkup(element, isFocus);
	}
	
	private IProjectAreaHandle getProjectArea() {
		return fViewer.getInput().getWorkItemSource().getProjectArea();
	}

	private Tree getTree() {
		return (Tree) fViewer.getViewer().getControl();
	}
	
	private WorkItemViewerLabelProvider getLabelProvider() {
		return (WorkItemViewerLabelProvider) fViewer.getViewer().getLabelProvider();		
	}
	
	private IColumnObjectProvider getColumnObjectProvider() {
		return fViewer.getColumnObjectProvider();
	}

    private IResultModel getResultModel() {
       // Returns null while the viewer has no input.
       return fViewer.getInput() != null ? fViewer.getInput().getWorkItemSource().getRetrievalStrategy().getResultModel() : null;
    }
}
