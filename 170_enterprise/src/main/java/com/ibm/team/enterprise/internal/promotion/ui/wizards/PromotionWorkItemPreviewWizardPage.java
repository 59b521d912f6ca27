/*
 * Lets the user preview a work item promotion from a wizard: the Preview button submits a
 * promotion request built from the wizard configuration, polls for its report on a background
 * thread, and loads that report into an error tree. The tree's content provider splits each report
 * into root nodes for general, change set and build map errors, and its label provider and tooltip
 * show each error's message. Preview also prepares tempOutput.html under OUTPUT_DIR; View shows
 * that file in a modal browser window, and Export copies it to a chosen .html path and then
 * deletes it. The report passes from the worker thread to the UI thread through the info field,
 * and View and Export stay disabled until a Preview run leaves the file in place.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.client.promotion.IPromotionClient;
import com.ibm.team.enterprise.build.common.promotion.report.info.BuildMapValidationInfo;
import com.ibm.team.enterprise.build.common.promotion.report.info.ChangeSetValidationInfo;
import com.ibm.team.enterprise.build.common.promotion.report.info.IErrorInfo;
import com.ibm.team.enterprise.build.common.promotion.report.info.ReportInfo;
import com.ibm.team.enterprise.build.common.promotion.report.info.ValidationInfo;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Acts as the selection listener for its own three buttons; all handling happens in
 * widgetSelected, and widgetDefaultSelected is left empty.
 */
public class PromotionWorkItemPreviewWizardPage extends WizardPage implements SelectionListener {

	/**
	 * Supplies the repository, the work items, the chosen build definition and the promotion
	 * options that are read when Preview is pressed; it is set once in the constructor.
	 */
	private final IPromotionWizardConfiguration configuration;

	private Button previewButton;
	private Button viewButton;
	private Button exportButton;

	private TreeViewer previewOutputTree;
	/**
	 * Directory that holds tempOutput.html, which Preview writes and View and Export read; it
	 * defaults to the JVM temporary directory, and every action rebuilds the path from the current
	 * value.
	 */
	public static String OUTPUT_DIR = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$

	/**
	 * Report from the last Preview run: the background task writes it, and the UI thread reads it
	 * after the run returns; it stays null until a report arrives.
	 */
	private ReportInfo info = null;

	/**
	 * Stores only the configuration; the parent shell is not kept, and the widgets are built later
	 * in createControl.
	 */
	public PromotionWorkItemPreviewWizardPage(Shell parent, IPromotionWizardConfiguration config) {
		super("Work Item Preview Page"); //$NON-NLS-1$
		setImageDescriptor(PromotionUIPlugin.getImageDescriptor("icons/wizban/promotionpreview_wizban.gif")); //$NON-NLS-1$
		this.configuration = config;

	}

    @Override
	public void createControl(Composite parent) {
		setTitle(Messages.PromotionWorkItemPreviewWizardPage_TITLE);
		setDescription(Messages.PromotionWorkItemPreviewWizardPage_DESCRIPTION);
		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT).grab(true, false).create());

		// Create controls
		createPreviewOutput(dialogAreaComposite);
		// The output tree is created before the button area, so in the single-column layout the
		// tree sits above the description and buttons.
		createPreviewContent(dialogAreaComposite);

		setControl(dialogAreaComposite);

	}

	private void createPreviewContent(Composite parent) {
		final int MARGIN = 5;
		Composite previewComposite = new Composite(parent,SWT.NONE);
		previewComposite.setLayout(GridLayoutFactory.fillDefaults().margins(MARGIN, MARGIN).create());
		previewComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Label previewLabel = new Label(previewComposite, SWT.WRAP);
		previewLabel.setText(Messages.PromotionWorkItemPreviewWizardPage_LABEL_PREVIEW);
		previewLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.FILL).hint(400, SWT.DEFAULT).grab(true, true).create());

		// Without this pack() GridDataFactory wouldn't calculate the labels proper size below
		previewComposite.pack();
		// Pin the label's width hint to its packed width so the text wraps at that size
		((GridData)previewLabel.getLayoutData()).widthHint = previewLabel.getBounds().width;
		// Packing again lays the composite out with the pinned width hint, so the wrapped label's
		// height is computed from that width.
		previewComposite.pack();

		Composite buttonComposite = new Composite(previewComposite, SWT.NONE);
		// Three columns place the Preview, View and Export buttons side by side.
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.FILL).create());

		previewButton = new Button(buttonComposite, SWT.PUSH);
		previewButton.setText(Messages.PromotionWorkItemPreviewWizardPage_BUTTON_PREVIEW);
		previewButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).align(SWT.CENTER, SWT.FILL).create());
		previewButton.addSelectionListener(this);

		viewButton = new Button(buttonComposite, SWT.PUSH);
		viewButton.setText(Messages.PromotionWorkItemPreviewWizardPage_BUTTON_VIEW);
		// View and Export start disabled; the Preview handler enables them once tempOutput.html
		// exists.
		viewButton.setEnabled(false);
		viewButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).align(SWT.CENTER, SWT.FILL).create());
		viewButton.addSelectionListener(this);

		exportButton = new Button(buttonComposite, SWT.PUSH);
		exportButton.setText(Messages.PromotionWorkItemPreviewWizardPage_BUTTON_EXPORT);
		exportButton.setEnabled(false);
		exportButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).align(SWT.CENTER, SWT.FILL).create());
		exportButton.addSelectionListener(this);
	}

	private void createPreviewOutput(Composite parent) {
		Composite outputComposite = new Composite(parent, SWT.NONE);
		outputComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		outputComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label outputLabel = new Label(outputComposite, SWT.NONE);
		outputLabel.setText(Messages.PromotionWorkItemPreviewWizardPage_LABEL_OUTPUT);
		outputLabel.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).create());

		previewOutputTree = new TreeViewer(outputComposite);
		// The tree stays disabled until a Preview run produces a report and it is given that
		// report as input.
		previewOutputTree.getTree().setEnabled(false);
		previewOutputTree.getTree().setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(true, true).create());

		// Turns a ReportInfo input into up to three root nodes, in this order: general errors
		// (only when there are any), change set errors and build map errors.
		previewOutputTree.setContentProvider(new ITreeContentProvider() {

			// Kept across inputChanged calls: a new input that is not a ReportInfo leaves the
			// previous report in place, and the nodes are rebuilt from it.
			private ReportInfo inputReport = null;

			// Root nodes returned by getElements; null until the first ReportInfo input arrives.
			private List<Object> elementList = null;

			class ChangeSetNode implements IPreviewNode {

				private final String nodeLabel;
				private final Image nodeIcon;
				private List<ChangeSetValidationInfo> changeSetList;

				ChangeSetNode(String label) {
					nodeLabel = label;
					changeSetList = null;
					nodeIcon = PromotionUIPlugin.getImage("icons/obj16/assocchgset_obj.gif"); //$NON-NLS-1$
				}

				public List<ChangeSetValidationInfo> getChangeSetList() {
					return changeSetList;
				}

				/**
				 * Keeps the first info for each distinct error message and preserves the original
				 * order; for example, messages A, B, A give a list of A, B. A null or empty list
				 * is stored as given.
				 */
				public void setChangeSetList(List<ChangeSetValidationInfo> changeSetList) {
					// Remove duplicates
					if (changeSetList != null && changeSetList.size() > 0) {
						List<ChangeSetValidationInfo> uniqueInfos = new ArrayList<ChangeSetValidationInfo>(changeSetList.size());

						// Assume for now that tracking just the error messages works...
						Set<String> seenMessages = new HashSet<String>(changeSetList.size());
						for (ChangeSetValidationInfo next : changeSetList) {
							if (seenMessages.add(next.getErrorInfo().getErrorMessage())) {
								uniqueInfos.add(next);
							}
						}

						// The parameter is reassigned so that the single assignment below stores
						// either the deduplicated list or the original null or empty one.
						changeSetList = uniqueInfos;
					}
					this.changeSetList = changeSetList;
				}

				@Override
                public String getNodeLabel() {
					return nodeLabel;
				}

				@Override
                public Image getNodeIcon() {
					return nodeIcon;
				}
			}

			// Unlike ChangeSetNode, this node stores its list as given, without removing
			// duplicates.
			class BuildMapNode implements IPreviewNode {

				private final String nodeLabel;
				private final Image nodeIcon;
				private List<BuildMapValidationInfo> buildMapList;

				BuildMapNode(String label) {
					nodeLabel = label;
					nodeIcon = PromotionUIPlugin.getImage("icons/obj16/wi_general.gif"); //$NON-NLS-1$
					buildMapList = null;
				}

				public List<BuildMapValidationInfo> getBuildMapList() {
					return buildMapList;
				}

				public void setBuildMapList(List<BuildMapValidationInfo> buildMapList) {
					this.buildMapList = buildMapList;
				}

				@Override
                public String getNodeLabel() {
					return nodeLabel;
				}

				@Override
                public Image getNodeIcon() {
					return nodeIcon;
				}
			}

			// Its children are plain strings, which the label provider and the tooltip show as
			// they are; it returns no icon.
			class GeneralErrorNode implements IPreviewNode {

				private final String label;
				private final List<String> errors;

				public GeneralErrorNode(String label) {
					this.label = label;
					errors = new ArrayList<String>();
				}

				@Override
                public Image getNodeIcon() {
					return null;
				}

				@Override
                public String getNodeLabel() {
					return label;
				}

				public List<String> getErrors() {
					return errors;
				}

				public void addAllErrors(List<String> errors) {
					this.errors.addAll(errors);
				}

			}

			@Override
            public Object[] getElements(Object inputElement) {
				return elementList.toArray();
			}

			@Override
            public void dispose() {

				if (elementList != null) {
					elementList.clear();
				}

			}

			@Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				if (newInput instanceof ReportInfo) {
					inputReport = (ReportInfo) newInput;
				}

				if (inputReport != null) {
					// populate changeset, buildmap, general errors, etc. details
					ValidationInfo validationInfo = inputReport.getValidationInfo();
					List<BuildMapValidationInfo> buildMapInfoList = validationInfo.getBuildMapValidationInfos();
					List<ChangeSetValidationInfo> changeSetInfoList = validationInfo.getChangeSetValidationInfos();

					// The same list is reused across inputs, so it is cleared rather than
					// replaced.
					if (elementList == null) {
						elementList = new ArrayList<Object>();
					} else if (!elementList.isEmpty()) {
						elementList.clear();
					}

					if (inputReport.getGeneralErrors().size() > 0) {
						GeneralErrorNode generalErrorNode = new GeneralErrorNode(Messages.PromotionWorkItemPreviewWizardPage_LABEL_GENERAL_ERRORS);
						generalErrorNode.addAllErrors(inputReport.getGeneralErrors());
						elementList.add(generalErrorNode);
					}

					ChangeSetNode changeSetNode = new ChangeSetNode(Messages.PromotionWorkItemPreviewWizardPage_LABEL_CHANGESET_ERRORS);
					changeSetNode.setChangeSetList(changeSetInfoList);

					BuildMapNode buildMapNode = new BuildMapNode(Messages.PromotionWorkItemPreviewWizardPage_LABEL_BUILDMAP_ERRORS);
					buildMapNode.setBuildMapList(buildMapInfoList);

					// The change set and build map nodes are added for every report, even when
					// their lists are empty; an empty list makes hasChildren report the node as a
					// leaf.
					elementList.add(changeSetNode);
					elementList.add(buildMapNode);
				}
			}

			@Override
            public Object[] getChildren(Object element) {
				if (element instanceof ChangeSetNode) {
					return ((ChangeSetNode) element).getChangeSetList().toArray();
				} else if (element instanceof BuildMapNode) {
					return ((BuildMapNode) element).getBuildMapList().toArray();
				} else if (element instanceof GeneralErrorNode) {
					return ((GeneralErrorNode) element).getErrors().toArray();
				} else {
					return new Object[] {};
				}
			}

			@Override
            public Object getParent(Object element) {
				return null;
			}

			@Override
            public boolean hasChildren(Object element) {
				if (element instanceof ChangeSetNode) {
					return !((ChangeSetNode) element).getChangeSetList().isEmpty();
				} else if (element instanceof BuildMapNode) {
					return !((BuildMapNode) element).getBuildMapList().isEmpty();
				} else if (element instanceof GeneralErrorNode) {
					return !((GeneralErrorNode) element).getErrors().isEmpty();
				} else {
					return false;
				}
			}

		});

		previewOutputTree.setLabelProvider(new ILabelProvider() {

			@Override
            public Image getImage(Object element) {
				if (element instanceof IPreviewNode) {
					return ((IPreviewNode) element).getNodeIcon();
				} else {
					return null;
				}
			}

			// Starts from the unsupported-output message, so any element of another type gets that
			// label. Node labels return early, validation infos show their error message, and
			// strings show themselves.
			@Override
            public String getText(Object element) {
				IErrorInfo errorInfo = null;
				String errorMessage = Messages.PromotionWorkItemPreviewWizardPage_ERROR_UNSUPPORTED_OUTPUTTYPE;

				if (element instanceof IPreviewNode) {
					return ((IPreviewNode) element).getNodeLabel();
				} else if (element instanceof BuildMapValidationInfo) {
					errorInfo = ((BuildMapValidationInfo) element).getErrorInfo();
					errorMessage = errorInfo.getErrorMessage();
				} else if (element instanceof ChangeSetValidationInfo) {
					errorInfo = ((ChangeSetValidationInfo) element).getErrorInfo();
					errorMessage = errorInfo.getErrorMessage();
				} else if (element instanceof String) {
					errorMessage = (String) element;
				}

				return errorMessage;
			}

			// Labels never change for a given element, so listener registration does nothing and
			// isLabelProperty always reports false.
			@Override
            public void addListener(ILabelProviderListener listener) {
			}

			@Override
            public void dispose() {
			}

			@Override
            public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
            public void removeListener(ILabelProviderListener listener) {
			}

		});

		// make tooltips appear over labels
		new TooltipSupport(previewOutputTree.getControl(), true, false) {
			@Override
            protected String getMarkup(Object element, boolean isFocus) {
				if (element instanceof BuildMapValidationInfo) {
					return ((BuildMapValidationInfo) element).getErrorInfo().getErrorMessage();
				} else if (element instanceof ChangeSetValidationInfo) {
					return ((ChangeSetValidationInfo) element).getErrorInfo().getErrorMessage();
				} else if (element instanceof String) {
					return (String) element;
				} else {
					return null;
				}
			}
		};

	}

	/**
	 * Only clears the page error message; it is called when the page becomes visible and after
	 * each Export.
	 */
	private void updateOutputControlState() {
		// Reset any existing error messages
		setErrorMessage(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
    public void widgetSelected(SelectionEvent e) {
		// The source button decides which of the three actions runs.
		Object eventObject = e.getSource();

		if (eventObject == previewButton) {

			// The repository, work items, definition and client library are fetched here on the UI
			// thread; the option flags are read later, inside the runnable.
			ITeamRepository targetRepository = configuration.getTeamRepository();
			final ItemHandleAwareHashSet<IWorkItemHandle> workItemHandles = configuration.getAllWorkItems();
			IBuildDefinition promotionDefinition = configuration.getChosenDefinition();
			IPromotionClient promotionClient = (IPromotionClient) targetRepository.getClientLibrary(IPromotionClient.class);
			try {
				// The run is forked and cancelable, and this handler does not continue until the
				// runnable ends, so the info check below sees the result of this run.
				getContainer().run(true, true, new IRunnableWithProgress() {

					@Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// A total of -1 marks the work as unknown, so progress is shown as
						// indeterminate.
						monitor.beginTask("", -1); //$NON-NLS-1$
						File file = null;
						try {

							// Creates the directory if it is missing and recreates tempOutput.html
							// empty. An IOException is only printed and the run goes on; if
							// getCanonicalPath throws, file stays null.
							try {
								File fileRoot = new File(PromotionWorkItemPreviewWizardPage.OUTPUT_DIR);
								if (!fileRoot.exists()) {
									fileRoot.mkdirs();
								}
								file = new File(fileRoot.getCanonicalPath() + File.separator + "tempOutput.html"); //$NON-NLS-1$
								if (!file.exists()) {
									file.createNewFile();
								} else {
									// If the delete fails, the existing file is left as it is and
									// is not recreated.
									if(file.delete()) {
										file.createNewFile();										
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							ReportInfo reportInfo;
							// Clearing the previous report first means that a cancelled run, a
							// failed run or one that ran out of polls leaves info null.
							if(getReportInfo() != null) {
								setReportInfo(null);
							}
							
							int maxLoop = BuildUtils.getWorkItemPromotionMaxDelay();
							// A delay setting of zero or less means no practical limit: up to
							// Integer.MAX_VALUE polls, one per second.
							if (maxLoop <= 0) {
								maxLoop = Integer.MAX_VALUE;
							}
							
							int count = 0;

							// Positional values for promoteWorkItems5: index 0 is the negation of
							// isSourceOnly, index 3 is always "true", and index 5 stays null
							// unless exclusions are added below.
							String[] properties = new String[] { String.valueOf(!configuration.isSourceOnly()),
									String.valueOf(configuration.isIncludeChildren()),
									String.valueOf(configuration.isConsiderIgnoreChanges()),
									String.valueOf(true),
									String.valueOf(configuration.isIncludeImpactedFiles()),
									null,
									String.valueOf(configuration.isIgnoreValidationErrorForImpactedFiles()) };
							
							// Exclusions are sent only when impacted files are included; for
							// example, {"x","y"} becomes "x y ", with a trailing space.
							if(configuration.isIncludeImpactedFiles() && 
									configuration.getExcludedImpactedFiles() != null && 
									configuration.getExcludedImpactedFiles().length != 0) {
								StringBuilder buf = new StringBuilder(100);
								for(String next : configuration.getExcludedImpactedFiles()) {
									buf.append(next);
									buf.append(' ');
								}
								properties[5] = buf.toString();
							}
							
							if (monitor.isCanceled()) {
								// cooperate with "Cancel" button on dialog
								return;
							}
							
							// Returns a request id, and the report is then fetched separately by
							// polling with that id.
							String requestId = promotionClient.promoteWorkItems5(workItemHandles.toArray(new IWorkItemHandle[0]),
									promotionDefinition, properties,
									null);
							reportInfo = null;

							// poll once a second until a report is available or the retry limit is reached
							while (reportInfo == null && count++ < maxLoop) {
								if (monitor.isCanceled()) {
									// cooperate with "Cancel" button on dialog
									return;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									// ignored; polling continues
								}
								// The temp file is passed with the request id on each status call.
								reportInfo = (ReportInfo) promotionClient.getPromoteWorkItemStatus(requestId, file, null, null);
							}

							if (monitor.isCanceled()) {
								// cooperate with "Cancel" button on dialog
								return;
							}

							// Stored from the worker thread; the UI thread reads it after
							// container.run returns.
							setReportInfo(reportInfo);

						} catch (TeamRepositoryException e2) {
							// Repository errors are shown through asyncExec because this code runs
							// off the UI thread.
							showErrorInUiThread(e2);
							PromotionUIPlugin.log(e2);
						} finally {
							monitor.done();
						}
					}
				});

				// info is null after a cancel, a failure or an exhausted poll limit; in that case
				// the tree keeps its previous input and enabled state.
				if (info != null) {
					previewOutputTree.getTree().setEnabled(true);
					// Setting the input calls the content provider's inputChanged, which rebuilds
					// the root nodes from this report.
					previewOutputTree.setInput(info);
					previewOutputTree.refresh();
				}

			} catch (InvocationTargetException e2) {
				showErrorInUiThread(e2);
				PromotionUIPlugin.log(e2);
			} catch (InterruptedException e2) {
				// do nothing
			}

			File outputFile = new File(OUTPUT_DIR + File.separator + "tempOutput.html"); //$NON-NLS-1$
			// Enabling depends only on whether tempOutput.html exists under OUTPUT_DIR, not on
			// whether a report was received.
			boolean outputSucceeded = outputFile.exists();

			viewButton.setEnabled(outputSucceeded);
			exportButton.setEnabled(outputSucceeded);

		} else if (eventObject == viewButton) {
			// Opens a separate application-modal shell with a browser that shows the temp file.
			Display display = Display.getCurrent();
			Shell shell =    new Shell(display,   SWT.APPLICATION_MODAL|SWT.SHELL_TRIM);
			shell.setLayout(new GridLayout());
			File outputFile = new File(OUTPUT_DIR + File.separator + "tempOutput.html"); //$NON-NLS-1$
			Browser browser = new Browser(shell, SWT.NONE);
			browser.setLayoutData(new GridData(GridData.FILL_BOTH));
			// When the file is missing, the error is only logged and the shell is not opened.
			if (outputFile.exists()) {
				try {
					browser.setUrl(outputFile.toURL().toString());
				} catch (MalformedURLException e1) {
					MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setMessage(Messages.PromotionWorkItemPreviewWizardPage_ERROR_BROWSERINIT_MESSAGE);
					messageBox.setText(Messages.PromotionWorkItemPreviewWizardPage_ERROR_BROWSERINIT_BUTTON);
					messageBox.open();
					System.exit(-1);
				}

				shell.setText(Messages.PromotionWorkItemPreviewWizardPage_BUILDRESULTOUTPUT_TITLE);
				shell.open();
			} else {
				PromotionUIPlugin.log(new Status(Status.ERROR, "com.ibm.team.enterprise.promotion.ui",
								Messages.PromotionWorkItemPreviewWizardPage_ERROR_OUTPUTFILE_EXIST));

			}

			// A nested event loop keeps this handler running until the report shell is disposed,
			// so the button handler does not return while that window is open.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			shell.dispose();
		} else if (eventObject == exportButton) {
			// Saves a copy of the temp report to a path that the user chooses.
			FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
			fileDialog.setText(Messages.PromotionWorkItemPreviewWizardPage_FILEDIALOG_SELECTFILE_REPORT);
			fileDialog.setFilterExtensions(new String[] { "*.html" }); //$NON-NLS-1$
			String filePath = fileDialog.open();
			if (filePath != null) {
				// Appends .html only when the path contains no ".html" anywhere; for example,
				// "report" becomes "report.html", while "a.html.bak" is kept unchanged.
				if (filePath.lastIndexOf(".html") == -1) { //$NON-NLS-1$
					filePath = filePath.concat(".html"); //$NON-NLS-1$
				}
			}
			// A cancelled dialog gives null, and the copy is skipped.
			if (filePath != null && !filePath.equalsIgnoreCase("")) { //$NON-NLS-1$
				File outputFile = new File(OUTPUT_DIR + File.separator + "tempOutput.html"); //$NON-NLS-1$
				if (outputFile.exists()) {
					File exportFile = new File(filePath);

					FileInputStream fromStream = null;
					FileOutputStream toStream = null;
					try {
						// If either stream fails to open, the stack trace is printed and the copy
						// loop below is skipped; any stream that did open is still closed in
						// finally.
						fromStream = new FileInputStream(outputFile);
						toStream = new FileOutputStream(exportFile);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// Copies in 4096-byte chunks and writes only the bytes read each time, so the
					// last partial chunk is written at its real length.
					byte[] buffer = new byte[4096];
					try {
						if (fromStream != null && toStream != null) {
							int bytesRead;
							while ((bytesRead = fromStream.read(buffer)) != -1) {
								toStream.write(buffer, 0, bytesRead);
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (fromStream != null) {
							try {
								fromStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if (toStream != null) {
							try {
								toStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					// Deleted after the copy attempt, even if the copy failed, so a later View or
					// Export finds no file until Preview runs again.
					outputFile.delete();
				}
			}
            updateOutputControlState();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			updateOutputControlState();
			// Register the page's help context when it is shown
			String helpText = getHelpText();
			if (helpText != null) {
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
			}
		}

	}

	/**
	 * Returns a fixed context id, so the null check in setVisible always passes.
	 */
	private String getHelpText() {
		String definitionId = "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_preview"; //$NON-NLS-1$
		return definitionId;
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpText());
	}

	private void setReportInfo(ReportInfo info) {
		this.info = info;
	}

	private ReportInfo getReportInfo() {
		return info;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Can be called from any thread: the error dialog is queued on the display thread through
	 * asyncExec, so the caller does not wait for it. The dialog text binds the throwable's
	 * localized message into the error template.
	 */
	public void showErrorInUiThread(final Throwable t) {
		getContainer().getShell().getDisplay()
				.asyncExec(new Runnable() {
					@Override
					public void run() {
						String errorMessage = NLS.bind(
								Messages.Promote_ErrorMessage2,
								t.getLocalizedMessage());
						MessageDialog.openError(
								PromotionWorkItemPreviewWizardPage.this.getContainer()
										.getShell(),
								Messages.Promote_ErrorLabel, errorMessage);
					}
				});
	}

	/**
	 * Common view of the three root node types, used by the label and tooltip code to tell nodes
	 * from leaf elements; the leaves do not implement it.
	 */
	interface IPreviewNode {

		String getNodeLabel();

		Image getNodeIcon();
	}

}
