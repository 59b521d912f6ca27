/*
 * Preference page with two groups: local backup settings and automatic refresh settings. The
 * backup group has a checkbox that enables or disables two numeric limits. The refresh group has a
 * sandbox-listening toggle, a plain checkbox and a boolean editor backed by the UI store. Plain
 * checkboxes made by createCheck are tracked in preferenceMap by key, so performOk and
 * performDefaults can save or reset them in one loop. Sandbox listening is not a stored
 * preference. A background job reads its live state and may enable the checkbox. performOk
 * schedules a second job to switch listening only when the checkbox selection changed.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for shed backup and automatic refresh settings.
 * 
 */
public class ShedBackupPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "com.ibm.team.filesystem.ui.preferences.ShedBackupPreferencePage"; //$NON-NLS-1$
	/**
	 * Both background jobs on this page use the workspace root as their rule, so they run one at a
	 * time and wait for other jobs holding a workspace-wide rule.
	 */
	private static final ISchedulingRule SANDBOX_LISTENING_RULE = ResourcesPlugin.getWorkspace().getRoot();

	/**
	 * Null until createContents runs; performOk checks for null so it stores nothing when the page
	 * was never shown.
	 */
	Map<String, Button> preferenceMap = null;

	private Button backupEnabled = null;
	private IntegerFieldEditor maxFileSize = null, shedLifespan = null;
	private Composite backupGroup;
	private Button sandboxListening = null;
	private BooleanFieldEditor refreshEclipseResources = null;

	public ShedBackupPreferencePage() {
	}

	@Override
	public void init(IWorkbench workbench) {
		// The core store is used for the page and for most editors here; refreshEclipseResources
		// is the exception and uses the UI store.
		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		setPreferenceStore(store);
	}

	@Override
	public boolean performOk() {
		if (preferenceMap != null) {
			IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();

			for (Iterator<Entry<String, Button>> iter = preferenceMap.entrySet().iterator(); iter.hasNext();) {
				Entry<String, Button> next = iter.next();
				// Each tracked checkbox is saved as a boolean under its preference key, including
				// the backup and autorefresh flags.
				store.setValue(next.getKey(), next.getValue().getSelection());
			}
			// The two limits are stored even when the backup checkbox has disabled them.
			maxFileSize.store();
			shedLifespan.store();
		}

		if (refreshEclipseResources != null) {
			this.refreshEclipseResources.store();
		}

		// The checkbox stays disabled until the background check has set its selection from the
		// manager and confirmed support, so before that point its value is ignored.
		if (sandboxListening != null && sandboxListening.isEnabled()) {
			final boolean sandboxListeningState = sandboxListening.getSelection();
			ISharingManager sharingManager = FileSystemCore.getSharingManager();
			// A job is scheduled only when the wanted state differs from the manager's current
			// state.
			if (sandboxListeningState != sharingManager.isSandboxListeningEnabled()) {
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							// All 100 units of work go to the single enable or disable call.
							SubMonitor progress = SubMonitor.convert(monitor, 100);
							if (sandboxListeningState) {
								FileSystemCore.getSharingManager().enableSandboxListening(progress.newChild(100));
							} else {
								FileSystemCore.getSharingManager().disableSandboxListening(progress.newChild(100));
							}
							progress.done();
						} catch (FileSystemException e) {
							// Wrapped so that runAsync turns the failure into an error status for
							// the job.
							throw new InvocationTargetException(e);
						}
					}
				};
				runAsync(runnable, SANDBOX_LISTENING_RULE);
				// Returns true without calling super.performOk, so the page can close while the
				// job is still pending.
				return true;
			}
		}

		return super.performOk();
	}

	/**
	 * Runs the operation in a user job scheduled with the given rule.
	 * 
	 * @param runnable
	 * @return always true
	 */
	private boolean runAsync(final IRunnableWithProgress runnable, ISchedulingRule rule) {
		// Errors are not thrown to the caller; both checked exceptions become the job's result
		// status, which the jobs framework reports.
		Job j = new Job(Messages.ShedBackupPreferencePage_10) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				try {
					runnable.run(monitor);
				} catch (InvocationTargetException e) {
					status = StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				} catch (InterruptedException e) {
					status = StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				}
				return status;
			}
		};
		j.setRule(rule);
		// A user job, so its progress is shown to the user; it starts after a 500 ms delay.
		j.setUser(true);
		j.schedule(500);
		return true;
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		// Assumes createContents has run, because preferenceMap is dereferenced without a null
		// check. Each checkbox is reset to its key's default in the core store.
		for (Iterator<Entry<String, Button>> iter = preferenceMap.entrySet().iterator(); iter.hasNext();) {
			Entry<String, Button> next = iter.next();
			next.getValue().setSelection(store.getDefaultBoolean(next.getKey()));
		}
		maxFileSize.loadDefault();
		shedLifespan.loadDefault();

		// Resets from the UI store, because that is the store this editor was given; the
		// sandbox-listening checkbox is not reset.
		refreshEclipseResources.loadDefault();

		super.performDefaults();
	}

	/**
	 * A null preference gives an untracked button that is not initialized from the store. A
	 * repeated key replaces the earlier button in the map.
	 */
	private Button createCheck(Composite parent, IPreferenceStore store, String preference, String text, int type) {
		Button button = new Button(parent, type);
		button.setText(text);
		if (preference != null) {
			button.setSelection(store.getBoolean(preference));
			preferenceMap.put(preference, button);
		}
		return button;
	}

	private Button createCheck(Composite parent, IPreferenceStore store, String preference, String text) {
		return createCheck(parent, store, preference, text, SWT.CHECK);
	}

	@Override
	protected Control createContents(Composite parent) {
		// Recreated on every build and must exist before any createCheck call below.
		preferenceMap = new HashMap<String, Button>();
		// One factory is shared by both groups so they get the same margins.
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins());

		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		// add descriptive label
		Label text = new Label(composite, SWT.WRAP);
		text.setText(Messages.ShedBackupPreferencePage_PAGE_EXPLANATION);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);

		// Create Shed backup group
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.ShedBackupPreferencePage_SHED_GROUP_NAME);
		createBackupGroup(group, store);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		// Runs after the group's children exist, because generateLayout also creates layout data
		// for children that have none.
		layoutFactory.generateLayout(group);

		Group refresh = new Group(composite, SWT.NONE);
		refresh.setText(Messages.ShedBackupPreferencePage_AUTOREFRESH_GROUP);
		createExternalChangeGroup(refresh, store);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refresh);
		layoutFactory.generateLayout(refresh);

		// Called last so that every control created above receives the dialog font.
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_shed_backup"); //$NON-NLS-1$
		return composite;
	}

	private void createExternalChangeGroup(Group group, IPreferenceStore store) {

		Label text = new Label(group, SWT.WRAP); // create the description
		text.setText(Messages.ShedBackupPreferencePage_AUTOREFRESH_CHECKBOX_DESCRIPTION);
		text.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		sandboxListening = new Button(group, SWT.CHECK); // enabling checkbox
		sandboxListening.setText(Messages.ShedBackupPreferencePage_3);
		sandboxListening.setToolTipText(Messages.ShedBackupPreferencePage_5);
		// Stays disabled until the background check below confirms support; performOk ignores it
		// while it is disabled.
		sandboxListening.setEnabled(false); // begin disabled
		// Captured on the UI thread because the job reads the manager off that thread and then
		// needs a display to return to it.
		final Display display = this.getShell().getDisplay();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				final ISharingManager sharingManager = FileSystemCore.getSharingManager();
				final boolean listeningEnabled = sharingManager.isSandboxListeningEnabled();
				// The widget is touched only inside asyncExec, because SWT widgets may only be
				// used from the UI thread.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// dispose sets this field to null, so a result that arrives after the page
						// closes is dropped.
						if (sandboxListening != null) {
							sandboxListening.setSelection(listeningEnabled);
							ISandbox sbox = sharingManager.getSandbox(new PathLocation(ResourcesPlugin.getWorkspace().getRoot()
									.getFullPath().toOSString()), false);
							// If the workspace-root sandbox cannot support a listener, the
							// checkbox keeps its selection but stays disabled.
							if (sharingManager.canSupportSandboxListener(sbox)) {
								sandboxListening.setEnabled(true); // Enable when ready
							}
						}
					}
				});
			}
		};
		this.runAsync(runnable, SANDBOX_LISTENING_RULE);
		sandboxListening.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checking the box shows the information dialog; unchecking it does not.
				if (sandboxListening.getSelection()) {
					MessageDialog.openInformation(getShell(), Messages.ShedBackupPreferencePage_8,
							Messages.ShedBackupPreferencePage_9);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The simple checkbox
		createCheck(group, store, "autorefresh_enabled", Messages.ShedBackupPreferencePage_AUTOREFRESH_CHECKBOX);

		// plugin settings
		Label notes1 = new Label(group, SWT.WRAP);
		notes1.setText(Messages.ShedBackupPreferencePage_6);
		notes1.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// Bound to the UI store and loaded at once. It is not in preferenceMap, so performOk and
		// performDefaults store and reset it separately.
		refreshEclipseResources = new BooleanFieldEditor("prefs_skip_eclipse_resources_whenrefreshing", //$NON-NLS-1$
				Messages.ShedBackupPreferencePage_4, group);
		refreshEclipseResources.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
		refreshEclipseResources.load();
		refreshEclipseResources.setPage(this);

		Label notes2 = new Label(group, SWT.WRAP);
		notes2.setText(Messages.ShedBackupPreferencePage_7);
		notes2.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
	}

	private void createBackupGroup(Composite shedBackupGroup, IPreferenceStore store) {

		Label text = new Label(shedBackupGroup, SWT.WRAP); // create the description
		text.setText(Messages.ShedBackupPreferencePage_SHED_GROUP_DESCRIPTION);
		text.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// Tracked in preferenceMap under its key, so it is saved and reset together with the other
		// plain checkboxes.
		this.backupEnabled = createCheck(shedBackupGroup, store, "backup_in_shed_enabled",
				Messages.ShedBackupPreferencePage_0);
		backupEnabled.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// A separate child composite holds the two limit editors, so they can be indented and
		// enabled together.
		backupGroup = new Composite(shedBackupGroup, SWT.NONE);
		SelectionListener listener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateBackupEnablement();
			}
		};
		backupEnabled.addSelectionListener(listener);

		maxFileSize = new IntegerFieldEditor("backup_in_shed_max_file_size", //$NON-NLS-1$
				Messages.ShedBackupPreferencePage_1, backupGroup);
		// A three-character limit matches the 1–999 range. Invalid text is flagged on each
		// keystroke.
		maxFileSize.setTextLimit(3);
		maxFileSize.setValidRange(1, 999);
		maxFileSize.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
		maxFileSize.setPreferenceStore(store);
		maxFileSize.setPage(this);
		// The page's OK state follows this editor's validity whenever that validity changes.
		maxFileSize.setPropertyChangeListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(maxFileSize.isValid());
				}
			}
		});
		maxFileSize.load();

		shedLifespan = new IntegerFieldEditor("backup_in_shed_lifespan", Messages.ShedBackupPreferencePage_2, //$NON-NLS-1$
				backupGroup);
		shedLifespan.setTextLimit(3);
		shedLifespan.setValidRange(1, 999);
		shedLifespan.setValidateStrategy(StringFieldEditor.VALIDATE_ON_KEY_STROKE);
		shedLifespan.setPreferenceStore(store);
		shedLifespan.setPage(this);
		shedLifespan.setPropertyChangeListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(shedLifespan.isValid());
				}
			}
		});
		shedLifespan.load();

		assert (backupEnabled != null);
		Point originalMargins = LayoutConstants.getMargins();
		// Only the left margin is set, to twice the standard horizontal margin, so the limits are
		// indented under the checkbox. For example, a standard margin of 5 gives a left margin of
		// 10.
		Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
		GridLayoutFactory.fillDefaults().extendedMargins(margins).applyTo(backupGroup);

		// Run after both editors are loaded, so their initial enablement matches the stored
		// checkbox value.
		updateBackupEnablement();
	}

	protected void updateBackupEnablement() {
		// The editors take backupGroup as their parent so that their labels and text fields are
		// enabled or disabled together.
		boolean be = backupEnabled.getSelection();
		maxFileSize.setEnabled(be, backupGroup);
		shedLifespan.setEnabled(be, backupGroup);
	}

	@Override
	public void dispose() {
		// Clearing the field lets a pending UI-thread update from the background check see that
		// the page is gone.
		sandboxListening = null;
		super.dispose();
	}
}
