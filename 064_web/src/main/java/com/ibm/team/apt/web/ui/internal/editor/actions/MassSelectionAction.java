/*
 * Implements a toolbar item whose popup menu selects or deselects many entries of a grid viewer's
 * view model at once, and whose tri-state checkbox icon shows how many of the selectable entries
 * are selected. Each menu action collects the visible selectable entries under a top entry. If the
 * action depends on planning attributes, it first waits for the plan model and loads those
 * attributes. It then filters the entries with its own selector and replaces the whole selection.
 * The outer action recounts selected entries on selection changes and after model updates, then
 * updates its state, icon, enablement and listeners. The plan model reference is kept current
 * through the plan editor's load callbacks.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.viewmodes.ScrumBoardViewMode;
import com.ibm.team.apt.shared.ui.structure.UIItemGroupElement;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanItemRow;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

import java.util.ArrayList;
import java.util.List;

public class MassSelectionAction
	extends AbstractAction
	implements IViewModel.ISelectionChangeListener, IPopupMenuItem, PlanEditor.IPlanLoadListener
{

	/**
	 * Chooses the entry whose subtree is scanned for selectable children; it is called with the
	 * read or update accessor of the model pass that is running.
	 */
	public static interface ITopViewEntrySelector extends IJSFunction
	{
		IViewEntry<?> select(IViewModelReader readAccessor);
	}

	private static final String IMAGES_PACKAGE= "com.ibm.team.rtc.foundation.web.ui"; //$NON-NLS-1$
	private static final String IMAGES_PATH= "gridviewer/styles/images/"; //$NON-NLS-1$

	/**
	 * Each state carries the checkbox image that setState installs as the action icon.
	 */
	public static enum State
	{
		ALL_SELECTED(ImageSource.fromBundleImage(IMAGES_PACKAGE, IMAGES_PATH + "checkbox_all.png")),
		SOME_SELECTED(ImageSource.fromBundleImage(IMAGES_PACKAGE, IMAGES_PATH + "checkbox_some.png")),
		NONE_SELECTED(ImageSource.fromBundleImage(IMAGES_PACKAGE, IMAGES_PATH + "checkbox_none.png"));

		public ImageSource icon;

		private State(ImageSource icon)
		{
			this.icon= icon;
		}
	}

	/**
	 * Called by setState with the previous and new state; the previous state is null for the call
	 * made from the constructor, because fState starts unset.
	 */
	public static interface IMassSelectionListener extends IJSFunction
	{
		public void massSelectionStateChanged(State oldState, State newState);
	}

	/**
	 * Decides whether one selectable child ends up selected; planElement is null when the entry's
	 * element is not an IPlanElement, and isSelected is the entry's current selection.
	 */
	static interface IViewEntrySelector extends IJSFunction
	{
		public boolean select(IViewEntry<?> entry, IPlanElement planElement, boolean isSelected);
	}

	/**
	 * Wraps another selector and negates its answer for the same arguments; the None and Closed
	 * actions build on this.
	 */
	private static IViewEntrySelector inverse(final IViewEntrySelector other)
	{
		return new IViewEntrySelector()
		{
			@Override
			public boolean select(IViewEntry<?> entry, IPlanElement planElement, boolean isSelected)
			{
				return !other.select(entry, planElement, isSelected);
			}
		};
	}

	/**
	 * Base for the menu actions: handle builds a new selection, and subclasses only supply the
	 * selector and, optionally, the planning attributes to load first.
	 */
	static abstract class SelectAction
		extends AbstractAction
	{
		protected final MassSelectionAction fOuter;

		public SelectAction(final MassSelectionAction outer)
		{
			this.fOuter= outer;
			setCanHandle(true);
		}

		public int getStyle()
		{
			return 32;
		}

		@Override
		public void handle()
		{
			// Snapshot of the selectable children taken when the action runs; both the element
			// array and the later callback use this same map, so model changes in between are not
			// seen.
			final TypedJSMap<IViewEntry<?>, IViewEntry<?>> childEntries= fOuter.getSelectableChildren();
			final IPlanElement[] childElements= (IPlanElement[])JSArrays.create();
			for (final IViewEntry<?> entry : childEntries.values())
			{
				final Object elementObject= entry.getElement();
				if (elementObject instanceof IPlanElement)
				{
					JSArrays.push(childElements, (IPlanElement)elementObject);
				}
			}
			// The success callback applies the selection; the error callback reports the failure
			// through the editor's message service.
			final IFuture<Void, Object> onInit= new Future<Void, Object>();
			onInit.setCallback(new IFuture.IResultCallback<Void>()
			{
				@Override
				public void call(final Void result)
				{
					final List<IViewEntry<?>> selectedEntries= fOuter.fViewModel.getSelectedEntries();
					final List<IViewEntry<?>> entriesToSelect= new ArrayList<IViewEntry<?>>();
					final IViewEntrySelector selector= getSelector();
					// Selected primary-location entries outside the children set are kept, so the
					// action only changes entries under the top entry.
					for (final IViewEntry<?> entry : selectedEntries)
					{
                        if (entry.hasTag(PrimaryLocationTag.INSTANCE) && !childEntries.contains(entry))
                        {
                            entriesToSelect.add(entry);
                        } 
					}
					
					// Only children tagged as primary location are offered to the selector;
					// untagged children are never added, and a child the selector rejects ends up
					// deselected.
					for (final IViewEntry<?> entry : childEntries.values())
					{
						if (entry.hasTag(PrimaryLocationTag.INSTANCE))
                        {
    						final Object elementObject= entry.getElement();
    						if (selector.select(entry, elementObject instanceof IPlanElement ? (IPlanElement)elementObject : null, fOuter.fViewModel.isSelected(entry)))
    						{
    							entriesToSelect.add(entry);
    						}
                        }
					}
					// Replaces the entire selection. Example: selection {A, B}, A outside the set,
					// B inside, children {B, C}: All gives {A, B, C}, None gives {A}.
					fOuter.fViewModel.setSelectedEntries(entriesToSelect);
				}
			});
			onInit.setErrCallback(new IFuture.IResultCallback<Object>()
			{
				@Override
				public void call(final Object result)
				{
					fOuter.fPlanEditor.getService(IMessageService.class).showMessage(StatusUtil.error(result));
				}
			});
			// Only subclasses implementing IPlanningAttributeDependent load attributes first; the
			// others invoke the callback at once with null.
			if (this instanceof IPlanningAttributeDependent)
			{
				final IPlanningAttributeDependent dependent= (IPlanningAttributeDependent)this;
				final IPlanElement[] elements= childElements;
				
				// Waits until onPlanLoaded has supplied a plan model (onBeforePlanLoad clears it
				// during reloads), then initializes the model for the collected elements so the
				// selector can read the needed attributes.
				Await.condition(new Await.ICondition()
				{
					@Override
					public boolean evaluate()
					{
						if (fOuter.fPlanModel != null)
						{
							return true;
						}
						return false;
					}
				}, "SelectAction", new Window.IDeferredRunnable()
				{
					
					@Override
					public void run()
					{
						// The plan model is read again at run time, so the instance used is the
						// one present when the condition held.
						fOuter.fPlanModel.initialize(dependent.getDependentAttributes(), elements, onInit, new Flag[0]);
					}
				});
				
			}
			else
			{
				onInit.callback(null);
			}
		}

		protected abstract IViewEntrySelector getSelector();
	}

	/**
	 * Its selector accepts every child, so all primary-location children end up selected.
	 */
	static class SelectAllAction
		extends SelectAction
	{

		public SelectAllAction(final MassSelectionAction outer)
		{
			super(outer);
			setName("All in Plan"); //$NON-NLS-1$
		}

		@Override
		public String getId()
		{
			return Types.getName(SelectAllAction.class);
		}

		@Override
		protected IViewEntrySelector getSelector()
		{
			return new IViewEntrySelector()
			{
				@Override
				public boolean select(IViewEntry<?> entry, IPlanElement element, boolean isSelected)
				{
					return true;
				}
			};
		}

	}

	/**
	 * Inverts the always-true selector it inherits, so every child is rejected and only entries
	 * outside the children set stay selected.
	 */
	private static class SelectNoneAction
		extends SelectAllAction
	{

		public SelectNoneAction(final MassSelectionAction outer)
		{
			super(outer);
			setName("None"); //$NON-NLS-1$
		}

		@Override
		public String getId()
		{
			return Types.getName(SelectNoneAction.class);
		}

		@Override
		protected IViewEntrySelector getSelector()
		{
			return inverse(super.getSelector());
		}
	}

	/**
	 * Selects children whose element adapts to an IPlanItem that is not resolved; RESOLVED is
	 * declared so the plan model loads it before selecting.
	 */
	static class SelectOpenAction
		extends SelectAction
		implements IPlanningAttributeDependent
	{

		public SelectOpenAction(final MassSelectionAction outer)
		{
			super(outer);
			setName("Open"); //$NON-NLS-1$
		}

		@Override
		public String getId()
		{
			return Types.getName(SelectOpenAction.class);
		}

		@Override
		protected IViewEntrySelector getSelector()
		{
			return new IViewEntrySelector()
			{
				@Override
				public boolean select(IViewEntry<?> entry, IPlanElement element, boolean isSelected)
				{
					if(element != null)
					{
						IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
						if(planItem != null)
						{
							return !planItem.isResolved();
						}
					}
					return false;
				}
			};
		}

		@Override
		public IPlanningAttributeIdentifier[] getDependentAttributes()
		{
			return new IPlanningAttributeIdentifier[] { IPlanItem.RESOLVED };
		}

	}

	/**
	 * Inherits the RESOLVED dependency from the Open action and negates its selector.
	 */
	private static class SelectClosedAction
		extends SelectOpenAction
	{

		public SelectClosedAction(final MassSelectionAction outer)
		{
			super(outer);
			setName("Closed"); //$NON-NLS-1$
		}

		@Override
		public String getId()
		{
			return Types.getName(SelectClosedAction.class);
		}

		@Override
		protected IViewEntrySelector getSelector()
		{
			return inverse(super.getSelector());
		}

	}

	/**
	 * Selects children whose OWNER attribute is null or the unassigned contributor; entries
	 * without a plan element are rejected, and OWNER is loaded first.
	 */
	static class SelectUnassignedAction
		extends SelectAction
		implements IPlanningAttributeDependent
	{

		public SelectUnassignedAction(final MassSelectionAction outer)
		{
			super(outer);
			setName("Unassigned"); //$NON-NLS-1$
		}

		@Override
		public String getId()
		{
			return Types.getName(SelectUnassignedAction.class);
		}

		@Override
		protected IViewEntrySelector getSelector()
		{
			return new IViewEntrySelector()
			{
				@Override
				public boolean select(IViewEntry<?> entry, IPlanElement planElement, boolean isSelected)
				{
					if (planElement != null)
					{
						final IContributor owner = (IContributor) planElement.getAttributeValue(IPlanItem.OWNER);
						if (owner == null || owner.isUnassignedContributor())
						{
							return true;
						}
					}
					return false;
				}
			};
		}

		@Override
		public IPlanningAttributeIdentifier[] getDependentAttributes()
		{
			return new IPlanningAttributeIdentifier[] { IPlanItem.OWNER };
		}

	}

	/**
	 * Construction parameters. If topViewEntry is set it wins over topViewEntrySelector; if
	 * neither is set, the root of the content domain is used.
	 */
	public static class MassSelectionActionAttrs
	{

		public final IViewModel viewModel;

		public final GridViewer viewer;

		public final PlanEditor planEditor;

		public IViewEntry<?> topViewEntry;

		public ITopViewEntrySelector topViewEntrySelector;

		public MassSelectionActionAttrs(IViewModel viewModel, PlanEditor planEditor, GridViewer viewer)
		{
			this.viewModel= viewModel;
			this.planEditor= planEditor;
			this.viewer= viewer;
		}

	}

	/**
	 * Default top entry: the content domain's root, resolved anew on each scan.
	 */
	private static ITopViewEntrySelector ROOT_ENTRY_SELECTOR= new ITopViewEntrySelector()
	{
		@Override
		public IViewEntry<?> select(IViewModelReader readAccessor)
		{
			return readAccessor.getRootEntry(IViewModel.Domain.Content);
		}
	};

	protected final ListenerList<IMassSelectionListener> fListenerList;

	protected final GridViewer fViewer;

	protected final IViewModel fViewModel;

	protected final PlanEditor fPlanEditor;

	/**
	 * Null until the plan editor reports a loaded plan, and reset to null before each reload.
	 */
	protected IPlanModel fPlanModel;
	
	protected ITopViewEntrySelector fTopViewEntrySelector= ROOT_ENTRY_SELECTOR;

	protected State fState;

	private IViewModel.IPostUpdateRunnerHandle fPostUpdateRunnable;

	/**
	 * Used as a set: each selectable entry maps to itself. Null until the first selection change,
	 * refresh or post-update.
	 */
	private TypedJSMap<IViewEntry<?>, IViewEntry<?>> fChildren;

	/**
	 * Number of selected entries found in fChildren; compared against the map size to pick the
	 * state.
	 */
	private int fSelectedChildren;

	private SelectAllAction fSelectAllAction;

	private SelectNoneAction fSelectNoneAction;

	/**
	 * Registers for plan load events before the state is set and the view model hooks are
	 * installed; setState needs no children map, so it is safe to call before fChildren exists.
	 */
	public MassSelectionAction(MassSelectionActionAttrs attrs)
	{
		setName("Select"); //$NON-NLS-1$
		this.fListenerList= new ListenerList<IMassSelectionListener>();
		this.fViewModel= attrs.viewModel;
		this.fViewer= attrs.viewer;
		this.fPlanEditor= attrs.planEditor;
		this.fPlanModel= null;
		fPlanEditor.addReloadListener(this);
		fPlanEditor.withPlanModel(this);
		fSelectedChildren= 0;

		fSelectAllAction= new SelectAllAction(this);
		fSelectNoneAction= new SelectNoneAction(this);

		if (attrs.topViewEntry != null)
		{
			fTopViewEntrySelector= getSingleViewEntrySelector(attrs.topViewEntry);
		}
		else if (attrs.topViewEntrySelector != null)
		{
			fTopViewEntrySelector= attrs.topViewEntrySelector;
		}

		setState(State.NONE_SELECTED);
		// The post-update hook is looked up by the method name onPostUpdate, so renaming that
		// private method breaks it.
		fPostUpdateRunnable= this.fViewModel.addPostUpdateRunnable((IViewModelUpdateFunction)Functions.getFunction(this, "onPostUpdate"), false); //$NON-NLS-1$
		this.fViewModel.addSelectionListener(this);
	}

	/**
	 * Removes the selection listener and the post-update hook from the view model; the handle is
	 * cleared so a second call skips that removal.
	 */
	public void destroy()
	{
		if (this.fViewModel != null)
		{
			this.fViewModel.removeSelectionListener(this);
		}
		if (fPostUpdateRunnable != null)
		{
			this.fViewModel.removePostUpdateRunnable(fPostUpdateRunnable);
			fPostUpdateRunnable= null;
		}
	}

	public String getId()
	{
		return Types.getName(MassSelectionAction.class);
	}

	/**
	 * The item only opens its popup menu; the work is done by the menu actions.
	 */
	public void handle()
	{
		// Do nothing
	}

	public int getStyle()
	{
		return 8;
	}

	public IAbstractItem getDefaultAction()
	{
		return null;
	}

	/**
	 * The All and None actions are reused across calls, while the other actions are created fresh
	 * each time the menu is built.
	 */
	public IPopupMenuManager getPopupMenu()
	{
		final IPopupMenuManager result= new SimplePopupMenuManager();
		result.addItem(fSelectAllAction);
		result.addItem(fSelectNoneAction);
		result.addItem(new Separator("sep")); //$NON-NLS-1$
		result.addItem(new SelectOpenAction(this));
		result.addItem(new SelectClosedAction(this));
		result.addItem(new Separator("sep")); //$NON-NLS-1$
		result.addItem(new SelectUnassignedAction(this));
		return result;
	}

	public void onBeforePlanLoad()
	{
		fPlanModel= null;
	}

	public void onPlanLoaded(final IPlanModel planModel)
	{
		fPlanModel= planModel;
	}

	/**
	 * Builds the children map lazily on first use, then counts how many of the selected entries
	 * belong to it.
	 */
	public void selectionChanged(List<IViewEntry<?>> selectedEntries)
	{
		if (fChildren == null)
		{
			fChildren= getSelectableChildren();
		}
		fSelectedChildren= 0;
		for (final IViewEntry<?> entry : selectedEntries)
		{
			if (fChildren.contains(entry))
			{
				++fSelectedChildren;
			}
		}
		onCountChange();
	}

	public void addListener(IMassSelectionListener listener)
	{
		fListenerList.addListener(listener);
	}

	public void removeListener(IMassSelectionListener listener)
	{
		fListenerList.removeListener(listener);
	}

	/**
	 * Rescans the children outside a model update and reapplies the existing selected count.
	 */
	public void refreshSelectableChildren()
	{
		fChildren= getSelectableChildren();
		onCountChange();
	}

	/**
	 * Rescans the children with the updater of the pass that is running. The selected count is not
	 * recomputed here; the last selectionChanged count is used.
	 */
	private Void onPostUpdate(final IViewModelUpdater updateAccessor)
	{
		fChildren= _getSelectableChildren(updateAccessor);
		onCountChange();
		return null;
	}

	/**
	 * In scrum board mode the action is disabled and its state is left as it was. Otherwise, with
	 * 3 children: 0 selected gives NONE, 3 gives ALL, and 1 or 2 gives SOME. No children means
	 * NONE and disabled.
	 */
	private void onCountChange()
	{
		if (fViewModel.getModelTransformer() instanceof ScrumBoardViewMode)
		{
			setCanHandle(false);
			return;
		}

		if (fChildren.keys().length == 0)
		{
			setState(State.NONE_SELECTED);
			setCanHandle(false);
		}
		else
		{
			setCanHandle(true);
			if (fSelectedChildren == 0)
			{
				setState(State.NONE_SELECTED);
			}
			else if (fSelectedChildren == fChildren.keys().length)
			{
				setState(State.ALL_SELECTED);
			}
			else
			{
				setState(State.SOME_SELECTED);
			}
		}
	}

	/**
	 * Returns a selector that ignores the accessor and always yields the fixed entry.
	 */
	private ITopViewEntrySelector getSingleViewEntrySelector(final IViewEntry<?> viewEntry)
	{
		return new ITopViewEntrySelector()
		{
			@Override
			public IViewEntry<?> select(IViewModelReader readAccessor)
			{
				return viewEntry;
			}
		};
	}

	/**
	 * Runs the scan inside a read pass of the view model.
	 */
	private TypedJSMap<IViewEntry<?>, IViewEntry<?>> getSelectableChildren()
	{
		return fViewModel.readModel(new IViewModelReadFunction<TypedJSMap<IViewEntry<?>, IViewEntry<?>>, RuntimeException>()
		{
			@Override
			public TypedJSMap<IViewEntry<?>, IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException
			{
				return _getSelectableChildren(readAccessor);
			}
		});
	}

	/**
	 * Walks the subtree of the chosen top entry and collects visible, non-root entries that are
	 * not group elements and whose viewer gadget is either absent or a PlanItemRow. The visitor
	 * returns true whether or not it collected the entry.
	 */
	private TypedJSMap<IViewEntry<?>, IViewEntry<?>> _getSelectableChildren(IViewModelReader readAccessor)
	{
		final TypedJSMap<IViewEntry<?>, IViewEntry<?>> entries= new TypedJSMap<IViewEntry<?>, IViewEntry<?>>();
		readAccessor.accept(new IViewEntryVisitor()
		{
			public boolean visit(IViewEntry<?> entry)
			{
				if (!entry.isRootEntry() && !(entry.getElement() instanceof UIItemGroupElement) && entry.isVisible())
				{
					ViewEntryGadget viewEntryGadget= fViewer.getViewEntryGadget(entry);
					if (viewEntryGadget == null || viewEntryGadget instanceof PlanItemRow)
					{
						entries.put(entry, entry);
					}
				}
				return true;
			}
		}, fTopViewEntrySelector.select(readAccessor));
		return entries;
	}

	/**
	 * Notifies listeners on every call, even when the state is unchanged.
	 */
	private void setState(State state)
	{
		final State oldState= fState;
		fState= state;
		setIcon(fState.icon);
		for (final IMassSelectionListener listener : fListenerList.getListeners())
		{
			listener.massSelectionStateChanged(oldState, fState);
		}
	}

}
