/*
 * Explains how a process operation was governed: the area it ran in, where its behavior
 * configuration came from, which permission sources granted which actions, and whom to contact. A
 * static map keeps one non-blocking dialog per report, so a second open request brings the
 * existing shell forward. createDialogArea shows a loading label and schedules a background job.
 * The job resolves the configuration info, fetches areas not embedded in it and looks up
 * administrators, storing each in fields. It then hands back to the UI thread, where
 * createFullContents replaces the label with the sections. Links in those sections carry indexed
 * runnables that open area editors, start an email or create a team customization.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.advice.ConfigurationSource;
import com.ibm.team.process.internal.common.advice.OperationAreaInfo;
import com.ibm.team.process.internal.common.advice.OperationConfigurationInfo;
import com.ibm.team.process.internal.common.advice.OperationReport;
import com.ibm.team.process.internal.common.advice.PermissionSource;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.IBackgroundLoadingListener;
import com.ibm.team.process.internal.ide.ui.editors.ProcessAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProcessAreaEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaEditor;
import com.ibm.team.process.internal.ide.ui.editors.jobs.FetchAndOpenProjectAreaJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Resizable, modeless dialog whose contents are built in two phases: a placeholder while loading,
 * then the full explanation once the retrieval job finishes.
 */
public class ExplainOperationDialog extends TrayDialog {
	/**
	 * Key into fgOpenDialogs and source of every piece of displayed information.
	 */
	private final IOperationReport fReport;
	/**
	 * Dialog area composite that every section is appended to; its disposal state tells the late
	 * UI callback whether the dialog is still open.
	 */
	private Composite fParent;
	/**
	 * Shown until loading finishes; it is reused to show fLoadingError, or disposed when the real
	 * contents are built.
	 */
	private Label fLoadingLabel;
	/**
	 * Owns the bold fonts; it is bound to fParent, so those fonts are released when the dialog
	 * area is disposed.
	 */
	private ResourceManager fResourceManager;
	/**
	 * Written by the retrieval job on a worker thread and read on the UI thread only after the
	 * asyncExec hand-off.
	 */
	private OperationConfigurationInfo fConfigurationInfo;
	private IProcessArea fStartingArea;
	private IProcessContainer fBehaviorSourceContainer;
	/**
	 * Keyed by the permission source's area item UUID string; a value may be null when no fetched
	 * item matched.
	 */
	private Map<String, IProcessContainer> fPermissionSourceContainers;
	private Image fDialogImage;
	/**
	 * Result of findAdministratorsFor; stays null when the starting area could not be resolved or
	 * the lookup threw.
	 */
	protected List/*<IContributor>*/ fAdministrators;
	/**
	 * Set by the job when any fetched entry is null; a non-null value makes createFullContents
	 * show only this message.
	 */
	private String fLoadingError;
	/**
	 * Maps each open report to its shell; an entry is added in configureShell and removed in
	 * close.
	 */
	private static Map fgOpenDialogs = new HashMap();

	/**
	 * Lookup uses the report's equals and hashCode, so an equal report reactivates the open shell
	 * instead of creating a second dialog.
	 */
	public static void openDialog(Shell parent, IOperationReport report) {
		Shell current = (Shell) fgOpenDialogs.get(report);
		if (current != null)
			current.setActive();
		else
			new ExplainOperationDialog(parent, report).open();
	}

	/**
	 * Private so that dialogs are created only through openDialog, which enforces the
	 * one-per-report rule; setBlockOnOpen(false) makes open() return at once.
	 */
	private ExplainOperationDialog(Shell parentShell, IOperationReport report) {
		super(parentShell);
		fReport = report;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | getDefaultOrientation());
		setBlockOnOpen(false);
		HelpContextIds.hookHelpListener(parentShell, "com.ibm.team.process.ide.ui.csh_explain_operation"); //$NON-NLS-1$
	}

	/**
	 * Removing the map entry lets a later openDialog create a fresh dialog; the image was created
	 * in configureShell and is owned here.
	 */
	public boolean close() {
		fgOpenDialogs.remove(fReport);
		fDialogImage.dispose();
		return super.close();		
	}
	
	/**
	 * Runs during open(), before createDialogArea; registering the shell here makes it visible to
	 * openDialog while the dialog is still building.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		ImageDescriptor descriptor = ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/explain_co.gif"); //$NON-NLS-1$
		fDialogImage = descriptor.createImage(); 
		newShell.setImage(fDialogImage);
		newShell.setText(NLS.bind(Messages.ExplainOperationDialog_0,
				fReport.getName()));
		fgOpenDialogs.put(fReport, newShell);
	}

	/**
	 * The loading label must exist before the job starts, because the job's UI callback either
	 * rewrites it or disposes it.
	 */
	protected Control createDialogArea(Composite parent) {
		// create overall composite
		fParent = (Composite) super.createDialogArea(parent);

		fResourceManager = new LocalResourceManager(JFaceResources
				.getResources(), fParent);

		// create layout for this dialog
		GridData data = new GridData(GridData.FILL_BOTH);
		// Initial size hints only; updateShellSize later changes the shell height to fit the
		// loaded contents.
		data.heightHint = 200;
		data.widthHint = 500;
		fParent.setLayoutData(data);

		fLoadingLabel = createLabel(Messages.ExplainOperationDialog_1);
		fLoadingLabel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Started last so that fParent and fLoadingLabel are set by the time the job posts
		// createFullContents back to the display.
		startRetrievalJob();

		return fParent;
	}

	/**
	 * Only a Close button, created as the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL,
				true);
	}

	/**
	 * Close is routed through okPressed, which ends in close() and so also unregisters the dialog
	 * and disposes its image.
	 */
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.CLOSE_ID == buttonId) {
			okPressed();
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Called on the UI thread once loading ends; it returns at once if the dialog was closed while
	 * the job ran.
	 */
	private void createFullContents() {
		if (fParent.isDisposed())
			return;			

		if (fLoadingError != null) {
			fLoadingLabel.setText(fLoadingError);
			// pack shrinks the label to its text, and updateShellSize then adjusts the shell
			// height by the resulting difference.
			fLoadingLabel.pack(); // size exactly to the length of the text
			updateShellSize(); // resize shell to fit the message
			return;
		}
		
		// Disposed before the sections are added, so the sections start at the top of fParent.
		fLoadingLabel.dispose();
		
		// Sections are separated by rules; the administrator section appears only when at least
		// one administrator was found.
		if (isOperationGoverned()) {		
			createStartingAreaWidgets();
			createHorizontalRule();
			
			createBehaviorSourceWidgets();
			createHorizontalRule();
			
			createPermissionSourceWidgets();
						
			if (fAdministrators != null && fAdministrators.size() > 0) {
				createHorizontalRule();
				createAdministratorContactWidgets();
			}
		} else {
			createLabel(Messages.ExplainOperationDialog_2);
		}

		applyDialogFont(fParent);
		updateShellSize();
	}

	/**
	 * True only when configuration info and its primary area info exist and the area UUID is
	 * non-empty; for example, a null configuration gives false and the "not governed" label.
	 */
	private boolean isOperationGoverned() {
		if (fConfigurationInfo != null) {
			OperationAreaInfo primaryAreaInfo = fConfigurationInfo
					.getPrimaryAreaInfo();
			if (primaryAreaInfo != null) {
				String areaItemUuid = primaryAreaInfo.getAreaItemUuid();
				if (areaItemUuid != null && areaItemUuid.length() > 0) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Copy the contents of the specified control and below (if a container) to
	 * the buffer. Each control's contents is on a line in the buffer.
	 */
	private void copyContents(Control control, StringBuffer buffer,
			String lineSeparator) {
		// Depth-first walk appending one line per Text, Link or Label; a separator goes only
		// between entries, so labels "A", blank and "B" give "A", newline, "B". Buttons match no
		// branch and are skipped.
		if (control instanceof Composite) {
			Control [] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				copyContents(children[i], buffer, lineSeparator);
			}
		} else if (control instanceof Text) {
			String text = ((Text)control).getText();
			if (text.trim().length() > 0) {
				if (buffer.length() > 0)
					buffer.append(lineSeparator);
				buffer.append(text);
			}
		} else if (control instanceof Link) {
			// Link text holds anchor markup, so it is converted to plain text; unlike the other
			// branches, it is appended even when blank.
			String plainText = XMLString.createFromXMLText(((Link)control).getText()).getPlainText();
			if (buffer.length() > 0)
				buffer.append(lineSeparator);
			buffer.append(plainText);
		} else if (control instanceof Label) {
			String text = ((Label)control).getText();
			if (text.trim().length() > 0) {
				if (buffer.length() > 0)
					buffer.append(lineSeparator);
				buffer.append(text);
			}
		}
	}
	
	/**
	 * Picks the plural wording when there is more than one administrator; every anchor in the link
	 * maps to index 0, the email runnable.
	 */
	private void createAdministratorContactWidgets() {
		Label title = createLabel(fParent, 
				Messages.ExplainOperationDialog_3);
		title.setFont(createBoldFont());
		// Message choice depends only on the count: two administrators select message 4, one
		// selects message 5.
		String linkText = fAdministrators.size() > 1 ? Messages.ExplainOperationDialog_4 : Messages.ExplainOperationDialog_5;
		Link link = new Link(fParent, SWT.WRAP);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(linkText);
		Runnable sendEmail = new SendEmailRunnable(fAdministrators);
		link.addSelectionListener(new LinkHandler(
				new Runnable[] { sendEmail }));
	}

	/**
	 * Builds a title row with a copy button, a name and ID grid, a label naming the configuration
	 * kind and a link to the starting area's overview; without a starting area, only a fallback
	 * label is shown.
	 */
	private void createStartingAreaWidgets() {
		if (fStartingArea != null) {
			Composite overviewComposite = new Composite(fParent, SWT.NONE);
			overviewComposite.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			overviewComposite.setLayout(layout);

			// overview
			Label label = new Label(overviewComposite, SWT.WRAP);
			label.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			label
					.setText(Messages.ExplainOperationDialog_7);
			label.setFont(createBoldFont());

			Button button = new Button(overviewComposite, SWT.PUSH);
			button.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
			button.setToolTipText(Messages.ExplainOperationDialog_8);
			button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					StringBuffer buffer = new StringBuffer();

					// Walks the whole dialog area at click time, so sections added later by
					// createFullContents are included in the copied text.
					copyContents(fParent, buffer,
							System.getProperties().getProperty("line.separator"));//$NON-NLS-1$ 

					// The clipboard holds native resources, so it is disposed in finally even when
					// setContents fails.
					Clipboard cb = new Clipboard(e.display);
					try {
						cb.setContents(new Object[] { buffer.toString() },
								new Transfer[] { TextTransfer.getInstance() });
					} finally {
						cb.dispose();
					}
				}
			});

			// name, id
			Composite composite = new Composite(fParent, SWT.NONE);
			composite.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);

			label = new Label(composite, SWT.WRAP);
			label.setLayoutData(new GridData());
			label.setText(Messages.ExplainOperationDialog_10);

			label = new Label(composite, SWT.WRAP);
			label.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			label.setText(fReport.getName());

			label = new Label(composite, SWT.WRAP);
			label.setLayoutData(new GridData());
			label.setText(Messages.ExplainOperationDialog_11);

			label = new Label(composite, SWT.WRAP);
			label.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			label.setText(fReport.getOperationId());

			// link to starting area
			String areaName = fStartingArea.getName();
			label = new Label(fParent, SWT.WRAP);
			label.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			// The kind of configuration decides the message, and the bound literal is inserted
			// into it.
			if (fConfigurationInfo.isProjectConfiguration()) {
				label.setText(NLS.bind(Messages.ExplainOperationDialog_14,
						"project-configuration")); //$NON-NLS-1$
			} else {
				label.setText(NLS.bind(Messages.ExplainOperationDialog_15,
						"team-configuration")); //$NON-NLS-1$
			}

			// Wording depends on whether the starting area is a project area or a team area; the
			// area name fills the placeholder.
			String linkText = NLS.bind(fStartingArea instanceof IProjectArea ? Messages.ExplainOperationDialog_12
					: Messages.ExplainOperationDialog_13, areaName);

			Link link = new Link(fParent, SWT.WRAP);
			link.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			link.setText(linkText);
			// Anchor index 0 opens the starting area's overview page.
			Runnable openEditor = new OpenOverviewRunnable(fStartingArea);
			link.addSelectionListener(new LinkHandler(
					new Runnable[] { openEditor }));
		} else {
			createLabel(Messages.ExplainOperationDialog_17);
		}
	}

	/**
	 * Copies the dialog font data and ORs BOLD into each style, so an italic dialog font becomes
	 * bold italic.
	 */
	private Font createBoldFont() {
		FontData[] copy = FontDescriptor
				.copy(JFaceResources.getDialogFont().getFontData());
		// set the style to bold
		for (int i = 0; i < copy.length; i++) {
			copy[i].setStyle(SWT.BOLD | copy[i].getStyle());
		}

		// Allocated through the resource manager, which releases it together with fParent.
		return fResourceManager.createFont(FontDescriptor.createFrom(copy));

	}

	/**
	 * Three cases: a resolved source container gives a link plus customization widgets, an
	 * unresolved source gives a team-or-project label, and no source gives a fallback label.
	 */
	private void createBehaviorSourceWidgets() {
		Label title = createLabel(fParent, 
				Messages.ExplainOperationDialog_18);
		title.setFont(createBoldFont());

		ConfigurationSource source = fConfigurationInfo.getBehaviorSource();
		
		if (fBehaviorSourceContainer != null) {
			// Says where the rule comes from.
			createBehaviorSourceContainerWidgets(fBehaviorSourceContainer, source);
			createCustomizationWidgets(fBehaviorSourceContainer, source);
		} else if (source != null) {
			boolean isTeamArea = source.isAreaIsTeamArea();
			createLabel(isTeamArea 
					? 	Messages.ExplainOperationDialog_20
					: 	Messages.ExplainOperationDialog_21);
		} else {
			createLabel(Messages.ExplainOperationDialog_23);
		}
	}

	/**
	 * Four message variants, chosen by whether a role ID is present and whether the source is a
	 * team area; anchor 0 opens the configuration source page and anchor 1 opens the overview.
	 */
	private void createBehaviorSourceContainerWidgets(
			IProcessContainer sourceContainer, ConfigurationSource source) {
		String linkText;
		String roleId = source.getRoleId();
		if (roleId != null && roleId.length() > 0) {
			if (sourceContainer instanceof ITeamArea) {
				linkText = NLS.bind(Messages.ExplainOperationDialog_24,
						new Object[] { roleId, sourceContainer.getName() });
			} else {
				linkText = NLS.bind(Messages.ExplainOperationDialog_25,
						new Object[] { roleId, sourceContainer.getName() });
			}
		} else {
			if (sourceContainer instanceof ITeamArea) {
				linkText = NLS.bind(Messages.ExplainOperationDialog_26,
						sourceContainer.getName());
			} else {
				linkText = NLS.bind(Messages.ExplainOperationDialog_27,
						sourceContainer.getName());
			}
		}

		Link link = new Link(fParent, SWT.WRAP);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setText(linkText);
		Runnable openSource = new OpenSourceRunnable(sourceContainer);
		Runnable openOverview = new OpenOverviewRunnable(sourceContainer);
		link.addSelectionListener(new LinkHandler(new Runnable[] { openSource,
				openOverview }));
	}

	/**
	 * Renders each permission source with its granted actions, collects all granted action IDs and
	 * then lists the checked actions none of them granted.
	 */
	private void createPermissionSourceWidgets() {
		Label title = createLabel(fParent,
				Messages.ExplainOperationDialog_30);
		title.setFont(createBoldFont());

		OperationAreaInfo primaryAreaInfo = fConfigurationInfo
				.getPrimaryAreaInfo();
		// The primary area info is non-null here because isOperationGoverned already required it.
		List operationActions = primaryAreaInfo.getCheckedActions();
		if (operationActions.size() > 0) {
			List permittedActions = new ArrayList();
			PermissionSource[] sources = primaryAreaInfo.getPermissionSources();
			for (int i = 0; i < sources.length; i++) {
				PermissionSource permissionSource = sources[i];
				// May yield null, in which case the container widgets fall back to a plain label
				// with no link.
				IProcessContainer sourceContainer = fPermissionSourceContainers
						.get(permissionSource.getSourceAreaItemUuid());
				createPermissionSourceContainerWidgets(sourceContainer,
						permissionSource, permissionSource
								.getPermittedActions());

				String[] permitted = permissionSource.getPermittedActions();
				for (int j = 0; j < permitted.length; j++) {
					permittedActions.add(permitted[j]);
				}
			}
			// permittedActions may contain the same action several times when more than one source
			// grants it.
			createUnpermittedActionsWidgets(operationActions, permittedActions);
		} else {
			createLabel(
					Messages.ExplainOperationDialog_31);
		}

	}

	/**
	 * Returns early when the count of permitted entries is at least the count of checked actions;
	 * for example, 3 checked and 1 permitted proceeds to list.
	 */
	private void createUnpermittedActionsWidgets(List operationActions,
			List permittedActions) {
		if (operationActions.size() <= permittedActions.size())
			return;

		Composite actionComposite = new Composite(fParent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		actionComposite.setLayout(layout);
		actionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		String message = null;
		// Wording differs depending on whether some actions were granted or none at all.
		if (permittedActions.size() > 0)
			message = Messages.ExplainOperationDialog_32;
		else
			message = Messages.ExplainOperationDialog_33;
		createLabel(actionComposite, message);
		// Nested linear search by string equality; each checked action with no match gets its own
		// label.
		for (Iterator requiredIterator = operationActions.iterator(); requiredIterator
				.hasNext();) {
			String required = (String) requiredIterator.next();
			boolean granted = false;
			for (Iterator permittedIterator = permittedActions.iterator(); permittedIterator
					.hasNext();) {
				String permitted = (String) permittedIterator.next();
				if (required.equals(permitted)) {
					granted = true;
					break;
				}
			}
			if (!granted) {
				createLabel(actionComposite, NLS.bind(Messages.ExplainOperationDialog_34, required));
			}
		}
	}

	/**
	 * With actions, a tight inner composite holds a heading link or label followed by one label
	 * per action; without actions, one "no permission" link or label goes directly into fParent.
	 */
	private void createPermissionSourceContainerWidgets(
			IProcessContainer sourceContainer, PermissionSource source,
			String[] actions) {
		String roleId = source.getRoleId();
		// In this branch, a role ID counts as present only when non-empty.
		if (actions.length > 0) {
			Composite actionComposite = new Composite(fParent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.verticalSpacing = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			actionComposite.setLayout(layout);
			actionComposite.setLayoutData(new GridData(
					GridData.FILL_BOTH));

			// A resolved container gets a link: anchor 0 opens its configuration source page and
			// anchor 1 opens its overview.
			if (sourceContainer != null) {
				String linkText;
				if (roleId != null && roleId.length() > 0) {
					String textIntro = null;
					if (sourceContainer instanceof ITeamArea) {
						textIntro = Messages.ExplainOperationDialog_35;
					} else {
						textIntro = Messages.ExplainOperationDialog_36;
					}

					linkText = NLS.bind(textIntro, new Object[] { roleId,
							sourceContainer.getName() });
				} else {
					String textIntro = null;
					if (sourceContainer instanceof ITeamArea) {
						textIntro = Messages.ExplainOperationDialog_37;
					} else {
						textIntro = Messages.ExplainOperationDialog_38;
					}
					linkText = NLS.bind(textIntro, sourceContainer.getName());
				}

				Link link = new Link(actionComposite, SWT.WRAP);
				link.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
				link.setText(linkText);
				Runnable openSource = new OpenSourceRunnable(sourceContainer);
				Runnable openOverview = new OpenOverviewRunnable(
						sourceContainer);
				link.addSelectionListener(new LinkHandler(new Runnable[] {
						openSource, openOverview }));
			} else {
				String text;
				if (roleId != null && roleId.length() > 0) {
					text = NLS.bind(Messages.ExplainOperationDialog_39,
							new Object[] { roleId });
				} else {
					text = Messages.ExplainOperationDialog_41;
				}
				createLabel(actionComposite, text);
			}
			for (int i = 0; i < actions.length; i++) {
				createLabel(actionComposite, NLS.bind(Messages.ExplainOperationDialog_43, actions[i]));
			}
		} else { // no permission
			// In this branch, only a null role ID selects the wording without a role.
			if (sourceContainer != null) {
				String linkText;
				if (roleId != null) {
					String textIntro = null;
					if (sourceContainer instanceof ITeamArea) {
						textIntro = Messages.ExplainOperationDialog_53;
					} else {
						textIntro = Messages.ExplainOperationDialog_54;
					}
					linkText = NLS.bind(textIntro, new Object[] { roleId,
							sourceContainer.getName() });
				} else {
					String textIntro = null;
					if (sourceContainer instanceof ITeamArea) {
						textIntro = Messages.ExplainOperationDialog_44;
					} else {
						textIntro = Messages.ExplainOperationDialog_45;
					}
					linkText = NLS.bind(textIntro, new Object[] { sourceContainer.getName() });
				}
				Link link = new Link(fParent, SWT.WRAP);
				link.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
				link.setText(linkText);
				Runnable openSource = new OpenSourceRunnable(sourceContainer);
				Runnable openOverview = new OpenOverviewRunnable(
						sourceContainer);
				link.addSelectionListener(new LinkHandler(new Runnable[] {
						openSource, openOverview }));
			} else {
				String text;
				if (roleId != null) {
					text = NLS.bind(Messages.ExplainOperationDialog_56, roleId);
				} else {
					text = Messages.ExplainOperationDialog_47;
				}
				createLabel(fParent, text);
			}
		}
	}

	/**
	 * Offered only when the behavior came from an area other than the starting area and that
	 * starting area is a team area.
	 */
	private void createCustomizationWidgets(
			IProcessContainer sourceContainer, ConfigurationSource source) {
		// Precondition: fStartingArea is non-null, since isSameStartAndSource dereferences it.
		if (!isSameStartAndSource(sourceContainer)) {
			// Customization is only offered for team areas
			if (!(fStartingArea instanceof ITeamArea))
				return;

			// A final source yields only an explanatory label and no customization link.
			if (source.isFinal()) {
				// When explicitly set to final, it's not possible to customize
				createLabel(NLS.bind(Messages.ExplainOperationDialog_48, fStartingArea
						.getName()));
			} else {
				// Link to customize the starting team area
				Link link = new Link(fParent, SWT.WRAP);
				link.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
				String linkText = NLS.bind(Messages.ExplainOperationDialog_49, fStartingArea
						.getName());
				link.setText(linkText);
				Runnable customize;
				// fStartingArea is known to be an ITeamArea at this point
				ITeamArea teamArea = (ITeamArea) fStartingArea;
				// This process data key marks an existing customization, so anchor 0 opens its
				// source page; otherwise anchor 0 creates one.
				if (teamArea.getProcessData().containsKey(
						"com.ibm.team.internal.process.settings.xml")) { //$NON-NLS-1$
					// customization already exists
					customize = new OpenSourceRunnable(teamArea);
				} else {
					customize = new CreateCustomizationRunnable(teamArea);
				}
				Runnable openOverview = new OpenOverviewRunnable(teamArea);
				link.addSelectionListener(new LinkHandler(new Runnable[] {
						customize, openOverview }));

			}
		}
	}

	/**
	 * Separator label; its empty text is skipped by copyContents.
	 */
	private void createHorizontalRule() {
		Label label = new Label(fParent, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private Label createLabel(String text) {
		return createLabel(fParent, text);
	}

	/**
	 * Every section label wraps and fills horizontally, so long messages flow within the dialog
	 * width.
	 */
	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(text);
		return label;
	}

	/**
	 * Keeps the shell width and changes its height by however much the content height at the
	 * current width changed.
	 */
	private void updateShellSize() {
		Point beforeSize = fParent.getSize();
		fParent.layout();
		Point afterSize = fParent.computeSize(beforeSize.x, SWT.DEFAULT, true);
		// For example, a 200-pixel area that now needs 350 grows the shell by 150; a shorter error
		// label gives a negative difference and shrinks it.
		int yDiff = afterSize.y - beforeSize.y;

		Point shellSize = getShell().getSize();
		getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
	}

	private boolean isSameStartAndSource(IProcessContainer sourceContainer) {
		return fStartingArea.getItemId().equals(sourceContainer.getItemId());
	}

	/**
	 * Runs off the UI thread, fills the fields and always posts createFullContents, even when no
	 * repository or configuration was found; in that case the "not governed" label is shown.
	 */
	private void startRetrievalJob() {
		new Job(Messages.ExplainOperationDialog_50) {
			protected IStatus run(IProgressMonitor monitor) {
				ITeamRepository repo = getRepository();
				if (repo != null) {
					// The report must be an OperationReport; other IOperationReport
					// implementations fail this cast.
					fConfigurationInfo = (OperationConfigurationInfo) ((OperationReport) fReport)
							.getOperationConfigurationInfo();
					if (fConfigurationInfo != null) {
						// 1000 units in total: 700 for fetching areas and 300 for the
						// administrator lookup.
						monitor.beginTask("", 1000); //$NON-NLS-1$

						// Collects handles only for areas the configuration info did not already
						// embed, so embedded areas cost no server round trip.
						List/*<IProcessAreaHandle>*/ areaHandlestoFetch = new ArrayList/*<IProcessAreaHandle>*/();

						String startingAreaUuid = null;
						PermissionSource [] permissionSources = null;
						OperationAreaInfo primaryAreaInfo = fConfigurationInfo.getPrimaryAreaInfo();
						if (primaryAreaInfo != null) {
							fStartingArea = primaryAreaInfo.getStartingArea();
							// Fetched only when the primary info has a non-empty UUID for it.
							if (fStartingArea == null) {
								// Not contained in Operation Behavior Info, so fetch it
								startingAreaUuid = primaryAreaInfo.getAreaItemUuid();
								if (startingAreaUuid != null
										&& startingAreaUuid.length() > 0) {
									areaHandlestoFetch.add(createAreaHandle(
											startingAreaUuid, primaryAreaInfo.isAreaIsTeamArea()));
								}
							}
							
							// Fetch permission source areas if needed.
							permissionSources = primaryAreaInfo.getPermissionSources();
							// Each permission source without an embedded area adds a handle, typed
							// team or project by its flag.
							for (int i = 0; i < permissionSources.length; i++) {
								PermissionSource permissionsSource = permissionSources[i];
								IProcessArea sourceArea = permissionsSource.getSourceArea();
								if (sourceArea == null) {
									String itemUuid = permissionsSource.getSourceAreaItemUuid();
									areaHandlestoFetch.add(createAreaHandle(itemUuid, permissionsSource.isAreaIsTeamArea()));
								}
							}						
						}
												
						String sourceAreaUuid = null;
						ConfigurationSource behaviorSource = fConfigurationInfo
								.getBehaviorSource();
						if (behaviorSource != null) {
							fBehaviorSourceContainer = behaviorSource.getSourceArea();
							if (fBehaviorSourceContainer == null) {
								// Not contained in Operation Behavior Info, so fetch it
								sourceAreaUuid = behaviorSource.getSourceAreaItemUuid();
								areaHandlestoFetch.add(createAreaHandle(sourceAreaUuid, 
										behaviorSource.isAreaIsTeamArea()));
							}
						}

						try {
							// Created before any fetch, so the map exists whenever configuration
							// info was found and the UI reads it.
							fPermissionSourceContainers = new HashMap<String, IProcessContainer>();
							if (areaHandlestoFetch.size() > 0) {
								// One batched fetch for all missing areas; the loop below treats a
								// null entry as an area that could not be retrieved.
								List/*<IProcessArea>*/ fetched = repo.itemManager()
										.fetchCompleteItems(areaHandlestoFetch,
												0,
												new SubProgressMonitor(monitor, 700));
								// verify nothing is missing
								for (Iterator iterator = fetched.iterator(); iterator.hasNext();) {
									Object item = iterator.next();
									if (item == null) {
										fLoadingError = Messages.ExplainOperationDialog_52;
									}
								}
								// Results are assigned only when every requested area came back;
								// otherwise the error message is shown instead.
								if (fLoadingError == null) {
									// populate all fetched items.
									if (fStartingArea == null && startingAreaUuid != null) {
										fStartingArea = findAreaByUuid(startingAreaUuid, fetched);
									}
									if (fBehaviorSourceContainer == null && sourceAreaUuid != null) {
										fBehaviorSourceContainer = findContainerByUuid(sourceAreaUuid, fetched);
									}								
							
									if (permissionSources != null) {
										for (int i = 0; i < permissionSources.length; i++) {
											PermissionSource permissionsSource = permissionSources[i];
											String itemUuid = permissionsSource.getSourceAreaItemUuid();
											IProcessContainer sourceContainer = permissionsSource.getSourceArea();
											if (sourceContainer == null) {
												sourceContainer = findContainerByUuid(itemUuid, fetched);
											}						
											fPermissionSourceContainers.put(itemUuid, sourceContainer);
										}
									}
								}
							}
							// The administrator lookup runs whenever a starting area is known,
							// including when fLoadingError was set.
							if (fStartingArea != null) {
								IProcessItemService processService = (IProcessItemService) repo
										.getClientLibrary(IProcessItemService.class);
								fAdministrators = processService
										.findAdministratorsFor(fStartingArea,
												new SubProgressMonitor(monitor,
														300));
							}

						} catch (TeamRepositoryException e) {
							ProcessIdeUIPlugin.getDefault().log(e);
						}
						monitor.done();
					}
				}
				// Widgets may be touched only on the display thread, so construction is posted
				// there asynchronously.
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						createFullContents();
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Linear scan comparing UUID strings; returns null when nothing matches, and every fetched
	 * element must be an IProcessContainer.
	 */
	private IProcessContainer findContainerByUuid(String containerUuid, List fetched) {
		for (Iterator iterator = fetched.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			IProcessContainer container = (IProcessContainer)object;
			if (container.getItemId().getUuidValue().equals(containerUuid))
					return container;
		}				
		return null;
	}

	/**
	 * Same scan as findContainerByUuid, but each element is cast to IProcessArea.
	 */
	private IProcessArea findAreaByUuid(String startingAreaUuid, List fetched) {
		for (Iterator iterator = fetched.iterator(); iterator.hasNext();) {
			IProcessArea area = (IProcessArea) iterator.next();
			if (area.getItemId().getUuidValue().equals(startingAreaUuid))
					return area;
		}				
		return null;
	}
	
	protected void reportLoadingError(String message) {
	}

	/**
	 * The team flag selects the item type; the UUID string must parse, or UUID.valueOf fails.
	 */
	protected IProcessAreaHandle createAreaHandle(String areaItemUuid,
			boolean isTeamArea) {
		IItemType itemType = isTeamArea ? ITeamArea.ITEM_TYPE
				: IProjectArea.ITEM_TYPE;
		return (IProcessAreaHandle) itemType.createItemHandle(UUID
				.valueOf(areaItemUuid), null);
	}

	/**
	 * Fetches one area synchronously; a repository failure is logged and gives null.
	 */
	protected IProcessArea getProcessArea(String areaItemUuid,
			boolean isTeamArea, ITeamRepository repo, IProgressMonitor monitor) {
		UUID uuid = UUID.valueOf(areaItemUuid);

		IItemType itemType = isTeamArea ? ITeamArea.ITEM_TYPE
				: IProjectArea.ITEM_TYPE;
		try {
			return (IProcessArea) repo.itemManager().fetchCompleteItem(
					itemType.createItemHandle(uuid, null),
					0, monitor);
		} catch (TeamRepositoryException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Uses the operation's process area origin, or the runnable's origin when no operation exists;
	 * an operation without an area gives null without trying the runnable.
	 */
	private ITeamRepository getRepository() {
		AdvisableOperation operation = getOperation();
		if (operation != null) {
			IProcessArea processArea = operation.getProcessArea();
			if (processArea != null) {
				return (ITeamRepository) processArea.getOrigin();
			}
		} else {
			ProcessRunnable runnable = getRunnable();
			if (runnable != null)
				return (ITeamRepository) runnable.getOrigin();
		}
		return null;
	}

	/**
	 * Walks up the parent reports, taking the first operation found; parents that are not
	 * operation reports are skipped but still traversed.
	 */
	private AdvisableOperation getOperation() {
		AdvisableOperation operation = fReport.getOperation();
		IProcessReport parent = fReport.getParentReport();
		while (operation == null && parent != null) {
			if (parent instanceof IOperationReport) {
				operation = ((IOperationReport) parent)
						.getOperation();
			}
			parent = parent.getParentReport();
		}
		return operation;
	}
	
	/**
	 * Same parent walk as getOperation, but for the runnable.
	 */
	private ProcessRunnable getRunnable() {
		ProcessRunnable runnable = fReport.getRunnable();
		IProcessReport parent = fReport.getParentReport();
		while (runnable == null && parent != null) {
			if (parent instanceof IOperationReport) {
				runnable = ((IOperationReport) parent)
						.getRunnable();
			}
			parent = parent.getParentReport();
		}
		return runnable;
	}

	
	/**
	 * Opens the area editor on its overview page.
	 */
	private class OpenOverviewRunnable extends OpenEditorRunnable {
		public OpenOverviewRunnable(IProcessContainer container) {
			super(container, false);
		}
	}

	/**
	 * Opens the area editor on its process configuration page.
	 */
	private class OpenSourceRunnable extends OpenEditorRunnable {
		public OpenSourceRunnable(IProcessContainer container) {
			super(container, true);
		}
	}

	/**
	 * Team and project areas open directly in their editors; a process provider cache item is
	 * fetched by URL in a job first, and any other container type does nothing.
	 */
	private class OpenEditorRunnable implements Runnable {
		private IProcessContainer fContainer;
		private boolean fShowSource;

		protected OpenEditorRunnable(IProcessContainer container, boolean showSource) {
			fContainer = container;
			fShowSource = showSource;
		}

		public void run() {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					if (fContainer instanceof ITeamArea) {
						String activePageId = fShowSource ? "processConfiguration" : "processAreaOverview"; //$NON-NLS-1$ //$NON-NLS-2$
						EditorUtilities.openTeamAreaEditor(page,
									(ITeamArea)fContainer, activePageId);
					} else if (fContainer instanceof IProjectArea) {
						String activePageId = fShowSource ? "processConfiguration" : "processAreaOverview"; //$NON-NLS-1$ //$NON-NLS-2$
						EditorUtilities.openProjectAreaEditor(page,
								(IProjectArea)fContainer, activePageId);
					} else if (fContainer instanceof IProcessProviderCacheItem) {
						ProcessProviderCacheItem cacheItem = (ProcessProviderCacheItem) fContainer;
						String projectAreaUrlString = cacheItem.getProcessProviderUrl();
						FetchAndOpenProjectAreaJob job = 
							new FetchAndOpenProjectAreaJob(window.getShell(), projectAreaUrlString, page, fShowSource);
						job.schedule();
					}
				}
			}
		}
	}
	
	/**
	 * Dispatches a link click to the runnable whose index is the clicked anchor's text, or its
	 * href if one is set.
	 */
	private class LinkHandler extends SelectionAdapter {
		private final Runnable[] fRunnables;

		public LinkHandler(Runnable[] runnables) {
			fRunnables = runnables;
		}

		public void widgetSelected(SelectionEvent e) {
			// The anchor text must parse as an integer within the array bounds; for example,
			// anchor "1" runs the second runnable.
			int index = Integer.parseInt(e.text);
			fRunnables[index].run();
		}
	}

	/**
	 * Builds a mailto URI addressed to all given contributors and hands it to the platform's
	 * default handler.
	 */
	private class SendEmailRunnable implements Runnable {
		private final List/*<IContributor>*/ fContributors;

		public SendEmailRunnable(List/*<IContributor>*/ contributors) {
			fContributors = contributors;
		}

		public void run() {
			StringBuffer addresses = new StringBuffer();
			for (Iterator iterator = fContributors.iterator(); iterator
					.hasNext();) {
				IContributor admin = (IContributor) iterator.next();
				try {
					// URLEncoder uses form encoding, so "+" is changed to "%20" to keep spaces
					// valid in a mailto URI; an address whose encoding fails is logged and left
					// out.
					addresses.append(URLEncoder.encode(admin
							.getEmailAddress(), "UTF-8").replace("+", "%20")); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
					if (iterator.hasNext())
						addresses.append(',');
				} catch (UnsupportedEncodingException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
				}
			}
			String subject = Messages.ExplainOperationDialog_51;
			// The subject is concatenated into the bind pattern unencoded, and the addresses fill
			// the {0} placeholder.
			String uri = NLS.bind("mailto:{0}?subject=" + subject, addresses); //$NON-NLS-1$
			Program.launch(uri);
		}
	}

	/**
	 * Opens the team area editor on its configuration page, then creates a process customization
	 * once the editor's input for that area is loaded.
	 */
	private class CreateCustomizationRunnable implements Runnable {
		private final ITeamArea fTeamArea;

		public CreateCustomizationRunnable(ITeamArea area) {
			fTeamArea = area;
		}

		public void run() {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					// Show the team area editor before working with customization
					EditorUtilities.openTeamAreaEditor(page, fTeamArea, "processConfiguration"); //$NON-NLS-1$
					IEditorPart activeEditor = page.getActiveEditor();
					if (activeEditor instanceof TeamAreaEditor) {
						TeamAreaEditor editor = (TeamAreaEditor) activeEditor;
						IEditorInput input = editor.getEditorInput();
						// A future input may still be loading, so creation waits for its
						// completion callback, and only when it is for the same team area.
						if (input instanceof ProcessAreaEditorInputFuture) {
							IProcessArea partialProcessArea = ((ProcessAreaEditorInputFuture)input).getPartialProcessArea();
							if (fTeamArea.sameItemId(partialProcessArea)) {
							((ProcessAreaEditorInputFuture)input).addLoadingListener(
									new IBackgroundLoadingListener() {
								public void loadingCompleted(IEditorInput input) {
									createCustomization(((ProcessAreaEditorInput)input));									
								}
							});
							}
						} else if (fTeamArea.sameItemId(((ProcessAreaEditorInput)input).getItemHandle())) {
							// input is already loaded, customize directly
							createCustomization(((ProcessAreaEditorInput)input));
						}
					}
				}
			}
		}

        /**
         * Creates the customization on the working copy that the editor input holds.
         */
        private void createCustomization(ProcessAreaEditorInput input) {
			input.getProcessAreaWorkingCopy()
					.createProcessCustomization();
		}

    }

}
