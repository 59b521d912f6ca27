/*
 * Opens a dialog for picking an iteration within a process area. handle first collects one
 * hierarchy handle per timeline, fetched asynchronously for a project area or taken directly from
 * a team area, and waits on fDevLinesLoaded before showing the dialog. Under a progress monitor it
 * then loads the iteration hierarchies, resolves all their items in one store request and splits
 * the results back per hierarchy before filling the dialog. Errors at any stage go to onError,
 * which closes a visible dialog and reports the failure through the message service.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.process.ITeamArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.dto.DevelopmentLinesDTO;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.widgets.TreeSelectionDialog;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

@SuppressWarnings("restriction")
public class SelectIterationAction extends AbstractAction  {

	public static final String ID = Types.getName(SelectIterationAction.class);
	
	/**
	 * Supplies the iteration to preselect when the dialog content is set. The provider may be
	 * absent or may return null, and then nothing is preselected.
	 */
	public static interface ICurrentIterationProvider extends IJSFunction {
		IUIItemHandle<IIteration> getCurrentIteration();
	}
	
	private final IServiceProvider fServiceProvider;
	private final TreeSelectionDialog.IOkCallback fOnOk;
	private final boolean fShowExcludeNonDeliverableCheckBox;
	private IProcessArea fProcessArea;
	private IUIItemHierarchy<IUIItem>[] fHierarchies;
	private final ICurrentIterationProvider fSelectionProvider;
	private TreeSelectionDialog fDialog;
	/**
	 * Set once handle has finished building the timeline handles, and cleared again before the
	 * dialog opens.
	 */
	private boolean fDevLinesLoaded = false;
	
	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		@Override
		public boolean evaluate() {
			return fDevLinesLoaded;
		}
	};
	
	public SelectIterationAction(IServiceProvider serviceProvider,
			TreeSelectionDialog.IOkCallback onOk,
			ICurrentIterationProvider selectionProvider,
			boolean showExcludeNonDeliverableCheckBox) {
		fServiceProvider = serviceProvider;
		fOnOk = onOk;
		fSelectionProvider = selectionProvider;
		fShowExcludeNonDeliverableCheckBox = showExcludeNonDeliverableCheckBox;
		
		// Stays disabled until setProcessArea supplies a non-null area, since handle uses
		// fProcessArea without a null check.
		setCanHandle(false);
		setName("Browse...");
	}

	public void setProcessArea(IProcessArea processArea) {
		fProcessArea = processArea;
		setCanHandle(fProcessArea != null);
	}
	
	@Override
	public String getId() {
		return ID;
	}

	public int getStyle() {
		return 2;
	}

	@Override
	public void handle() {
		// For a project area this array is filled inside the timelines callback, possibly after
		// handle has returned. It is therefore read only once the awaited condition holds.
		IUIItemHandle[] handles = JSArrays.create();
		if (fProcessArea.getItemType() == ItemType.ProjectArea) {
			PlanningClient2 planningClient2 = PlanningClient2.getInstance();
			IFuture.IResultCallback<TeamRepositoryException> errHandler = new IFuture.IResultCallback<TeamRepositoryException>() {
				@Override
				public void call(TeamRepositoryException object) {
					onError(object);
				}
			};
			IFuture<DevelopmentLinesDTO, TeamRepositoryException> handleFuture = new Future<DevelopmentLinesDTO, TeamRepositoryException>();
			handleFuture.setErrCallback(errHandler);
			handleFuture.setCallback(new IFuture.IResultCallback<DevelopmentLinesDTO>() {
				@Override
				public void call(DevelopmentLinesDTO devLinesDTO) {
					for (String devLine : devLinesDTO.timelines) {
						IUIItemHandle<ITimeline> timeline = UIItemHandle.fromHandle(devLine);
						// Each timeline becomes an item-hierarchy handle whose identifier combines
						// the iteration item type ordinal, the timeline's type ordinal and its
						// item id.
						String itemId = CombinedIdentifier.of(ItemType.Iteration.ordinal(),
								timeline.getType().ordinal(),
								timeline.getItemId());
						JSArrays.push(handles, UIItemHandle.stateHandleFrom(ItemType.ItemHierarchy,
								itemId, null));
					}
					// The flag is set only after the loop, so the awaited runnable never sees a
					// partial list of handles.
					fDevLinesLoaded = true;
				}
			});
			planningClient2.getTimelines((IProjectArea) fProcessArea, handleFuture);
		} else if (fProcessArea.getItemType() == ItemType.TeamArea) {
			final IUIItemHandle<ITimeline> timeline = ((ITeamArea) fProcessArea).getTimeline();
			String itemId = CombinedIdentifier.of(ItemType.Iteration.ordinal(),
					timeline.getType().ordinal(),
					timeline.getItemId());
			JSArrays.push(handles, UIItemHandle.stateHandleFrom(ItemType.ItemHierarchy, itemId, null));
			fDevLinesLoaded = true;
		}
		final SelectIterationAction self = this;
		
		final PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		// Await runs the runnable once fgLoadedCondition holds. The runnable clears the flag first
		// so that a later handle call waits for its own timeline load.
		Await.condition(fgLoadedCondition, "SelectIterationAction.devLinesLoaded", new Window.IDeferredRunnable() { //$NON-NLS-1$
			@Override
			public void run() {
				fDevLinesLoaded = false;
				showDialog();
				
				IProgressService service = (IProgressService)fServiceProvider.getService(IProgressService.class);
				service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
					@Override
					public Void run(IProgressMonitor monitor) throws RuntimeException {
						monitor.beginTask("Loading iterations", 1);
						// onError is reached here through a lookup by method name, so renaming it
						// breaks this error callback and the one set on onItems.
						IFuture.IResultCallback<Object> errCallback = (IFuture.IResultCallback<Object>)Functions.getFunction(self, "onError"); //$NON-NLS-1$
						IFuture.IResultCallback<IUIItemHierarchy<IUIItem>[]> callback = new IFuture.IResultCallback<IUIItemHierarchy<IUIItem>[]>() {
							@SuppressWarnings("unchecked")
							@Override
							public void call(final IUIItemHierarchy<IUIItem>[] hierarchies) {
								SelectIterationAction.this.fHierarchies = hierarchies;
								// Item handles from every hierarchy go into one flat request, and
								// lengths records how many came from each, in order. For example,
								// hierarchies with 3 and 2 items give 5 handles and lengths [3,
								// 2].
								final ScopeVariable<Integer[]> lengths = new ScopeVariable<Integer[]>(new Integer[0]);
								IUIItemHandle[] handles = JSArrays.create();
								for (IUIItemHierarchy<IUIItem> hierarchy : hierarchies) {
									IUIItemHandle[] items = hierarchy.allItems();
									JSArrays.pushArray(handles, items);
									JSArrays.push(lengths.value, items.length);
								}
								Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
								onItems.setErrCallback((IFuture.IResultCallback<Object>)Functions.getFunction(self, "onError")); //$NON-NLS-1$
								onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
									@Override
									public void call(IUIItem[] result) {
										assert(fHierarchies.length == lengths.value.length);
										for (IUIItemHierarchy<IUIItem> hierarchy : fHierarchies) {
											// Results are split back in the same order by taking
											// each count off the front of lengths. With lengths
											// [3, 2], splice removes result items 0 to 2 for the
											// first hierarchy, and the next splice takes the
											// remaining two for the second.
											Integer itemCount = JSArrays.shift(lengths.value);
											IUIItem[] items = JSArrays.<IUIItem>splice(result, 0, itemCount);
											hierarchy.setResolvedItems(items);
										}	
										// The dialog is filled only if it still exists and is
										// visible, since it may be closed while items load.
										if (fDialog != null && fDialog.isVisible()) {
											setDialogContent();
										}
									}});
								store.withItems(handles, onItems);
							}};
						IFuture<IUIItemHierarchy<IUIItem>[],Object> onHierarchies = Future.newInstance(callback, errCallback, monitor);
						store.withItems(handles, onHierarchies);
						return null;
					}});
			}});
	}
	
	private void showDialog() {
		TreeSelectionDialog.TreeSelectionDialogParameters params = new TreeSelectionDialog.TreeSelectionDialogParameters();
		params.fTitle = "Select Iteration";
		params.fOnOk = fOnOk;
		params.fLoadingMessage = "Loading iterations";
		params.fFilterInputTitle = "Search Iterations Filter Box";
		params.fCheckBoxInputTitle = "Exclude iterations without a scheduled release";
		params.fShowCheckBox = fShowExcludeNonDeliverableCheckBox;
		
		fDialog = new TreeSelectionDialog(params);
		fDialog.open();
	}

	private void setDialogContent() {
		// Preselection uses the provider's current iteration when both exist; otherwise null is
		// passed as the initial selection.
		IUIItemHandle[] initialSelection = null;
		if (fSelectionProvider != null) {
			IUIItemHandle<IIteration> currentIteration = fSelectionProvider.getCurrentIteration();
			if (currentIteration != null)
				initialSelection = new IUIItemHandle[] { currentIteration } ;
		}
		fDialog.setInput(fHierarchies, initialSelection);
	}
	
	private void onError(Object error) {
		// the dialog is not yet open when loading the timelines fails
		if (fDialog != null && fDialog.isVisible()) {
			fDialog.close();
		}
		IMessageService service = (IMessageService) fServiceProvider.getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}

}
