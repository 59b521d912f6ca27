/*
 * Shows a dialog that collects two inputs, a build definition and a member name, and enables OK
 * only while both are present. A definition can come from the constructor, from the browse
 * button's selection dialog, or, when none was passed in, from a UUID remembered in the plug-in's
 * dialog settings, which a background job resolves against the repository. The browse handler, the
 * name field's modify listener and the fetch job's completion all funnel into validateInput. That
 * method needs the OK button, so it only works once the button bar exists. Callers read the
 * results through getBuildDefinition and getFileName after the dialog closes.
 */
package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.pickers.NameByFilePicker;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting a build definition and entering a member name to query
 * a build map for. The OK button is enabled once both are given.
 */
public class QueryBuildMapDialog extends TitleAreaDialog {
	private static final String DEFAULT_TITLE = Messages.QueryBuildMapDialog_DEFAULTITLE;;
	private static final String DEFAULT_MESSAGE = Messages.QueryBuildMapDialog_DEFAULTDESC;

	private ITeamRepository fRepository;
	private IBuildDefinition fBuildDef;
	private String fFileName;

	private NameByFilePicker fFileNamePicker;
	private Text fFNamePickerText;
	private Text fBuildDefText;
	private Button fBuildBrowseBtn;

	private String fTitle;
	private String fDesc;

	private static final int HMARGIN = 10;
	private static final int LWIDTH = 590;

	/**
	 * Construct the QueryBuildMap Dialog
	 * 
	 * @param repository
	 *            - repository
	 * @param parentShell
	 *            - parent
	 */
	public QueryBuildMapDialog(ITeamRepository repository, Shell parentShell) {
		this(DEFAULT_TITLE, DEFAULT_MESSAGE, repository, parentShell, null);
	}

	public QueryBuildMapDialog(ITeamRepository repository, Shell parentShell, IBuildDefinition buildDef) {
		this(DEFAULT_TITLE, DEFAULT_MESSAGE, repository, parentShell, buildDef);
	}

	public QueryBuildMapDialog(String title, String desc, ITeamRepository repository, Shell parentShell) {
		this(title, desc, repository, parentShell, null);
	}

	/**
	 * Every other constructor delegates here; a null buildDef means nothing is preselected, which
	 * is what allows addBuildDefControls to restore the remembered definition instead.
	 */
	public QueryBuildMapDialog(String title, String desc, ITeamRepository repository, Shell parentShell,
			IBuildDefinition buildDef) {
		super(parentShell);
		fRepository = repository;
		fBuildDef = buildDef;
		fTitle = title;
		fDesc = desc;
	}

	@Override
	protected Control createContents(Composite parent) {
		// Sets up the font metrics that the convertWidthInCharsToPixels and
		// convertHeightInCharsToPixels calls in the dialog area rely on.
		initializeDialogUnits(parent);

		// The superclass builds the dialog area and the button bar here, so getButton in
		// validateInput returns a button only after this call.
		final Control control = super.createContents(parent);

		setTitle(fTitle);
		setMessage(fDesc);

		// update the OK button
		validateInput();
		return control;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.QueryBuildMapDialog_SHELLTITLE);
		setTitleImage(Activator.getImage("icons/obj16/buildmap_wiz.jpg")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		final Composite mainComposite = new Composite(dialogAreaComposite, 0);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComposite);
		// Uses three columns: the build definition text spans two of them and the browse button
		// takes the third, while the label and the member group span all three.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(10, 0).applyTo(mainComposite);

		addBuildDefControls(mainComposite);

		// An invisible spacer spanning all three columns adds vertical gap; its height hint is one
		// character row divided by three, with integer division.
		Label separator = new Label(mainComposite, SWT.NONE);
		separator.setVisible(false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		data.heightHint = convertHeightInCharsToPixels(1) / 3;
		separator.setLayoutData(data);

		addFileSpecControls(mainComposite);

		return dialogAreaComposite;
	}

	private void addBuildDefControls(Composite parent) {

		// Build Definition Group drawing -- Target -> Build Definition
		final Label buildDefinitionLabelField = new Label(parent, SWT.LEFT);
		buildDefinitionLabelField.setText(Messages.BuildableSubsetEditor_LABEL_BUILDDEFINITION);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		buildDefinitionLabelField.setLayoutData(data);
		buildDefinitionLabelField.setFont(parent.getFont());

		fBuildDefText = new Text(parent, SWT.SINGLE | SWT.BORDER
				| SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.widthHint = convertWidthInCharsToPixels(50);
		fBuildDefText.setLayoutData(data);
		fBuildDefText.setFont(parent.getFont());

		// A preselected definition shows its id immediately and also blocks the
		// remembered-definition fetch below.
		if (fBuildDef != null) {
			fBuildDefText.setText(fBuildDef.getId());
		}

		fBuildBrowseBtn = new Button(parent, SWT.PUSH);
		fBuildBrowseBtn.setText(Messages.BuildableSubsetEditor_BUTTON_BROWSE_DEFINITION);
		GridDataFactory.fillDefaults().applyTo(fBuildBrowseBtn);
		fBuildBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IProcessAreaHandle processArea = null;
				EnterpriseBuildDefinitionSelectionDialog dlg = null;
				// No process area is given to the selection dialog. Choosing OK replaces any
				// earlier definition, including one restored by the fetch job.
				dlg = new DependencyBuildDefinitionSelectionDialog(getShell(), false, processArea);
				if (dlg.open() == Window.OK) {
					fBuildDef = dlg.getFirstSelectedBuildDefinition();
					fBuildDefText.setText(fBuildDef.getId());
					validateInput();
				}
			}
		});

		// This settings key is shared with ViewBuildMapDialog, which writes the chosen
		// definition's UUID in its okPressed; this dialog only reads the key or clears it to an
		// empty string.
		String previousSelectedBuildDefinitionUuidValue = Activator.getDefault().getDialogSettings()
				.get("SELECTED_BUILD_DEFINITION_UUID_VALUE"); //$NON-NLS-1$
		// Both null and an empty string count as "nothing remembered", which includes the empty
		// value written after a failed fetch. The fetch runs only when no definition was passed
		// in, and the field shows a fetching message until the job's completion replaces it.
		if (previousSelectedBuildDefinitionUuidValue != null && !"".equals(previousSelectedBuildDefinitionUuidValue) //$NON-NLS-1$
				&& fBuildDef == null) {
			fBuildDefText.setText(Messages.BuildSubsetDialog_JOB_FETCH_BUILDDEF);
			createBuildDefinitionFetchJob(previousSelectedBuildDefinitionUuidValue).schedule();
		}
	}

	private void addFileSpecControls(Composite parent) {

		// File Group drawings
		final Group fileGroup = new Group(parent, 0);
		fileGroup.setText(Messages.QueryBuildMapDialog_MEMBERGROUP_NAME);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		fileGroup.setLayoutData(data);
		fileGroup.setLayout(new GridLayout(3, false));

		// File 
		final Label partToSearchLabel = new Label(fileGroup, SWT.WRAP);
		partToSearchLabel.setText(Messages.QueryBuildMapDialog_SEARCHMEMBER_LABEL);
		data = new GridData();
		data.horizontalSpan = 3;
		// A fixed pixel width hint gives the SWT.WRAP label a width to wrap at; without a hint,
		// the wrapping label would be sized to its full text on a single line.
		data.widthHint = LWIDTH;
		partToSearchLabel.setLayoutData(data);

		fFNamePickerText = new Text(fileGroup, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFNamePickerText);
		fFileNamePicker = new NameByFilePicker(fileGroup, WidgetFactoryContext.forDialogBox(), fFNamePickerText);
		fFNamePickerText.setToolTipText(Messages.QueryBuildMapDialog_SEARCHMEMBER_TOOLTIP);
		// Each keystroke or picker update copies the field into fFileName and re-validates.
		// Because of this, the getter returns the text as typed, and an emptied field disables OK
		// again.
		fFNamePickerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fFileName = fFNamePickerText.getText();
				validateInput();
			}
		});

		// Padding
		Label separator = new Label(fileGroup, SWT.NONE);
		separator.setVisible(false);
		separator = new Label(fileGroup, SWT.NONE);
		separator.setVisible(false);
	}

	private Job createBuildDefinitionFetchJob(String buildDefinitionUuidValue) {
		return new TeamBuildJob(Messages.BuildSubsetDialog_JOB_FETCH_BUILDDEF, true) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// Runs off the UI thread, so it only assigns fBuildDef and leaves widgets alone.
				// Any failure, such as a malformed UUID or a fetch error, clears the remembered
				// UUID so later dialogs skip the fetch, then logs it.
				try {
					IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
							.createItemHandle(UUID.valueOf(buildDefinitionUuidValue), null);
					fBuildDef = (IBuildDefinition) fRepository.itemManager().fetchCompleteItem(buildDefinitionHandle,
																								IItemManager.DEFAULT,
																								monitor);
				} catch (Exception e) {
					Activator.getDefault().getDialogSettings().put("SELECTED_BUILD_DEFINITION_UUID_VALUE", //$NON-NLS-1$
																	""); //$NON-NLS-1$
					Activator.getDefault().logError(e);
				}
				// Reports OK even after a failure, so a failure shows up only as the empty field
				// set in jobFinished and the logged error.
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// Widget updates are posted to the UI thread. A null fBuildDef, meaning the fetch
				// failed, empties the field that showed the fetching message, and validateInput
				// then keeps OK disabled.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (fBuildDef == null) {
							fBuildDefText.setText(""); //$NON-NLS-1$
						} else {
							fBuildDefText.setText(fBuildDef.getId());
						}
						validateInput();
					}
				});
			}
		};
	}

	/*
	 * Update the ok button based on the gathered inputs.
	 */
	private void validateInput() {
		// Enabled only with a definition plus a non-empty name. For example, definition set and
		// name "" gives disabled; definition set and name "X" gives enabled; no definition gives
		// disabled whatever the name.
		getButton(IDialogConstants.OK_ID).setEnabled(fBuildDef != null && fFileName != null && !fFileName.isEmpty());
	}

	public IBuildDefinition getBuildDefinition() {
		return fBuildDef;
	}

	public String getFileName() {
		return fFileName;
	}
}
