/*
 * A plan editor tab that shows one attached wiki page either as server-rendered HTML or as
 * editable wiki source, with toolbar actions to toggle editing, delete the page or add a new one.
 * The constructor takes either a handle string or an already created page item, and postCreate
 * builds the toolbar, wires the textarea listeners, registers a refresh participant and loads the
 * page. Each load goes through onWikiPage, which asks the server to preview the page source and
 * then fills both the textarea and the rendered view. A keyup followed by a blur marks the tab
 * dirty, which registers one save runnable with the editor's save manager; saving writes the
 * textarea source into the item store and reloads the page through onWikiPage. setEnabled is
 * switched off around server calls and back on in their callbacks or error handlers, and destroy
 * sets a flag that several async callbacks check before touching the DOM.
 */
package com.ibm.team.apt.web.ui.internal.editor.wiki;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IWikiPage;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.PlanningClient;
import com.ibm.team.apt.web.client.internal.dto.AttachedPageDTO;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.editor.PlanViewOptions;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.ISaveRunnable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditorTab;
import com.ibm.team.apt.web.ui.internal.editor.RefreshManager;
import com.ibm.team.apt.web.ui.internal.editor.TabDescriptor;
import com.ibm.team.apt.web.ui.internal.editor.actions.Separator;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.apt.web.ui.internal.view.plan.dialogs.InputDialog;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;
import com.ibm.team.workitem.web.client.internal.rest.StaleDataException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

/**
 * The HTMLElement fields are never assigned in this class; postCreate relies on them being set
 * from the template at templatePath before it runs.
 */
public class WikiTab extends AbstractPlanEditorTab implements _Templated {

	/**
	 * Toolbar toggle that flips its own checked state and tells the tab to switch between the
	 * editable source and the rendered view.
	 */
	private static class ToggleEditAction extends AbstractAction {

		private final static String ID = Types.getName(ToggleEditAction.class); //$NON-NLS-1$

		private final WikiTab fWikiTab;


		public ToggleEditAction(WikiTab tab) {
			fWikiTab = tab;
			setName("Edit"); //$NON-NLS-1$
			setIcon(PlanImagePool.EDIT);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			// The new state is computed before setChecked so the tab receives the same value the
			// button now shows.
			boolean newChecked = !isChecked();
			setChecked(newChecked);
			fWikiTab.setEdit(newChecked);
		}
	}

	static class DeletePageAction extends AbstractAction {

		private final static String ID = Types.getName(DeletePageAction.class); //$NON-NLS-1$

		final WikiTab fWikiTab;

		public DeletePageAction(WikiTab tab) {
			fWikiTab = tab;
			setName("Delete"); //$NON-NLS-1$
			setIcon(PlanImagePool.DELETE);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			// Cancelling the confirm dialog returns with nothing changed.
			boolean answer = BrowserEnvironment.window.confirm(NLS.bind("Do you want to delete the attached page '${0}'?", fWikiTab.fWikiPage.getLabel(), new Object[0])); //$NON-NLS-1$
			if (!answer)
				return;

			// A page that was never saved exists only in the local item store, so the tab is
			// removed without any server delete.
			if (fWikiTab.isNewWikiPage()) {
				fWikiTab.onDeleted();
				return;
			}

			PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
			Future<Void, Object> onDelete = new Future<Void, Object>();
			// onError is bound by its name, so renaming that method breaks this error path without
			// a compile error.
			onDelete.setErrCallback(Functions.getFunction(fWikiTab, "onError")); //$NON-NLS-1$
			onDelete.setCallback(new IFuture.IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					fWikiTab.onDeleted();
				}
			});

			// Editor and actions stay disabled while the delete runs; onDeleted or onError turns
			// them back on.
			fWikiTab.setEnabled(false);

			// Delete item
			store.deleteItem(fWikiTab.fWikiPage, onDelete);
		}

	}

	/**
	 * Toolbar action that asks for a page name, creates an unsaved page item owned by the plan and
	 * opens it in a new tab.
	 */
	static class AddPageAction extends AbstractAction {

		private final static String ID = Types.getName(AddPageAction.class); //$NON-NLS-1$

		final WikiTab fWikiTab;

		public AddPageAction(WikiTab tab) {
			fWikiTab = tab;
			setName("Add New Page"); //$NON-NLS-1$
			setIcon(PlanImagePool.ADD);
		}

		@Override
		public String getId() {
			return ID;
		}

		public int getStyle() {
			return 1;
		}

		@Override
		public void handle() {
			InputDialog.InputDialogParams params = new InputDialog.InputDialogParams();
			params.description = "Page Name"; //$NON-NLS-1$
			params.message = "Add New Page"; //$NON-NLS-1$
			params.fnValidate = new InputDialog.IInputDialogCallback() {
				@Override
				public String invoke(String value) {
					// The name is trimmed before checking, so "   " is rejected as empty and "
					// Notes  " is checked as "Notes", length 5.
					value = dojo.trim(value);

					if (value.length() < 1) //
						return "The Page Name cannot be empty"; //$NON-NLS-1$

					if (value.length() > 250) //
						return "The Page Name should not be longer than 250 characters"; //$NON-NLS-1$

					if (value.indexOf('$') != -1 || value.indexOf(':') != -1 || value.indexOf('/') != -1) //
						return "Please do not use $, : or / in the Page Name"; //$NON-NLS-1$

					// A null result marks the name as acceptable; each other branch returns the
					// message to show instead.
					return null;
				}
			};
			params.onOk = new InputDialog.IOkCallback() {
				@Override
				public void call(final String value) {
					// onOk gets the raw dialog value, so it is trimmed again to match what was
					// validated.
					final String pageName = dojo.trim(value);

					PlanningItemStore store = PlanningClient2.getInstance().getItemStore();

					// The new item is unsaved, so the new tab sees isNewWikiPage as true and its
					// postCreate marks it dirty at once, saving it with the next plan save.
					IWikiPage wikiPageRecord = store.newItem(ItemType.WikiPage);

					// Generate a new wiki page
					AttachedPageDTO updates = new AttachedPageDTO();
					updates.pageContent = ""; //$NON-NLS-1$
					updates.label = pageName;
					updates.wikiSource = ""; //$NON-NLS-1$
					// The page's owner is set from the handle of the plan this editor shows.
					updates.owner = UIItemHandle.itemHandleFor(fWikiTab.fPlanEditor.getPlanRecord()).getHandleValue();
					wikiPageRecord = store.updateItem(wikiPageRecord, updates);

					JSMap<Object> parameters = new JSMap<Object>();
					// The item goes under "item" with no "handle" entry, so the new tab's
					// constructor takes its item branch.
					parameters.put("item", wikiPageRecord); //$NON-NLS-1$

					// create new page tab and add it
					TabDescriptor tabDescriptor = new TabDescriptor().id(wikiPageRecord.getItemId()).label(pageName).widgetClass(Types.getName(WikiTab.class)).parameters(
							parameters).priority(100);

					// The tab id is the new item's id and its widget class is this class, so one
					// WikiTab instance serves the new page.
					PlanEditorTab planEditorTab = new PlanEditorTab(new PlanEditorTab.PlanEditorTabAttrs(tabDescriptor, fWikiTab.fPlanEditor));
					fWikiTab.fPlanEditor.addTab(planEditorTab);

					// update the view options
					PlanViewOptions options = (PlanViewOptions) fWikiTab.fPlanEditor.getViewOptions();
					options.page = wikiPageRecord.getItemId();
					fWikiTab.fPlanEditor.updateViewOptions(options);
				}
			};

			new InputDialog(params);
		}

	}

	@InitializeInPrototype
	String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/wiki/templates/WikiTab.html"); //$NON-NLS-1$ //$NON-NLS-2$

	HTMLElement ftHelpHint;
	HTMLElement ftToolbar;
	HTMLElement ftWikiView;
	HTMLElement ftWikiEdit;
	HTMLTextAreaElement ftWikiEditor;

	/**
	 * Non-null while a save is pending; onDirty uses it to avoid registering a second runnable,
	 * and save or onDeleted clears it.
	 */
	private ISaveRunnable fSaveRunnable;
	private ToggleEditAction fEditAction;
	private DeletePageAction fDeleteAction;
	private AddPageAction fAddAction;
	private PlanEditorTab fEditorTab;
	/**
	 * Set first thing in destroy; async callbacks that check it return without touching the DOM.
	 */
	private boolean fDestroyed;
	/**
	 * Set by any keyup in the textarea and cleared after a successful save; a blur only marks the
	 * tab dirty while it is true.
	 */
	private boolean fKeyPressed;

	/**
	 * Null when the tab was built from an item; then fWikiPage holds the item from the start.
	 */
	private final IUIItemHandle<IWikiPage> fHandle;
	private IWikiPage fWikiPage;
	private RefreshManager.IRefreshParticipant fRefreshContributor;
	private SimpleToolbarManager fToolbarManager;
	private PageHoverHelp fHelpWidget;
	/**
	 * Base text direction; "auto" and "none" are resolved to a concrete direction in
	 * _setBaseTextDir, other values are applied as given.
	 */
	private String fTextDir;
	private dojo.SubscribeHandle fOnStorageChangeHandle;

	public WikiTab(PlanEditorTabParameters params) {
		super(params);

		// init wiki page record or handle
		String handleValue = (String) params.parameters.get("handle"); //$NON-NLS-1$
		// A "handle" parameter wins; only without it is the "item" parameter used as the page.
		if (handleValue == null) {
			fWikiPage = (IWikiPage) params.parameters.get("item"); //$NON-NLS-1$
			fHandle = null;

			assert fWikiPage != null;
		} else {
			fHandle = UIItemHandle.fromHandle(handleValue);
			assert fHandle != null;
		}

		// init other fields
		fEditorTab = params.planEditorTab;
		fDestroyed = false;
		fKeyPressed = false;
	}

	/**
	 * fDestroyed is set before anything is torn down so callbacks arriving during or after destroy
	 * do nothing.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		fDestroyed = true;
		fHelpWidget.destroy(preserveDom);

		// Nulling the field also makes any late doRefresh call return at once.
		if (fRefreshContributor != null) {
			fPlanEditor.getRefreshManager().removeRefreshContributor(fRefreshContributor);
			fRefreshContributor = null;

		}
		if (fOnStorageChangeHandle != null) {
			dojo.unsubscribe(fOnStorageChangeHandle);
		}
		fToolbarManager.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	@Override
	public void postCreate() {
		super.postCreate();

		// create action
		fEditAction = new ToggleEditAction(this);
		fDeleteAction = new DeletePageAction(this);
		fAddAction = new AddPageAction(this);

		// set up help hint tooltip
		PageHoverHelp.PageHoverHelpParameters hoverHelpParams = new PageHoverHelp.PageHoverHelpParameters("com.ibm.team.apt.web.ui.wiki_syntax"); //$NON-NLS-1$
		fHelpWidget = new PageHoverHelp(hoverHelpParams);
		ftHelpHint.appendChild(fHelpWidget.domNode);

		// create toolbar
		fToolbarManager = new SimpleToolbarManager();
		fToolbarManager.addItem(new Separator(null));
		fToolbarManager.addItem(fEditAction);
		fToolbarManager.addItem(fDeleteAction);
		fToolbarManager.addItem(new Separator(null));
		fToolbarManager.addItem(fAddAction);
		fToolbarManager.createToolbar(ftToolbar);

		// look for text change on editor
		connect(ftWikiEditor, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent event) {
				fKeyPressed = true;

				if (fTextDir == "auto") { //$NON-NLS-1$
					_setBaseTextDir(fTextDir);
				}
			}
		});

		// if editor is blurred mark the page dirty if fKeyPressed is true
		connect(ftWikiEditor, EventType.BLUR, new IEventHandler<Event>() {
			@Override
			public void handle(Event event) {
				if (fKeyPressed) {
					onDirty();
				}
			}
		});

		// setup refresh contributor
		final WikiTab wikiTab = this;
		fRefreshContributor = new RefreshManager.IRefreshParticipant() {

			@Override
			public void doRefresh(IPlanRecord newPlanRecord, IFuture<Void, Object> future) {
				// Removed, destroyed or unsaved pages have nothing to refetch, so the refresh
				// future completes with no request.
				if (fRefreshContributor == null || fDestroyed || isNewWikiPage()) {
					future.callback(null);
					return;
				}

				Future<IWikiPage, Object> onItem = new Future<IWikiPage, Object>();
				onItem.setErrCallback(Functions.getFunction(wikiTab, "onError")); //$NON-NLS-1$
				onItem.setCallback(Functions.getFunction(wikiTab, "onWikiPage")); //$NON-NLS-1$

				// Uses fHandle, or a handle for fWikiPage when the tab was built from an item,
				// then rebuilds it from type and item id before asking the store with the Refresh
				// flag.
				IUIItemHandle<IWikiPage> handle = fHandle == null ? UIItemHandle.itemHandleFor(fWikiPage) : fHandle;
				handle = UIItemHandle.stateHandleFrom(handle.getType(), handle.getItemId(), null);
				PlanningClient2.getInstance().getItemStore().withItem(handle, onItem, new Flag[] { Flag.Refresh });

				// The refresh future completes without waiting for the fetch; the page arrives
				// later through onWikiPage or onError.
				future.callback(null);
			}
		};
		fPlanEditor.getRefreshManager().addRefreshContributor(fRefreshContributor);

		// initialize the state of editor 
		setEnabled(false);

		// An unsaved page is shown from the local item and marked dirty immediately so it is
		// written on the next save.
		if (isNewWikiPage()) {
			onWikiPage(fWikiPage);
			onDirty();
		} else {
			Future<IWikiPage, Object> onItem = new Future<IWikiPage, Object>();
			onItem.setErrCallback(Functions.getFunction(this, "onError")); //$NON-NLS-1$
			onItem.setCallback(Functions.getFunction(this, "onWikiPage")); //$NON-NLS-1$
			PlanningClient2.getInstance().getItemStore().withItem(fHandle, onItem);
		}

		// set up text base dir
		if (fTextDir == null) {
			fTextDir = BidiUtil.getWidgetBaseTextDir();
		}
		// if base text dir changes on widget just update editor base text dir.
		if (fTextDir != null) {
			// The subscription is only made when a direction is known; destroy releases it through
			// fOnStorageChangeHandle.
			fOnStorageChangeHandle = dojo.subscribe("bidiStorageChanged", this, "_setBaseTextDir"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void onDirty() {

		if (fSaveRunnable != null)
			return;

		fSaveRunnable = new ISaveRunnable() {

			@Override
			public void save(IProgressMonitor monitor, final ISaveResult saveCallback) {
				// Cleared first so edits made while this save is in flight register a fresh
				// runnable for the next save.
				fSaveRunnable = null;
				final PlanningItemStore store = PlanningClient2.getInstance().getItemStore();

				// update item in store
				AttachedPageDTO update = new AttachedPageDTO();
				// Only the wiki source is sent; the label and owner stay as the store already
				// holds them.
				update.wikiSource = ftWikiEditor.value;
				store.updateItem(fWikiPage, update);

				// save item
				Future<IWikiPage, Object> onSaved = new Future<IWikiPage, Object>();
				onSaved.setErrCallback(new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object error) {
						Status status = null;
						// A missing page disables edit and delete for good and reports deletion; a
						// stale page asks the user to refresh; anything else is reported as is.
						if (error instanceof ItemNotFoundException) {
							if (!fDestroyed) {
								fEditAction.setCanHandle(false);
								fDeleteAction.setCanHandle(false);
							}
							status = StatusUtil.error(NLS.bind("The page '${0}' has been deleted", fWikiPage.getLabel(), new Object[0])); //$NON-NLS-1$
						} else if (error instanceof StaleDataException) {
							status = StatusUtil.error(NLS.bind("The page '${0}' was modified by another user. Please refresh the plan and add your changes again.", fWikiPage.getLabel(), new Object[0])); //$NON-NLS-1$
						} else {
							status = StatusUtil.error(error);
						}
						saveCallback.saveCompleted(status);
					}
				});
				onSaved.setCallback(new IFuture.IResultCallback<IWikiPage>() {
					@Override
					public void call(IWikiPage result) {
						// After a successful save the typed flag resets and the saved item is
						// previewed again so the rendered view matches what was stored.
						fKeyPressed = false;
						onWikiPage(result);
						saveCallback.saveCompleted(StatusUtil.ok());
					}
				});
				store.saveItem(fWikiPage, onSaved);
			}
		};
		fPlanEditor.getSaveManager().addSaveRunnable(fSaveRunnable);
	}

	/**
	 * False while fWikiPage is still null, as for a handle-built tab before its first load.
	 */
	public boolean isNewWikiPage() {
		if (fWikiPage != null && fWikiPage.isNew())
			return true;

		return false;
	}

	/**
	 * Re-enables, closes the tab and unregisters the refresh participant and any pending save
	 * runnable so nothing acts on the deleted page later.
	 */
	public void onDeleted() {
		setEnabled(true);

		// remove the tab
		fPlanEditor.removeTab(fEditorTab);

		// remove refresh & save contributer
		if (fRefreshContributor != null) {
			fPlanEditor.getRefreshManager().removeRefreshContributor(fRefreshContributor);
			fRefreshContributor = null;
		}

		if (fSaveRunnable != null) {
			fPlanEditor.getSaveManager().removeSaveRunnable(fSaveRunnable);
			fSaveRunnable = null;
		}
	}

	/**
	 * Disabling turns off all three actions and the textarea; enabling allows Add at all times,
	 * Edit only once a page is loaded, and Delete only for a loaded page whose wiki id is not
	 * "overview".
	 */
	private void setEnabled(boolean enabled) {
		if (!enabled) {
			fEditAction.setCanHandle(false);
			fDeleteAction.setCanHandle(false);
			fAddAction.setCanHandle(false);
			ftWikiEditor.disabled = true;

		} else {
			ftWikiEditor.disabled = false;
			fAddAction.setCanHandle(true);
			fEditAction.setCanHandle(fWikiPage != null);
			fDeleteAction.setCanHandle(fWikiPage != null && fWikiPage.getWikiId() != "overview"); //$NON-NLS-1$
		}
	}

	/**
	 * Stores the page, relabels the actions with its label, then previews the stored wiki source
	 * on the server to fill the editor and view.
	 */
	private void onWikiPage(IWikiPage wikiPage) {
		fWikiPage = wikiPage;
		fEditAction.setName(NLS.bind("Edit '${0}'", fWikiPage.getLabel(), new Object[0])); //$NON-NLS-1$
		fDeleteAction.setName(NLS.bind("Delete '${0}'", fWikiPage.getLabel(), new Object[0])); //$NON-NLS-1$

		ServiceResponseHandler.IServiceResponseCallback<AttachedPageDTO> callback = new ServiceResponseHandler.IServiceResponseCallback<AttachedPageDTO>() {
			@Override
			public void invoke(AttachedPageDTO result) {
				if (fDestroyed)
					return;

				// A null wiki source means the page cannot be edited, so the controls stay
				// disabled and only an info message is shown.
				if (result.wikiSource == null) {
					// keep everything disabled and just show a message
					IMessageService service = fPlanEditor.getService(IMessageService.class);
					service.showMessage(new Status(Severity.INFO, "This page cannot be edited.", null)); //$NON-NLS-1$
				} else {
					// Rows are 1.2 per source line clamped to 20..120: 50 lines give 60 rows, 5
					// lines give 6 and are raised to 20, 200 lines give 240 and are capped at 120.
					ftWikiEditor.rows = (int) JSMath.min(120, JSMath.max(20, JSStrings.split(result.wikiSource, "\n").length * 1.2)); //$NON-NLS-1$
					ftWikiEditor.value = result.wikiSource;
					setEnabled(true);
				}

				// fill in the page content and choose view or edit mode depending if content is empty
				if (result.pageContent == null || result.pageContent.length() == 0) {
					fEditAction.setChecked(true);
					setEdit(true);
				} else {
					ftWikiView.innerHTML = result.pageContent;
				}

				// update base text dir for editor and widget
				_setBaseTextDir(fTextDir);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> errCallback = Functions.getFunction(this, "onServiceResponseError"); //$NON-NLS-1$
		ServiceResponseHandler<AttachedPageDTO> handler = new ServiceResponseHandler<AttachedPageDTO>(callback, errCallback);
		PlanningClient.previewAttachedPage(handler, fPlanEditor.getPlanHandle().getItemId(), fWikiPage.getWikiId(), fWikiPage.getWikiSource());
	}

	/**
	 * Entering edit mode only swaps CSS classes; leaving it previews the current textarea text on
	 * the server and shows the result, without saving anything.
	 */
	private void setEdit(boolean edit) {
		assert fWikiPage != null;
		if (edit) {
			dojo.addClass(ftWikiView, "exclude"); //$NON-NLS-1$
			dojo.removeClass(ftWikiEdit, "exclude"); //$NON-NLS-1$
			ftWikiEditor.focus();

		} else {

			ServiceResponseHandler.IServiceResponseCallback<AttachedPageDTO> callback = new ServiceResponseHandler.IServiceResponseCallback<AttachedPageDTO>() {
				@Override
				public void invoke(AttachedPageDTO result) {
					// enable the editor view
					setEnabled(true);
					// update the rendered view
					ftWikiView.innerHTML = result.pageContent;
					dojo.removeClass(ftWikiView, "exclude"); //$NON-NLS-1$
					// hide the edit view
					dojo.addClass(ftWikiEdit, "exclude"); //$NON-NLS-1$
				}
			};

			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> errCallback = Functions.getFunction(this, "onServiceResponseError"); //$NON-NLS-1$
			ServiceResponseHandler<AttachedPageDTO> handler = new ServiceResponseHandler<AttachedPageDTO>(callback, errCallback);
			
			// disable the editor
			setEnabled(false);
			// make the server-side call
			PlanningClient.previewAttachedPage(handler, fPlanEditor.getPlanHandle().getItemId(), fWikiPage.getWikiId(), ftWikiEditor.value);
		}
	}

	/**
	 * "none" takes the computed CSS direction of the widget root, "auto" infers it from the
	 * textarea text when editable or else from the rendered view, and the result is set on both
	 * elements.
	 */
	private void _setBaseTextDir(String textDir) {
		fTextDir = textDir;
		// handle the 'none' cases
		String curDir = textDir;
		if (textDir == "none") { //$NON-NLS-1$
			curDir = dojo.style(domNode, "direction"); //$NON-NLS-1$
		}
		if (textDir == "auto") { //$NON-NLS-1$
			if (!ftWikiEditor.disabled) {
				curDir = BidiUtil.getStringBaseTextDir(ftWikiEditor.value);
			} else {
				curDir = BidiUtil.getElementBaseTextDir(ftWikiView);
			}
		}
		ftWikiEditor.setAttribute("dir", curDir); //$NON-NLS-1$
		ftWikiView.setAttribute("dir", curDir); //$NON-NLS-1$
	}

	/**
	 * Turns the server error data into an exception; a missing page leaves only Add usable and
	 * reports the deletion, while other errors fall through to onError.
	 */
	private void onServiceResponseError(TeamRepositoryExceptionData data) {
		if (fDestroyed) { // be defensive
			return;
		}

		TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(data);

		// TODO: differentiate a 404 not found when loading a wiki page that's deleted when the wiki page is loaded from a 404 not found when attempting to preview content for a wiki page that's deleted
		if ((Object) exception instanceof ItemNotFoundException) {
			setEnabled(true);
			fEditAction.setCanHandle(false);
			fDeleteAction.setCanHandle(false);
			IMessageService service = fPlanEditor.getService(IMessageService.class);
			service.showMessage(StatusUtil.error(NLS.bind("The page '${0}' has been deleted", fWikiPage.getLabel(), new Object[0]))); //$NON-NLS-1$
		} else {
			onError(exception);
		}
	}

	/**
	 * Invoked by name from future and service callbacks; it re-enables the controls and shows the
	 * error through the editor's message service.
	 */
	@SuppressWarnings("unused")
	private void onError(Object error) {
		if (fDestroyed)
			return;

		setEnabled(true);
		IMessageService service = fPlanEditor.getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}

}
