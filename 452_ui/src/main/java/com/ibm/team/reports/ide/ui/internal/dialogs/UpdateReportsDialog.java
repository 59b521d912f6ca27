/*
 * Lets the user choose which report design files and resource files to upload to a repository,
 * then uploads the checked ones in a background job. At construction, RootNode builds a two-level
 * model. It makes a TemplateNode for each report that has a design content key and a file stored
 * under the report's name. Each TemplateNode gets ResourceNode children for its other content keys
 * that have a file under that key in the same map. The checkbox tree shows this model, and the
 * check listener and the select buttons copy check state into the nodes' checked flags. On OK,
 * ok() reads only those flags, stores each chosen file as content, puts it into a working copy of
 * the descriptor, saves every changed descriptor, and collects failures into one status.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Built through PartFactory with the Input that open() passes; the constructor both builds the
 * model and lays out all widgets.
 */
public class UpdateReportsDialog extends AbstractPart {

	/**
	 * Used only by the upload job, for storing content and for reaching the report manager.
	 */
	private final ITeamRepository	repository;
	/**
	 * Shared by the viewer, the button listeners and the job; its checked flags, not the tree
	 * widget, decide what ok() uploads.
	 */
	private final RootNode			rootNode;

	/**
	 * The files map is keyed two ways: by report name for design files and by content key for
	 * resource files.
	 */
	public static void open(final IWorkbenchPage page, final ITeamRepository repository, final List<IReportDescriptor> reports, final Map<String, File> files) {
		Parts.openDialog(page.getWorkbenchWindow().getShell(), new Input(repository, reports, files), new PartFactory(UpdateReportsDialog.class));
	}

	/**
	 * Carries the open() arguments into the constructor, keeping the references as given; any null
	 * argument throws IllegalArgumentException.
	 */
	protected static class Input {
		public final ITeamRepository			repository;
		public final List<IReportDescriptor>	reports;
		public final Map<String, File>			files;

		public Input(final ITeamRepository repository, final List<IReportDescriptor> reports, final Map<String, File> files) {
			if (repository == null) {
				throw new IllegalArgumentException();
			}
			if (reports == null) {
				throw new IllegalArgumentException();
			}
			if (files == null) {
				throw new IllegalArgumentException();
			}
			this.repository = repository;
			this.reports = reports;
			this.files = files;
		}
	}

	public UpdateReportsDialog(final IControlSite controlSite, final Input input) {
		super(controlSite, input);
		this.repository = input.repository;
		// Built before the viewer because setInput needs it.
		this.rootNode = new RootNode(input.reports, input.files);

		final Composite parent = controlSite.getParent();
		final WidgetToolkit toolkit = controlSite.getToolkit();

		final Label label = toolkit.createLabel(parent, Messages.getString("UpdateReportsDialog.0"));
		GridDataFactory.fillDefaults().applyTo(label);

		final Composite tree = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(tree);
		GridDataFactory.fillDefaults().hint(500, 400).grab(true, true).applyTo(tree);

		// SWT.CHECK gives every row a checkbox, which CheckboxTreeViewer requires.
		final Tree reports = toolkit.createTree(tree, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(reports);

		final CheckboxTreeViewer viewer = new CheckboxTreeViewer(reports);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(this.rootNode);
		// Expanding first makes the child TreeItems exist, so setAllChecked, which walks widget
		// items, also reaches resource rows; all nodes start with checked true, so widget and
		// model agree.
		viewer.expandAll();
		setAllChecked(viewer, true);

		viewer.addCheckStateListener(new ICheckStateListener() {

			// Copies only the clicked row's new state into its node; checking a template does not
			// change its resource rows, so each flag is independent.
			public void checkStateChanged(final CheckStateChangedEvent event) {
				final Object element = event.getElement();
				if (element instanceof TemplateNode) {
					((TemplateNode)element).checked = viewer.getChecked(element);
				} else if (element instanceof ResourceNode) {
					((ResourceNode)element).checked = viewer.getChecked(element);
				}
			}

		});

		final Composite selection = toolkit.createComposite(tree);
		GridLayoutFactory.fillDefaults().generateLayout(selection);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(selection);

		final Button selectAll = toolkit.createButton(selection, Messages.getString("UpdateReportsDialog.6"), SWT.PUSH); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(selectAll);

		final Button deselectAll = toolkit.createButton(selection, Messages.getString("UpdateReportsDialog.7"), SWT.PUSH); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(deselectAll);

		selectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Programmatic setChecked on tree items fires no check event, so the node flags
				// are set here directly as well.
				setAllChecked(viewer, true);
				for (final TemplateNode reportNode : rootNode.reportNodes) {
					reportNode.checked = true;
					for (final ResourceNode resourceNode : reportNode.resourceNodes) {
						resourceNode.checked = true;
					}
				}
			}

		});

		deselectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Same as select-all with false; the widget and the model must be cleared
				// together, or ok() would still upload rows that look unchecked.
				setAllChecked(viewer, false);
				for (final TemplateNode reportNode : rootNode.reportNodes) {
					reportNode.checked = false;
					for (final ResourceNode resourceNode : reportNode.resourceNodes) {
						resourceNode.checked = false;
					}
				}
			}

		});

		final Label separator = toolkit.createSeparator(parent, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(separator);

		final Composite buttons = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().align(SWT.TRAIL, SWT.FILL).grab(false, false).applyTo(buttons);
		final Button okButton = toolkit.createButton(buttons, Messages.getString("UpdateReportsDialog.1"), SWT.PUSH); //$NON-NLS-1$
		// Makes Enter trigger OK.
		controlSite.setDefaultButton(okButton);
		final Button cancelButton = toolkit.createButton(buttons, Messages.getString("UpdateReportsDialog.2"), SWT.PUSH); //$NON-NLS-1$
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttons);

		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// ok() only schedules the job, so the dialog closes at once while the upload
				// continues in the background.
				ok();
				controlSite.close();
			}

		});

		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				controlSite.close();
			}

		});

		controlSite.getNameable().setName(Messages.getString("UpdateReportsDialog.5"));
		// Runs after all children exist, so the generated layout covers every control in the
		// parent.
		GridLayoutFactory.fillDefaults().generateLayout(parent);
		Util.hookHelpListener(parent, "com.ibm.team.reports.ide.ui.updateReportTemplatesDialog");
	}

	private void ok() {
		// The job reads the node flags after the dialog has closed; nothing else changes them by
		// then.
		final Job job = new Job(Messages.getString("UpdateReportsDialog.3")) { //$NON-NLS-1$

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					monitor.beginTask(Messages.getString("UpdateReportsDialog.4"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					// Gets one child per failure; with no children it reports no error, so a clean
					// run ends quietly.
					final MultiStatus status = new MultiStatus("com.ibm.team.reports.ide.ui", IStatus.ERROR, Messages.getString("UpdateReportsDialog.3"), null); //$NON-NLS-1$
					for (final TemplateNode reportNode : rootNode.reportNodes) {
						IReportDescriptor report = reportNode.report;
						boolean modified = false;
						// For each content key, a design key uses the template's flag and file,
						// and any other key uses the first resource node with an equal key.
						for (final String key : report.getContents().keySet()) {
							IContent content = null;
							try {
								File file = null;
								if (key.startsWith("com.ibm.team.reports.design")) {
									if (reportNode.checked) {
										file = reportNode.file;
									}
								} else {
									for (final ResourceNode resourceNode : reportNode.resourceNodes) {
										if (key.equals(resourceNode.key)) {
											if (resourceNode.checked) {
												file = resourceNode.file;
											}
											break;
										}
									}
								}
								// The key is unchecked or has no local file, so its content is
								// left as it is.
								if (file == null) {
									continue;
								}
								monitor.subTask(Messages.getString("UpdateReportsDialog.8") + " " + report.getName()); //$NON-NLS-1$ //$NON-NLS-2$
								// Reads the file and stores its bytes as new content. Exceptions
								// are recorded in the status, and the loop moves on to the next
								// key without stopping the report.
								content = repository.contentManager().storeContent("application/unknown", "us-ascii", LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(file.getAbsolutePath()), null, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
							} catch (final FileNotFoundException e) {
								status.add(new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", e.getMessage(), e));
							} catch (final TeamRepositoryException e) {
								status.add(new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", e.getMessage(), e));
							}
							// Non-null only when storing succeeded; only then is the descriptor
							// switched to a working copy and the content at that key replaced.
							if (content != null) {
								report = (IReportDescriptor)report.getWorkingCopy();
								report.getContents().put(key, content);
								modified = true;
							}
						}
						// Adds no units, since the task's total is unknown.
						monitor.worked(0);
						// Saves only if at least one content was replaced. A save failure is
						// recorded and the next report is still processed.
						if (modified) {
							try {
								final IReportManager engineManager = (IReportManager)repository.getClientLibrary(IReportManager.class);
								engineManager.saveReportDescriptor(report, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
							} catch (final TeamRepositoryException e) {
								status.add(new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", e.getMessage(), e));
							}
						}
					}
					return status;
				} finally {
					// Runs even when an unchecked exception leaves the loop, so the progress
					// monitor is always closed.
					monitor.done();
				}
			}
		};
		// Marks the job as user-started, so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Maps the root to its template nodes and each template to its resource nodes; getElements
	 * delegates, so templates are the top-level rows.
	 */
	private class ContentProvider implements ITreeContentProvider {

		public Object[] getChildren(final Object parentElement) {
			if (parentElement instanceof RootNode) {
				final RootNode rootNode = (RootNode)parentElement;
				return rootNode.reportNodes.toArray();
			} else if (parentElement instanceof TemplateNode) {
				final TemplateNode reportNode = (TemplateNode)parentElement;
				return reportNode.resourceNodes.toArray();
			}
			// Resource nodes are leaves.
			return null;
		}

		public Object getParent(final Object element) {
			if (element instanceof TemplateNode) {
				return ((TemplateNode)element).rootNode;
			} else if (element instanceof ResourceNode) {
				return ((ResourceNode)element).reportNode;
			}
			return null;
		}

		/**
		 * Returns true for every template, even one with no resource nodes.
		 */
		public boolean hasChildren(final Object element) {
			if (element instanceof RootNode) {
				return true;
			} else if (element instanceof TemplateNode) {
				return true;
			}
			return false;
		}

		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

	}

	/**
	 * Template rows show the report name and resource rows show the raw content key, with no
	 * images.
	 */
	private class LabelProvider implements ILabelProvider {

		public Image getImage(final Object element) {
			return null;
		}

		public String getText(final Object element) {
			if (element instanceof TemplateNode) {
				return ((TemplateNode)element).report.getName();
			} else if (element instanceof ResourceNode) {
				return ((ResourceNode)element).key;
			}
			return null;
		}

		public void dispose() {
		}

		public boolean isLabelProperty(final Object element, final String property) {
			return false;
		}

		public void addListener(final ILabelProviderListener listener) {
		}

		public void removeListener(final ILabelProviderListener listener) {
		}

	}

	/**
	 * Holds the files map so TemplateNode can look up resource files without another argument.
	 */
	private static class RootNode {

		public final Map<String, File>	files;
		public final List<TemplateNode>	reportNodes;

		public RootNode(final List<IReportDescriptor> reports, final Map<String, File> files) {
			this.files = files;
			this.reportNodes = new LinkedList<TemplateNode>();

			// Only the first design-prefixed key matters: continue report skips the rest, so a
			// report gets at most one node. For example, with reports A and B both having design
			// keys, but a file only under "A", only A appears. Reports with no design key never
			// appear.
			report: for (final IReportDescriptor report : reports) {
				for (final String key : report.getContents().keySet()) {
					if (key.startsWith("com.ibm.team.reports.design")) {
						final File file = files.get(report.getName());
						if (file != null) {
							this.reportNodes.add(new TemplateNode(this, report, file));
						}
						continue report;
					}
				}
			}
		}

	}

	/**
	 * One row per uploadable report; file is its design file and checked decides whether that file
	 * is uploaded.
	 */
	private static class TemplateNode {

		public final RootNode			rootNode;
		public final IReportDescriptor	report;
		public final File				file;
		public final List<ResourceNode>	resourceNodes;
		public boolean					checked;

		public TemplateNode(final RootNode rootNode, final IReportDescriptor report, final File file) {
			this.checked = true;
			this.rootNode = rootNode;
			this.report = report;
			this.file = file;
			this.resourceNodes = new LinkedList<ResourceNode>();
			// Each key without a design prefix becomes a row only when the shared map has a file
			// under that exact key; keys without a file are never shown and never uploaded.
			for (final String key : report.getContents().keySet()) {
				if (key.startsWith("com.ibm.team.reports.design")) {
					continue;
				}
				final File f = rootNode.files.get(key);
				if (f != null) {
					this.resourceNodes.add(new ResourceNode(this, key, f));
				}
			}
		}

	}

	/**
	 * Starts checked to match the fully checked tree the constructor shows.
	 */
	private static class ResourceNode {

		public final TemplateNode	reportNode;
		public final String			key;
		public final File			file;
		public boolean				checked;

		public ResourceNode(final TemplateNode reportNode, final String key, final File file) {
			this.checked = true;
			this.reportNode = reportNode;
			this.key = key;
			this.file = file;
		}

	}

	/**
	 * Changes only the widget's check marks, never the node flags, so callers must update the
	 * flags themselves.
	 */
	public void setAllChecked(final CheckboxTreeViewer viewer, final boolean state) {
		final Tree tree = viewer.getTree();
		final TreeItem[] children = tree.getItems();
		setAllChecked(children, state);
	}

	/**
	 * Checks each item, then recurses into its children; depth here is at most two levels below
	 * the root.
	 */
	private void setAllChecked(final TreeItem[] items, final boolean state) {
		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(state);
			final TreeItem[] children = items[i].getItems();
			setAllChecked(children, state);
		}
	}

}
