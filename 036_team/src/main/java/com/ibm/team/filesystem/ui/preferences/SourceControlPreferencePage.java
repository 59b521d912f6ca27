/*
 * Builds the main source control preference page: a content-thread count editor, a button that
 * rebuilds the default copy file area, a read-only view of the local daemon's port and key with a
 * start/stop button, and a metronome checkbox shown only when that bundle is installed.
 * createContents creates every widget and editor, so performOk and performDefaults depend on it
 * having run. performOk writes the editors to the plugin preference store and passes the thread
 * count to TeamPlatform. Both background jobs report back to the page through Display.asyncExec
 * and check for disposal, because the page can close while a job is still running. The daemon
 * button records whether a click should stop the daemon as widget data under SHOULD_STOP, and
 * DaemonToggleJob.schedule reads that data.
 */
package com.ibm.team.filesystem.ui.preferences;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.FilesystemRestClientDiscovery;
import com.ibm.team.filesystem.client.restproxy.FilesystemRestClientDiscovery.IClientLocation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.corruption.RebuildCFAJob;
import com.ibm.team.internal.filesystem.ui.properties.SourceControlPropertyPage;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * PreferencePage for "main" Source Control preferences.
 */
public class SourceControlPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    public static final String ID = "com.ibm.team.internal.filesystem.synchronize.preferences.SourceControlPreferencePage"; //$NON-NLS-1$

    /**
     * Asks the resolver for a client bound to the default copy file area root and returns true
     * exactly when one comes back. It passes the same flags as the stop branch of DaemonToggleJob;
     * the start branch differs only in passing true as the last flag.
     */
    protected static boolean isDaemonRunning() {
        IFilesystemRestClient client = FilesystemRestClientDiscovery.RESOLVER
                .resolve(IFilesystemRestClient.class, SharingManager.getInstance()
                        .getDefaultCFARoot().toFile(), true, false);
        if (client != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widget-data key on the daemon button. Its value is a Boolean: true means the daemon was
     * found running at the last check, so the next click stops it.
     */
    private static String SHOULD_STOP = "shouldStop"; //$NON-NLS-1$

    /**
     * Meant to map preference keys to check buttons that performOk and performDefaults copy to and
     * from the store. It stays null until createContents runs, which is why performOk tests it
     * first.
     */
    Map<String, Button> preferenceMap = null;
    private IntegerFieldEditor contentThreadsEditor;
    private BooleanFieldEditor metronomeEnabled;
    /**
     * Read-only fields for the daemon port and key. They are filled at creation and rewritten on
     * the UI thread by DaemonToggleJob after each start or stop.
     */
    Text daemonPort;
    Text daemonKey;

    public SourceControlPreferencePage() {
        super();
        setTitle(Messages.SourceControlPreferencePage_1);
    }

    /**
     * Registers the platform's current maximum content-thread count as the store default, so
     * Restore Defaults brings back the value the platform had when the page was initialised.
     */
    public void init(IWorkbench workbench) {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);
        store.setDefault("content_threads", TeamPlatform.getMaxContentThreads()); //$NON-NLS-1$
    }

    /**
     * Resets the mapped buttons to their store defaults and each editor to its default. The
     * metronome editor is reset only when the bundle check in createContents created it.
     */
    protected void performDefaults() {
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
            entry.getValue().setSelection(
                    store.getDefaultBoolean(entry.getKey()));
        }
        contentThreadsEditor.loadDefault();
        if (metronomeEnabled != null) {
            metronomeEnabled.loadDefault();
        }
        super.performDefaults();
    }

    /**
     * Writes only if createContents has run. The thread editor is stored before getInt reads
     * content_threads back, so TeamPlatform receives the value the user just entered.
     */
    public boolean performOk() {
        if (preferenceMap != null) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
                store.setValue(entry.getKey(), entry.getValue().getSelection());
            }
            contentThreadsEditor.store();
            TeamPlatform.setMaxContentThreads(store
                    .getInt("content_threads")); //$NON-NLS-1$
            if (metronomeEnabled != null) {
                metronomeEnabled.store();
            }
        }
        return super.performOk();
    }

    /**
     * Builds four sections in order: threads, rebuild, daemon and, optionally, metronome. The
     * dialog font and grid layout are applied to the outer composite last, after all its children
     * exist.
     */
    protected Control createContents(Composite parent) {
        preferenceMap = new HashMap<String, Button>();
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        Composite composite = new Composite(parent, SWT.NONE);

        // Multi-threads section
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.SourceControlPreferencePage_8);
        contentThreadsEditor = new IntegerFieldEditor(
                "content_threads", //$NON-NLS-1$
                Messages.SourceControlPreferencePage_10,
                group, 50);
        // A two-character limit together with the range 1–25 means an entry such as 30 can be
        // typed but fails validation, and it marks the page invalid on that key stroke.
        contentThreadsEditor.setTextLimit(2);
        contentThreadsEditor.setValidRange(1, 25);
        contentThreadsEditor.setValidateStrategy(IntegerFieldEditor.VALIDATE_ON_KEY_STROKE);
        contentThreadsEditor.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
        contentThreadsEditor.setPage(this);
        // Copies the editor's validity to the page, so the page is invalid for as long as the
        // field holds an out-of-range or non-numeric value.
        contentThreadsEditor.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("field_editor_is_valid")) { //$NON-NLS-1$
                    setValid(contentThreadsEditor.isValid());
                }
            }
        });
        // Called after the store and page are set, so the field shows the stored value, or the
        // default registered in init.
        contentThreadsEditor.load();
        GridLayoutFactory.fillDefaults().numColumns(2)
                .extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group);

        // Rebuild section
        group = new Group(composite, SWT.NONE);
        group.setText(Messages.SourceControlPreferencePage_11);
        Label text = new Label(group, SWT.WRAP);
        text.setText(Messages.SourceControlPreferencePage_12);
        Composite buttonComposite = new Composite(group, SWT.NONE);
        final Button rebuild = new Button(buttonComposite, SWT.PUSH);
        final Display display = rebuild.getDisplay();
        rebuild.setText(Messages.SourceControlPreferencePage_13);
        // The rebuild job re-enables the button through success. The button is disabled on click
        // and can be clicked again only after the job ends, whether it is cancelled, succeeds or
        // fails.
        final RebuildCFAJob rebuildJob = new RebuildCFAJob() {
            @Override
            public void success(IStatus status) {
                // The job calls this off the UI thread. Disposal is checked before posting and
                // again inside the runnable, because the page can be disposed in between.
                if (!rebuild.isDisposed()) {
                    display.asyncExec(new Runnable() {
                        public void run() {
                            if (!rebuild.isDisposed()) {
                                rebuild.setEnabled(true);
                            }
                        }
                    });
                }
            }

            @Override
            protected void run(IProgressMonitor monitor) {
                // When the area is not corrupted, the job first asks the user to confirm. syncExec
                // blocks the job thread until the dialog answers, and the one-element array
                // carries the answer out of the runnable. A corrupted area is rebuilt without
                // asking.
                if (!CopyFileAreaStore.getDefaultCopyFileArea().isCorrupted()) {
                    final boolean[] result = new boolean[1];
                    display.syncExec(new Runnable() {
                        public void run() {
                            Shell shell;
                            // Falls back to the active shell when the page has already closed, so
                            // the question can still be shown.
                            if (rebuild.isDisposed()) {
                                shell = display.getActiveShell();
                            } else {
                                shell = rebuild.getShell();
                            }
                            result[0] = MessageDialog
                                    .openQuestion(shell, Messages.SourceControlPreferencePage_0,
                                            Messages.SourceControlPreferencePage_2);
                        }
                    });
                    // On refusal, the job reports CANCEL_STATUS through success so the button is
                    // re-enabled, and it returns without calling the inherited rebuild.
                    if (!result[0]) {
                        success(Status.CANCEL_STATUS);
                        return;
                    }
                }

                super.run(monitor);
            }

            // Keeps the inherited failure handling, then also calls success so that a failed
            // rebuild re-enables the button.
            @Override
            public void failure(IStatus status) {
                super.failure(status);
                success(status);
            }
        };
        // The button is disabled straight after scheduling, which prevents a second concurrent
        // rebuild until success re-enables it.
        rebuild.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                rebuildJob.schedule(rebuild.getShell());
                rebuild.setEnabled(false);
            }
        });
        applyDialogFont(buttonComposite);
        GridLayoutFactory.fillDefaults().generateLayout(buttonComposite);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins())
                .generateLayout(group);

        // A null location means no daemon was found, and both read-only fields then show the
        // not-running message instead of a port and key.
        IClientLocation loc = FilesystemRestClientDiscovery.RESOLVER.findLocation(IFilesystemRestClient.class, FileSystemCore.getSharingManager()
                .getDefaultCFARoot().toFile());
        group = new Group(composite, SWT.NONE);
        group.setText(Messages.SourceControlPreferencePage_GROUP_LABEL);
        SourceControlPropertyPage.createLabel(group,
                Messages.SourceControlPreferencePage_DAEMON_PORT,
                1);
        daemonPort = SourceControlPropertyPage
                .createReadOnlyText(group, loc == null ? Messages.SourceControlPreferencePage_DAEMON_NOT_RUNNING_MESSAGE
                        : Integer.toString(loc.getPort()));
        SourceControlPropertyPage.createLabel(group,
                Messages.SourceControlPreferencePage_DAEMON_KEY,
                1);
        daemonKey = SourceControlPropertyPage.createReadOnlyText(group, loc == null ? Messages.SourceControlPreferencePage_DAEMON_NOT_RUNNING_MESSAGE
                : loc.getKey());

        final Button daemonToggle = new Button(group, SWT.PUSH);
        // Sets the initial label and SHOULD_STOP data from a separate running check. Setting the
        // data here before any click lets DaemonToggleJob.schedule cast it without a null check.
        boolean shouldStop = isDaemonRunning();
        daemonToggle.setText(shouldStop ? Messages.SourceControlPreferencePage_STOP_DAEMON_BUTTON
                : Messages.SourceControlPreferencePage_START_DAEMON_BUTTON);
        daemonToggle.setData(SHOULD_STOP, shouldStop);
        // Disables the button until the shared daemonToggleJob posts its result and re-enables it.
        daemonToggle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                daemonToggle.setEnabled(false);
                daemonToggleJob.schedule(daemonToggle.getDisplay(), daemonToggle);
            }
        });

        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getGroupMargins())
                .generateLayout(group);

        // Without the bundle, metronomeEnabled stays null, and performDefaults and performOk skip
        // it.
        if (Platform.getBundle("com.ibm.team.metronome") != null) { //$NON-NLS-1$
            group = new Group(composite, SWT.NONE);
            group.setText(Messages.SourceControlPreferencePage_15);
            metronomeEnabled = new BooleanFieldEditor("prefs_show_metronome_trim", //$NON-NLS-1$
                    Messages.SourceControlPreferencePage_16, group);
            metronomeEnabled.setPreferenceStore(store);
            metronomeEnabled.load();
            metronomeEnabled.setPage(this);
            GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getGroupMargins())
                    .generateLayout(group);
        }

        applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().generateLayout(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.ibm.team.filesystem.ide.ui.preference_page_source_control"); //$NON-NLS-1$

        return composite;
    }

    /**
     * A single instance per page is reused for every click. schedule(Display, Button) must be used
     * instead of the plain schedule(), because it sets the display, button and direction that run
     * reads.
     */
    private class DaemonToggleJob extends Job {
        private Display display;
        private Button button;
        private boolean shouldStop;

        public DaemonToggleJob() {
            super(Messages.SourceControlPreferencePage_DEFAULT_START_JOB_NAME);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // One-element arrays carry the outcome into the UI runnable. newShouldStop defaults to
            // false and loc to null, which is the not-running display.
            final boolean[] newShouldStop = new boolean[1];
            final IClientLocation[] loc = new IClientLocation[1];
            // Stop branch: it looks up the running client and shuts down its location when one is
            // found. Either way the button then offers Start and the fields show not running.
            if (shouldStop) {
                // Stop the daemon
                IFilesystemRestClient client = FilesystemRestClientDiscovery.RESOLVER.resolve(
                        IFilesystemRestClient.class,
                        SharingManager.getInstance().getDefaultCFARoot().toFile(), true, false);
                if (client != null) {
                    IClientLocation toShutdown = FilesystemRestClientDiscovery.RESOLVER.find(client);
                    if (toShutdown != null) {
                        toShutdown.shutdown();
                    }
                }
                newShouldStop[0] = false;
                loc[0] = null;
            } else {
                // Start branch: it differs from the lookup only in its last flag. If no client
                // results, the defaults remain, so the button still offers Start and the fields
                // say not running.
                IFilesystemRestClient client = FilesystemRestClientDiscovery.RESOLVER.resolve(
                        IFilesystemRestClient.class,
                        SharingManager.getInstance().getDefaultCFARoot().toFile(), true, true);
                if (client != null) {
                    newShouldStop[0] = true;
                    loc[0] = FilesystemRestClientDiscovery.RESOLVER.find(client);
                }
            }

            // The page may have closed while the daemon call was running. The display and each
            // widget are checked separately before they are updated.
            if (!display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!button.isDisposed()) {
                            button.setEnabled(true);
                            button.setData(SHOULD_STOP, newShouldStop[0]);
                            button.setText(newShouldStop[0] ? Messages.SourceControlPreferencePage_STOP_DAEMON_BUTTON
                                    : Messages.SourceControlPreferencePage_START_DAEMON_BUTTON);
                        }
                        if (loc[0] == null) {
                            if (!daemonPort.isDisposed()) {
                                daemonPort
                                        .setText(Messages.SourceControlPreferencePage_DAEMON_NOT_RUNNING_MESSAGE);
                            }
                            if (!daemonKey.isDisposed()) {
                                daemonKey
                                        .setText(Messages.SourceControlPreferencePage_DAEMON_NOT_RUNNING_MESSAGE);
                            }
                        } else {
                            if (!daemonPort.isDisposed()) {
                                daemonPort.setText(Integer.toString(loc[0].getPort()));
                            }
                            if (!daemonKey.isDisposed()) {
                                daemonKey.setText(loc[0].getKey());
                            }
                        }
                    }
                });
            }

            return Status.OK_STATUS;
        }

        /**
         * Captures the targets and reads the direction from the button's data when the click
         * happens. The job's name is set to the stop or start name to match that direction.
         */
        protected void schedule(Display d, Button b) {
            this.display = d;
            this.button = b;
            shouldStop = (Boolean) b.getData(SHOULD_STOP);
            if (shouldStop) {
                setName(Messages.SourceControlPreferencePage_STOP_JOB_NAME);
            } else {
                setName(Messages.SourceControlPreferencePage_START_JOB_NAME);
            }
            schedule();
        }
    }

    /**
     * Created with the page, so it exists before createContents attaches the button listener that
     * schedules it.
     */
    final DaemonToggleJob daemonToggleJob = new DaemonToggleJob();
}
