/*
 * A source-control preference page with three jobs: it edits the content-transfer thread count and
 * two boolean preferences, and it runs metadata dump and repair jobs over every registered
 * sandbox. init registers the thread-count default, and createContents builds the widgets.
 * performDefaults and performOk then work on those widgets, so both need createContents to have
 * run first. The dump and repair buttons hand their work to run, which shows a cancellable
 * progress dialog and turns any failure into an error dialog. The metronome group is created only
 * when its bundle is installed, so metronomeEnabled stays null otherwise and is checked before
 * use.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.IMetadataValidateOperation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.corruption.RebuildCFAJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.client.SCMPlatform;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class SourceControlPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Identifier under which this page is registered and opened.
     */
    public static final String ID = "com.ibm.team.internal.filesystem.synchronize.preferences.SourceControlPreferencePage"; //$NON-NLS-1$
    
    /**
     * Created empty in createContents and never filled on this page, so both loops over it do
     * nothing here, but a non-null value shows that the widgets exist.
     */
    Map<String, Button> preferenceMap = null;
    
    private IntegerFieldEditor contentThreadsEditor;
    private BooleanFieldEditor metronomeEnabled;
    private BooleanFieldEditor useExternalBrowser;
    
    public SourceControlPreferencePage() {
        setTitle(Messages.SourceControlPreferencePage_1);
    }

    @Override
    public void init(IWorkbench workbench) {
        IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(preferenceStore);
        // The current platform limit becomes the default, so Restore Defaults brings back the
        // value in effect when the page was initialised rather than a fixed number.
        preferenceStore.setDefault("content_threads", SCMPlatform.getMaxContentThreads()); //$NON-NLS-1$
    }
	
    @Override
	protected void performDefaults() {
        IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
        
        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
            entry.getValue().setSelection(preferenceStore.getDefaultBoolean(entry.getKey()));
        }
        
        // contentThreadsEditor is created in createContents, so this relies on the page contents
        // having been built.
        contentThreadsEditor.loadDefault();
        // Null when the metronome bundle is absent and its group was never created.
        if (metronomeEnabled != null) {
            metronomeEnabled.loadDefault();
        }
        
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
	    // Only true after createContents, so the editors below are known to exist; pressing OK on
	    // a page that was never shown writes nothing.
	    if (preferenceMap != null) {
	        IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
	        
	        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
                preferenceStore.setValue(entry.getKey(), entry.getValue().getSelection());
            }
	        // The editor writes the text to the store first, and the value is then read back from
	        // the store to push it to the platform.
	        contentThreadsEditor.store();
            
            //Clamp content transfer value from 0-50
            int contentTransferThreads = preferenceStore.getInt("content_threads"); //$NON-NLS-1$
            // Keeps the value inside 0..50 even if the store holds something the editor never
            // checked, e.g. 75 becomes 50 and -3 becomes 0.
            contentTransferThreads = Math.max(0, Math.min(50, contentTransferThreads));
            // Applies the new thread count at once instead of waiting for a restart.
            SCMPlatform.setMaxContentThreads(contentTransferThreads);
            if (metronomeEnabled != null) {
                metronomeEnabled.store();
            }
            useExternalBrowser.store();
        }
	    return super.performOk();
	}
	
	@Override
    protected Control createContents(Composite parent) {
	    
	    /* Stores a map between preference keyword and buttons */
	    preferenceMap = new HashMap<String, Button>();
	    final IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();

        /* Top composite for setting group spacing */
        Composite topComposite = new Composite(parent, SWT.NONE);

        Group contentTransferGroup = new Group(topComposite, SWT.NONE);
        contentTransferGroup.setText(Messages.SourceControlPreferencePage_8);
        contentThreadsEditor = new IntegerFieldEditor("content_threads", //$NON-NLS-1$
                Messages.SourceControlPreferencePage_10,
                contentTransferGroup, 2);
        // Same 0..50 bounds as the clamp in performOk, checked as each key is typed.
        contentThreadsEditor.setValidRange(0, 50);
        contentThreadsEditor.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
        contentThreadsEditor.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        contentThreadsEditor.setPage(this);
        contentThreadsEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Follows this editor's validity changes so that the page's valid state, and with
                // it the OK and Apply buttons, matches the field.
                if (event.getProperty().equals(FieldEditor.IS_VALID)) {
                    setValid(contentThreadsEditor.isValid());
                }
            }
        });
        contentThreadsEditor.load();
        // Overwrites the stored value with the platform's live limit, so the field shows what is
        // actually in force.
        contentThreadsEditor.setStringValue(Integer.toString(SCMPlatform.getMaxContentThreads()));
                
        // Two columns put the editor's label and text field side by side.
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(contentTransferGroup);

        /* Metadata dump and repair group */
        Group metadataRepairGroup = new Group(topComposite, SWT.NONE);
        metadataRepairGroup.setText(Messages.SourceControlPreferencePage_11);
        Composite buttonComposite = new Composite(metadataRepairGroup, SWT.NONE);
        final Button dump = new Button(buttonComposite, SWT.PUSH);
        dump.setText(Messages.SourceControlPreferencePage_METADATA_DUMP);
        dump.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(e.display.getActiveShell(), SWT.SAVE);
                fileDialog.setText(Messages.SourceControlPreferencePage_METADATA_DUMP_SAVE_LOG);
                final String filepath = fileDialog.open();
                // Null means the save dialog was cancelled, so no dump runs.
                if (filepath == null) {
                    return;
                }
                run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        
                        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
                        // One unit of work per sandbox, and each sandbox's validate operation gets
                        // a one-unit child monitor.
                        SubMonitor submonitor = SubMonitor.convert(monitor, sandboxes.size());
                        for (ISandbox sandbox : sandboxes) { 
                            // Cancellation is checked only between sandboxes, so a dump already
                            // running is allowed to finish.
                            if (submonitor.isCanceled()) {
                                break;
                            }
                            try {
                                ILocation root = sandbox.getRoot();              
                                // Append mode lets every sandbox add its dump to the same chosen
                                // file, after any text the file already held.
                                FileOutputStream fileOutputStream = new FileOutputStream(filepath, true);
                                PrintWriter writer = new PrintWriter(fileOutputStream);
                                IMetadataValidateOperation operation = IOperationFactory.instance
                                        .getMetadataValidateOperation(root);
                                operation.setWriter(writer);
                                // Turns on dump mode for the validate operation, so it writes the
                                // metadata out to the writer.
                                operation.setDump(true);
                                operation.run(submonitor.newChild(1));
                            } catch (FileSystemStatusException e) {
                                // Checked exceptions are wrapped so they can leave the runnable,
                                // and run unwraps them for the error dialog.
                                throw new InvocationTargetException(e);
                                
                            } catch (TeamRepositoryException e) {
                                throw new InvocationTargetException(e);
                                
                            } catch (FileNotFoundException e) {
                                throw new InvocationTargetException(e);
                            }
                        }
                    }
                });
                
            }
        });
        GridDataFactory.defaultsFor(dump).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(dump);
        Label text = new Label(buttonComposite, SWT.WRAP);
        text.setText(Messages.SourceControlPreferencePage_METADATA_DUMP_HELP);
        
        final Button rebuild = new Button(buttonComposite, SWT.PUSH);
        rebuild.setText(Messages.SourceControlPreferencePage_13);
        rebuild.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            // Repairs all sandboxes known to the sharing manager and reports
                            // progress through the dialog's monitor.
                            RebuildCFAJob.repairSandboxes(FileSystemCore.getSharingManager().getRegisteredSandboxes(), rebuild, monitor);
                        } catch (FileSystemException exception) {
                            // Wrapped so run can report the failure through its error dialog.
                            throw new InvocationTargetException(exception);
                        }
                    }
                });
                
            }
        });
        GridDataFactory.defaultsFor(rebuild).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(rebuild);
        text = new Label(buttonComposite, SWT.WRAP);
        text.setText(Messages.SourceControlPreferencePage_12);
        
        applyDialogFont(buttonComposite);
        // Two columns pair each button with the help label beside it, in the order they were
        // created.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttonComposite);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(metadataRepairGroup);
        
        // The metronome option is shown only when that bundle is present in the running platform.
        if (Platform.getBundle("com.ibm.team.metronome") != null) { //$NON-NLS-1$
            Group metronomeGroup = new Group(topComposite, SWT.NONE);
            metronomeGroup.setText(Messages.SourceControlPreferencePage_15);
            metronomeEnabled = new BooleanFieldEditor("prefs_show_metronome_trim", //$NON-NLS-1$
                  Messages.SourceControlPreferencePage_16, metronomeGroup);
            metronomeEnabled.setPreferenceStore(preferenceStore);
            metronomeEnabled.load();
            metronomeEnabled.setPage(this);
            GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(metronomeGroup);
        }
        
        Group webBrowserGroup = new Group(topComposite, SWT.NONE);
        webBrowserGroup.setText(Messages.SourceControlPreferencePage_4);
        useExternalBrowser = new BooleanFieldEditor("prefs_use_external_browser", //$NON-NLS-1$
              Messages.SourceControlPreferencePage_2, webBrowserGroup);
        useExternalBrowser.setPreferenceStore(preferenceStore);
        useExternalBrowser.load();
        useExternalBrowser.setPage(this);
        Link openEclipseWebBrowserPrefs = new Link(webBrowserGroup, SWT.NONE);
        openEclipseWebBrowserPrefs.setText(Messages.SourceControlPreferencePage_3);
        openEclipseWebBrowserPrefs.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Opens the standard Eclipse web browser preference page on top of this page's
                // shell.
                PreferencesUtil.createPreferenceDialogOn(getShell(), "org.eclipse.ui.browser.preferencePage", null, null); //$NON-NLS-1$
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(webBrowserGroup);
        applyDialogFont(topComposite);
        GridLayoutFactory.fillDefaults().generateLayout(topComposite);

        // Links the page to its help context so the help key shows the source-control topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_source_control"); //$NON-NLS-1$
	    return topComposite;
	}
	
	private void run(IRunnableWithProgress runnable) {
        try {
            // fork=true runs the runnable off the UI thread, and cancelable=true enables the
            // dialog's Cancel button.
            new ProgressMonitorDialog(getShell()).run(true, true, runnable);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            // A CoreException carries its own status, which is both logged and shown. Any other
            // cause gets a new status built from the throwable, which is shown but not logged.
            if (t instanceof CoreException) {
                CoreException ce = (CoreException) t;
                StatusUtil.log(this, ce);
                ErrorDialog.openError(getShell(), null, null, ce.getStatus());
            } else {
                ErrorDialog.openError(getShell(), null, null, StatusUtil.newStatus(this, t));
            }
        } catch (InterruptedException e) {
        }
    }

}
