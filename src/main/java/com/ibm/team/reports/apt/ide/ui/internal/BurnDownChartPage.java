/*
 * Shows a report chart for an iteration plan inside an editor page, with a button for picking a
 * different report. setInput and createFormContent build the widgets once, then feedContent shows
 * a loading message and starts a background Job. That Job fetches repository data, builds the
 * team-area and iteration parameters, picks a report descriptor and loads the chart image. It then
 * hands the result to a UIJob, because widgets are only touched on the UI thread. The select
 * button follows the same background-then-UI pattern: it stores the chosen descriptor in
 * reportDescriptor and reruns feedContent.
 */
package com.ibm.team.reports.apt.ide.ui.internal;

import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.ide.ui.editor.IIterationPlanEditor;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.reports.apt.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.util.Util;
import com.ibm.team.reports.ide.ui.internal.dialogs.ReportSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.progress.UIJob;

public class BurnDownChartPage extends IterationPlanEditorPage {
	
	/**
	 * Null until setInput is called; createFormContent builds nothing while it is null.
	 */
	private IResolvedIterationPlanRecord resolvedIterationPlan;
	private Label infoLabel;
	private Label textLabel;
	private Label imageLabel;
	/**
	 * Owned by this page: it is disposed when a new chart replaces it and in dispose.
	 */
	private Image image;
	private Button selectButton;
	/**
	 * Owns the larger font, the default font and the grey color created in createControls, so they
	 * are released together in dispose.
	 */
	private ResourceManager resourceManager;
	
	/**
	 * Null until the user picks a report in the dialog; from then on feedContent uses it instead
	 * of the default lookup.
	 */
	private IReportDescriptor reportDescriptor;

	public BurnDownChartPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Without input there is nothing to fetch; setInput builds the controls later if the form
		// already exists by then.
		if (resolvedIterationPlan == null) return;
		
		createControls(managedForm.getForm().getBody());
		feedContent();
	}

	/**
	 * May run before or after the form exists. Before, it only stores the input. After, it builds
	 * the controls if createFormContent skipped them (imageLabel serves as the marker), then
	 * reloads the chart.
	 */
	public void setInput(IResolvedIterationPlanRecord input) {
		this.resolvedIterationPlan = input;
		
		if (getManagedForm() == null) {
			return;
		}
		
		if (imageLabel == null) {
			createControls(getManagedForm().getForm().getBody());
		}

		feedContent();
	}

	/**
	 * GridLayout places children in creation order, so the page reads top to bottom as title,
	 * chart image, info message and select button.
	 */
	private void createControls(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.verticalSpacing = 10;
		parent.setLayout(gridLayout);
		
		resourceManager = new LocalResourceManager(JFaceResources.getResources());
		FontDescriptor baseFD = JFaceResources.getFontRegistry().getDescriptor(JFaceResources.DEFAULT_FONT);
		// setHeight derives a 16-point descriptor from the default font; getting it through
		// resourceManager ties the new Font's lifetime to this page.
		Font biggerFont = (Font)resourceManager.get(baseFD.setHeight(16));
		Color sectionTextColor = resourceManager.createColor(new RGB(0x66, 0x66, 0x66));
		
		textLabel = new Label(parent, SWT.NONE);
		textLabel.setLayoutData(new GridData());
		textLabel.setFont(biggerFont);
		textLabel.setForeground(sectionTextColor);
		textLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		imageLabel = new Label(parent, SWT.NONE);
		imageLabel.setForeground(sectionTextColor);
		imageLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		textLabel.setLayoutData(new GridData());
		imageLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Font smallerFont = (Font)resourceManager.get(baseFD);
		infoLabel = new Label(parent, SWT.NONE);
		infoLabel.setFont(smallerFont);
		infoLabel.setForeground(sectionTextColor);
		infoLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		infoLabel.setLayoutData(new GridData());
		// Hidden until setInfoMessage is given a message.
		infoLabel.setVisible(false);
		
		selectButton = new Button(parent, SWT.PUSH);
		selectButton.setText(Messages.getString("BurnDownChartPage.2")); //$NON-NLS-1$
		selectButton.setLayoutData(new GridData());
		selectButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Listing descriptors is a blocking repository call, so it runs in a background
				// Job, and the dialog is opened afterwards in a UIJob.
				Job job = new Job(Messages.getString("BurnDownChartPage.3")) { //$NON-NLS-1$

					protected IStatus run(IProgressMonitor monitor) {
						try {
							ITeamRepository repository = resolvedIterationPlan.getTeamRepository();
							final IReportManager reportManager = (IReportManager)repository.getClientLibrary(IReportManager.class);
							// These parameter names are the ones feedContent fills, so only
							// reports that accept them are offered.
							List<String> parameters = Arrays.asList(new String[] { "ProjectAreaName", "TeamAreaName", "Interval" });
							final List<IReportDescriptor> descriptors = reportManager.fetchReportDescriptors(null, resolvedIterationPlan.getProjectArea(), null, parameters, 17, monitor);
							
							// dialog should not be invoked from within a non ui thread job
							Job job = new UIJob(Messages.getString("BurnDownChartPage.1")) { //$NON-NLS-1$

								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									ReportSelectionDialog dialog = new ReportSelectionDialog(parent.getShell());
									dialog.setElements(descriptors.toArray());
									dialog.setTitle(Messages.getString("BurnDownChartPage.4")); //$NON-NLS-1$
									dialog.setMessage(Messages.getString("BurnDownChartPage.5")); //$NON-NLS-1$
									int result = dialog.open();
									// Cancelling, or a result other than exactly one element,
									// leaves the current chart and reportDescriptor unchanged.
									if (result == Window.CANCEL) {
										return Status.CANCEL_STATUS;
									}
									Object[] val = dialog.getResult();
									if (val.length != 1) {
										return Status.CANCEL_STATUS;
									}
									// Storing the choice before feedContent makes the reload, and
									// any later setInput, use this report.
									reportDescriptor = (IReportDescriptor)val[0];
									feedContent();
									return Status.OK_STATUS;
								}
								
							};
							job.setUser(false);
							job.schedule();
							
							return Status.OK_STATUS;
						} catch (Exception e) {
							// A failure is reported only as the Job's error status; the page shows
							// no message.
							return new Status(IStatus.ERROR, "com.ibm.team.reports.apt.ide.ui", e.getMessage(), e); //$NON-NLS-1$
						} finally {
							monitor.done();
						}
					}
					
				};
				job.setUser(false);
				job.schedule();				
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter on the button, acts like a click.
				widgetSelected(e);
			}
		});
		
		parent.layout(true);
	}
	
	/**
	 * Switches between chart mode (null message) and message mode. Hidden labels get heightHint 1
	 * so they take almost no room in the grid, and visible ones get SWT.DEFAULT. The select button
	 * is shown only in chart mode. Must run on the UI thread.
	 */
	private void setInfoMessage(String msg) {
		if (msg == null) {
			GridData data = (GridData)infoLabel.getLayoutData();
			data.heightHint = 1;
			infoLabel.setVisible(false);
			data = (GridData)imageLabel.getLayoutData();
			data.heightHint = SWT.DEFAULT;
			imageLabel.setVisible(true);
			data = (GridData)textLabel.getLayoutData();
			data.heightHint = SWT.DEFAULT;
			textLabel.setVisible(true);
			
			infoLabel.getParent().layout(true);
			
			selectButton.setVisible(true);
		} else {
			GridData data = (GridData)infoLabel.getLayoutData();
			data.heightHint = SWT.DEFAULT;
			infoLabel.setVisible(true);
			infoLabel.setText(msg);
			data = (GridData)imageLabel.getLayoutData();
			data.heightHint = 1;
			imageLabel.setVisible(false);
			data = (GridData)textLabel.getLayoutData();
			data.heightHint = 1;
			textLabel.setVisible(false);
			
			infoLabel.getParent().layout(true);
			
			selectButton.setVisible(false);
		}
	}
	
	/**
	 * Must be called on the UI thread after createControls, since it marks the editor busy and
	 * sets the loading message directly. The result UIJob clears the busy flag when it shows the
	 * chart, a cancel message or a no-image message.
	 */
	private void feedContent() {
		
		final ITeamRepository repository = resolvedIterationPlan.getTeamRepository();
		getIterationPlanEditor().setBusy(this, true);
		setInfoMessage(Messages.getString("BurnDownChartPage.6")); //$NON-NLS-1$
		
		Job job = new Job(Messages.getString("BurnDownChartPage.1")) { //$NON-NLS-1$

			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 700 units in total; each repository call below claims 100 of them through a
					// SubProgressMonitor.
					monitor.beginTask("", 700); //$NON-NLS-1$

					List<IProcessArea> processAreas = resolvedIterationPlan.getMemberAreas();
					
					final IProjectAreaHandle projectAreaHandle = resolvedIterationPlan.getProjectArea();
					// The complete project area is fetched because its team-area hierarchy is
					// needed to walk up to parents.
					final IProjectArea projectArea = (IProjectArea)repository.itemManager().fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 100));
				
					final ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
					
					List<String> teamAreas = new ArrayList<String>();
					
					// Only team areas add a path; other member areas are skipped.
					for (IProcessArea processArea : processAreas) {
						
						StringBuilder sb = new StringBuilder();
						if (processArea instanceof ITeamArea) {

							IProcessArea ta = processArea;
							
							// builds the path reversed, walking up to the root team area
							while (true) {

								String taName = ta.getName().trim();
								for (int i=taName.length()-1; i>=0; i--) {
									sb.append(taName.charAt(i));
								}
								sb.append('/');
								
								ITeamAreaHandle parent;
								// The walk stops at an area whose item id equals its project
								// area's id; otherwise the hierarchy supplies the parent, and null
								// means a top-level team.
								if (ta.getProjectArea().getItemId().equals(ta.getItemId())) {
									parent = null;
								} else {
									parent = hierarchy.getParent((ITeamArea)ta);
								} 
								
								if (parent == null) {
									break;
								}
								// Each ancestor is fetched in full only to read its name.
								ta = (ITeamArea)repository.itemManager().fetchCompleteItem(parent, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 100));
								
							}
							teamAreas.add(sb.reverse().toString());
						}
					}
					
					// Produces quoted, UTF-8-encoded paths separated by raw commas, such as
					// '/Core/Dev','/Core/QA' before encoding. An empty list gives an empty string.
					StringBuilder teamAreaParameter = new StringBuilder();
					for (Iterator<String> it = teamAreas.iterator(); it.hasNext(); ) {						
						teamAreaParameter.append(Util.utf8Encode("'" + it.next() + "'")); //$NON-NLS-1$ //$NON-NLS-2$
						if (it.hasNext()) {
							teamAreaParameter.append(","); //$NON-NLS-1$
						}
					}
					
					// Iteration names use the same quoted, comma-separated format.
					StringBuilder intervalParameter = new StringBuilder();
					for (Iterator<IIteration> it = resolvedIterationPlan.getIterations().iterator(); it.hasNext(); ) {						
						intervalParameter.append(Util.utf8Encode("'" + it.next().getName() + "'")); //$NON-NLS-1$ //$NON-NLS-2$
						if (it.hasNext()) {
							intervalParameter.append(","); //$NON-NLS-1$
						}
					}
					
					final IReportManager reportManager = (IReportManager)repository.getClientLibrary(IReportManager.class);
					// A report the user picked takes precedence; otherwise the project's fallback
					// chain is consulted.
					IReportDescriptor reportDescriptorHandle2 = reportDescriptor;
					if (reportDescriptorHandle2 == null) {
						reportDescriptorHandle2 = getReportDescriptor(repository, reportManager, projectArea, monitor);
					}
					// When no suitable report exists, a message is shown and no image is
					// requested.
					if (reportDescriptorHandle2 == null) {
						Job job = new UIJob(Messages.getString("BurnDownChartPage.1")) { //$NON-NLS-1$

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								setInfoMessage(Messages.getString("BurnDownChartPage.18")); //$NON-NLS-1$
								return Status.OK_STATUS;
							}
							
						};
						job.setUser(false);
						job.schedule();
				
						return Status.OK_STATUS;
					}
					
					final String text = reportDescriptorHandle2.getName();
					Map<String, String> reportParameters = new HashMap<String, String>();
					// The keys match the parameter names used to filter descriptors in the
					// select-button handler.
					reportParameters.put("ProjectAreaName", "{Current Project Area}");
					reportParameters.put("TeamAreaName", teamAreaParameter.toString()); //$NON-NLS-1$
					reportParameters.put("Interval", intervalParameter.toString()); //$NON-NLS-1$
					
					ImageData[] imageDatas = new ImageData[0];
					// A one-element array lets the anonymous UIJob read a flag that is assigned in
					// the catch block.
					final boolean[] canceled = new boolean[1];
					try {
						TeamContent teamContent = reportManager.getReportImage(reportDescriptorHandle2, "chart", reportParameters, new SubProgressMonitor(monitor, 100)); //$NON-NLS-1$
						ImageLoader loader = new ImageLoader();
						imageDatas = loader.load(teamContent.getInputStream());
						// Only a single-frame image is accepted; any other count is thrown into
						// the generic catch.
						if (imageDatas.length != 1) {
							throw new Exception(Messages.getString("BurnDownChartPage.12")); //$NON-NLS-1$
						}
					} catch (OperationCanceledException e) {
						// Cancellation is tracked separately so the UI shows a cancel message
						// instead of the no-image message.
						canceled[0] = true;
					} catch (Exception e) {
						// do nothing
					}
					// An empty array, for example when the fetch or load failed, yields null,
					// which the UIJob reports as a missing chart.
					final ImageData imageData = imageDatas.length == 0 ? null : imageDatas[0];
					
					Job job2 = new UIJob(Messages.getString("BurnDownChartPage.1")) { //$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// The page may be closed before this UIJob runs, so disposed widgets
							// are checked before they are touched.
							if (textLabel.isDisposed()) {
								return Status.OK_STATUS;
							}
							// Chart mode is entered first so the title shows; the cancel and
							// no-image branches then switch back to message mode.
							setInfoMessage(null);
							textLabel.setText(text);
							if (imageLabel.isDisposed()) {
								return Status.OK_STATUS;
							}
							if (canceled[0]) {
								setInfoMessage(Messages.getString("BurnDownChartPage.17")); //$NON-NLS-1$
								getIterationPlanEditor().setBusy(BurnDownChartPage.this, false);
								return Status.OK_STATUS;
							}
							if (imageData == null) {
								setInfoMessage(Messages.getString("BurnDownChartPage.14")); //$NON-NLS-1$
								// Message mode hides the button, so it is shown again here to let
								// the user choose another report.
								selectButton.setVisible(true);
								getIterationPlanEditor().setBusy(BurnDownChartPage.this, false);
								return Status.OK_STATUS;
							}
							// The previous chart's native image is released before the replacement
							// is created.
							if (image != null && !image.isDisposed()) {
								image.dispose();
							}
							image = new Image(imageLabel.getDisplay(), imageData);
							imageLabel.setImage(image);
							imageLabel.getParent().layout(true);
							
							getIterationPlanEditor().setBusy(BurnDownChartPage.this, false);
							return Status.OK_STATUS;
						}
					};
					job2.setUser(false);
					job2.schedule();
					
					return Status.OK_STATUS;
				} catch (Exception e) {
					// On any failure in the Job, an error text is shown in place of the chart.
					Job job = new UIJob(Messages.getString("BurnDownChartPage.15")) { //$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							imageLabel.setText(getErrorText());
							
							return Status.OK_STATUS;
						}
						
					};
					job.setUser(false);
					job.schedule();
					
					return new Status(IStatus.ERROR, "com.ibm.team.reports.apt.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
			}
		};
		job.setUser(false);
		job.schedule();
	}
	
	/**
	 * Releases the chart image and the fonts and color; both fields stay null if the controls were
	 * never built.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		if (image != null) {
			image.dispose();
		}
		if (resourceManager != null) {
			resourceManager.dispose();
		}
	}
	
	private String getErrorText() {
		return Messages.getString("BurnDownChartPage.16"); //$NON-NLS-1$
	}

	private IIterationPlanEditor getIterationPlanEditor() {
		return (IIterationPlanEditor)getEditor();
	}

	/**
	 * Tries, in order, the project area's default report (fetched complete), then "apt.WorkItems",
	 * then "workitems.OpenWorkItemsByType", and returns null if none exists. Each call takes 100
	 * units from feedContent's monitor.
	 */
	private IReportDescriptor getReportDescriptor(final ITeamRepository repository, final IReportManager reportManager, final IProjectArea projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IReportDescriptor reportDescriptorHandle;
		IReportDescriptorHandle ref = reportManager.getDefaultReportDescriptor(projectArea, new SubProgressMonitor(monitor, 100));
		if (ref != null) {
			reportDescriptorHandle = (IReportDescriptor)repository.itemManager().fetchCompleteItem(ref, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 100));
		} else if (reportManager.doesReportDescriptorExist(projectArea, "apt.WorkItems", new SubProgressMonitor(monitor, 100))) { //$NON-NLS-1$
			reportDescriptorHandle = reportManager.getReportDescriptor("apt.WorkItems", projectArea, new SubProgressMonitor(monitor, 100)); //$NON-NLS-1$
		} else if (reportManager.doesReportDescriptorExist(projectArea, "workitems.OpenWorkItemsByType", new SubProgressMonitor(monitor, 100))) { //$NON-NLS-1$
			reportDescriptorHandle = reportManager.getReportDescriptor("workitems.OpenWorkItemsByType", projectArea, new SubProgressMonitor(monitor, 100)); //$NON-NLS-1$
		} else {
			reportDescriptorHandle = null;
		}
		return reportDescriptorHandle;
	}
}
