/*
 * Renders one collapsible group of work items on a board grid as a label row holding a twistie,
 * the group's icon and its label, with the configured container color on the left and right
 * borders. When the group is collapsed, the label also shows how many entries sit directly under
 * this container; any click that flips expansion refreshes that text. The gadget is a drop target.
 * Native drags and view-entry drags each get their own drop response, and applying a drop
 * refreshes the label. Rejected drops are marked on this node and passed to the feedback gadget of
 * the nearest ancestor TaskboardStateColumnGadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseOverListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.Utils;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IFeedBackableDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ModificationPolicyDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

import java.util.List;

@Deprecated
public class ScrumBoardItemContainerGadget extends ViewEntryGadget implements IMouseClickHandler, IMouseOverListener,
		IFeedBackableDropTarget {

	private static final String CLASS_CHILDREN = "children";

	private static final String CLASS_COLLAPSED = "collapsed";

	private static final String CLASS_SCRUM_ITEM_CONTAINER = "scrum-item-container";

	private static final String CLASS_LABEL_DIV = "labelDiv";
	private static final String CLASS_LABEL = "label";
	
	/**
	 * The grouped element, taken from the view entry; its item supplies the icon, the label and
	 * the key for the container color.
	 */
	private final IScrumBoardItemContainer<IUIItem> fItemContainer;
	/**
	 * Board configuration, read from the column's KanbanStateGroupColumnDescriptor; the
	 * constructor's cast assumes the column always carries that descriptor type.
	 */
	private final BoardColumnsAndLimitsViewConfiguration fConfig;
	private final TreeTwistie fGroupTwistie;
	private final IPlanModel fPlanModel;
	private final IServiceProvider fServiceProvider;
	private final IPlanningAttributeDependent fPlanningAttributeDependent;

	/**
	 * Built in doCreate; clicks and hovers count only when their target lies inside this element.
	 */
	private HTMLElement fLabelContainer;
	/**
	 * Span whose text updateLabel rewrites, so updateLabel needs doCreate to have run first.
	 */
	private HTMLElement fLabel;
	/**
	 * Set by readCounts just before use, so it has no meaning between calls.
	 */
	private int fCount;
	/**
	 * Handed only to native-reference drop responses.
	 */
	private final DropStatusNotifier fDropStatusNotifier;

	@SuppressWarnings("unchecked")
	public ScrumBoardItemContainerGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column,
			IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer, IPlanModel planModel,
			IServiceProvider serviceProvider, IPlanningAttributeDependent planningAttributeDependent, DropStatusNotifier dropStatusNotifier) {
		super((IViewEntry<IScrumBoardItemContainer<?>>)viewEntry, column, readAccessor, gadgetFactory,  viewer);
		this.fItemContainer = (IScrumBoardItemContainer)fViewEntry.getElement();
		this.fConfig = ((KanbanStateGroupColumnDescriptor)column.getColumnDescriptor()).getConfiguration();
		// The tree level passed in counts IScrumBoardItemContainer ancestors, so nested groups
		// indent one step per container level.
		this.fGroupTwistie = new GroupTwistie(this, GadgetUtility.getTreeLevel(viewEntry, IScrumBoardItemContainer.class), viewEntry, viewer);
		this.fPlanModel = planModel;
		this.fServiceProvider = serviceProvider;
		this.fPlanningAttributeDependent = planningAttributeDependent;
		this.fDropStatusNotifier = dropStatusNotifier;
	}

	@Override
	protected HTMLElement doCreate() {
		HTMLElement result = super.doCreate();
		dojo.addClass(result, CLASS_SCRUM_ITEM_CONTAINER);
		
		fLabelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL_DIV), result);
		
		// add twistie
		dojo.place(fGroupTwistie.createGadget() , fLabelContainer);
		// Registering the twistie as a child gadget lets it receive its own clicks, which refresh
		// this label through GroupTwistie.
		registerChild(fGroupTwistie);
		
		//add image
		dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(fItemContainer.getItem().getIconUri()), fLabelContainer);
		
		// add label
		fLabel = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL), fLabelContainer);
		
		// Only the outer element's borders are colored here; the label background is colored on
		// hover.
		updateColor(result);
		return result;
	}
	
	@Override
	protected HTMLElement doCreateContent() {
		// The label is refreshed before the content is built, so the count reflects the expansion
		// state at creation time.
		updateLabel();
		return super.doCreateContent();
	}

	private void updateLabel() {
		String count = null;
		// The count is shown only while collapsed, because the children are visible when the group
		// is expanded.
		if (!fViewer.getExpansionState(fViewEntry)) {
			readCounts();
			if (fCount > 0) {
				// Example: a collapsed container labelled "Story" with 3 direct children shows
				// "Story  (3)"; when the count is 0 the suffix is left off.
				count = "  (".concat(JSNumbers.toString(fCount)).concat(")");
			}
		}
		if (count != null) {
			fLabel.textContent = fItemContainer.getItem().getLabel() + count;
		} else {
			fLabel.textContent = fItemContainer.getItem().getLabel();
		}
	}

	private void readCounts() {
		// Reset before every read so repeated refreshes don't add onto the previous total.
		fCount = 0;
		fViewEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			public Void run(final IViewModelReader readAccessor) throws RuntimeException {
				readAccessor.accept(new IViewEntryVisitor() {
					
					public boolean visit(IViewEntry<?> entry) {
						IViewEntry<?> parent = readAccessor.getParent(entry);
						// Only entries whose parent element is this container are counted.
						// Example: 2 children with 4 subtasks each give 2, not 10.
						if(parent.getElement() == fItemContainer) {
							fCount++;
						}
						return true;
					}
				}, fViewEntry);
				return null;
			}
		});
	}

	private void updateColor(HTMLElement container) {
		String color = fConfig.getContainerColor(fItemContainer);
		if (color != null) {
			container.style.borderLeftColor = color;
			container.style.borderRightColor = color;
		}
	}

	public IDropResponse canDrop(DropEvent event) {
		// No drop is offered while a save is running, so nothing can change the model during the
		// save.
		if (SaveManager.isSaving)
			return null;
		// Native drags are accepted only when a planning-attribute dependent exists, because
		// drop() passes it on to apply.
		if (event.dragData instanceof NativeDragData && fPlanningAttributeDependent != null) {
			return new PlanEditorNativeReferenceDropResponse((NativeDragData) event.dragData, IModificationPolicy.Location.Child, fDropStatusNotifier);
		} else if (event.dragData instanceof ViewEntryDragData) {
			List<IViewEntry<?>> droppedItems = ((ViewEntryDragData) event.dragData).getViewEntries();
			IMoveHandler.IMoveResponse moveResponse = getModificationPolicy().canMove2(droppedItems, fViewEntry, IModificationPolicy.Location.Child);
			// Operation 1 means the modification policy allows the move and 0 means it doesn't;
			// setFeedBack marks only the 0 case.
			return new DropResponse(moveResponse.canMove() ? 1 : 0, moveResponse.getData(), droppedItems, fViewEntry, IModificationPolicy.Location.Child);
		}
		
		return null;
	}

	public boolean drop(IDropResponse dropResponse) {
		if (dropResponse instanceof PlanEditorNativeReferenceDropResponse) {
			IFuture.IResultCallback<Void> finishedCallback = new IFuture.IResultCallback<Void>() {
				public void call(Void result) {
					// Runs when the asynchronous native drop finishes, so the count is refreshed
					// only after the new entries exist.
					updateLabel();
				}
			};
			return ((PlanEditorNativeReferenceDropResponse) dropResponse).apply(fViewEntry, (PlanModel)fPlanModel, getModificationPolicy(), (ViewModel) fViewer.getViewModel(), fPlanningAttributeDependent, getService(IProgressService.class), finishedCallback);
		} else if (dropResponse instanceof ModificationPolicyDropResponse) {
			((ModificationPolicyDropResponse) dropResponse).apply(getModificationPolicy());
			// A move-based drop applies right away, so the label is refreshed at once.
			updateLabel();
			return true;
		}
		return false;
	}	

	@Override
	protected GridGadget findGadget(int x, int y) {
		dojo.Coordinates childrenPos = null;
		if (fChildrenElement != null) {
			childrenPos = dojo.position(fChildrenElement);
			// Any point inside the children area hits this container.
			if (Utils.contains(childrenPos, x, y)) {
				return this;
			}
		}
		dojo.Coordinates gadgetPos = dojo.position(fGadgetNode);
		// Otherwise the point must lie in the gadget and, when there are children, below the top
		// edge of the children area. Example: with children starting at y=120, a point at y=100 in
		// the label row returns null.
		if (Utils.contains(gadgetPos, x, y) && (childrenPos == null || y > childrenPos.y)) {
			return this;
		}
		return null;
	}

	public void removeFeedBack() {
		// Clears the marker that setFeedBack adds and also clears the column-level feedback, so
		// the two stay in step.
		dojo.removeClass(fGadgetNode, "noDrop");
		DropFeedbackGadget feedbackGadget = getDropFeedbackGadget();
		if (feedbackGadget != null) {
			feedbackGadget.removeFeedBack();
		}
	}

	public void setFeedBack(IDropResponse dropResponse) {
		// Only rejected drops get visual feedback; an allowed drop leaves the node unchanged.
		if (dropResponse.getOperation() == 0) {
			dojo.addClass(fGadgetNode, "noDrop");
			DropFeedbackGadget feedbackGadget = getDropFeedbackGadget();
			if (feedbackGadget != null) {
				feedbackGadget.setFeedBack(dropResponse);
			}
		}
	}
	
	private DropFeedbackGadget getDropFeedbackGadget() {
		DropFeedbackGadget feedbackGadget = fViewer.getViewModel().readModel(new IViewModelReadFunction<DropFeedbackGadget, RuntimeException>() {
			public DropFeedbackGadget run(IViewModelReader readAccessor) throws RuntimeException {
				IViewEntry<? extends IMappable> parent = null;
				// walk up the ancestors until a state column gadget is found
				do {
					// The first pass starts from this entry and each later pass moves one parent
					// up, until a state column gadget is found or the ancestors run out.
					parent = readAccessor.getParent(parent == null ? fViewEntry : parent);
					ViewEntryGadget viewEntryGadget = fViewer.getViewEntryGadget(parent);
					if (viewEntryGadget instanceof TaskboardStateColumnGadget) {
						return ((TaskboardStateColumnGadget) viewEntryGadget).getDropFeedbackGadget();
					}
				} while (parent != null);
				return null;
			}
		});
		return feedbackGadget;
	}

	public boolean onMouseClick(MouseEvent e) {
		if (dojo.isDescendant(e.target, fLabelContainer) && fViewer != null) {
			fViewer.toggleExpansionState(fViewEntry);
			// The label must be rebuilt after the toggle, because the count appears only in the
			// collapsed state.
			updateLabel();
			// The collapsed class is set from the new expansion state, not flipped blindly, so it
			// can't drift out of step with the viewer.
			dojo.toggleClass(fGadgetNode, CLASS_COLLAPSED, !fViewer.getExpansionState(fViewEntry));
			return true;
		}
		return false;
	}
	
	public boolean onMouseEnter(HTMLElement target) {
		if (dojo.isDescendant(target, fLabelContainer)) {
			//apply background color only when this gadget is expanded
			if (dojo.hasClass(fGadgetNode, CLASS_CHILDREN)) {
				String color = fConfig.getContainerColor(fItemContainer);
				if (color != null) {
					fLabelContainer.style.backgroundColor = color;
				}
			} 
			// The enter is reported as handled whenever it lands on the label row, even when no
			// color is applied.
			return true;
		}
		return false;
	}

	public boolean onMouseLeave(HTMLElement target) {
		if (dojo.isDescendant(target, fLabelContainer)) {
			String color = fConfig.getContainerColor(fItemContainer);
			if (color != null) {
				fLabelContainer.style.backgroundColor = "inherit";
			}
		}
		return false;
	}

	/**
	 * Twistie that also refreshes the owning container's label, because expanding or collapsing
	 * decides whether the count is shown.
	 */
	private static class GroupTwistie extends TreeTwistie {
		
		private final ScrumBoardItemContainerGadget fContainerGadget;
		
		public GroupTwistie(ScrumBoardItemContainerGadget containerGadget, int treeLevel, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(treeLevel, rowEntry,  viewer);
			this.fContainerGadget = containerGadget;
		}

		@Override
		public boolean onMouseClick(MouseEvent e) {
			boolean handled = super.onMouseClick(e);
			if (handled) {
				fContainerGadget.updateLabel();
			}
			return handled;
		}
	}
	
	private <T> T getService(Class<T> service) {
		// Returns null when no service provider was supplied, so callers get a null service rather
		// than an exception.
		return fServiceProvider == null ? null : (T) fServiceProvider.getService(service);
	}
}
