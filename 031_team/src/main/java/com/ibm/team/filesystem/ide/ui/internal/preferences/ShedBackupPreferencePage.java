/*
 * Builds a preference page for keeping file backups in a shed and for picking up changes made
 * outside the workbench, and saves those settings on OK. createContents lays out two groups.
 * Preference-backed checkboxes are recorded in preferenceMap, and three field editors sit beside
 * them. performOk and performDefaults then walk that map and those editors. The sandbox-listening
 * checkbox is different: it is not stored directly. A background job probes whether listening is
 * supported and enables the box, and on OK a change is applied by a second job. Both jobs use the
 * workspace-root scheduling rule.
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
import java.util.Map;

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
import org.eclipse.jface.resource.JFaceResources;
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

public class ShedBackupPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String ID= "com.ibm.team.filesystem.ui.preferences.ShedBackupPreferencePage"; //$NON-NLS-1$

	/**
	 * The workspace root contains every workspace resource, so jobs holding this rule run one
	 * after another and never alongside jobs holding rules on workspace resources. Both the probe
	 * job and the toggle job use it.
	 */
	private static final ISchedulingRule SANDBOX_LISTENING_RULE = ResourcesPlugin.getWorkspace().getRoot();

	/**
	 * Maps preference keys to their checkboxes. It is filled by createCheck and stays null until
	 * createContents runs.
	 */
	Map<String, Button> preferenceMap = null;
	private Button backupEnabled = null;
	private IntegerFieldEditor maxFileSize = null;
	private IntegerFieldEditor shedLifespan = null;
	
	private Composite backupGroup;
	
	private Button sandboxListening = null;
	private BooleanFieldEditor refreshEclipseResources = null;

	/**
	 * The same core store is passed explicitly to the checkboxes and the integer editors built
	 * later.
	 */
	public void init(IWorkbench workbench) {
		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		setPreferenceStore(store);
	}

	@Override
	public boolean performOk() {
		// Guard: preferenceMap is only assigned in createContents, so nothing is stored when the
		// controls were never built.
		if (preferenceMap != null) {
			IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
			for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
				store.setValue(entry.getKey(), entry.getValue().getSelection());
			}
			maxFileSize.store();
			shedLifespan.store();
		}
		if (refreshEclipseResources != null) {
			refreshEclipseResources.store();
		}
		// This path only runs once the probe has enabled the box. Comparing with the live
		// sharing-manager state means an unchanged box schedules nothing. When a change is
		// scheduled, the method returns true at once and does not reach super.performOk; the
		// switch happens later on a worker thread.
		if (sandboxListening != null && sandboxListening.isEnabled()) {
			final boolean sandboxListeningState = sandboxListening.getSelection();
			if (sandboxListeningState != FileSystemCore.getSharingManager().isSandboxListeningEnabled()) {
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						try {
							// All 100 units go to the single enable or disable call.
							SubMonitor progress = SubMonitor.convert(monitor, 100);
							if (sandboxListeningState)
								FileSystemCore.getSharingManager().enableSandboxListening(progress.newChild(100));
							else
								FileSystemCore.getSharingManager().disableSandboxListening(progress.newChild(100));
							progress.done();
						} catch (FileSystemException e) {
							// Wrapping the exception fits the IRunnableWithProgress signature;
							// runAsync turns it into an error status for the job.
							throw new InvocationTargetException(e);
						}
					}
				};
				runAsync(runnable, SANDBOX_LISTENING_RULE);
				return true;
			}
		}
		
		return super.performOk();
	}

	/**
	 * Runs the runnable in a job under the given rule. Either checked exception becomes the job's
	 * result status, tagged with the UI plugin id. The method returns true whether or not the work
	 * later succeeds.
	 */
	private boolean runAsync(final IRunnableWithProgress runnable, ISchedulingRule rule) {
		Job j = new Job(Messages.ShedBackupPreferencePage_10) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					runnable.run(monitor);
					return Status.OK_STATUS;
				} catch (InvocationTargetException e) {
					return StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				} catch (InterruptedException e) {
					return StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				}
			}
		};
		j.setRule(rule);
		// A user job, so its progress is shown to the user.
		j.setUser(true);
		// The job starts no earlier than 500 ms after scheduling.
		j.schedule(500);
		
		return true;
	}


	@Override
	protected void performDefaults() {
		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		for (Map.Entry<String, Button> entry : preferenceMap.entrySet()) {
			 entry.getValue().setSelection(store.getDefaultBoolean(entry.getKey()));
		}
		maxFileSize.loadDefault();
		shedLifespan.loadDefault();
		refreshEclipseResources.loadDefault();
		super.performDefaults();
	}

	/**
	 * With a non-null key, the button's initial state comes from the store and it is registered in
	 * preferenceMap, so OK and Restore Defaults handle it. With a null key, a plain button is
	 * returned.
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
	    // Must be created before createBackupGroup and createExternalChangeGroup, because their
	    // createCheck calls put buttons into it.
	    preferenceMap = new HashMap<String, Button>();

		GridLayoutFactory layoutFactory= GridLayoutFactory.fillDefaults()
		.margins(LayoutConstants.getMargins());
		
		IPreferenceStore store = UiPlugin.getDefault().getCorePreferenceStore();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		
		Label text = new Label(composite, SWT.WRAP);
		text.setText(Messages.ShedBackupPreferencePage_PAGE_EXPLANATION);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.ShedBackupPreferencePage_SHED_GROUP_NAME);
		
		createBackupGroup(group, store);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		layoutFactory.generateLayout(group);
		
		Group refresh = new Group(composite, SWT.NONE);
		refresh.setFont(JFaceResources.getDialogFont());
		refresh.setText(Messages.ShedBackupPreferencePage_AUTOREFRESH_GROUP);
		createExternalChangeGroup(refresh, store);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(refresh);
		layoutFactory.generateLayout(refresh);
		
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_shed_backup"); //$NON-NLS-1$
		
		return composite;
	}

	private void createExternalChangeGroup(Group group, IPreferenceStore store) {
		Label text = new Label(group, SWT.WRAP);
		text.setText(Messages.ShedBackupPreferencePage_AUTOREFRESH_CHECKBOX_DESCRIPTION);
		text.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		sandboxListening = new Button(group, SWT.CHECK);
		sandboxListening.setText(Messages.ShedBackupPreferencePage_3);
		sandboxListening.setToolTipText(Messages.ShedBackupPreferencePage_5);
		// Starts disabled. It is enabled only when the probe below finds that the workspace-root
		// sandbox supports a listener.
		sandboxListening.setEnabled(false);
		
		// The display is captured here on the UI thread, because the job body runs on a worker
		// thread.
		final Display display = getShell().getDisplay();
		
		runAsync(new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				final ISharingManager sharingManager = FileSystemCore.getSharingManager();
				// The state is queried off the UI thread. The widget update is posted back with
				// asyncExec, since SWT controls may only be touched on the display thread.
				final boolean listeningEnabled = sharingManager.isSandboxListeningEnabled();
				display.asyncExec(new Runnable() {
					public void run() {
						// dispose nulls this field, so a callback that arrives after the page
						// closes does nothing.
						if (sandboxListening != null) {
							sandboxListening.setSelection(listeningEnabled);
							ISandbox sbox = sharingManager.getSandbox(new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getFullPath().toOSString()), false);
							if (sharingManager.canSupportSandboxListener(sbox)) {
								sandboxListening.setEnabled(true);
							}
						}
					}
				});
			}
			
		}, SANDBOX_LISTENING_RULE);
		
		sandboxListening.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The information dialog appears only when the box is being switched on, not when
				// it is cleared.
				if (sandboxListening.getSelection()) {
					MessageDialog.openInformation(getShell(), Messages.ShedBackupPreferencePage_8, Messages.ShedBackupPreferencePage_9);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Registered in preferenceMap, so performOk writes it to the core store as a boolean.
		createCheck(group, store, "autorefresh_enabled", Messages.ShedBackupPreferencePage_AUTOREFRESH_CHECKBOX); //$NON-NLS-1$
		
		Label notes1 = new Label(group, SWT.WRAP);
		notes1.setText(Messages.ShedBackupPreferencePage_6);
		notes1.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// This editor writes to UiPlugin's own preference store, not the core store used by every
		// other setting on the page.
		refreshEclipseResources = new BooleanFieldEditor("prefs_skip_eclipse_resources_whenrefreshing", Messages.ShedBackupPreferencePage_4, group); //$NON-NLS-1$
		refreshEclipseResources.setPreferenceStore(UiPlugin.getDefault().getPreferenceStore());
		refreshEclipseResources.load();
		refreshEclipseResources.setPage(this);
		
		Label notes2 = new Label(group, SWT.WRAP);
		notes2.setText(Messages.ShedBackupPreferencePage_7);
		notes2.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
	}	

	private void createBackupGroup(Composite shedBackupGroup, IPreferenceStore store) {
		Label text = new Label(shedBackupGroup, SWT.WRAP);
		text.setText(Messages.ShedBackupPreferencePage_SHED_GROUP_DESCRIPTION);
		text.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Also tracked in preferenceMap. Its selection listener below greys out the two integer
		// editors.
		backupEnabled = createCheck(shedBackupGroup, 
		        store, 
		       "backup_in_shed_enabled", //$NON-NLS-1$
		       Messages.ShedBackupPreferencePage_0);
	    backupEnabled.setData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// Holds both integer editors, so indentation and enablement apply to them together.
		backupGroup = new Composite(shedBackupGroup, SWT.NONE);
		backupGroup.setFont(JFaceResources.getDialogFont());

        SelectionListener listener = new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                updateBackupEnablement();
            }};

		backupEnabled.addSelectionListener(listener);

		
		maxFileSize = new IntegerFieldEditor("backup_in_shed_max_file_size", //$NON-NLS-1$
		        Messages.ShedBackupPreferencePage_1,
		        backupGroup);
		// Three characters is enough for the valid range 1 to 999. Input is validated on every
		// keystroke.
		maxFileSize.setTextLimit(3);
		maxFileSize.setValidRange(1, 999);
		maxFileSize.setValidateStrategy(IntegerFieldEditor.VALIDATE_ON_KEY_STROKE);
		maxFileSize.setPreferenceStore(store);
		maxFileSize.setPage(this);
		// Forwards this editor's validity to the page whenever it changes.
		maxFileSize.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(maxFileSize.isValid());
				}
			}
		});
		// Loading must come after setPreferenceStore, or there is no store to read from.
		maxFileSize.load();

		shedLifespan = new IntegerFieldEditor("backup_in_shed_lifespan", //$NON-NLS-1$
		        Messages.ShedBackupPreferencePage_2,
		        backupGroup);
		shedLifespan.setTextLimit(3);
		shedLifespan.setValidRange(1, 999);
		shedLifespan.setValidateStrategy(IntegerFieldEditor.VALIDATE_ON_KEY_STROKE);
		shedLifespan.setPreferenceStore(store);
		shedLifespan.setPage(this);
		shedLifespan.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.IS_VALID)) {
					setValid(shedLifespan.isValid());
				}
			}
		});
		shedLifespan.load();
		
		assert backupEnabled != null;
		// indent details
		Point originalMargins = LayoutConstants.getMargins();
		// The left inset is twice the standard horizontal margin; the other three sides add
		// nothing.
		Rectangle margins = Geometry.createDiffRectangle(originalMargins.x * 2, 0, 0, 0);
        GridLayoutFactory.fillDefaults().extendedMargins(margins).applyTo(backupGroup);
        // Brings the editors' enabled state in line with the checkbox value just loaded.
        updateBackupEnablement();
	}
	
	/**
	 * Enables both editors exactly when the backup checkbox is selected. backupGroup is passed
	 * because FieldEditor.setEnabled needs the parent that owns its label and text controls.
	 */
	protected void updateBackupEnablement() {
	    boolean be = backupEnabled.getSelection();
	    maxFileSize.setEnabled(be, backupGroup);
	    shedLifespan.setEnabled(be, backupGroup);
    }

	@Override
	public void dispose()
	{
		// Clearing the field is what stops a pending probe callback from touching a disposed
		// widget.
		sandboxListening = null;
		super.dispose();
	}
}
