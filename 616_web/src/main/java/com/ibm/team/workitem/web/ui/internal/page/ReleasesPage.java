/*
 * Loads a project area's releases from the server into a ReleasesModel, shows them in a grid
 * through a view model, and posts modified releases back on save. postCreate builds the grid
 * viewer, the view model with its sorter and transformer, the archive filter and the toolbar, then
 * calls refresh. refresh makes a new model, whose dirty callback marks the page dirty, and fetches
 * every release, archived ones included. When the fetch succeeds, the model is filled, the archive
 * filter is added unless the show-archived action is checked, the grid is placed and bound to the
 * model, and the toolbar items receive the view model. fIsDestroyed makes the fetch callbacks do
 * nothing once the page has been destroyed.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.AbstractProjectAreaEditorPage;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsGetReleases;
import com.ibm.team.workitem.web.client.internal.WorkItemClient.ParmsPostReleases;
import com.ibm.team.workitem.web.ui.internal.ReleasesMessages;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageActionMenu.ReleasesActionMenuItems;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageActionMenu.ReleasesSimpleToolbarActionWrapper;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageActionMenu.ShowArhivedReleasesAction;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageGridViewer.ArchiveReleasesFilter;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageGridViewer.ReleasesGadgetFactory;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageGridViewer.ReleasesTransformer;
import com.ibm.team.workitem.web.ui.internal.page.ReleasesPageGridViewer.SortBySequenceValueSorter;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class ReleasesPage  extends AbstractProjectAreaEditorPage {
	
	/**
	 * Location of the HTML template for this page, resolved against the com.ibm.team.workitem.web
	 * module.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/page/templates/ReleasesPage.html");//$NON-NLS-1$ //$NON-NLS-2$

	public Class<ReleasesMessages> _messages = ReleasesMessages.class;
		
	/**
	 * Host element that the grid is placed into on each successful load.
	 */
	private HTMLElement				fReleasesTableContainer;
	/**
	 * Host element for the toolbar that createSimpleToolBar builds.
	 */
	private HTMLElement				fSimpleToolBarContainer;
	private ConnectHandle			fToggleArchivedHandler;
	private HTMLInputElement		fShowArchivedInput;
	/**
	 * Cleared by refresh and by saveReleases when there is nothing to send; otherwise set by the
	 * model's dirty callback. changesPending reports it.
	 */
	private boolean					fPendingChanges;
	private GridViewer				fViewer;
	private IViewModel				fViewModel;
	private ReleasesModel			fModel;
	/**
	 * The same filter instance goes to the view model and to the show-archived toolbar action, so
	 * both act on one object.
	 */
	private IViewEntryFilter		fArchiveReleasesFilter;
	private SimpleToolbarManager	fToolBarManager;
	private ShowArhivedReleasesAction fShowArchivedReleases;
	/**
	 * Set first thing in destroy; the fetch callbacks check it because a server response can
	 * arrive after the page is gone.
	 */
	private boolean 				fIsDestroyed;
	
	@Override
	public void postCreate() {
		super.postCreate();
		connectHandlers();
		fViewer = new GridViewer(
				new GridViewerAttrs(new ReleasesGadgetFactory(), new JazzVirtualTableStyle())
		);
		
		fViewModel = new ViewModel();
		((ViewModel)fViewModel).setViewer(fViewer);
		fViewModel.addComparator(new SortBySequenceValueSorter());
		// The filter must exist before createSimpleToolBar runs, because ShowArhivedReleasesAction
		// takes it in its constructor.
		fArchiveReleasesFilter=new ArchiveReleasesFilter();
		fViewModel.setModelTransformer(new ReleasesTransformer());
		// The toolbar is built before refresh so that the load callback finds fToolBarManager and
		// fShowArchivedReleases already set.
		createSimpleToolBar();
		
		refresh();
	}

	private void connectHandlers() { 
		fToggleArchivedHandler = this.connect(fShowArchivedInput, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
			}
		});
	}
	
	public boolean changesPending() {
		return fPendingChanges;
	}
		
	/**
	 * Replaces the model each time, so any unsaved edits in the old model are dropped. The
	 * callback calls setDirty only when the flag becomes true; a false value just clears
	 * fPendingChanges.
	 */
	public void refresh() {
		fPendingChanges=false;
		fModel= new ReleasesModel(new ReleasesModel.IPageDirtyCallBack() {
			public void setPageDirty(boolean isPendingChanges) {
				fPendingChanges=isPendingChanges;
				if (fPendingChanges){
					ReleasesPage.this.setDirty();
				}
			}
		});
		
		reloadReleases();
	}

	/**
	 * The superclass handling runs first, then the releases request is sent. The callback is
	 * handed only to the superclass.
	 */
	public void doSave(final ISaveCallback callback) {
		super.doSave(callback);
		saveReleases();
	}
	
	/**
	 * No request is sent when the model is null or nothing was modified; the pending flag is
	 * simply cleared. On success, refresh reloads from the server and resets the flag. On failure,
	 * the page is marked dirty again and the server message is shown.
	 */
	private void saveReleases() {
		if (fModel == null) {
			fPendingChanges = false;
			return;
		}
		ReleaseDTO[] releasesToSave = fModel.getModifiedReleases();
		if (releasesToSave.length == 0) {
			fPendingChanges = false;
			return;
		}

		IServiceResponseCallback<Void> onSuccess = new IServiceResponseCallback<Void>() {
			public void invoke(Void voidd) {
				refresh();
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(final TeamRepositoryExceptionData result) {
				ReleasesPage.this.setDirty();
				ReleasesPage.this.displayErrorMessage(result.message);
			}
		};
		ParmsPostReleases params = new ParmsPostReleases();
		params.projectAreaItemId = itemUUID;
		// The modified releases travel as one JSON string; false turns off pretty printing in
		// dojo.toJson.
		params.releases = dojo.toJson(releasesToSave, false);
		ServiceResponseHandler<Void> handler = new ServiceResponseHandler<Void>(
				onSuccess, onFailure);
		WorkItemClient.postReleases(handler, params);
	}
	
	private void reloadReleases() {
		IServiceResponseCallback<ReleaseDTO[]> onSuccess = new IServiceResponseCallback<ReleaseDTO[]>() {
			public void invoke(ReleaseDTO[] result) {
				// Skips all work once destroy has run.
				if (fIsDestroyed) return;
				clearMessage();
				// A null result leaves the new, empty model in place, and it is still bound to the
				// grid below.
				if (result != null) {
					fModel.loadReleases(result);
				}
				
				/*
				 * Filters out archived releases unless ShowArchivedReleases
				 * is checked.
				 */
				if (fModel != null) {
					fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					
						public Void run(IViewModelUpdater updateAccessor)
								throws RuntimeException {
								// The filter is added only when the show-archived action exists
								// and is unchecked. When it is checked, no filter is added here.
								if( fShowArchivedReleases!=null && !fShowArchivedReleases.isChecked())
								{
									fViewModel.addFilter(fArchiveReleasesFilter);
								}
								// The grid is placed again on every reload, into the same
								// container.
								fViewer.placeAt(fReleasesTableContainer);
								fViewModel.setInput(fModel);
								return null;
							
						} 
					});
					// Runs after the input is set, so the toolbar items see the view model holding
					// the current releases.
					updateSimpleToolBarModel();

				}
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(final TeamRepositoryExceptionData result) {
				if (fIsDestroyed) return;
				displayErrorMessage(result.message);
			}
		};
				
		ParmsGetReleases params = new ParmsGetReleases();
		// Archived releases are always fetched; hiding them is left to fArchiveReleasesFilter on
		// the client.
		params.includeArchived = true;
		params.projectAreaItemId = itemUUID;
		ServiceResponseHandler<ReleaseDTO[]> handler = new ServiceResponseHandler<ReleaseDTO[]>(onSuccess, onFailure);
		// Cleared by clearMessage on success, or replaced by the error text on failure.
		displayPendingMessage("Loading Releases...");	
		WorkItemClient.getReleases(handler, params);
	}

	@Override
	public void destroy(boolean preserveDom) {		
		// Set before anything is torn down, so fetch callbacks still in flight return early.
		fIsDestroyed = true;
		disconnectHandlers();
		fModel = null;
		fViewModel = null;
		fViewer.destroy(preserveDom);
		fToolBarManager.destroy(preserveDom);
		ReleasesPageGridViewer.destoryChildWidgets(preserveDom);
		super.destroy(preserveDom);
	}

	private void disconnectHandlers() {
		if (null != fToggleArchivedHandler) {
			this.disconnect(fToggleArchivedHandler);
			fToggleArchivedHandler = null;
		}
	}
	
	/**
	 * Builds five toolbar actions: the edit menu wrapper, Add, and two ARCHIVED wrappers that
	 * differ only in label and icon (Unarchive and Archive), then the show-archived toggle. A
	 * separator goes in at position 1.
	 */
	private void createSimpleToolBar() {
		fToolBarManager = new SimpleToolbarManager();

		fToolBarManager.addAction(new ReleasesActionMenuWrapper(ReleasesActionMenuItems.EDIT));
		fToolBarManager.addAction(new ReleasesSimpleToolbarActionWrapper(ReleasesActionMenuItems.ADD,"Add Release",ImagePool.ADD.toUri(), 1));
		fToolBarManager.addAction(new ReleasesSimpleToolbarActionWrapper(ReleasesActionMenuItems.ARCHIVED,"Unarchive Selected",ImagePool.UNARCHIVE_CATEGORY.toUri(), 1));
		fToolBarManager.addAction(new ReleasesSimpleToolbarActionWrapper(ReleasesActionMenuItems.ARCHIVED,"Archive Selected",ImagePool.ARCHIVE_CATEGORY.toUri(), 1));
		fShowArchivedReleases=new ShowArhivedReleasesAction(fArchiveReleasesFilter);
		fToolBarManager.addAction(fShowArchivedReleases);

		SimpleToolbar toolBar = fToolBarManager.createToolbar(fSimpleToolBarContainer);
		toolBar.addSeparator(1);
	}
	
	/**
	 * Hands the view model to each item according to its type. Items of any other type are left
	 * alone.
	 */
	private void updateSimpleToolBarModel() {
		IToolBarItem[] items=fToolBarManager.getItems();
		for (IToolBarItem item : items) {	
			if(item instanceof ShowArhivedReleasesAction) {
				((ShowArhivedReleasesAction)item).updateViewModel(fViewModel);
			}
			else if(item instanceof ReleasesSimpleToolbarActionWrapper){
				((ReleasesSimpleToolbarActionWrapper)item).updateViewModel(fViewModel);
			}
			else if(item instanceof ReleasesActionMenuWrapper) {
				((ReleasesActionMenuWrapper)item).setModel(fViewModel);
			}
		}
	}
	
	/*
	 * It is created for passing model to ActionMenu
	 */
	public static class ReleasesActionMenuWrapper extends ReleasesPageActionMenu {
		/**
		 * Set by setModel. setItemsInput and getPopupMenu both read it, so setModel must run
		 * before either one.
		 */
		private IViewModel fViewModel;

		public ReleasesActionMenuWrapper(ReleasesActionMenuItems defaultAction) {
			super(defaultAction);
		}
		
		public String getId() {
			return super.getId();
		}

		public boolean canHandle() {
			return super.canHandle();
		}

		public void handle() {
			super.handle();
		}

		public void setModel( IViewModel model) {
			fViewModel=model;
			setItemsInput();
		}

		/**
		 * Only the first selected entry is used. If three rows are selected, only the first one
		 * becomes the input. An empty selection gives null.
		 */
		public void setItemsInput() { 
			if(fViewModel.getSelectedEntries().size()==0){
				setInput(null, true);
			}else{
				setInput((IViewEntry)fViewModel.getSelectedEntries().get(0), true);
			}
		}

		public int getStyle() {
			return super.getStyle();
		}

		/**
		 * Input is refreshed from the current selection each time the menu is requested, because
		 * the selection may have changed since setModel.
		 */
		public IPopupMenuManager getPopupMenu() {
			setItemsInput();
			return super.getPopupMenu();
		}
	}

}
