/*
 * Builds the board card for one plan element: a header gadget on top and a container holding one
 * gadget per eligible plan column, each shown or hidden by the current card size. getHTMLElement
 * builds the DOM on its first call. It registers a factory and a per-size visibility map for each
 * column, then lays out the card for the size stored in the CardSizeManager and colours it.
 * Refresh and update calls route attribute ids either to the header or to the matching column
 * gadget. Whether the card can be dragged depends on edit state, the subclass's BoardMoveHelper,
 * read-only state, project match and the blocked flag. The read-only state lives only as a CSS
 * class on the root element.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.OrderedMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IReadOnlyInPlan;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CardDisplaySize;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanAttributeColumnPropertyDescriptor;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.EditableGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.TaskboardSummaryGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.SummaryGadgetFactory;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ErrorGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IEditable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IUpdateable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDraggable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;

public abstract class TaskNote extends AbstractDojoObjectHTMLGadget
		implements IMappable, IRefreshable, IDestroyable, IDraggable, IEditable {

	/**
	 * One entry per displayed column: the column, the factory for its gadget, the gadget once
	 * built, and a map from CardDisplaySize name to whether the column shows at that size.
	 */
	static class FactoryPairs {
		IPropertyColumn attribute;
		IHTMLGadgetFactory<?> factory;
		/**
		 * Stays null until createGadget runs for a size that shows this column, so columns never
		 * shown have no gadget to refresh or destroy.
		 */
		IHTMLGadget gadget;
		JSMap<Boolean> isSize;
	}

	private final PlanElement fWorkItem;

	private final IPropertyColumn[] fAttributes;

	// components
	private TaskNoteHeaderGadget fHeaderElement;

	// body

	private HTMLElement fAttributesContainer;

	protected NativeDragHelper fDragHelper;

	/**
	 * Keyed by column id and kept in column order, so cells are laid out in that order; it is
	 * filled once, during the first getHTMLElement call.
	 */
	private final OrderedMap<FactoryPairs> fFactoryByAttributeIdentifier;
	private TaskboardSummaryGadget fSummaryGadget;
	private final CardSizeManager fCardSizeManager;

	private final CardColorizer fCardColorizer;

	private final CardMenuCreator fCardMenuCreator;

	private final CardOutplacedMarker fCardOutplacedMarker;

	private final CustomMarkerTag[] fCustomTags;
	
	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNote"; //$NON-NLS-1$
	
	private static final String CARD_SIZE_CLASS_PREFIX = "card-size-"; //$NON-NLS-1$

	public static final String HEADER_CLASS_NAME = CLASS_NAME + "-header"; //$NON-NLS-1$

	public static final String ATTRIBUTES_CONTAINER_CLASS_NAME = CLASS_NAME
			+ "-attributesContainer"; //$NON-NLS-1$

	public static final String ATTRIBUTE_CLASS_NAME = CLASS_NAME + "-attribute"; //$NON-NLS-1$

	public static final String READ_ONLY_CLASS_NAME = "readOnly";

	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragStart;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragEnd;
	
	/**
	 * Non-null while an attribute gadget is being edited; canDrag returns false during that time.
	 */
	private IEditable fEditingAttribute;

	private ListenerCollection.IListener<Void, EditableGadget<?>> onAttributeEditStart;

	private ListenerCollection.IListener<Void, EditableGadget<?>> onAttributeEditFinish;

	private boolean fSelected;
	
	public TaskNote(PlanElement workItem, CardSizeManager cardSizeManager,
			IPropertyColumn[] attributes, CardColorizer cardColorizer, CardMenuCreator menuCreator, CardOutplacedMarker cardOutplacedMarker, CustomMarkerTag[] customTags) {
		super();
		fWorkItem = workItem;
		fCardSizeManager = cardSizeManager;
		fAttributes = attributes;
		fFactoryByAttributeIdentifier = new OrderedMap<TaskNote.FactoryPairs>();
		fCardColorizer = cardColorizer;
		fCardMenuCreator = menuCreator;
		fCardOutplacedMarker= cardOutplacedMarker;
		fCustomTags = customTags;
	}

	protected abstract BoardMoveHelper getBoardMoveHelper();

	/**
	 * Builds the gadget only when the pair has none yet, so a gadget is reused when the card size
	 * changes. The summary factory is handled separately so that getSummaryGadget can return its
	 * gadget. Editable gadgets get edit start and finish listeners that toggle dragging. Any
	 * exception is logged and replaced by an ErrorGadget, so one bad column does not stop the card
	 * from rendering.
	 */
	protected void createGadget(FactoryPairs pair) {

		if (pair.gadget == null) {
			try {
				if (pair.factory instanceof SummaryGadgetFactory) {
					fSummaryGadget = ((SummaryGadgetFactory) pair.factory).createTaskboardSummaryGadget();
					pair.gadget = fSummaryGadget;
				} else {
					pair.gadget = pair.factory.createGadget();
				}
				pair.gadget.setParent(this);
				if (pair.gadget instanceof EditableGadget) {
					((EditableGadget<?>) pair.gadget).addListener(EditableGadget.EditableGadgetListenerType.EDIT_START,
							dojo.hitch(this, onAttributeEditStart));
					((EditableGadget<?>) pair.gadget).addListener(EditableGadget.EditableGadgetListenerType.EDIT_FINISH,
							dojo.hitch(this, onAttributeEditFinish));
				}
			} catch (Exception e) {
				Console.error(e);
				pair.gadget = new ErrorGadget();
				pair.gadget.setParent(this);
			}
		}
	}

	/**
	 * Lays out the attribute cells for one size. The container is created under the root on the
	 * first call and emptied on later calls. Then a cell is built for each pair flagged for that
	 * size, and the current read-only state is passed to editable gadgets.
	 */
	protected void _setCardSize(CardDisplaySize size) {

		if (fAttributesContainer == null) {
			fAttributesContainer = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElement.HTMLElementAttrs().className(ATTRIBUTES_CONTAINER_CLASS_NAME), fRootElement);
		} else {
			while (fAttributesContainer.hasChildNodes()) {
				fAttributesContainer.removeChild(fAttributesContainer.firstChild);
			}
		}
		/*
		 * Create Gadgets :
		 */
		boolean readOnly = isWorkItemReadOnly();
		String sizeClass = classForCardSize(size);
		// Each size's class is added to or removed from the root depending on whether it matches
		// the requested size's class, so size-specific CSS applies.
		for (CardDisplaySize sizeIterator : CardDisplaySize.values()) {
			String sizeIteratorClass = classForCardSize(sizeIterator);
			dojo.toggleClass(fRootElement, sizeIteratorClass, sizeIteratorClass == sizeClass);
		}
		for (FactoryPairs pair : fFactoryByAttributeIdentifier.getValueArray()) {

			if (pair.isSize.get(size.name())) {
				HTMLElement element = (HTMLElement) dojo.create(HTMLTags.DIV,
						new HTMLElement.HTMLElementAttrs().className(ATTRIBUTE_CLASS_NAME).title(pair.attribute.getLabel()),
						fAttributesContainer);

				createGadget(pair);
				// If the gadget fails to give its element, only this cell shows an error gadget;
				// the pair keeps its gadget.
				try {
					element.appendChild(pair.gadget.getHTMLElement());
					if (pair.gadget instanceof IEditable) {
						((IEditable) pair.gadget).setReadOnly(readOnly);
					}
				} catch (Exception e) {
					Console.error(e);
					element.appendChild(new ErrorGadget().getHTMLElement());
				}
			}
		}

	}

	private String classForCardSize(CardDisplaySize size) {	
		// For example, a size whose id is "Large" gives the class "card-size-large".
		return CARD_SIZE_CLASS_PREFIX + size.getId().toLowerCase();
	}

	private void _colorizeCard() {
		dojo.style(fHeaderElement.getHTMLElement(),
				new CSS2Properties.CSS2Attrs().backgroundColor(fCardColorizer.getHeaderColor()));
		dojo.style(fRootElement, new CSS2Properties.CSS2Attrs().backgroundColor(fCardColorizer.getBodyColor()));
	}

	/**
	 * Lays out the card and then records the size for this work item id, so the next
	 * getHTMLElement call restores it.
	 */
	public void setCardSize(CardDisplaySize size) {
		_setCardSize(size);
		fCardSizeManager.setCardSize(getIdentifier(), size);
	}

	@Override
	public HTMLElement getHTMLElement() {

		// The card is built only once; later calls return the same root.
		if (fRootElement == null) {

			fRootElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));

			fRootElement.appendChild(createHeader());
			this.addConnectionHandles();

			// Counts every column that passes the exclusion test, including those without a
			// PlanAttributeColumnPropertyDescriptor, so default visibility depends on position
			// among all such columns.
			int currentAttributeCount = 0;
			for (IPropertyColumn attribute : fAttributes) {
				// Action, marker, read-only and dirty columns get no cell; refreshSubGadget
				// handles these ids through the header or setReadOnly.
				if ((attribute.getId() != PlanColumns.ACTION.getIdentifier())
						&& (attribute.getId() != PlanColumns.MARKER.getIdentifier())
						&& (attribute.getId() != IPlanItem.READ_ONLY_IN_PLAN.getId())
						&& (attribute.getId() != IPlanItem.DIRTY.getId())) {
					if (attribute
							.getPropertyDescriptor() instanceof PlanAttributeColumnPropertyDescriptor) {
						FactoryPairs pair = new FactoryPairs();
						pair.isSize = new JSMap<Boolean>();
						pair.attribute = attribute;
						pair.factory = ((PlanAttributeColumnPropertyDescriptor) attribute
								.getPropertyDescriptor())
								.newGadgetFactory(attribute, fWorkItem);
						fFactoryByAttributeIdentifier.addElementAtEnd(attribute.getId(), pair);
						IColumnDescription columnDesc = ((PlanAttributeColumnPropertyDescriptor) attribute
								.getPropertyDescriptor()).getColumnDescription();
						pair.isSize = new JSMap<Boolean>();
						for (CardDisplaySize size : CardDisplaySize.values()) {
							// An explicit column parameter wins, and only a value equal to "true"
							// in any case counts as true. Without one, a column shows while its
							// position is below the size's default count: with a default of 3, the
							// columns counted 0, 1 and 2 show and the fourth does not.
							String shouldDisplay = columnDesc.getParameter(size.name());
							if (shouldDisplay == null) {
								pair.isSize.put(size.name(), (currentAttributeCount < size.getDefaultSize()));	
							} else {
								pair.isSize.put(size.name(), shouldDisplay.toLowerCase().equals("true")); //$NON-NLS-1$
							}
							
						}
					}
					currentAttributeCount++;
				}
			}
			// Layout must come after the loop, because it reads the pairs and visibility maps the
			// loop fills.
			_setCardSize(fCardSizeManager.getCardSize(getIdentifier()));
			_colorizeCard();
			// isReadOnly reads this class back, so it has to be set here for setReadOnly to see
			// the state correctly.
			dojo.toggleClass(fRootElement, READ_ONLY_CLASS_NAME , isWorkItemReadOnly());
			
		}

		return fRootElement;
	}

	/**
	 * Walks up the parent chain while the parent is a gadget but not a viewer. It returns the
	 * viewer cast to AbstractBoardViewer, or null when the chain ends at a parent that is neither.
	 */
	protected AbstractBoardViewer getViewer() {
		IHTMLGadget gadget = this;
		while (gadget != null && !(gadget.getParent() instanceof IViewModelViewer)
				&& gadget.getParent() instanceof IHTMLGadget) {
			gadget = (IHTMLGadget) gadget.getParent();
		}
		if (gadget.getParent() instanceof IViewModelViewer) {
			return (AbstractBoardViewer) gadget.getParent();
		} else {
			return null;
		}
	}
	
	/**
	 * A read-only viewer makes every card read-only; otherwise the element's READ_ONLY_IN_PLAN
	 * value decides, and that value must be present.
	 */
	protected boolean isWorkItemReadOnly() {
		AbstractBoardViewer viewer = getViewer();
		if (viewer != null && viewer.isReadOnly()) {
			return true;
		}
		IReadOnlyInPlan readOnlyInPlan = (IReadOnlyInPlan) fWorkItem.getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
		return readOnlyInPlan.isReadOnly();
	}

	@Override
	public void refreshGadget() {
		// Refreshes the header and then every configured column, including excluded ones, whose
		// ids refreshSubGadget sends to the header or to setReadOnly.
		fHeaderElement.refreshGadget();
		for (IPropertyColumn attribute : fAttributes) {
			refreshSubGadget(attribute.getIdentifier());
		}

	}

	/**
	 * Status report ids refresh the header's plan checks, dirty ids update the header's dirty
	 * marker, and read-only ids recompute read-only state. Any other id goes to its column gadget
	 * if that gadget exists, preferring a refresh and otherwise pushing the attribute's current
	 * value.
	 */
	public void refreshSubGadget(String attributeIdToRefresh) {
		// The lookup uses the mapped column id, while the value in the last branch is read with
		// the original id.
		FactoryPairs pair = fFactoryByAttributeIdentifier.getElementByIdentifier(getColumnIdentifier(attributeIdToRefresh));
		if (attributeIdToRefresh == PlanColumns.ACTION.getIdentifier()
				|| attributeIdToRefresh == PlanColumns.MARKER.getIdentifier()) {
			// Do nothing
		} else if (attributeIdToRefresh == IPlanItem.STATUS_REPORT.getId()) {
			fHeaderElement.refreshPlanChecks();
		} else if (attributeIdToRefresh == IPlanItem.DIRTY.getId()) {
			fHeaderElement.setDirty((DirtyAttribute.DirtyAttributes) fWorkItem.getAttributeValue(IPlanItem.DIRTY));
		} else if (attributeIdToRefresh == IPlanItem.READ_ONLY_IN_PLAN.getId()) {
			setReadOnly(isWorkItemReadOnly());
		} else if (pair != null && pair.gadget != null) {
			if (pair.gadget instanceof IRefreshable) {
				((IRefreshable) pair.gadget).refreshGadget();
			} else if (pair.gadget instanceof IUpdateable) {
				((IUpdateable) pair.gadget).setGadgetValue(
					fWorkItem.getAttributeValue(new PlanningAttributeIdentifierImpl(attributeIdToRefresh)));
			}
		}
	}

	/**
	 * A change to HUMAN_READABLE_NEW_RANKING is shown by the gadget registered under
	 * HUMAN_READABLE_RANKING.
	 */
	private String getColumnIdentifier(String attributeId) {
		if (attributeId == IPlanItem.HUMAN_READABLE_NEW_RANKING.getId()) {
			return IPlanItem.HUMAN_READABLE_RANKING.getId();
		} else {
			return attributeId;
		}
	}
	
	/**
	 * A null array means refresh everything; otherwise the header plus each listed id is
	 * refreshed.
	 */
	public void update(String[] elementsToUpdate) {
		if (elementsToUpdate != null) {
			fHeaderElement.refreshGadget();
			for (String elementToUpdate : elementsToUpdate) {
				refreshSubGadget(elementToUpdate);
			}
		}else {
			refreshGadget();
		}
	}

	/**
	 * The header gets the work item, custom tags, menu creator, outplaced marker and colorizer,
	 * and is created only once.
	 */
	private HTMLElement createHeader() {

		if (fHeaderElement == null) {
			fHeaderElement = new TaskNoteHeaderGadget(
					new TaskNoteHeaderGadget.TaskNoteHeaderGadgetParameters()
							.fWorkItem(fWorkItem).fCustomTags(fCustomTags).fCardMenuCreator(fCardMenuCreator)
							.fCardOutplacedMarker(fCardOutplacedMarker).fCardColorizer(fCardColorizer));
			fHeaderElement.setParent(this);
		}
		return fHeaderElement.domNode;
	}

	protected void addConnectionHandles() {
		// Handle drag operation :
		if (fDragHelper != null) {
			fDragHelper.destroy();
		}
		fDragHelper = new NativeDragHelper(this);
		fDragHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_START,
				dojo.hitch(this, onDragStart));
		fDragHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_END,
				dojo.hitch(this, onDragEnd));

	}

	public IHTMLGadget getSummaryGadget() {
		return fSummaryGadget;
	}

	@Override
	public String getIdentifier() {
		return fWorkItem.getIdentifier();
	}

	/**
	 * Tears down the header, the drag helper, and each column's factory and gadget. Widgets are
	 * destroyed recursively and other gadgets through IDestroyable.
	 */
	@Override
	public void destroy() {
		if (fHeaderElement != null) {
			fHeaderElement.destroyRecursive(true);
		}
		if (fDragHelper != null) {
			fDragHelper.destroy();
		}
		for (FactoryPairs pair : fFactoryByAttributeIdentifier.getValueArray()) {
			if (pair.factory instanceof IDestroyable) {
				((IDestroyable) pair.factory).destroy();
			}
			if (pair.gadget instanceof _Widget) {
				((_Widget) pair.gadget).destroyRecursive(true);
			} else if (pair.gadget instanceof IDestroyable) {
				((IDestroyable) pair.gadget).destroy();
			}
		}
	}

	protected boolean onDragStart(NativeDragHelper.DragObject data) {
		// The return value tells the drag helper whether the drag may begin; the move helper is
		// told about the drag only when it is allowed.
		if (getBoardMoveHelper().canDrag(this)) {
			getBoardMoveHelper().onDrag(this, data);
			return true;
		}
		return false;
	}

	protected boolean onDragEnd(NativeDragHelper.DragObject data) {
		getBoardMoveHelper().onDragEnd(this, data);
		return true;
	}

	/**
	 * Check if the work item and the plan belong to the same project
	 */
	public boolean doesItemBelongToCurrentProject(){
		// Only IWorkItem items can pass; the test compares the project area item ids of the work
		// item and of the plan model's plan record.
		IUIItem item = fWorkItem.getItem();
		if (item instanceof IWorkItem){
			String workItemProjectId = ((IWorkItem) item).getProjectArea().getItemId();
			String planModelProjectId = ((IPlanRecord) ((PlanModel) fWorkItem.getPlanModel()).getItem()).getProjectArea().getItemId();
			if (workItemProjectId == planModelProjectId){
				return true;
			}
		}
		return false;
	}
	
	public boolean canDrag() {
		// Dragging needs all five conditions together: no attribute in edit, move helper approval,
		// not read-only, same project, and not blocked.
		return (fEditingAttribute == null && getBoardMoveHelper().canDrag(this) && !isWorkItemReadOnly() && doesItemBelongToCurrentProject()  && isNotBlocked());
	}
	
	private boolean isNotBlocked() {
		// An element without the BLOCKED attribute counts as not blocked.
		Boolean isBlocked = false;
		if (fWorkItem.isDefined(IPlanItem.BLOCKED)) {
			isBlocked = (Boolean) fWorkItem.getAttributeValue(IPlanItem.BLOCKED);
		}
		return !JSBoolean.Boolean(isBlocked);
	}
	
	public PlanElement getWorkItem() {
		return fWorkItem;
	}

	protected void onAttributeEditStart(EditableGadget<?> attribute) {
		fEditingAttribute = attribute;
		// With fEditingAttribute now set, canDrag is false, so dragging is disabled for the whole
		// edit.
		fDragHelper.disableDragDrop(!canDrag());
	}

	protected void onAttributeEditFinish(EditableGadget<?> attribute) {
		fEditingAttribute = null;
		// Dragging comes back only if the other canDrag conditions still hold.
		fDragHelper.disableDragDrop(!canDrag());
	}

	public HTMLElement getDragHTMLElement() {
		return fRootElement;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Does nothing when the class already matches. fRootElement and fDragHelper must already
		// exist, so getHTMLElement has to have run.
		if (readOnly != isReadOnly()) {
			dojo.toggleClass(fRootElement, READ_ONLY_CLASS_NAME, readOnly);
			fDragHelper.disableDragDrop(!canDrag());
			for (FactoryPairs pair : fFactoryByAttributeIdentifier.getValueArray()) {
				if (pair.gadget != null && pair.gadget instanceof IEditable) {
					((IEditable)pair.gadget).setReadOnly(readOnly);
				}
			}
		}
	}
	
	public boolean isReadOnly() {
		return dojo.hasClass(fRootElement, READ_ONLY_CLASS_NAME);
	}
	
	private static final String TaskNote_UNEXPECTED_NOT_IMPLEMENTED_START_EDITING = "Not Implemented: startEditing";
	private static final String TaskNote_UNEXPECTED_NOT_IMPLEMENTED_STOP_EDITING = "Not Implemented: stopEditing";
	private static final String TaskNote_UNEXPECTED_NOT_IMPLEMENTED_IS_EDITING = "Not Implemented: isEditing";

	@Override
	public void startEditing() {
		Console.error(TaskNote_UNEXPECTED_NOT_IMPLEMENTED_START_EDITING);
	}

	public void stopEditing() {
		Console.error(TaskNote_UNEXPECTED_NOT_IMPLEMENTED_STOP_EDITING);
	}

	public boolean isEditing() {
		Console.error(TaskNote_UNEXPECTED_NOT_IMPLEMENTED_IS_EDITING);
		return false;
	}
	
	public boolean isSelected() {
		return this.fSelected;
	}
	
	private static final String SELECTED_TASKNOTE_CLASS = "selected";
	
	public void setSelected(boolean selected) {
		this.fSelected = selected;
		// getHTMLElement builds the card if needed, so selecting a card before it is shown still
		// sets the class.
		dojo.toggleClass(this.getHTMLElement(), SELECTED_TASKNOTE_CLASS, selected);
	}		
}
