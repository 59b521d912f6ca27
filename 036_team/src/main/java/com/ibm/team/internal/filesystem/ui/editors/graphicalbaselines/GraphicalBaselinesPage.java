/*
 * Hosts an embedded browser that shows a baseline diagram, and treats the browser's hash URL as
 * the page's savable state. createFormContent builds the browser and maps workbench Undo and Redo
 * onto browser back and forward. It then registers the JavaScript callbacks and loads the input's
 * initial URI. A location listener keeps navigation inside the diagram address, hands other links
 * to Hyperlinks, and records each settled hash URL in the url field. isDirty compares that field
 * with the input's URI, while addContext and addContexts rewrite the field's contextId parameter
 * and reload it.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.AddStreamsHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.CompareBaselinesHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.CopyUrlHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.ShowRepositoryFilesViewHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.ui.editor.TeamFormPage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class GraphicalBaselinesPage extends TeamFormPage {

	private final GraphicalBaselinesEditorInput fEditorInput;
	private final IOperationRunner fOpRunner;
	private IManagedForm fManagedForm;
	private FormToolkit fToolkit;
	private EmbeddedBrowser fBrowser;
	/**
	 * On when the system property holds any non-empty value; passed to getUri and flipped by
	 * toggleDebug.
	 */
	private boolean debug = !System.getProperty("com.ibm.team.filesystem.BaselineHistoryView.debug", "").isEmpty(); // $NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Last hash URL reported by the browser's changed event. It stays empty until then, so isDirty
	 * is false and refresh and copyUrl do nothing.
	 */
	private String url = ""; //$NON-NLS-1$
	public static final String PAGE_ID = "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesPage"; //$NON-NLS-1$
	private final GraphicalBaselinesEditor fEditor;
	/**
	 * Set after the lifecycle dialog has been opened, so later isDirty calls on this page stop
	 * scheduling it.
	 */
	private boolean saveDialogShownThisSession = false;

	private Action undoAction;
	private Action redoAction;

	public GraphicalBaselinesPage(GraphicalBaselinesEditor editor, GraphicalBaselinesEditorInput editorInput, IOperationRunner opRunner) {
		super(editor, PAGE_ID, ""); //$NON-NLS-1$
		fEditorInput = editorInput;
		fOpRunner = opRunner;
		fEditor = editor;
	}

	@Override
	public GraphicalBaselinesEditorInput getEditorInput() {
		return fEditorInput;
	}

	public IOperationRunner getOperationRunner() {
		return fOpRunner;
	}

	/**
	 * Registers the given action as this editor's handler for a global action.
	 * 
	 * @param actionID
	 *            the id of the global action
	 */
	protected void setGlobalAction(final String actionID, IAction action) {
		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(actionID, action);
	}

	/**
	 * The steps run in this order: actions, then callbacks, then createWidget. The repository,
	 * location listener and networking are set only when a browser widget exists, and update(true)
	 * loads the initial URI last.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		fManagedForm = managedForm;
		fToolkit = managedForm.getToolkit();

		Composite editorBody = fManagedForm.getForm().getBody();
		GridLayoutFactory.fillDefaults().extendedMargins(Geometry.createDiffRectangle(5, 5, 5, 5)).applyTo(editorBody);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(editorBody);

		Composite browserParent = fToolkit.createComposite(editorBody);
		GridLayoutFactory.fillDefaults().applyTo(browserParent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserParent);

		fBrowser = new EmbeddedBrowser(browserParent, fOpRunner);
		fBrowser.setNoUrlApology(Messages.GraphicalBaselinesPage_NotInitializedMessage);
		//Undo from the menu bar navigates back in the browser history.
		undoAction = new Action(Messages.GraphicalBaselinesPage_UndoAction) { 
			@Override
			public void run() {
				// Guards against a browser that was never created or is already disposed, since
				// the action stays registered as the global handler.
				if (fBrowser.getBrowser() != null && !fBrowser.getBrowser().isDisposed()) {
					fBrowser.getBrowser().back();
				}
			}
		};
		PlatformUI.getWorkbench().getHelpSystem().setHelp(undoAction, IAbstractTextEditorHelpContextIds.UNDO_ACTION);
		undoAction.setActionDefinitionId("org.eclipse.ui.edit.undo"); //$NON-NLS-1$
		setGlobalAction(ITextEditorActionConstants.UNDO, undoAction);
		
		//Redo from the menu bar navigates forward in the browser history.
		redoAction = new Action(Messages.GraphicalBaselinesPage_RedoAction) {
			@Override
			public void run() {
				if (fBrowser.getBrowser() != null && !fBrowser.getBrowser().isDisposed()) {
					fBrowser.getBrowser().forward();
				}
			}
		};
		PlatformUI.getWorkbench().getHelpSystem().setHelp(redoAction, IAbstractTextEditorHelpContextIds.REDO_ACTION);
		redoAction.setActionDefinitionId("org.eclipse.ui.edit.redo"); //$NON-NLS-1$
		setGlobalAction(ITextEditorActionConstants.REDO, redoAction);
		
		hookJavaScriptCallbacks();

		Control browserWidget = fBrowser.createWidget(SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browserWidget);

		// getBrowser is null when no browser widget could be made; the listener and networking are
		// then skipped, and update still runs.
		if(fBrowser.getBrowser() != null) {
			fBrowser.setRepository(fEditorInput.getRepository());
			fBrowser.addLocationListener(createLocationListener());
			fBrowser.setupNetworking();
		}

		update(true);
	}

	private LocationListener createLocationListener() {
		return new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
				String location = event.location;

				trace(NLS.bind("GraphicalBaselinePage asked to change to URL {0}", location)); //$NON-NLS-1$
				if (fBrowser.shouldAllowLocationChange(event)) return;
				
				if (location.startsWith(fEditorInput.getBaseUri() + "/ShowGraphicalBaselines")) {  // $NON-NLS-1$ 
					// We'll let it through
				} else {
					// Cancel the browser change and open it up in an appropriate view
					event.doit = false;
					trace(NLS.bind("GraphicalBaselinePage opening as hyperlink {0}", location)); //$NON-NLS-1$
					//TODO provide something cleaner here if the hyperlink isn't found.
					Hyperlinks.open(URI.create(location), null);
				}
			}

			// really when completed
			@Override
			public void changed(LocationEvent event) {
				String location = event.location;
				if ((location == null || location.length() == 0 || location.startsWith("about:")) //$NON-NLS-1$
						&& fBrowser.getBrowser().isForwardEnabled()) {
					//going backwards goes to about:blank, and then screws up the rest of our navigation
					fBrowser.getBrowser().forward();
				}
				if (location == null || location.length() == 0 || location.startsWith("about:") || location.indexOf("#") == -1 || location.startsWith("javascript:")) { // $NON-NLS-1$ //$NON-NLS-2$
					//possibly an attempt to perform a GET from our JavaScript
					//Ignore it and move on.
					return;
				}else {
					undoAction.setEnabled(fBrowser.getBrowser().isBackEnabled());
					redoAction.setEnabled(fBrowser.getBrowser().isForwardEnabled());
					url = event.location;
					// Tells the editor to query isDirty again, now that url may differ from the
					// input's URI.
					fireDirtyStateChanged();
				}
			}

		};
	}

	protected void fireDirtyStateChanged() {
		fEditor.fireDirtyStateChanged();
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		fEditorInput.doSave(url);
		fireDirtyStateChanged();
	}

	private void hookJavaScriptCallbacks() {
		// Each name is a function the page's script can call. The four hooks get the repository,
		// this page's site and, where needed, the runner, component or the page itself.
		fBrowser.addCallback("showRepositoryFilesView", new ShowRepositoryFilesViewHook(fEditorInput.getRepository(), this.getSite(), fOpRunner)); //$NON-NLS-1$ 
		fBrowser.addCallback("compareBaselines",new CompareBaselinesHook(fEditorInput.getRepository(), this.getSite(), fOpRunner)); //$NON-NLS-1$ 
		fBrowser.addCallback("addStreams", new AddStreamsHook(fEditorInput.getRepository(), fEditorInput.getComponent(), this.getSite()));   //$NON-NLS-1$ 
		fBrowser.addCallback("copyURL", new CopyUrlHook(this)); //$NON-NLS-1$ 
	}

	/**
	 * initializing is true only from createFormContent; the input chooses the URI from it and the
	 * debug flag.
	 */
	private void update(boolean initializing) {
		if (fEditorInput == null) return;

		String embeddedUri = fEditorInput.getUri(debug, initializing);

		fBrowser.setUrl(embeddedUri, Messages.GraphicalBaselinesPage_update);
	}

	public void refresh() {
		// Reloads the last recorded hash URL. It is skipped before the browser exists or before
		// any hash URL has been recorded.
		if (fBrowser != null && url != null && !url.isEmpty()) {
			fBrowser.refresh(url, Messages.GraphicalBaselinesPage_Refresh);
		}
	}

	public void toggleDebug() {
		// Does nothing before createFormContent; otherwise it flips debug and reloads the URI from
		// the input.
		if (fBrowser != null) {
			debug = !debug;
			update(false);
		}
	}
	
	public void copyUrl() {
		// Copies url as plain text. Display.getCurrent is null off the UI thread, so this must run
		// on the UI thread.
		if (fBrowser != null && url != null && url.trim().length() > 0) {
			Display d = Display.getCurrent();
			Clipboard clipboard = new Clipboard(d);
			TextTransfer tt = TextTransfer.getInstance();
			clipboard.setContents(new Object[] { url }, new Transfer[] { tt });
			clipboard.dispose();
		}
	}
	
	/**
	 * Dirty means a recorded url differs from getUri(debug, false); an empty url is never dirty.
	 * Boolean.getBoolean is true only for the value "true". When it is true, the dirty state is
	 * reported. Otherwise a dirty url is saved at once and false is returned, so the editor never
	 * shows as dirty.
	 */
	@Override
	public boolean isDirty() {
		boolean enableEditorSaving = Boolean.getBoolean("com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.enableEditorSaving"); //$NON-NLS-1$;
		boolean dirty = (!url.isEmpty() && !fEditorInput.getUri(debug, false).equals(url));

		// The dialog is queued only while saving is enabled, the page is dirty, the preference is
		// unset and no dialog has been shown by this page.
		if (enableEditorSaving && dirty && !UiPlugin.getBooleanPreference(".graphical_baseline_lifecycle_dialog") && !saveDialogShownThisSession) { //$NON-NLS-1$
			// Runs later on the UI thread rather than inside isDirty. Several calls before it runs
			// can each queue one.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					LifecycleInformationDialog dialog = new LifecycleInformationDialog();
					// open blocks until the dialog closes, so the toggle state read next is the
					// checkbox's final value. It is stored as the preference that stops future
					// dialogs.
					dialog.open();
					saveDialogShownThisSession = true;
					UiPlugin.getDefault().getPreferenceStore().setValue(".graphical_baseline_lifecycle_dialog", dialog.getToggleState()); //$NON-NLS-1$
				}

			});
		}

		if (enableEditorSaving) {
			return dirty;
		} else {
			if (dirty) {
				//Save without prompting.
				fEditorInput.doSave(url);
			}
			return false;
		}
	}

	/**
	 * Information dialog with a single OK button and a "don't show again" checkbox, whose state is
	 * kept in fToggleState.
	 */
	private class LifecycleInformationDialog extends MessageDialog {

		private boolean fToggleState;

		public LifecycleInformationDialog() {
			super(
					GraphicalBaselinesPage.this.getEditor().getSite().getShell(),
					Messages.GraphicalBaselinesPage_BaselineDiagramTitle, 
					Display.getDefault().getSystemImage(SWT.ICON_INFORMATION), 
					Messages.GraphicalBaselinesPage_DiagramLifecycleMessage, 
					SWT.NONE, 
					new String[] { IDialogConstants.OK_LABEL}, 
					0);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);
			createToggleButton(dialogAreaComposite);
			dialogAreaComposite.pack();
			return dialogAreaComposite;
		}

		protected Button createToggleButton(Composite parent) {
			// The checkbox spans two columns of the parent's grid and starts from fToggleState,
			// which is false for a new dialog. Each click copies its selection back.
			final Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
			button.setText(Messages.GraphicalBaselinesPage_LIFECYCLE_DONT_SHOW_AGAIN);
			GridData data = new GridData(SWT.NONE);
			data.verticalIndent = 10;
			data.horizontalSpan = 2;
			button.setLayoutData(data);
			button.setFont(parent.getFont());

			button.setSelection(fToggleState);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fToggleState = button.getSelection();
				}
			});
			return button;
		}

		public boolean getToggleState() {
			return fToggleState;
		}
	}

	@Override
	public void dispose() {
		// The browser is disposed before the form's own disposal in super.dispose.
		fBrowser.dispose();
		initialize(null);
		super.dispose();
	}

	public void addContext(String contextUuid) {
		// Appends the uuid to the second hash parameter when it holds "contextId". For example,
		// "P#a=1&contextId=X" splits into "#a=1" and "contextId=X", and loads as
		// "P#a=1&contextId=X,U". It returns when url already contains the uuid anywhere or has no
		// '#'; url itself changes only when the changed event fires.
		if (url.contains(contextUuid)) {
			return;
		}
		if (url.indexOf('#') == -1) {
			return;
		}
		String hash = url.substring(url.indexOf('#'));
		String parms[] = hash.split("&"); //$NON-NLS-1$
		if (parms.length >= 2 && parms[1].indexOf("contextId") != -1) { //$NON-NLS-1$ 
			// found contextId
			parms[1] = parms[1] + "," + contextUuid; //$NON-NLS-1$ 
			hash = StringUtils.join(parms, "&"); //$NON-NLS-1$ 
			fBrowser.setUrl(url.substring(0, (url.indexOf('#'))) + hash,
					Messages.GraphicalBaselinesPage_update);
		}
	}

	/**
	 * Batch form of addContext. Stream uuids already in url or repeated in the list are dropped,
	 * and the rest are joined with commas onto the contextId parameter. With no new uuids or no
	 * '#', nothing is loaded.
	 */
	public void addContexts(List<IWorkspace> streams) {
		if (url.indexOf('#') == -1) {
			return;
		}
		List<String> contextsToAdd = new ArrayList<String>();
		for (IWorkspace stream : streams) {
			String uuidValue = stream.getItemId().getUuidValue();
			if (!url.contains(uuidValue) && !contextsToAdd.contains(uuidValue)) {
				contextsToAdd.add(uuidValue);
			}
		}
		if (contextsToAdd.size() == 0) {
			return;
		}
		String hash = url.substring(url.indexOf('#'));
		String parms[] = hash.split("&"); //$NON-NLS-1$
		if (parms.length >= 2 && parms[1].indexOf("contextId") != -1) { //$NON-NLS-1$ 

			// found contextId
			parms[1] = parms[1] + "," + StringUtils.join(contextsToAdd,","); //$NON-NLS-1$ 
			hash = StringUtils.join(parms, "&"); //$NON-NLS-1$ 
			fBrowser.setUrl(url.substring(0, (url.indexOf('#'))) + hash,
					Messages.GraphicalBaselinesPage_update);
		}
	}
	
	/**
	 * Sets the help context on the form each time the page becomes active; fManagedForm must
	 * already be set by createFormContent.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if(active) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), "com.ibm.team.filesystem.ide.ui.editor_graphicalbaselines"); //$NON-NLS-1$
		}
	}
	
	private Log getLog() {
		return LoggingHelper.getLog(getClass());
	}

	
	/**
	 * Writes at trace level only when LoggingHelper returns a log for this class.
	 */
	private void trace(String text) {
		Log log = getLog();
		if (log != null) {
			log.trace(text);
		}
	}
	

}
