/*
 * Lets the user pick an owner process area from a tree dialog for the plan open in the plan
 * editor. handle opens the dialog at once. Then, under the editor's progress service, it loads the
 * process-area hierarchy of the plan's project area from the shared item store and afterwards
 * resolves every item in that hierarchy. The hierarchy is kept in fHierarchy and shown through
 * setDialogContent once its items are resolved, provided the dialog is still visible. Load
 * failures go to onError, which closes the dialog and reports the error through the editor's
 * message service.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.widgets.TreeSelectionDialog;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class SelectProcessAreaAction extends AbstractAction {

	/**
	 * Supplies the process area to preselect when the dialog is filled; it may return null, which
	 * means nothing is preselected.
	 */
	public interface ICurrentProcessAreaProvider extends IJSFunction {
		IUIItemHandle<IProcessArea> getCurrentProcessArea();
	}
	
	private final PlanEditor fPlanEditor;
	private final TreeSelectionDialog.IOkCallback fOnOk;
	/**
	 * Set by the hierarchy callback in handle and read by the items callback and setDialogContent;
	 * it stays null until the first load returns.
	 */
	private IUIItemHierarchy<IUIItem> fHierarchy;
	private final ICurrentProcessAreaProvider fSelectionProvider;
	private TreeSelectionDialog fDialog;
	
	public SelectProcessAreaAction(PlanEditor planEditor, TreeSelectionDialog.IOkCallback onOk, ICurrentProcessAreaProvider selectionProvider){
		fPlanEditor = planEditor;
		fOnOk = onOk;	
		fSelectionProvider = selectionProvider;
		
		setName("Browse..."); //$NON-NLS-1$
		setCanHandle(true);
	}
	
	
	@Override
	public String getId() {
		return Types.getName(SelectProcessAreaAction.class);
	}

	public int getStyle() {
		return 2;
	}

	@Override
	public void handle() {
		// Captured so that onError can be looked up by its name on this instance; renaming onError
		// would break both string lookups below.
		final SelectProcessAreaAction action = this;
		final PlanningItemStore store = PlanningClient2.getInstance().getItemStore();		
		final String projectAreaItemId = fPlanEditor.getPlanRecord().getProjectArea().getItemId();
		// Handle to the item hierarchy keyed by the ProcessArea and ProjectArea type ordinals plus
		// the item id of the plan's project area.
		final IUIItemHandle<IUIItemHierarchy<IUIItem>> handle = UIItemHandle.itemHandleFrom(ItemType.ItemHierarchy,
				CombinedIdentifier.of(ItemType.ProcessArea.ordinal(), ItemType.ProjectArea.ordinal(), projectAreaItemId));
		// The dialog is opened before loading starts, so fDialog is already set when any load
		// callback or onError runs.
		showDialog();
		

		final IProgressService service =
				fPlanEditor.getService(IProgressService.class);
				
		service.runWithProgress(
				new IProgressRunnable<Void, RuntimeException>(
				
				){
					@Override
					public Void run(IProgressMonitor monitor)
							throws RuntimeException {
						monitor.beginTask("Loading owners", 1); //$NON-NLS-1$
						
						IFuture.IResultCallback<IUIItemHierarchy<IUIItem>> callback = new IFuture.IResultCallback<IUIItemHierarchy<IUIItem>>() {

							@Override
							public void call(IUIItemHierarchy<IUIItem> hierarchy) {		
								fHierarchy = hierarchy;
								
								Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
								onItems.setErrCallback(Functions.getFunction(action, "onError")); //$NON-NLS-1$
								onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {

									@Override
									public void call(IUIItem[] ret) {
										fHierarchy.setResolvedItems(ret);
										// The load may finish after the user has closed the
										// dialog; in that case the content is not set.
										if(fDialog != null && fDialog.isVisible()){
											setDialogContent();
										}
									}
				        			
				        		});
								 
								store.withItems(hierarchy.allItems(), onItems);
							}
							
						};
						
						IFuture.IResultCallback<Object> errCallback = Functions.getFunction(action, "onError"); //$NON-NLS-1$
						IFuture<IUIItemHierarchy<IUIItem>, Object> onHierarchy = Future.newInstance(callback, errCallback, monitor);
						// Results arrive only through the callbacks of onHierarchy; the value this
						// runnable returns is always null.
						store.withItem(handle, onHierarchy);
						return null;
					}
			
		}						
		);
	}



	private void showDialog() {		
		TreeSelectionDialog.TreeSelectionDialogParameters params = new TreeSelectionDialog.TreeSelectionDialogParameters();
		params.fTitle = "Select Owner"; //$NON-NLS-1$
		params.fOnOk = fOnOk;
		params.fLoadingMessage = "Loading owners"; //$NON-NLS-1$
		params.fFilterInputTitle = "Search Owners Filter Box"; //$NON-NLS-1$
		params.fSort = true;
		fDialog = new TreeSelectionDialog(params);
		fDialog.open();
	
	}
	
	private void setDialogContent(){
		// Stays null when there is no provider or the provider reports no current area, so the
		// dialog has nothing preselected; otherwise it holds that single area.
		IUIItemHandle[] initialSelection = null;
		if(fSelectionProvider != null){
			IUIItemHandle<IProcessArea> currentProcessArea = fSelectionProvider.getCurrentProcessArea();
			if(currentProcessArea != null){
				initialSelection = new IUIItemHandle[]{
					currentProcessArea	
				};
			}
		}
	
		fDialog.setInput(new IUIItemHierarchy[]{ fHierarchy }, initialSelection);
	}
	
	/**
	 * Serves as the error callback of both futures in handle: it closes the dialog if it is still
	 * shown, then shows the error as an error status through the editor's message service.
	 */
	private void onError(Object error){
		if(fDialog.isVisible()){
			fDialog.close();
		}
		IMessageService service = fPlanEditor.getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}

}
