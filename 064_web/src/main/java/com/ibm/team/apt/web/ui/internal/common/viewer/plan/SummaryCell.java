/*
 * Renders and edits the summary cell of a plan grid row. doCreateCellContent builds the tree
 * twistie, an icon, priority-ordered color tags and a resource link for either a work item or a
 * change request, then stores the link node as labelElement so setBaseTextDir can set its text
 * direction. A click on the outliner, F2 or restoreEditMode opens an InPlaceLabelEditor on that
 * link, and fIsEditing stays true until onEndEdit runs. While editing, onKeyDown moves editing to
 * the neighbouring visible row on the up and down arrows and ends the edit on Ctrl+S (Cmd+S on
 * Mac).
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.ui.essentials.tags.ColorizeTag;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IEditableCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.workitem.web.client.WorkItemUtil;

import java.util.List;

public class SummaryCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler, IEditableCell {

	private final TreeTwistie				fTreeTwistie;

	private ResourceLink					fSummaryResourceLink;
	private HTMLElement						fCellContainer;
	/**
	 * True from doEditSummary until onEndEdit; onKeyDown, restoreEditMode and setVirtual branch on
	 * it.
	 */
	private boolean							fIsEditing;
	private InPlaceLabelEditor				fInPlaceLabelEditor;

	/**
	 * Matched in onKeyDown together with Ctrl, or Cmd on Mac, to end an edit.
	 */
	private static final int				KEY_CODE_FOR_S	= 83;

	public SummaryCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
		// The twistie is indented by the row's tree level and registered as a child gadget, so it
		// shares this cell's lifecycle.
		fTreeTwistie = (TreeTwistie) registerChild(new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, IPlanElement.class), rowEntry, fViewer));
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Kept so that doEditSummary and onEndEdit can add and remove the "editing" class.
		fCellContainer = cellContainer;
		dojo.addClass(cellContainer, "summary"); //$NON-NLS-1$

		dojo.place(fTreeTwistie.createGadget(), cellContainer);
		IPlanElement planElement = (IPlanElement) fRowEntry.getElement();

		// work items render their summary as a resource link
		IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
		if (planItem != null) {
			dojo.place(PlanCellUtils.getWorkItemTypeIcon(planItem), cellContainer);
			placeColorizeTags(cellContainer);

			HTMLElement summaryOutliner = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("outliner"), cellContainer); //$NON-NLS-1$
			fSummaryResourceLink = PlanCellUtils.getWorkItemSummaryResourceLink(planElement);
			cellContainer.removeAttribute("title"); //$NON-NLS-1$
			dojo.place(fSummaryResourceLink.domNode, summaryOutliner);
			// A positive id combined with a work item that is still new marks the row as a
			// placeholder, which toggles the "placeholder" class on the link.
			boolean isPlaceholder = planItem.getId() > 0 && planItem.getWorkItem().isNew();
			dojo.toggleClass(fSummaryResourceLink.domNode, "placeholder", isPlaceholder); //$NON-NLS-1$

		} else if (planElement.getAdapter(ICmChangeRequest.class) != null) {
			String uri = (String) planElement.getAttributeValue(IPlanItem.URI);

			// create change management icon
			HTMLImageElement icon = dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().className("icon cmChangeRequest"), cellContainer); //$NON-NLS-1$
			placeColorizeTags(cellContainer);

			// render this into a resource link as well
			HTMLAnchorElement anchor = dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(uri).className("label"), cellContainer); //$NON-NLS-1$
			ResourceLink.ResourceLinkParameters resourceLinkParams = new ResourceLink.ResourceLinkParameters();
			resourceLinkParams.iconNode = icon;
			resourceLinkParams.uri = uri;
			fSummaryResourceLink = new ResourceLink(resourceLinkParams, anchor);

		}
		// The link built in either branch becomes the label that setBaseTextDir styles and the
		// editor works on.
		labelElement = fSummaryResourceLink.domNode;
		setBaseTextDir();
	}

	private void placeColorizeTags(HTMLElement cellContainer) {
		// Tags are sorted ascending by priority before placement, so with priorities 3 and 1 the
		// priority-1 tag is shown first; each gadget is registered as a child of this cell.
		ColorizeTag[] tags = fRowEntry.getTags(ColorizeTag.class).toArray(new ColorizeTag[0]);
		JSArrays.sort(tags, new JSArrays.IComparator<ColorizeTag>() {

			public int compare(ColorizeTag left, ColorizeTag right) {
				return left.priority - right.priority;
			}
		});

		for (ColorizeTag colorizeTag : tags) {
			dojo.place(((ColorizeGadget)registerChild(new ColorizeGadget(colorizeTag, fViewer))).createGadget(), cellContainer);
		}
	}

	/**
	 * Builds one colored span per tag with the tag label as its text; the background is the tag
	 * color, and the text color is derived from it by PlanCellUtils.getTextColor.
	 */
	private static class ColorizeGadget extends GridGadget {

		private final ColorizeTag	fTag;

		public ColorizeGadget(ColorizeTag tag, GridViewer viewer) {
			super(viewer);
			fTag = tag;
		}

		@Override
		protected HTMLElement doCreate() {
			String backgroundColor = fTag.color;
			String textColor = PlanCellUtils.getTextColor(fTag.color);
			HTMLElement result = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("colorTag").style(//$NON-NLS-1$
					new CSS2Properties.CSS2Attrs().color(textColor).backgroundColor(backgroundColor)));
			dojo.place(dojo.doc.createTextNode(fTag.label), result);
			return result;
		}

	}

	/**
	 * Hover highlighting applies only to the outliner element and only when the cell is editable;
	 * the method returns false in every case.
	 */
	public boolean onMouseEnter(HTMLElement element) {
		if (!isReadOnly()) {
			if (dojo.hasClass(element, "outliner")) { //$NON-NLS-1$
				dojo.addClass(element, "hover"); //$NON-NLS-1$
			}
		}
		return false;
	}

	public boolean onMouseLeave(HTMLElement element) {
		if (!isReadOnly()) {
			if (dojo.hasClass(element, "outliner")) { //$NON-NLS-1$
				dojo.removeClass(element, "hover"); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Returns true only when an editable cell is clicked on its outliner, which starts summary
	 * editing.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly()) {
			HTMLElement element = (HTMLElement) event.target;
			if (dojo.hasClass(element, "outliner")) { //$NON-NLS-1$
				doEditSummary();
				return true;
			}
		}
		return false;
	}

	/**
	 * If an edit is already open, its input just regains focus; otherwise a new edit starts.
	 */
	public void restoreEditMode() {
		if (fIsEditing) {
			fInPlaceLabelEditor.focusInput();
		} else {
			doEditSummary();
		}
	}

	/**
	 * Does nothing when the cell is read-only or no summary link exists. The callback trims the
	 * typed text, writes it to the SUMMARY attribute and returns the trimmed text. The editor
	 * receives the current text direction before startEdit, then the viewer is told an edit
	 * session began and fIsEditing is set.
	 */
	public void doEditSummary() {
		if (!isReadOnly()) {
			if (fSummaryResourceLink != null) {
				InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(fSummaryResourceLink.domNode, new InPlaceLabelEditor.IInPlaceInputChanged() {
					public String textChanged(String newValue, String oldValue) {
						newValue = dojo.trim(newValue);
						((IPlanElement) fRowEntry.getElement()).setAttributeValue(IPlanItem.SUMMARY, newValue);
						return newValue;
					}
				});

				// onEndEdit is looked up by name, so renaming that private method would break the
				// end-of-edit callback.
				attrs.fEditEndHandler = Functions.getFunction(this, "onEndEdit"); //$NON-NLS-1$
				dojo.addClass(fCellContainer, "editing"); //$NON-NLS-1$
				fInPlaceLabelEditor = new InPlaceLabelEditor(attrs);
				fInPlaceLabelEditor.setBaseTextDir(textDir);
				fInPlaceLabelEditor.startEdit();
				fViewer.onBeginEditSession();
				fIsEditing = true;
			}
		}
	}

	/**
	 * Clears the editing state and passes natural on to the viewer's onEndEditSession, balancing
	 * the onBeginEditSession call in doEditSummary.
	 */
	private void onEndEdit(boolean natural) {
		dojo.removeClass(fCellContainer, "editing"); //$NON-NLS-1$
		fIsEditing = false;
		fViewer.onEndEditSession(natural);
	}

	/**
	 * Read-only cells handle no keys. In edit mode every key is reported as handled, except that
	 * the arrow keys report the result of the row search.
	 */
	public boolean onKeyDown(KeyboardEvent event) {
		if (isReadOnly()) {
			return false;
		}

		if (fIsEditing) {
			switch (event.keyCode) {
				case 38: // arrow up
				case 40: { // arrow down
					final boolean isUp = event.keyCode == 38;
					// Returns false when a neighbouring row was found and true when there is none.
					// A hidden target is scrolled into view first, and doBeginEdit is deferred
					// with a zero timeout so it runs after the current key event has been handled.
					return getViewModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
						public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
							final ViewEntryGadget adjacentEntryGadget = findAdjacent(fRowEntry, readAccessor, isUp);
							if (adjacentEntryGadget != null) {
								if (!adjacentEntryGadget.getViewEntry().isVisible()) {
									((PlanItemRow) adjacentEntryGadget).scrollIntoView();
								}
								BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
									public void run() {
										adjacentEntryGadget.doBeginEdit();
									}
								}, 0);
								return false;
							} else {
								return true;
							}
						}
					});
				}
				case SummaryCell.KEY_CODE_FOR_S: {
					// Only Ctrl+S (Cmd+S on Mac) ends the edit and suppresses the browser default;
					// a plain S is simply consumed.
					if (dojo.isMac() ? event.metaKey : event.ctrlKey) {
						event.preventDefault();
						fInPlaceLabelEditor.stopEdit();
					}
					return true;
				}
			}
			// all other keys are consumed by the editor
			return true;
		} else {
			switch (event.keyCode) {
				case 113: { // F2
					doEditSummary();
					event.preventDefault();
					return true;
				}
				case 13: { // enter
					// Plain Enter navigates the window to the row's work item with
					// location.replace; with the modifier held, control falls out of the switch
					// and false is returned.
					if (dojo.isMac() ? !event.metaKey : !event.ctrlKey) {
						IPlanItem planItem = (IPlanItem) ((IPlanElement) fRowEntry.getElement()).getAdapter(IPlanItem.class);
						BrowserEnvironment.window.location.replace(PlanCellUtils.getWorkItemUri(planItem));
						event.preventDefault();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Walks rows in display order. Example with A expanded holding A1 and A2, followed by B: down
	 * from A2 finds no child and no successor, so it climbs to B; up from B takes predecessor A
	 * and descends through getLastChild to A2. Up from a first child returns its parent unless
	 * that parent is the root.
	 */
	private ViewEntryGadget findAdjacent(IViewEntry<?> viewEntry, IViewModelReader readAccessor, boolean upwards) {
		final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
		if (upwards) {
			IViewEntry<?> candidateEntry = navigator.predecessorEntry(viewEntry);
			if (candidateEntry != null) {
				return getLastChild(fViewer.getViewEntryGadget(candidateEntry), readAccessor);
			} else {
				IViewEntry<?> parentEntry = navigator.parentEntry(viewEntry);
				if (!parentEntry.isRootEntry()) {
					return fViewer.getViewEntryGadget(parentEntry);
				} else {
					return null;
				}
			}
		} else {
			if (fViewer.getExpansionState(viewEntry)) {
				List<IViewEntry<?>> childEntries = navigator.childEntries(viewEntry);
				if (childEntries.size() > 0) {
					return fViewer.getViewEntryGadget(childEntries.get(0));
				}
			}
			IViewEntry<?> candidateEntry = navigator.successorEntry(viewEntry);
			if (candidateEntry != null) {
				return fViewer.getViewEntryGadget(candidateEntry);
			} else {
				return getFirstParentSibling(fViewer.getViewEntryGadget(viewEntry), readAccessor);
			}
		}
	}

	/**
	 * Recurses into the last child while the entry is expanded and has children, returning the
	 * deepest such row, or the entry itself when it is collapsed or childless.
	 */
	private ViewEntryGadget getLastChild(ViewEntryGadget entryGadget, IViewModelReader readAccessor) {
		final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
		if (fViewer.getExpansionState(entryGadget.getViewEntry())) {
			List<IViewEntry<?>> childEntries = navigator.childEntries(entryGadget.getViewEntry());
			if (childEntries.size() > 0) {
				ViewEntryGadget lastChild = fViewer.getViewEntryGadget(childEntries.get(childEntries.size() - 1));
				return getLastChild(lastChild, readAccessor);
			}
		}
		return entryGadget;
	}

	/**
	 * Climbs ancestors until one has a successor sibling; returns null on reaching the root or a
	 * missing parent.
	 */
	private ViewEntryGadget getFirstParentSibling(ViewEntryGadget entryGadget, IViewModelReader readAccessor) {
		final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
		IViewEntry<?> parentEntry = navigator.parentEntry(entryGadget.getViewEntry());
		if (parentEntry == null || parentEntry.isRootEntry()) {
			return null;
		}
		IViewEntry<?> siblingEntry = navigator.successorEntry(parentEntry);
		if (siblingEntry != null) {
			return fViewer.getViewEntryGadget(siblingEntry);
		} else {
			return getFirstParentSibling(fViewer.getViewEntryGadget(parentEntry), readAccessor);
		}
	}

	@Override
	protected void doDestroy() {
		// The link is released before the base class tears the cell down.
		if (fSummaryResourceLink != null) {
			fSummaryResourceLink.destroy(false);
		}
		super.doDestroy();
	}

	@Override
	public void setBaseTextDir() {
		// A null direction from the viewer leaves both textDir and the label untouched.
		String dir = fViewer.getBaseTextDir();
		if (dir == null) {
			return;
		}
		textDir = dir;
		// Before content exists only textDir is recorded; doCreateCellContent calls this again
		// once labelElement is set.
		if (labelElement == null) {
			return;
		}
		// "none" clears both inline styles instead of setting them.
		if (dir.equals("none")) { //$NON-NLS-1$
			dojo.style(labelElement, "direction", ""); //$NON-NLS-1$ //$NON-NLS-2$
			dojo.style(labelElement, "unicodeBidi", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (dir.equals("auto")) { //$NON-NLS-1$
			// For "auto", the replace is repeated on the label's markup until the string stops
			// changing, and the result decides the direction through
			// WorkItemUtil.getStringBaseTextDir.
			String res = labelElement.innerHTML;
			String previous = ""; //$NON-NLS-1$
			while (!res.equals(previous)) {
				previous = res;
				res = res.replace("<[^>]*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			dir = WorkItemUtil.getStringBaseTextDir(res, null);
		}
		dojo.style(labelElement, "direction", dir); //$NON-NLS-1$
		dojo.style(labelElement, "unicodeBidi", "embed"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void setVirtual(boolean isVirtual) {
		// When the cell becomes virtual during an edit, the open editor is stopped before the base
		// class handles virtualization.
		if (isVirtual && fIsEditing) {
			fInPlaceLabelEditor.stopEdit();
		}
		super.setVirtual(isVirtual);
	}

}
