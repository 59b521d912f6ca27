/*
 * Hosts a web-rendered baseline graph for one component inside a form editor page by embedding a
 * browser that loads the URI supplied by the editor input. createFormContent builds the layout,
 * binds workbench Undo and Redo to browser back and forward, and registers four named callbacks
 * the page script can invoke before the browser widget is created. A location listener keeps
 * navigation inside the graph page, hands other links to an external opener, and records each
 * in-page fragment change in url. That shared url then drives isDirty, doSave, copyUrl and
 * addContext, and most public methods do nothing useful until createFormContent has created the
 * browser.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.AddStreamsHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.CompareBaselinesHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.CopyUrlHook;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks.ShowRepositoryFilesViewHook;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.ui.editor.TeamFormPage;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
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
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class GraphicalBaselinesPage extends TeamFormPage {
    /**
     * Debug mode is on when the system property holds any non-empty value; it is passed to getUri
     * and flipped by toggleDebug.
     */
    private boolean debug = !System.getProperty("com.ibm.team.filesystem.BaselineHistoryView.debug", "").isEmpty(); //$NON-NLS-1$ //$NON-NLS-2$

    public static final String PAGE_ID = "com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesPage"; //$NON-NLS-1$

    private final GraphicalBaselinesEditorInput fEditorInput;
    private final IOperationRunner fOpRunner;
    private IManagedForm fManagedForm;
    private FormToolkit fToolkit;
    private EmbeddedBrowser fBrowser;
    /**
     * Last in-graph location reported by the browser; it starts empty so isDirty reports clean
     * until the first fragment navigation.
     */
    private String url = ""; //$NON-NLS-1$
    private final GraphicalBaselinesEditor fEditor;
    /**
     * Set only after the lifecycle dialog has been shown, which stops isDirty from queuing it
     * again for this page.
     */
    private boolean saveDialogShownThisSession = false; // Dialog shown only once per session

    public GraphicalBaselinesPage(GraphicalBaselinesEditor editor, GraphicalBaselinesEditorInput editorInput, IOperationRunner opRunner)
    {
        // The page is created with an empty title.
        super(editor, PAGE_ID, ""); //$NON-NLS-1$
        fEditorInput= editorInput;
        fOpRunner= opRunner;
        fEditor = editor;
    }

    public GraphicalBaselinesEditorInput getEditorInput() {
        return fEditorInput;
    }

    public IOperationRunner getOperationRunner()
    {
        return fOpRunner;
    }

    /**
     * Installs the handler in the editor site's action bars so the workbench Undo and Redo
     * commands reach this page's browser history actions.
     */
    protected void setGlobalAction(String actionID, IAction action) {
        IActionBars actionBars = getEditorSite().getActionBars();
        actionBars.setGlobalActionHandler(actionID, action);
    }

    private Action undoAction;
    private Action redoAction;
    /**
     * Order matters here: the browser wrapper exists before the actions and callbacks refer to it,
     * and the initial URI is loaded by update(true) only after the widget, listener and networking
     * are set up.
     */
    protected void createFormContent(IManagedForm managedForm) {
        fManagedForm= managedForm;
        fToolkit= managedForm.getToolkit();

        Composite editorBody= managedForm.getForm().getBody();
        GridLayoutFactory.fillDefaults().extendedMargins(Geometry.createDiffRectangle(5, 5, 5, 5)).applyTo(editorBody);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editorBody);

        Composite browserParent= fToolkit.createComposite(editorBody);
        GridLayoutFactory.fillDefaults().applyTo(browserParent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(browserParent);

        fBrowser= new EmbeddedBrowser(browserParent);

        fBrowser.setNoUrlApology(Messages.GraphicalBaselinesPage_NotInitializedMessage);
        undoAction= new Action(Messages.GraphicalBaselinesPage_UndoAction) {
            public void run() {
                // Guards against a browser that failed to be created or was already disposed when
                // the command fires.
                if (fBrowser.getBrowser() != null && !fBrowser.getBrowser().isDisposed())
                    fBrowser.getBrowser().back();
            }
        };
        PlatformUI.getWorkbench().getHelpSystem().setHelp(undoAction, IAbstractTextEditorHelpContextIds.UNDO_ACTION);
        undoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
        setGlobalAction(ITextEditorActionConstants.UNDO, undoAction);

        redoAction= new Action(Messages.GraphicalBaselinesPage_RedoAction) {
            public void run() {
                if (fBrowser.getBrowser() != null && !fBrowser.getBrowser().isDisposed())
                    fBrowser.getBrowser().forward();
            }
        };
        PlatformUI.getWorkbench().getHelpSystem().setHelp(redoAction, IAbstractTextEditorHelpContextIds.REDO_ACTION);
        redoAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
        setGlobalAction(ITextEditorActionConstants.REDO, redoAction);

        // Callbacks are registered on the wrapper before createWidget builds the browser control.
        hookJavaScriptCallbacks();

        Control browserWidget= fBrowser.createWidget(SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(browserWidget);

        // getBrowser can still be null after createWidget, in which case no listener or networking
        // is installed.
        if (fBrowser.getBrowser() != null) {
            fBrowser.addLocationListener(createLocationListener());
            fBrowser.setupNetworking(fEditorInput.getRepository(), fOpRunner);
        }

        update(true);
    }

    private LocationListener createLocationListener() {
        return new LocationListener() {
            public void changing(LocationEvent event) {
                String location= event.location;
                // Empty, about: and javascript: locations pass through untouched so blank pages
                // and script calls still work.
                if (location == null || location.length() == 0
                        || (location.startsWith("about:") || location.startsWith("javascript:"))) //$NON-NLS-1$ //$NON-NLS-2$
                    return; // allow non-http requests (e.g., about:blank)

                // With base URI B, "B/ShowGraphicalBaselines#x" is allowed to load, while any
                // other location is cancelled and opened outside the editor.
                if (!location.startsWith(fEditorInput.getBaseUri() + "/ShowGraphicalBaselines")) { //$NON-NLS-1$
                    // Clicking on anything other than the graph itself opens a browser
                    event.doit= false;
                    Hyperlinks.open(URI.create(location), null);
                }
            }

            public void changed(LocationEvent event) {
                String location= event.location;
                // Landing on an empty or about: page is reversed by stepping forward again
                // whenever forward history exists.
                if (location == null || location.length() == 0 || location.startsWith("about:")) { //$NON-NLS-1$
                    // Navigation to an empty or about: page is undone by moving forward again
                    if (fBrowser.getBrowser().isForwardEnabled()) {
                        fBrowser.getBrowser().forward();
                    }
                }
                // Only navigation within the graph page updates the url and the back/forward actions
                if (location == null || location.length() == 0 || (location.startsWith("about:") || location.indexOf("#") == -1)  //$NON-NLS-1$ //$NON-NLS-2$
                        || (location.startsWith("javascript:"))) //$NON-NLS-1$
                    return;

                // Only fragment navigations within the graph reach here, for example
                // "B/ShowGraphicalBaselines#a=1"; the actions mirror browser history, and firing
                // the dirty state makes the editor ask isDirty again.
                undoAction.setEnabled(fBrowser.getBrowser().isBackEnabled());
                redoAction.setEnabled(fBrowser.getBrowser().isForwardEnabled());
                url= event.location;
                fireDirtyStateChanged();
            }
        };
    }

    protected void fireDirtyStateChanged() {
        fEditor.fireDirtyStateChanged();
    }

    /**
     * Persists the current in-graph location through the editor input, then fires so the editor
     * re-queries isDirty.
     */
    public void doSave(IProgressMonitor monitor) {
        fEditorInput.doSave(url);
        fireDirtyStateChanged();
    }

    /**
     * The first argument of each call is the name the page script uses to invoke the hook; every
     * hook gets the repository, addStreams also gets the component.
     */
    private void hookJavaScriptCallbacks() {
        fBrowser.addCallback("showRepositoryFilesView", new ShowRepositoryFilesViewHook(fEditorInput.getRepository(), getSite(), fOpRunner)); //$NON-NLS-1$
        fBrowser.addCallback("compareBaselines", new CompareBaselinesHook(fEditorInput.getRepository(), getSite(), fOpRunner)); //$NON-NLS-1$
        fBrowser.addCallback("addStreams", new AddStreamsHook(fEditorInput.getRepository(), fEditorInput.getComponent(), getSite())); //$NON-NLS-1$
        fBrowser.addCallback("copyURL", new CopyUrlHook(this)); //$NON-NLS-1$
    }

    /**
     * initializing is true only for the first load from createFormContent; a null input leaves the
     * browser as it is.
     */
    private void update(boolean initializing) {
        if (fEditorInput == null) return;

        String embeddedUri= fEditorInput.getUri(debug, initializing);
        fBrowser.setUrl(embeddedUri);
    }

    /**
     * Does nothing before createFormContent has created the browser.
     */
    public void refresh() {
        if (fBrowser != null) {
            fBrowser.refresh();
        }
    }

    /**
     * Reloads the graph with the flipped debug flag, passing initializing as false.
     */
    public void toggleDebug() {
        if (fBrowser != null) {
            debug = !debug;
            update(false);
        }
    }

    /**
     * Blank or whitespace-only urls are not copied; the clipboard is disposed right after use
     * because it holds a native resource.
     */
    public void copyUrl() {
        if (fBrowser != null && url != null && url.trim().length() > 0) {
            Display d= Display.getCurrent();
            Clipboard clipboard = new Clipboard(d);
            TextTransfer tt = TextTransfer.getInstance();
            clipboard.setContents(new Object[] {url}, new Transfer[] { tt });
            clipboard.dispose();
        }
    }

    /**
     * Dirty means a recorded url that differs from the input's current URI. Boolean.getBoolean is
     * true only when the property equals "true", ignoring case. With saving disabled, a dirty url
     * is saved on the spot and false is returned, so the editor never shows as dirty.
     */
    public boolean isDirty() {
        boolean enableEditorSaving= Boolean.getBoolean("com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor.enableEditorSaving"); //$NON-NLS-1$
        boolean dirty= !url.isEmpty() && !fEditorInput.getUri(debug, false).equals(url);

        if ( enableEditorSaving && dirty && !UiPlugin.getBooleanPreference(".graphical_baseline_lifecycle_dialog") && //$NON-NLS-1$
             !saveDialogShownThisSession )
        {
            // The dialog is deferred to the UI event loop so isDirty returns at once instead of
            // blocking on a modal dialog.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    LifecycleInformationDialog dialog = new LifecycleInformationDialog();
                    dialog.open();
                    saveDialogShownThisSession = true;
                    // Stores the checkbox choice in the same preference that the condition above
                    // reads, so ticking it suppresses the dialog in later sessions.
                    UiPlugin.getDefault().getPreferenceStore().setValue(".graphical_baseline_lifecycle_dialog", dialog.getToggleState()); //$NON-NLS-1$
                }
            });
        }

        if (enableEditorSaving) {
            return dirty;
        }
        else if (dirty) {
            fEditorInput.doSave(url);
        }
        return false;
    }

    /**
     * The help context is attached each time the page becomes active, so help requests on the form
     * resolve to the baselines editor topic.
     */
    public void setActive(boolean active) {
        super.setActive(active);
        if (active){
            PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), "com.ibm.team.filesystem.ide.ui.editor_graphicalbaselines");//$NON-NLS-1$
        }
    }

    /**
     * Information dialog with a single OK button and a "don't show again" checkbox whose state is
     * read after it closes.
     */
    private class LifecycleInformationDialog extends MessageDialog {
        private boolean fToggleState;

        public LifecycleInformationDialog() {
            super(getEditor().getSite().getShell(), Messages.GraphicalBaselinesPage_BaselineDiagramTitle, Display.getDefault().getSystemImage(SWT.ICON_INFORMATION), Messages.GraphicalBaselinesPage_DiagramLifecycleMessage, 0,
                  new String[]{IDialogConstants.OK_LABEL}, 0);
        }

        protected Control createDialogArea(Composite parent) {
        Composite dialogAreaComposite= (Composite)super.createDialogArea(parent);
        createToggleButton(dialogAreaComposite);
        dialogAreaComposite.pack();
        return dialogAreaComposite;
    }

        protected Button createToggleButton(Composite parent) {
            Button button= new Button(parent, SWT.CHECK | SWT.LEFT);
            button.setText(Messages.GraphicalBaselinesPage_LIFECYCLE_DONT_SHOW_AGAIN);
            GridData data= new GridData(SWT.NONE);
            data.verticalIndent= 10;
            // Spans two grid columns so the checkbox sits below both the icon and the message.
            data.horizontalSpan= 2;
            button.setLayoutData(data);
            button.setFont(parent.getFont());
            button.setSelection(fToggleState);
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Tracks each click so getToggleState reports the final choice after the
                    // dialog closes.
                    fToggleState= button.getSelection();
                }
            });
            return button;
        }

        public boolean getToggleState() {
            return fToggleState;
        }
    }

    public void dispose() {
        // The browser is disposed before the fields are cleared and the superclass disposes the
        // page.
        fBrowser.dispose();
        initialize(null); // clear our fields
        super.dispose();
    }

    /**
     * The check is by substring over the whole url, so a uuid already present anywhere counts as
     * added; an empty url or one without '#' is left alone.
     */
    public void addContext(String contextUuid) {
        if (url.contains(contextUuid) || url.indexOf('#') == -1)  // Don't add the same context twice
            return;

        // Append the context to the contextId parameter of the url's fragment
        String hash= url.substring(url.indexOf('#'));

        String[] parms= hash.split("&"); //$NON-NLS-1$
        if (parms.length < 2 || parms[1].indexOf("contextId")==-1) //$NON-NLS-1$
            return; // contextId is not the second parameter, so leave the url unchanged

        // For url "B#a=1&contextId=c1&z" and uuid u2, parms is ["#a=1","contextId=c1","z"], giving
        // "B#a=1&contextId=c1,u2&z"; url itself changes only when the listener sees the new
        // location.
        parms[1]= new StringBuilder(parms[1]).append(",").append(contextUuid).toString(); //$NON-NLS-1$
        hash= StringUtils.join(parms, "&"); //$NON-NLS-1$
        fBrowser.setUrl(url.substring(0, url.indexOf('#')) + hash);
    }
}
