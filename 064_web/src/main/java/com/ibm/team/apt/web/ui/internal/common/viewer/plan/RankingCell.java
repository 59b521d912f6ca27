package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeConfigWidget;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IEditableCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;

/**
 * Shows the human-readable rank and lets the user type a 1-based position among the ranked
 * siblings under the same parent.
 */
public class RankingCell extends AttributeCell implements IMouseClickHandler, IMouseOverListener, IKeyboardHandler, IEditableCell {

	private HTMLElement fCellContainer;
	private HTMLElement fRankCell;
	private boolean fIsEditing;
	private HTMLElement fRankLabelCell;
	private InPlaceLabelEditor fInPlaceLabelEditor;
	private IViewModel fViewModel;
	private int fInitialItemRank;
	private int fFinalItemRank;
	private int fLargestPermissibleRank;
	protected final PlanModeConfigWidget.PlanModeEditData fInput;

	/**
	 * @param planningAttribute the attribute shown in this cell
	 * @param propertyColumn the column of this cell
	 * @param rowEntry the row of this cell
	 * @param viewer the owning viewer, may be null
	 */
	public RankingCell(IPlanningAttribute<?> planningAttribute, IPropertyColumn propertyColumn,
			IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(planningAttribute, propertyColumn, rowEntry, viewer);
		// Without a viewer, fViewModel stays null, so doEditRanking and moveItemToFinalPosition
		// must not run for such cells.
		if (viewer != null) {
			fViewModel = getViewModel();
			fInput = (PlanModeConfigWidget.PlanModeEditData)viewer.getViewModel().getInput();
		}
		else {
			fInput = null;
		}
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget#doCreateCellContent(com.ibm.jdojo.dom.HTMLElement)
	 */
	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "rank"); //$NON-NLS-1$

		fCellContainer = cellContainer;

		fRankCell = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("outliner"), fCellContainer); //$NON-NLS-1$
		
		// this is the label, shown when/not in edit mode
		fRankLabelCell = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label")); //$NON-NLS-1$ 
		labelElement = createLabel(getFormattedRank());
		dojo.place(labelElement, fRankLabelCell);
		dojo.place(fRankLabelCell, fRankCell);

		dojo.place(fRankCell, fCellContainer);		
	}

	private String getFormattedRank() {
		return RankFormatter.getFormattedRank((HumanReadableNewRankingAttribute.RankInfo)getAttributeValue(), fRowEntry, null);
	}
	
	/**
	 * If an edit is already open, only its input is refocused; otherwise a new edit starts.
	 */
	public void restoreEditMode() {
		if (fIsEditing) {
			fInPlaceLabelEditor.focusInput();
		}
		else {
			doEditRanking();
		}
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler#onKeyDown(com.ibm.jdojo.dom.events.KeyboardEvent)
	 */
	@Override
	public boolean onKeyDown(KeyboardEvent event) {
		final int value = event.keyCode;
		// space, left arrow, right arrow
		if (value == 32 || value == 37 || value == 39) {
			// Space and the left/right arrows are reported as handled so they stay with this cell.
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseEnter(com.ibm.jdojo.dom.HTMLElement)
	 */
	public boolean onMouseEnter(HTMLElement element) {
		if (!isReadOnly()) {
			if (dojo.isDescendant(element, fRankCell)) {
				dojo.addClass(fRankCell, "hover");
			}
		}
		
		return false;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener#onMouseLeave(com.ibm.jdojo.dom.HTMLElement)
	 */
	public boolean onMouseLeave(HTMLElement element) {
		if (!isReadOnly()) {
			if (dojo.isDescendant(element, fRankCell)) {
				dojo.removeClass(fRankCell, "hover");
			}
		}
		return false;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler#onMouseClick(com.ibm.jdojo.dom.events.MouseEvent)
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly()) {
			HTMLElement element = (HTMLElement)event.target;
			// A click starts an edit only inside the rank box and only while the label is not
			// hidden.
			if (
					dojo.isDescendant(element, fRankCell)
					&&
					!dojo.hasClass(fRankLabelCell, "hidden")
			)
			{
				doEditRanking();
				return true;
			}
		}
		return false;
	}
	
	public static void setSortMode(IConfigurationElement input) {
	}

	/**
	 * setValue is a no-op, so typed text is never written back by the editor. The label is rebuilt
	 * from the model in onEndEdit.
	 */
	private static class InPlaceRankEditor extends InPlaceLabelEditor {

		public InPlaceRankEditor(InPlaceLabelEditor.InPlaceLabelEditorAttrs params) {
			super(params);
		}

		@Override
		public void setValue(String newValue) {
			// ignored
		}

	}

	public void doEditRanking() {
		
		if (isReadOnly()) {
			return;
		}
		
		IPlanElement sourceElement = (IPlanElement)fRowEntry.getElement();
		IPlanElement[] sortedElements = ((PlanModel)fViewModel.getInput()).getSortedPlanElements();
		// Siblings are filtered from the plan's sort order, so their index + 1 is their displayed
		// position.
		IPlanElement[] rankedSiblings = getRankedSiblings(sortedElements,fRowEntry);
		
		// determine the initial item rank. If equals -1, this plan item is unranked.
		determineInitialItemRank(sourceElement, rankedSiblings);
		
		// get the highest rank currently in use for this parent
		fLargestPermissibleRank = getLargestPermissibleRank(rankedSiblings,sourceElement);
		
		// empty the rank label if this item is not ranked
		if (!isRanked(sourceElement)) {
			// An unranked item starts the edit with an empty field.
			dojo.empty(labelElement);
		}
		else
		if (isCompoundRank(sourceElement)) {
			// A compound rank such as "2.3" is shown as its plain position among siblings (e.g.
			// "3") while editing.
			setLabelText(JSNumbers.toString(fInitialItemRank));
		}
	
		final number.FormatOptions options = new number.FormatOptions();
		
		InPlaceLabelEditor.InPlaceLabelEditorAttrs attrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(
				fRankLabelCell,
				new InPlaceLabelEditor.IInPlaceInputChanged(){

					@Override
					public String textChanged(String newValue, String oldValue) {
						// this is the value set in the rank editor - a string representing an integer >=1.
						newValue = dojo.trim(newValue);
						// A blank entry keeps the previous value.
						if (newValue == "") { //$NON-NLS-1$
							// if no rank is typed, then the rank is unchanged
							fFinalItemRank = JSNumbers.parseInt(oldValue);
						}
						else {
							// Ranks past the end would leave a gap. With 4 ranked siblings and a
							// ranked item, typing 7 asks to use 4 instead.
							if (JSNumbers.parseInt(newValue) > fLargestPermissibleRank) {
								String msg = NLS.bind("The number entered creates a gap in the plan ranking. Proceed with assigning the next available rank (${0}) to the plan item?",
										fLargestPermissibleRank); 
								// Cancelling returns null, which leaves the typed text and skips
								// fFinalItemRank.
								if (!BrowserEnvironment.window.confirm(msg)) {
									// we are cancelled - retain the text, and do nothing.
									return null;
									
								}
								fFinalItemRank = fLargestPermissibleRank;
							}
							else 
								fFinalItemRank = JSNumbers.parseInt(newValue);
						}
						
						// Zero is not a valid 1-based rank, so the old value is restored.
						if (fFinalItemRank == 0)
							fFinalItemRank = JSNumbers.parseInt(oldValue);

						return number.format(fFinalItemRank, options);
					}
			
				},
				
				new InPlaceLabelEditor.IInPlaceValueSet(){

					@Override
					public void setValueDone() {
						moveItemToFinalPosition();
					}
					
				},
				true);
		
		// The handler is looked up by method name, so renaming onEndEdit breaks the end-of-edit
		// path without a compile error.
		attrs.fEditEndHandler = (InPlaceLabelEditor.IEditEndHandler)Functions.getFunction(this, "onEndEdit");
  
		dojo.addClass(fCellContainer, "editing");
		fInPlaceLabelEditor = new InPlaceRankEditor(attrs);

		fInPlaceLabelEditor.setBaseTextDir(textDir);
		fInPlaceLabelEditor.startEdit();
		// Every begin must be matched by onEndEdit, which closes the viewer's edit session.
		fViewer.onBeginEditSession();
		fIsEditing = true;
	}
	
	private boolean isCompoundRank(IPlanElement planElement) {
		IPlanningAttributeIdentifier referenceAttribute = getReferenceAttribute(planElement);
		if (referenceAttribute == null) {
			return false;
		}
		IReferences parentReferences = (IReferences)planElement.getAttributeValue(referenceAttribute);
		// Compound means the item has at least one parent reference; with no reference attribute
		// it is never compound.
		if (parentReferences.getReferences().length > 0) {
			return true;
		}
		return false;		
	}

	private void onEndEdit(boolean natural) {
		// The label is rebuilt from the stored attribute, not the typed text.
		setLabelText(getFormattedRank());
		dojo.removeClass(fCellContainer, "editing");
		fIsEditing = false;
		fViewer.onEndEditSession(natural);
	}
	
	/**
	 * @param readableRanking the text to show in the label
	 */
	private void setLabelText(final String readableRanking) {
		dojo.empty(labelElement);
		labelElement.appendChild(dojo.doc.createTextNode(readableRanking));
	}

	/**
	 * @param finalRank the final readable rank of the item
	 */
	public void setfFinalItemRank(int finalRank) {
		fFinalItemRank = finalRank;
	}


	/**
	 * @param sortedElements the sorted plan elements
	 * @param rowEntry the row whose ranked siblings are wanted
	 * @return the ranked siblings of the row's element
	 */
	private IPlanElement[] getRankedSiblings(IPlanElement[] sortedElements,
			IViewEntry<? extends IMappable> rowEntry) {

		final IPlanElement parentInTree = viewParent(rowEntry);
		return getRankedChildren(sortedElements, parentInTree);
	}
	
	
	public IPlanElement[] getRankedChildren(
			IPlanElement[] sortedElements, final IPlanElement parent) {
		// Filtering keeps the order of sortedElements, which the positional arithmetic elsewhere
		// relies on.
		return (IPlanElement[])dojo.filter(
    			sortedElements, 
				new dojo.Selector<IPlanElement>(){
					@Override
					public boolean select(IPlanElement item, int index,
							IPlanElement[] arr) {
						if (isRanked(item) && RankingCell.this.isParent (parent,item)) {
								return true;
						}
						return false;
					}
    			}
		);
	}

	/**
	 * Returns true if the candidateParent is the parent of the supplied element
	 * @param candidateParent candidate parent to test for 
	 * @param element supplied element
	 * @return true if the candidateParent is actually the parent of the element.
	 */
	private boolean isParent(IPlanElement candidateParent, IPlanElement element) {
		IPlanningAttributeIdentifier referenceAttribute = getReferenceAttribute(element);
		// With no reference attribute every item is top-level, so only a null candidate matches.
		if (referenceAttribute == null) {
		if (candidateParent == null) {
				return true;
			}
			return false;
		}
		
		IReferences actualParents = (IReferences)element.getAttributeValue(referenceAttribute);
		if (candidateParent == null) {
			// A null candidate means "top level": it matches only elements with no parent
			// references.
			if (actualParents.getReferences().length == 0)
				return true;
			return false;
		}
		
		else {
			for (IReference actualParent: actualParents.getReferences()) {
				if (actualParent.getItemHandle().getItemId() == candidateParent.getIdentifier()) {
					return true;
				}
			}
		}		
		return false;
	}

	/**
	 * Get the compound rank reference attribute, or null if this human readable-rank attribute is not a compound rank.
	 * @param sourceElement
	 * @return ref attribute or null if not a compound ranking attribute.
	 */
	public IPlanningAttributeIdentifier getReferenceAttribute(IPlanElement sourceElement) {
		Object hrrAttribute = sourceElement.getPlanModel().findAttribute(IPlanItem.HUMAN_READABLE_NEW_RANKING);
		if (hrrAttribute != null) {
		// Returns null when the human-readable ranking attribute has no reference attribute.
		return ((HumanReadableNewRankingAttribute)hrrAttribute).getReferenceAttribute();
		}
		return null;
	}


	/**
	 * Determine the initial rank from the ordered sibling list
	 * @param sourceElement
	 * @param sortedElements
	 */
	public void determineInitialItemRank(IPlanElement sourceElement, IPlanElement[] sortedElements) {
		for (int index = 0; index < sortedElements.length; ++index) {
			if (sortedElements[index].getIdentifier().equals(sourceElement.getIdentifier())) {
				fInitialItemRank = index+1; // ranks are 1-based
				return;
			}
		}
		// -1 means the item is not among the ranked siblings.
		fInitialItemRank = -1; // unranked
	
	}

	/**
	 * Returns true if the item is ranked
	 * @param element
	 * @return true if item is ranked
	 */
	private boolean isRanked(IPlanElement element) {
		NewRankingAttribute.Value rankingAttributeValue = (NewRankingAttribute.Value)element.getAttributeValue(IPlanItem.NEW_RANKING);
		// An unspecified value and the explicit UNRANKED value both count as unranked.
		if (rankingAttributeValue.isSpecified() && !rankingAttributeValue.equals(NewRankingAttribute.Value.UNRANKED)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean isDefaultValue(Object value) {
		return RankFormatter.isDefaultValue(value);
	}

	
	
	private void moveItemToFinalPosition() {
		IPlanModel plan = (IPlanModel)fViewModel.getInput();
		IPlanElement sourceElement = (IPlanElement)fRowEntry.getElement();

		// Siblings are recomputed at commit time, since the plan may have changed during the edit.
		IPlanElement[] sortedElements = ((PlanModel)plan).getSortedPlanElements();
		IPlanElement[] rankedSiblings = getRankedSiblings(sortedElements,fRowEntry);
		int finalItemRank = fFinalItemRank;
		int largestPermissibleRank = fLargestPermissibleRank;
		setRankRelativeToSiblings(sourceElement, rankedSiblings,
				finalItemRank, largestPermissibleRank);
	}

	/**
	 * Set the new rank relative to the Plan element's new siblings.
	 * @param sourceElement source Plan Element to be set.
	 * @param rankedSiblings the current calculated list of non-null rank ordered siblings, sorted in order.
	 * @param newRank the readable rank of the item.
	 * @param highestRank the highest permissible non-null rank value, for this parent.
	 */
	public void setRankRelativeToSiblings(IPlanElement sourceElement,
			IPlanElement[] rankedSiblings, int newRank, int highestRank) {
		IPlanElement newPredecessorElement = null;
		IPlanElement newSuccessorElement = null;

		boolean itemWasUnranked = !isRanked(sourceElement);

		// moving to the first position: only a successor is needed
		if (newRank == 1) {
			// set to a successor
			newSuccessorElement = rankedSiblings[0];
		}
		else if (newRank == highestRank) {
			// set to the last (highest) rank.
			if (itemWasUnranked) {
				// An unranked item is not in the list: highestRank is count + 1, so the last
				// sibling sits at highestRank - 2.
				newPredecessorElement = rankedSiblings[highestRank-2];
			}
			else {
				newPredecessorElement = rankedSiblings[highestRank-1];
			}
		}
		else if (!itemWasUnranked &&  (newRank >= fInitialItemRank)) {
			newPredecessorElement = rankedSiblings[newRank-1];
			newSuccessorElement = rankedSiblings[newRank];
		}
		else {
			// Moving up, or placing an unranked item, inserts before the item now at newRank.
			// Example: A,B,C,D, moving D to 2 places it between A and B.
			newPredecessorElement = rankedSiblings[newRank-2];
			newSuccessorElement = rankedSiblings[newRank-1];
		}
		setNewRank(sourceElement, newPredecessorElement, newSuccessorElement);
	}

	/**
	 * @param sourceElement the element to move
	 * @param newPredElement the new predecessor, or null
	 * @param newSucElement the new successor, or null
	 */
	public void setNewRank(IPlanElement sourceElement,
			IPlanElement newPredElement, IPlanElement newSucElement) {
		// A null predecessor or successor stands for the start or end of the sibling range.
		NewRankCalculator newRankCalculator = NewRankCalculator.fromPlan((IPlanModel)fViewModel.getInput());
		newRankCalculator.moveItemIntegerBased(sourceElement, newPredElement, newSucElement);
	}
	
	/**
	 * @param siblingElements the ranked siblings
	 * @param sourceElement the element being ranked
	 * @return the largest rank that may be assigned to the element
	 */
	public int getLargestPermissibleRank(
			IPlanElement[] siblingElements, IPlanElement sourceElement) {
		int largestrank = 0;
		for (IPlanElement planElement: siblingElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			// Only siblings that adapt to IPlanItem and are ranked are counted.
			if (planItem != null && isRanked(planElement)) {
					largestrank++;
			}
		}
		
		
		// Example: 3 ranked siblings and an unranked item give 4; a ranked item among them gives
		// 3.
		if (!isRanked(sourceElement)) {
			// if the plan item is currently unranked, the largest
			// possible rank is next available ranked value.
			largestrank++;
		}
		
		
		return largestrank;
	}

	/**
	 * @param rowEntry the row whose parent is wanted
	 * @return the parent plan element in the view, or null
	 */
	private IPlanElement viewParent(final IViewEntry<? extends IMappable> rowEntry) {
		IPlanElement planElement = (IPlanElement)rowEntry.getElement();
		IPlanningAttributeIdentifier referenceAttribute = getReferenceAttribute(planElement);
		// Without a reference attribute, null is returned, so all ranked items are treated as
		// top-level siblings, matching isParent.
		if (referenceAttribute != null) {
			
			return (IPlanElement)((IViewEntry<?>)rowEntry).getModel().readModel(new IViewModelReadFunction<IPlanElement,RuntimeException>(){

				@Override
				public IPlanElement run(IViewModelReader readAccessor)
						throws RuntimeException {
					IViewEntry<?> viewParent = readAccessor.getParent(rowEntry);
					if (viewParent != null && viewParent.getElement() instanceof IPlanElement) {
						return (IPlanElement)viewParent.getElement();
					}
					return null;
				}
				
			});
			
		}
		return null;
	}

	
}
