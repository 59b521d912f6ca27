/*
 * Shows a set of buildable file descriptions in a four-column table: component name, SCM path,
 * referenced work item numbers and an always-build flag. resolvePaths runs a background job that
 * groups the files by component and looks up the workspace named by the build definition. It finds
 * each file's path in that workspace, falling back to history and to local sandbox copies, and
 * caches names and paths in shared maps. It then computes the work item references for each file
 * from the criteria. The label provider reads only these caches, and the filter, comparator and
 * tooltips all work from its labels, so a refresh after the job shows the results.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.actions.OpenLocalFileDescAction;
import com.ibm.team.enterprise.build.ui.data.export.TableData;
import com.ibm.team.enterprise.build.ui.subset.dnd.BuildSubsetFilesDragSourceAdapter;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.common.common.utils.StringMatcher;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.explorer.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Common viewer for the set of buildable files. The viewer can calculate the component path for each of the files.
 * 
 *
 */
public class BuildableFilesViewer {
	
	// fields
	protected ITeamRepository repository;
	/**
	 * Source of the workspace UUID property read by getWorkspaceHandle; replacing it through
	 * setBuildDefinition re-resolves the paths of every file.
	 */
	protected IBuildDefinition buildDefinition;
	/**
	 * When true, createContents puts a filter text above the table and installs viewerFilter.
	 */
	protected boolean useFilterControl;
	/**
	 * When true, the always-build column gets no editing support at all.
	 */
	protected boolean readOnly;
	/**
	 * A null site leaves out the context menu and the open listener, and makes tooltips
	 * non-openable.
	 */
	protected IWorkbenchPartSite partSite;
	protected Composite tableComposite;
	protected TableViewer buildFileTableViewer;
	/**
	 * The viewer, the row filter, the comparator and the tooltip markup all share this provider;
	 * the comparator uses the default comparison while it is still null.
	 */
	protected ITableLabelProvider labelProvider;
	protected Text filterText;
	protected ViewerFilter viewerFilter;
	/**
	 * Null means no filtering; it is rebuilt from the filter text on every modification.
	 */
	protected StringMatcher matcher;
	
	// component information.
	private Map<String, Map<UUID, String>> scmPathMap;
	/**
	 * Component UUID string to component name; a null value is kept for a failed lookup, and the
	 * containsKey checks treat it as cached so it is not fetched again.
	 */
	private Map<String, String> componentNameMap;
	
	/**
	 * The one list object that is the viewer's input; it is final, so callers change it in place
	 * and the content provider reads whatever it holds at refresh time.
	 */
	protected final List<ISubsetFileDesc> fBuildableFileDescs;
	/**
	 * Files to select once the next path resolution finishes; that step clears it after selecting
	 * them.
	 */
	private List<ISubsetFileDesc> fAddedBuildableFileDescs;
	/**
	 * While null, resolveCriteria computes no work item references.
	 */
	private List<ISubsetCriteria> fCriteria;
	/**
	 * Created on the first addBuildableFilesListener call; every notification loop checks it for
	 * null.
	 */
	private List<IBuildableFilesListener> buildableFilesListeners;
	
	/**
	 * Hint shown in the empty filter field; typed text that equals it after trimming counts as no
	 * filter.
	 */
	private String initialFilterText;
	
	// set when the criteria change, so the work item references of all files are recalculated.
	private boolean criteriaChanged;
	
	/**
	 * Comma-joined work item numbers per file, shown in the work items column and so also used by
	 * sorting and filtering.
	 */
	protected Map<ISubsetFileDesc, String> fileBackRefs;

	/**
	 * The same numbers as an array, which the tooltip resolves to work item handles.
	 */
	protected Map<ISubsetFileDesc, Integer[]> fileIntegerBackRefs;
	
	/**
	 * File item ids whose unresolved path got a local sandbox prefix; the path column marks them
	 * with an info icon.
	 */
	protected List<UUID> locallyResolvedUUIDs = new ArrayList<UUID>();
	
	/**
	 * These constants are both the column creation indexes and the label provider column indexes,
	 * and they serve as sort keys; createTableColumn inserts each column at its constant, so
	 * columns must be created in this order.
	 */
	private static final int COLUMN_COMPONENT = 0;
	private static final int COLUMN_PATH = 1;
	private static final int COLUMN_WORK_ITEMS = 2;
	private static final int COLUMN_ALWAYS_BUILD = 3;
	
	/**
	 * No widgets are made here; createContents must be called before the viewer can show anything.
	 * The filter hint starts as the workbench's standard filter message.
	 */
	public BuildableFilesViewer(ITeamRepository repository, IBuildDefinition buildDefinition, IWorkbenchPartSite partSite, boolean useFilterControl, boolean readOnly) {
		this.repository = repository;
		this.buildDefinition = buildDefinition;
		this.partSite = partSite;
		this.useFilterControl = useFilterControl;
		this.readOnly = readOnly;
		fBuildableFileDescs = new ArrayList<ISubsetFileDesc>();
		setInitialFilterText(WorkbenchMessages.FilteredTree_FilterMessage);
	}
	
	/**
	 * The open listener and tooltips read this field when they run, but the context menu and open
	 * listener are only installed if a site was present when createContents ran.
	 */
	public void setSite(IWorkbenchPartSite partSite) {
		this.partSite = partSite;
	}
	
	/**
	 * Builds the widgets in a fixed order: filter text, then table and columns, then editing,
	 * drag, labels, filtering, sorting, menu and tooltips, and finally the input. The filter text
	 * gets GridData as its layout data.
	 */
	public void createContents(Composite parent) {
		
		if (useFilterControl) {
			filterText = createFilterText(parent);
		}
		
		// TableColumnLayout sizes the columns of the single table inside its composite, so the
		// table gets a composite of its own.
		tableComposite = new Composite(parent, SWT.NONE);
		
		buildFileTableViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// The inputElement is ignored; every refresh returns the current contents of
		// fBuildableFileDescs, so files added to or removed from the list in place show up.
		buildFileTableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return fBuildableFileDescs.toArray();
			}
			
			public void dispose() {
			}

			// Input changes are forwarded as they are to every registered listener.
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				if (buildableFilesListeners != null) {
					for (IBuildableFilesListener listener : buildableFilesListeners)
						listener.inputChanged(viewer, oldInput, newInput);
				}
			}
		});
		
		// The column weights 15, 65, 10 and 10 add up to 100, so the path column gets about two
		// thirds of the width.
		TableColumnLayout columnLayout = new TableColumnLayout();
		tableComposite.setLayout(columnLayout);
		
		TableColumn defaultSortColumn = createTableColumn(Messages.BuildableFilesViewer_COLUMN_COMPONENT,
				null,
				SWT.LEFT,
				COLUMN_COMPONENT,
				15, 
				columnLayout);
		
		createTableColumn(Messages.BuildableFilesViewer_COLUMN_PATH,
				null,
				SWT.LEFT,
				COLUMN_PATH,
				65,
				columnLayout);
		
		createTableColumn(Messages.BuildableFilesViewer_COLUMN_WORK_ITEMS, null, SWT.LEFT, COLUMN_WORK_ITEMS, 10,
				columnLayout);

		// Kept final so the editing support can check whether the table is currently sorted by
		// this column.
		final TableColumn alwaysBuildColumn = createTableColumn(Messages.BuildableFilesViewer_COLUMN_ALWAYS_BUILD,
				Messages.BuildableFilesViewer_COLUMN_ALWAYS_BUILD_TOOLTIP, SWT.LEFT, COLUMN_ALWAYS_BUILD, 10,
				columnLayout);
		
		// the always build column can be edited only if not in read only mode.
		if (!readOnly) {
			// Wraps the existing always-build column so that it can carry editing support, with a
			// plain label provider attached to the wrapper.
			TableViewerColumn viewerColumn = new TableViewerColumn(buildFileTableViewer, alwaysBuildColumn);
			viewerColumn.setLabelProvider(new ColumnLabelProvider());
			// Combo index 0 stands for always build and 1 for not; getValue maps a true flag to 0.
			viewerColumn.setEditingSupport(new BuildableSubsetCriteriaPage.ComboEditSupport(buildFileTableViewer) {
				
				protected void updateModel(Object element, Object value) {
					// Acts only when the chosen index differs: a row showing index 0 set to 1
					// calls setAlwaysBuild(false) and notifies filesModified on each listener.
					if (((Integer)value).compareTo((Integer)getValue(element)) != 0) {
						((ISubsetFileDesc)element).setAlwaysBuild(((Integer)value).intValue() == 0);
						// Notify the listeners
						if (buildableFilesListeners != null) {
							for (IBuildableFilesListener listener : buildableFilesListeners) {
								listener.filesModified();
							}
						}
						// Re-sorts without updating labels, and only when this column drives the
						// order, since the edited row may now belong elsewhere.
						if (alwaysBuildColumn == buildFileTableViewer.getTable().getSortColumn())
							buildFileTableViewer.refresh(false);
					}

				}

				protected Object getValue(Object element) {
					return ((ISubsetFileDesc)element).isAlwaysBuild() ? 0 : 1;
				}

				// Refuses edits in read-only mode and for any element that is not a file
				// description.
				protected boolean canEdit(Object element) {
					if (readOnly)
						return false;
					return element instanceof ISubsetFileDesc;
				}
				
			});
		}

		// Lets the selected file descriptions be dragged out of the table.
		BuildSubsetFilesDragSourceAdapter.installDragSupport(buildFileTableViewer);
						
		labelProvider = new BuildableFilesLabelProvider();		
		
		buildFileTableViewer.setLabelProvider(labelProvider);
		
		buildFileTableViewer.getTable().setHeaderVisible(true);
		
		// A row is kept if the text of any column matches; the typed text is wrapped in asterisks,
		// so it matches anywhere within a label.
		if (useFilterControl) {
			viewerFilter = new ViewerFilter() {
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (matcher == null)
						return true;
					
					// All columns are checked, the always-build label text included, so typing
					// part of that text also selects rows.
					int cols = buildFileTableViewer.getTable().getColumnCount();
					for (int i = 0; i < cols; i++) {
						String label = labelProvider.getColumnText(element, i);
						if (label != null && matcher.match(label))
							return true;
					}
					return false;
				}
				
			};
			
			buildFileTableViewer.addFilter(viewerFilter);
		}
		
		// The initial sort state is the component column ascending, and the comparator is given
		// the same column and direction so the header arrow and the row order agree.
		buildFileTableViewer.getTable().setSortColumn(defaultSortColumn);
		buildFileTableViewer.getTable().setSortDirection(SWT.UP);
		
		buildFileTableViewer.setComparator(new BuildableFilesComparator(COLUMN_COMPONENT, SWT.UP));
		
		if (partSite != null) {
			// Registered under the site id so menu contributions can fill it, and emptied every
			// time it is shown so that they are rebuilt for the current selection.
			MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
			menuManager.setRemoveAllWhenShown(true);	
			partSite.registerContextMenu(partSite.getId(), menuManager, buildFileTableViewer);
			Menu menu = menuManager.createContextMenu(buildFileTableViewer.getTable());
			buildFileTableViewer.getTable().setMenu(menu);

			// Opening rows runs OpenLocalFileDescAction on the event's own selection, not on the
			// viewer's, which may not be up to date yet.
			buildFileTableViewer.addOpenListener(new IOpenListener() {

				public void open(OpenEvent event) {
					OpenLocalFileDescAction action = new OpenLocalFileDescAction();
					action.setActivePart(null, partSite.getPart());
					// The following currently updates the selection to the viewer. Must be a better way to do this.
					// The selection was passed in from the OpenEvent to avoid having the viewer's selection out of date.
					action.selectionChanged(null, event.getSelection());
	
					action.run(null);
				}});

		}
		
		installTableTooltipSupport();

		// Any later resolvePaths run sets the same list again when it finishes and has a result.
		buildFileTableViewer.setInput(fBuildableFileDescs);
		buildFileTableViewer.refresh();
	}
	
	/**
	 * The tooltip shows different content per column: the component, the path, the work items or
	 * an always-build message. Only the first three can be opened, and only when a site exists.
	 */
	protected void installTableTooltipSupport() {
		new TooltipSupport(buildFileTableViewer.getTable(), true, false) {
			@Override
			protected Object mapElement(int x, int y) {
				// Reset on every hover, so that hovers over the always-build column or with no
				// site never offer opening.
				setOpenable(false);
				Object element = super.mapElement(x, y);
				
				if (element instanceof ISubsetFileDesc) {
					// Matches on the column's creation index, the same constants the columns were
					// created with.
					Utils.ColumnPosition columnPosition = Utils.mapColumn(buildFileTableViewer.getTable(), x);
					if (columnPosition != null) {
						switch (columnPosition.creationIndex) {
						case COLUMN_COMPONENT:
							setOpenable(partSite != null);
							element = ((ISubsetFileDesc)element).getComponent();
							break;
						case COLUMN_PATH:
							setOpenable(partSite != null);
							break;
						case COLUMN_WORK_ITEMS:
							// Until the references are computed the element stays the file
							// description, so the tooltip falls back to the path label.
							if (fileIntegerBackRefs != null) {
								setOpenable(partSite != null);
								element = fileIntegerBackRefs.get(element);
							}
							break;
						case COLUMN_ALWAYS_BUILD:
							if (((ISubsetFileDesc)element).isAlwaysBuild())
								element = Messages.BuildableFilesViewer_ALWAYS_BUILD_TOOLTIP;
							else
								element = Messages.BuildableFilesViewer_NOT_ALWAYS_BUILD_TOOLTIP;
							break;
					
						}
					}
				}
				
				return element;
			}

			@Override
			protected String getMarkup(Object element, boolean isFocus) {
				// Component names from the cache are taken as XML text; a name not yet cached
				// falls back to the component UUID string.
				if (element instanceof IComponentHandle) {
					String name = null;
					if (componentNameMap != null)
						name = componentNameMap.get(((IComponentHandle) element).getItemId().getUuidValue());
					if (name == null)
						name = ((IComponentHandle) element).getItemId().getUuidValue();
					
					if (name != null)
						return XMLString.createFromXMLText(name).getXMLText();
					
					return null;
				} else if (element instanceof String) {
					// Messages and path labels are escaped as plain text before they go into the
					// markup.
					return XMLString.createFromPlainText((String) element).getXMLText();
				} else if (element instanceof ISubsetFileDesc) {
					String label = labelProvider.getColumnText(element, COLUMN_PATH);
					return XMLString.createFromPlainText(label).getXMLText();
				} else if (element instanceof Integer[]) {
					// Work item numbers are resolved to handles when the tooltip is built; one
					// handle gets the standard work item markup and several get the list from
					// getMultiWorkItemTooltip.
					List<IWorkItemHandle> wiHandles = BuildableSubsetCriteriaPage.resolveWorkItemsToHandles(repository, Arrays.asList((Integer[]) element));
					if (wiHandles.size() == 1) {
						element = wiHandles.get(0);
						return super.getMarkup(element, isFocus);
					}
					try {
						return getMultiWorkItemTooltip(wiHandles, repository, isFocus);
					} catch (TeamRepositoryException e) {
						// If the work items cannot be fetched, the error is logged and no tooltip
						// is shown.
						Activator.getDefault().logError(e);
						return null;
					}
				}
				return super.getMarkup(element, isFocus);
			}
			
			// Resolution runs in the background and opening runs in the UI: numbers become a list
			// of work item handles, a component handle becomes the full component, and anything
			// else is passed on unchanged.
			protected void openRequested(final Object element) {
				new UIUpdaterJob("") { //$NON-NLS-1$
					
					Object resolved;
					@Override
					public IStatus runInBackground(IProgressMonitor monitor) {
						if (element instanceof Integer[]) {
							resolved = BuildableSubsetCriteriaPage.resolveWorkItemsToHandles(repository, Arrays.asList((Integer[]) element));
						} else if (element instanceof IComponentHandle) {
							try {
								resolved = repository.itemManager().fetchCompleteItem((IComponentHandle) element, IItemManager.DEFAULT, null);
							} catch (TeamRepositoryException e) {
								// The error status carries the repository exception and its
								// message.
								return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e); //$NON-NLS-1$
							}
						} else {
							resolved = element;
						}
						
						return Status.OK_STATUS;
						
					}

					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						// Each work item handle opens its own editor, a component opens the
						// component editor, and a file description opens through the local file
						// action; string elements open nothing.
						if (resolved instanceof List) {
							for (Object object : ((List<?>) resolved)) {
								if (object instanceof IWorkItemHandle) {
									WorkItemUI.open(partSite.getPage(), object);
								}
							}
						} else if (resolved instanceof IComponent) {
							ComponentEditor.open(partSite.getPage(),
									ComponentEditorInput.newForEdit(new ComponentWrapper(repository, (IComponent) resolved)));
						} else if (resolved instanceof ISubsetFileDesc) {
							OpenLocalFileDescAction action = new OpenLocalFileDescAction();
							action.setActivePart(null, partSite.getPart());
							action.selectionChanged(null, new StructuredSelection(resolved));
							action.run(null);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		};
	}
	
	/**
	 * Fetches the small profile of all given work items in one call and builds HTML: a bold title
	 * with the count, then one list entry per item. For two items the result has the form title,
	 * then ul, then two li entries. Each entry becomes a link to the item's repository location
	 * only when isFocus is true. The summary is inserted as its XML text.
	 */
	public static String getMultiWorkItemTooltip(List<IWorkItemHandle> itemHandles, ITeamRepository repository, boolean isFocus) throws TeamRepositoryException{
		List<IWorkItem> items = repository.itemManager().fetchPartialItems(itemHandles, IItemManager.DEFAULT, 
				Arrays.asList(new ItemProfile<?>[] { IWorkItem.SMALL_PROFILE }), null);
		StringBuilder buf = new StringBuilder(200);
		buf.append("<b>"); //$NON-NLS-1$
		buf.append(NLS.bind(
				Messages.BuildableFilesViewer_WORK_ITEMS_TOOLTIP_TITLE, items.size()));
		buf.append("</b><br><ul>"); //$NON-NLS-1$
		for (IWorkItem item : items) {
			buf.append("<li>"); //$NON-NLS-1$
			if (isFocus) {
				buf.append("<a href=\""); //$NON-NLS-1$
				Location uri = Location.itemLocation(item, repository.getRepositoryURI());
		        buf.append(uri.toAbsoluteUri());
		        buf.append("\">"); //$NON-NLS-1$
			}

				buf.append(NLS.bind(Messages.BuildableFilesViewer_WORK_ITEM_TOOLTIP_LABEL, 
						item.getId(), item.getHTMLSummary().getXMLText()));
				
			if (isFocus) {
				buf.append("</a>"); //$NON-NLS-1$
			}
			buf.append("</li>"); //$NON-NLS-1$
		}
		buf.append("</ul>"); //$NON-NLS-1$
		return buf.toString();
	}

	private TableColumn createTableColumn(String name, String tooltip, int flags, final int id, int weight, TableColumnLayout layout) {
		
		// The column is inserted at position id, which ties its creation index to the column
		// constants.
		final TableColumn column = new TableColumn(buildFileTableViewer.getTable(), SWT.LEFT, id);
		column.setText(name);
		column.setToolTipText(tooltip);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final TableColumn tableCol = (TableColumn) e.getSource();
				// The sort update runs later on the UI thread, not inside the click event itself.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					public void run() {
						// The sort column has changed, toggle the sort direction
						int oldSortDir = tableCol == buildFileTableViewer.getTable().getSortColumn() ? buildFileTableViewer.getTable().getSortDirection() : SWT.DOWN;
						int newSortDir = SWT.UP;
						switch (oldSortDir) {
						case SWT.UP:
							newSortDir = SWT.DOWN;
							break;
						case SWT.DOWN:
							newSortDir = SWT.UP;
							break;
						}
						
						buildFileTableViewer.getTable().setSortColumn(tableCol);
						buildFileTableViewer.getTable().setSortDirection(newSortDir);
						
						((BuildableFilesComparator) buildFileTableViewer.getComparator()).update(id, newSortDir);
						
						// A full refresh re-applies both the new order and the filter.
						buildFileTableViewer.refresh();
					}
				});
				
			}
		});
		layout.setColumnData(column, new ColumnWeightData(weight));
		return column;
	}

	protected Text createFilterText(Composite parent) {
		// A single-line search field with a cancel icon; its layout data assumes a GridLayout
		// parent.
		final Text filterText = new Text(parent, SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterText);
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = filterText.getText();
				// An empty text, or one that equals the hint after trimming, removes the matcher;
				// with an empty hint, text of only spaces also counts as no filter.
				if (text.isEmpty() || text.trim().equals(initialFilterText))
					matcher = null;
				else
					matcher = new StringMatcher('*' + text + '*', true, false);
				// Refreshes with label updates, and the filter re-runs against every row.
				buildFileTableViewer.refresh(true);
			}
		});
		
		// Return moves focus into the table instead of triggering the default button, and selects
		// the first visible row.
		filterText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// move focus to the table if return pressed
					e.doit = false;
					buildFileTableViewer.getTable().setFocus();
					if (buildFileTableViewer.getTable().getItemCount() > 0) {
						buildFileTableViewer.getTable().select(0);
						// Table.select alone does not tell the viewer's listeners; setting the
						// viewer's own selection again notifies them and reveals the row.
						buildFileTableViewer.setSelection(buildFileTableViewer.getSelection(), true);
					}
				}
			}
		});
		
		// The hint is shown while the field is empty; the modify listener treats this same text as
		// no filter.
		filterText.setMessage(initialFilterText);
		
		return filterText;
	}
	
	/**
	 * Only stored; the next resolvePaths completion selects these files and then clears the field.
	 */
	public void setAddedBuildableFiles(List<ISubsetFileDesc> addedBuildableFileDescs) {
		fAddedBuildableFileDescs = addedBuildableFileDescs;
	}
	
	/**
	 * A different definition can name a different workspace, so the paths of all current files are
	 * resolved again.
	 */
	public void setBuildDefinition(IBuildDefinition buildDefinition) {
		this.buildDefinition = buildDefinition;
		resolvePaths(fBuildableFileDescs);
	}
	
	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}
	
	public void setTeamRepository(ITeamRepository repository) {
		this.repository = repository;
	}
	
	/**
	 * Null becomes the empty string, so the filter's comparison with the hint always has a string
	 * to compare against.
	 */
	public void setInitialFilterText(String text) {
		if (text == null)
			text = ""; //$NON-NLS-1$
		initialFilterText = text;
	}

	/**
	 * Disposes the table control and the filter text; it can be called before createContents,
	 * since both are checked for null.
	 */
	public void dispose() {
		if (buildFileTableViewer != null)
			buildFileTableViewer.getControl().dispose();
		if (filterText != null)
			filterText.dispose();
	}

	public TableViewer getTableViewer() {
		return buildFileTableViewer;
	}
	
	public Composite getMainComposite() {
		return tableComposite;
	}
	
	public Text getFilterText() {
		return filterText;
	}
	
	/**
	 * Return the list of buildable files. The contents of this list may change depending on the input. 
	 * @return The list of buildable files
	 */
	public List<ISubsetFileDesc> getBuildableFiles() {
		// Returns the live list the content provider reads; new paths and labels for added files
		// come only from a later resolvePaths run.
		return fBuildableFileDescs;
	}
	
	/**
	 * Add the {@link IBuildableFilesListener}.
	 * @param listener
	 */
	public void addBuildableFilesListener(IBuildableFilesListener listener) {
		// A listener added twice is notified twice.
		if (buildableFilesListeners == null)
			buildableFilesListeners = new ArrayList<IBuildableFilesListener>();
		buildableFilesListeners.add(listener);
	}
	
	/**
	 * Remove the {@link IBuildableFilesListener}.
	 * @param listener
	 */
	public void removeBuildableFilesListener(IBuildableFilesListener listener) {
		if (buildableFilesListeners != null)
			buildableFilesListeners.remove(listener);
	}
	
	/**
	 * Retrieve the component name for the componentHandle passed in. This name is
     * retrieved in the background and cached in the component name map.
	 * @param componentHandle the handle of the component
	 * @throws TeamRepositoryException 
	 */
	private void fetchComponentName(final IComponentHandle componentHandle) throws TeamRepositoryException {
		// Looks the name up in a background job that only fills componentNameMap; the job does not
		// refresh the table. It depends on componentNameMap already existing, which resolvePaths
		// ensures before the label provider calls this.
		new UIUpdaterJob("") { //$NON-NLS-1$

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				String componentId = componentHandle.getItemId().getUuidValue();
				// containsKey, not a null check, so names that failed before are not fetched
				// again.
				if (!componentNameMap.containsKey(componentId)) {
					String componentName = null;
					Object item = null;
					try {
						// A failed fetch is printed, and a null name is still cached for the
						// component.
						item = repository.itemManager().fetchPartialItem(componentHandle, IItemManager.DEFAULT,
								Arrays.asList(IComponent.NAME_PROPERTY), null);
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}

					if (item instanceof IComponent) {
						componentName = ((IComponent) item).getName();
					}
					componentNameMap.put(componentId, componentName);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Resolve the SCM file paths for each of the files in the build subset
	 */
	public void resolvePaths(final List<ISubsetFileDesc> fileDescs) {
		
		// Runs path and reference resolution in a job for the given files; every call schedules a
		// job of its own, and all of them write into the same caches.
		Job resolveSubsetPathsJob = new TeamBuildJob(Messages.BuildableSubsetOverviewPage_JOB_SUBSETPATHS_TITLE, false, repository) {
			
			// Set from the background resolution and read later in the UI runnable posted by
			// jobFinished.
			private boolean refreshList = false;
			
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				refreshList = resolvePaths();
				return Status.OK_STATUS;
			}
			
			@Override
			protected void jobFinished(IStatus status) {
				// Widget work after the job has to run on the display thread.
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
						// The viewer is refreshed only when the resolution reports a result and
						// the table still exists.
						if (refreshList && buildFileTableViewer != null && !buildFileTableViewer.getControl().isDisposed()) {
							buildFileTableViewer.setInput(fBuildableFileDescs);
							buildFileTableViewer.refresh();
						}
						
						if (buildFileTableViewer != null && !buildFileTableViewer.getControl().isDisposed()) {
							// Files just added take precedence for the selection; otherwise the
							// first row in the current sorted and filtered order is selected.
							if (fAddedBuildableFileDescs != null && fAddedBuildableFileDescs.size() > 0) {
								selectAddedBuildableFiles(fAddedBuildableFileDescs);
								fAddedBuildableFileDescs = null;
							}
							else {
								Object firstElement = buildFileTableViewer.getElementAt(0);
								if (firstElement != null) {
									buildFileTableViewer.setSelection(new StructuredSelection(firstElement));
								}
							}
								
						}
						// Notify the listeners
						if (buildableFilesListeners != null) {
							for (IBuildableFilesListener listener : buildableFilesListeners) {
								listener.filePathsChanged();
							}
						}
							
						
					}
				});
			}
			
			/**
			 * Resolve the path for a buildable file description. The path will be used to show to the user where the file exists in the build subset.
			 * @return true if the list should be refreshed
			 * @throws TeamRepositoryException
			 */
			private boolean resolvePaths() throws TeamRepositoryException {
				// Component UUID to the file handles of components missing from the workspace; it
				// only feeds the warning logged at the end.
				Map<String, List<IVersionableHandle>> unresolvedUUIDs = new HashMap<String, List<IVersionableHandle>>();
				
				// Reset at the start of every run, so it lists only files that this run resolved
				// from a local sandbox.
				locallyResolvedUUIDs.clear();

				// With no repository or no list the run does nothing and returns false, so no
				// refresh happens.
				if (repository != null && fileDescs != null) {
					// An empty list still goes on when the criteria changed, so that the
					// references of all files get recalculated.
					if (fileDescs.size() == 0 && !criteriaChanged)
						return false;

					if (fileDescs.size() > 0) {
						if (scmPathMap == null)
							scmPathMap = new HashMap<String, Map<UUID, String>>();

						if (componentNameMap == null)
							componentNameMap = new HashMap<String, String>();

						// Files are grouped by component UUID so that each component needs a
						// single ancestor query for all of its files.
						Map<String, ItemHandleAwareHashMap<IVersionableHandle, ISubsetFileDesc>> componentVersionableMap = new HashMap<String, ItemHandleAwareHashMap<IVersionableHandle, ISubsetFileDesc>>();

						// stage files to be processed by component
						for (ISubsetFileDesc buildableFileDesc : fileDescs) {
							String componentUUID = buildableFileDesc.getComponent().getItemId().getUuidValue();
							ItemHandleAwareHashMap<IVersionableHandle, ISubsetFileDesc> handlesToDescs = componentVersionableMap
									.get(componentUUID);
							if (handlesToDescs == null) {
								handlesToDescs = new ItemHandleAwareHashMap<IVersionableHandle, ISubsetFileDesc>();
								componentVersionableMap.put(componentUUID, handlesToDescs);
							}
							handlesToDescs.put(buildableFileDesc.getFileItem(), buildableFileDesc);
						}

						// Any missing step, whether no definition, no property or no resolvable
						// workspace, leaves wsConn null and marks every path as having no
						// workspace.
						IWorkspaceHandle workspaceHandle = getWorkspaceHandle();
						IWorkspace resolvedWorkspace = workspaceHandle == null ? null
								: new BuildUtils().getWorkspaceStream(workspaceHandle, repository);
						IWorkspaceConnection wsConn = resolvedWorkspace == null ? null : SCMPlatform.getWorkspaceManager(repository)
								.getWorkspaceConnection(resolvedWorkspace, null);

						for (String componentId : componentVersionableMap.keySet()) {

							// Path caches persist across runs, so entries from earlier runs stay
							// unless this run overwrites them.
							Map<UUID, String> componentPaths = scmPathMap.get(componentId);
							if (componentPaths == null) {
								componentPaths = new HashMap<UUID, String>();
								scmPathMap.put(componentId, componentPaths);
							}

							// The handle is rebuilt from the UUID string used as the grouping key.
							IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId),
									null);

							// This name lookup is synchronous, and a repository failure here
							// propagates out of runProtected and ends the run.
							if (!componentNameMap.containsKey(componentId)) {
								String componentName = null;

								Object item = repository.itemManager().fetchPartialItem(componentHandle, IItemManager.DEFAULT,
										Arrays.asList(IComponent.NAME_PROPERTY), null);
								if (item instanceof IComponent) {
									componentName = ((IComponent) item).getName();
								}
								componentNameMap.put(componentId, componentName);
							}

							ItemHandleAwareHashMap<IVersionableHandle, ISubsetFileDesc> handlesToDescs = componentVersionableMap.get(componentId);
							// Without a workspace connection each file gets the no-workspace
							// message in place of a path.
							if (wsConn == null) {
								for (IVersionableHandle versionableHandle : handlesToDescs.keySet()) {
									componentPaths.put(versionableHandle.getItemId(), Messages.BuildableFilesViewer_NO_WORKSPACE);
								}
								continue;
							}
							/*
							 * Each component that is populated in the source file list will be queried for all hierarchy paths from SCM.
							 * try to resolve the paths to the "files" found in SCM
							 */
							IComponent component = null;
							List<IVersionableHandle> versionableHandles = new ArrayList<IVersionableHandle>(handlesToDescs.keySet());
							try {
								// configuration throws ComponentNotInWorkspaceException when the
								// component is not in the workspace; the catch below handles that.
								IConfiguration configuration = wsConn.configuration(componentHandle);
								List<IAncestorReport> reports = configuration.locateAncestors(versionableHandles, null);
								// With no reports the component's files keep whatever the path
								// cache held before.
								if (reports == null || reports.size() == 0) {
									// a case where the component is not in the workspace is handled by
									// the exception clause. if none of the files for the component were
									// locatable in the workspace that also results in this empty report.
									continue;
								}

								// for each item, if item path is in the report
								// count the number of items and their paths
								// if item path is not in the report
								// keep an internal list to do a second call to historical versions of the
								// files.
								List<IVersionableHandle> deletedVersionableHandles = new ArrayList<IVersionableHandle>();
								// Report i belongs to handle i of the list passed in. An empty
								// path means the file is not in the current configuration, so it
								// is queued for the history query.
								for (int i = 0; i < versionableHandles.size(); i++) {
									IPath path = getPath(reports.get(i));
									if (!path.isEmpty()) {
										componentPaths.put(versionableHandles.get(i).getItemId(), path.toString());
									} else {
										// collect deleted files for historical query
										deletedVersionableHandles.add(versionableHandles.get(i));
									}
								}
								if (deletedVersionableHandles.size() > 0) {
									// Found in history gives the deleted-file message around the
									// old path; not found gives the unresolved message naming the
									// component and the workspace.
									List<IAncestorReport> historyReports = configuration.determineAncestorsInHistory(deletedVersionableHandles,
											null);
									for (int i = 0; i < deletedVersionableHandles.size(); i++) {
										IPath path = getPath(historyReports.get(i));
										IVersionableHandle handle = deletedVersionableHandles.get(i);
										if (!path.isEmpty()) {
											componentPaths.put(handle.getItemId(), NLS.bind(Messages.BuildableFilesViewer_DELETED_FILE_PATH, path.toString()));
										} else {

											// Fetched at most once per component, and only when
											// some file's path cannot be resolved.
											if (component == null) {
												component = (IComponent) repository.itemManager().fetchPartialItem(componentHandle, IItemManager.DEFAULT,
														Arrays.asList(IVersionable.NAME_PROPERTY), null);
											}
											String pathValue = NLS.bind(Messages.BuildableFilesViewer_UNRESOLVED_FILE_PATH, component.getName(),
													resolvedWorkspace.getName());

											ISubsetFileDesc desc = handlesToDescs.get(handle);

											// When a sandbox copy is found, the local prefix
											// replaces the plain unresolved message.
											String localPathValue = resolveLocallyInSandbox(component, pathValue, desc);

											if (localPathValue != null) {
												pathValue = localPathValue;
											}

											componentPaths.put(handle.getItemId(), pathValue);
										}
									}
								}
							} catch (ComponentNotInWorkspaceException e) {
								// The component is not in the workspace, ignore exception. This is a valid condition
								component = (IComponent) repository.itemManager().fetchPartialItem(componentHandle, IItemManager.DEFAULT,
										Arrays.asList(IVersionable.NAME_PROPERTY), null);

								// Each file of the missing component gets the not-in-component
								// message, and the component's handles are recorded for the
								// warning log.
								if (!versionableHandles.isEmpty()) {
									// put all these items and associate them with the message that the component is not
									// in workspace.
									unresolvedUUIDs.put(componentId, versionableHandles);
									for (IVersionableHandle handle : versionableHandles) {
										componentPaths.put(
												handle.getItemId(),
												NLS.bind(Messages.BuildableFilesViewer_NO_COMPONENT_FILE_PATH, component.getName(),
														resolvedWorkspace.getName()));
									}
								}
							}

						}

						// One warning lists every such component on its own line with its file
						// UUIDs separated by commas, for example a component with two files gives
						// its UUID followed by both file UUIDs joined with a comma and a space.
						if (!unresolvedUUIDs.isEmpty()) {
							StringBuilder buf = new StringBuilder(500);
							buf.append(Messages.BuildableFilesViewer_LOG_UNRESOLVED_FILES_TITLE);
							for (Map.Entry<String, List<IVersionableHandle>> entry : unresolvedUUIDs.entrySet()) {
								buf.append('\n');
								StringBuilder filesBuf = new StringBuilder(100);
								for (IVersionableHandle v : entry.getValue()) {
									if (filesBuf.length() > 0)
										filesBuf.append(", "); //$NON-NLS-1$
									filesBuf.append(v.getItemId().getUuidValue());
								}
								buf.append(NLS.bind(Messages.BuildableFilesViewer_LOG_UNRESOLVED_FILES_LISTING, entry.getKey(), filesBuf.toString()));
							}
							Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.ibm.team.enterprise.build.ui", buf.toString())); //$NON-NLS-1$
						}
					}

					// A criteria change clears the old references and recomputes them for every
					// file in the viewer, not only for those passed in; otherwise only the passed
					// files are processed. Errors are logged and the run still reports success.
					try {
						if (criteriaChanged) {
							criteriaChanged = false;
							// recalculate all file backrefs
							if (fileBackRefs != null)
								fileBackRefs.clear();
							resolveCriteria(fBuildableFileDescs);
						} else if (fileDescs.size() > 0) {
							resolveCriteria(fileDescs);
						}
					}


					catch (Exception e) {
						Activator.getDefault().logError(e);
					} 
					// Returning true makes jobFinished refresh the viewer.
					return true;

				}

				return false;
			}
			
			// Looks for local sandbox copies of the file. One copy prefixes the message with its
			// full local path. Several copies prefix only the file name, and only when all copies
			// share it: copies a/x.cbl and b/x.cbl give x.cbl, while x.cbl and y.cbl leave the
			// message unchanged. Each prefixed file is recorded for the info icon.
			private String resolveLocallyInSandbox(IComponent component, String pathValue, ISubsetFileDesc desc)
					throws FileSystemException {
				IFileItemHandle fileHandle = (IFileItemHandle) desc.getFileItem();
				SharingManager sharingManager = SharingManager.getInstance();
				Collection<IShareable> shareables = sharingManager.findShareables(component, fileHandle, null);
				if (shareables == null || shareables.size() == 0) {
					// nothing to do
				}
				else {
					if (shareables.size() == 1) {
						String filename = shareables.iterator().next().getLocalPath().toString();
						locallyResolvedUUIDs.add(fileHandle.getItemId());

						pathValue = NLS.bind(Messages.BuildableFilesViewer_UNRESOLVED_FILE_PATH_WITH_PREFIX, filename, pathValue);
					}
					else if (shareables.size() > 1) {
						String filename = null;
						for (IShareable shareable : shareables) {
							String shareableName = shareable.getLocalPath().getName();
							if (filename == null) {
								filename = shareableName;
								continue;
							}
							if (!filename.equals(shareableName)) {
								filename = null;
								break;
							}
						}
						// if the name is the same in all clones
						// show it
						if (filename != null) {
							locallyResolvedUUIDs.add(fileHandle.getItemId());
							pathValue = NLS.bind(Messages.BuildableFilesViewer_UNRESOLVED_FILE_PATH_WITH_PREFIX, filename, pathValue);
						}
						return pathValue;
					}
				}
				return pathValue;
			}

			// The parameter shadows the field of the same name, so only the files passed in are
			// processed. Only Integer references are kept, and the set removes duplicates:
			// references 12, a string, 12 and 7 become 12 and 7. The numbers are joined with
			// commas in the set's iteration order, not in input order.
			private void resolveCriteria(List<ISubsetFileDesc> fBuildableFileDescs) {
				if (fCriteria != null) {
					if (fileBackRefs == null)
						fileBackRefs = new HashMap<ISubsetFileDesc, String>();
					if (fileIntegerBackRefs == null)
						fileIntegerBackRefs = new HashMap<ISubsetFileDesc, Integer[]>();
					for (ISubsetFileDesc file : fBuildableFileDescs) {
						// The client library is fetched again for each file.
						IBuildableSubsetClient client = ((IBuildableSubsetClient) repository
								.getClientLibrary(IBuildableSubsetClient.class));
						List<Object> refs = null;
						try {
							refs = client.getReferencedCriterion(file, fCriteria, repository);
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}
						// A failed lookup leaves no new entry, so the file keeps any references it
						// had before.
						if (refs != null) {
							List<Integer> wiRefs = new ArrayList<Integer>(refs.stream().map(obj -> {
								if (obj != null) {
									if (obj instanceof Integer)
										return (Integer) obj;
								}
								return null;
							}).filter(i -> i != null).collect(Collectors.toSet()));
							// dups not allowed. the stream set collection filters out the dups. 
							
							String wiList = wiRefs.stream().map(e -> String.valueOf(e))
									.collect(Collectors.joining(","));//$NON-NLS-1$
							fileBackRefs.put(file, wiList);
							fileIntegerBackRefs.put(file, wiRefs.toArray(new Integer[wiRefs.size()]));
						}
					}
				}
			}

			// The workspace UUID is read from the build definition under the resolved property id;
			// any failure, such as a value that is not a UUID, returns null in the same way as a
			// missing value.
			private IWorkspaceHandle getWorkspaceHandle() {

				if (buildDefinition == null)
					return null;

				try {
					// handle the case when no workspace is defined
					String workspaceUUIDProperty = DependencyBuildPropertyFactory.getInstance().resolvePropertyId(
							"teamz.scm.workspaceUUID", buildDefinition); //$NON-NLS-1$
					String workspaceUUID = buildDefinition.getPropertyValue(workspaceUUIDProperty, null);
					if (workspaceUUID == null) {
						return null;
					}
					return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
				} catch (Exception e) {
					return null;
				} 
			}

			// Joins the names of the report's pairs and skips null names: pairs null, src and
			// a.cbl give src/a.cbl. A report without named pairs gives an empty path, which marks
			// the file as not located.
			private IPath getPath(IAncestorReport report) {
				IPath path = new Path(""); //$NON-NLS-1$
				List<INameItemPair> pathnamePairs = report.getNameItemPairs();
				for (INameItemPair pair : pathnamePairs) {
					if (pair.getName() != null) {
						path = path.append(pair.getName());
					}
				}

				return path;
			}

		};
		resolveSubsetPathsJob.schedule();
	}
	
	/**
	 * Select the added files in the table.
	 * @param fileDescs
	 */
	private void selectAddedBuildableFiles(List<ISubsetFileDesc> fileDescs) {
		if (fileDescs != null && fileDescs.size() > 0 && buildFileTableViewer != null && buildFileTableViewer.getTable() != null
				&& !buildFileTableViewer.getTable().isDisposed())
			buildFileTableViewer.setSelection(new StructuredSelection(fileDescs.toArray()));
	}

	/**
	 * Set the list of criteria used to resolve the work item references of the files
	 * @param list
	 */
	public void setCriteria(List<ISubsetCriteria> list) {
		// Does not start a resolution itself; the flag makes the next resolvePaths recompute the
		// references of all files, even when it is called with an empty list.
		this.fCriteria = list;
		criteriaChanged = true;
	}
	
	/**
	 * Generate the table data that will be used for the exporter
	 * @param monitor
	 * @return
	 */
	public TableData getTableData(IProgressMonitor monitor) {
		// Exports rows in the order the table currently shows them, so sorting and filtering
		// apply; after a cancel the rows gathered so far are returned.
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor.beginTask("", buildFileTableViewer.getTable().getItemCount()); //$NON-NLS-1$
		
		TableData data = new TableData(buildFileTableViewer.getTable().getColumns());
		for (int i = 0; i < buildFileTableViewer.getTable().getItemCount() && !monitor.isCanceled(); i++) {
			data.addRow(buildFileTableViewer.getTable().getItem(i));
			monitor.worked(1);
		}
		return data;
	}
	
	/**
	 * An empty list does nothing; the list must not be null.
	 */
	public void childrenModified(List<ISubsetFileDesc> modifiedFiles) {
		if (!modifiedFiles.isEmpty()) {
			// Refresh the component sources table
			getTableViewer().refresh();
			// Notify the listeners
			if (buildableFilesListeners != null) {
				for (IBuildableFilesListener listener : buildableFilesListeners) {
					listener.filesModified();
				}
			}
		}
	}
	
	/**
	 * Forward a request to remove files to the listeners.
	 * @param files
	 */
	public void removeFiles(List<ISubsetFileDesc> files) {
		// Only forwards the request; the viewer's own list is not changed here.
		if (buildableFilesListeners != null) {
			for (IBuildableFilesListener listener : buildableFilesListeners) {
				listener.removeFiles(files);
			}
		}
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Labels come only from the shared caches, so cells stay empty until resolvePaths has filled
	 * them; every branch for a file description returns a non-null string, which the comparator's
	 * compareTo calls need.
	 */
	private class BuildableFilesLabelProvider extends ColumnLabelProvider implements ITableLabelProvider{

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Image result = null;
			// Only the path column shows an icon, and only for files whose path got a local
			// sandbox prefix.
			if (COLUMN_PATH == columnIndex) {
				if (element instanceof ISubsetFileDesc) {
					ISubsetFileDesc buildableFile = (ISubsetFileDesc) element;
					UUID fileItemId = buildableFile.getFileItem().getItemId();
					if (locallyResolvedUUIDs.contains(fileItemId)) {
						result = getInfoIcon();
					}
				}
			}
			return result;
		}
		
		public String getColumnText(Object element, int columnIndex) {
			if (element == null) {
				return ""; //$NON-NLS-1$
			}

			if (element instanceof ISubsetFileDesc) {
				ISubsetFileDesc buildableFile = (ISubsetFileDesc)element;

				switch (columnIndex) {
				case COLUMN_COMPONENT:
					String name = null;
					if (componentNameMap != null) {
						name = componentNameMap.get(buildableFile.getComponent().getItemId().getUuidValue());
					}
					// The name is fetched only once componentNameMap exists, that is after a
					// resolvePaths run has created it; the map is read again at once, but the name
					// arrives later from the background job.
					if (name == null && componentNameMap != null) {
						IComponentHandle compHandle = buildableFile.getComponent();
						try {
							fetchComponentName(compHandle);
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}

						name = compHandle != null ? componentNameMap.get(compHandle.getItemId().getUuidValue()) : null;
					}

					return name == null ? "" : name; //$NON-NLS-1$
				case COLUMN_PATH:
					String path = null;
					if (scmPathMap != null) {
						Map<UUID, String> componentPaths = scmPathMap.get(buildableFile.getComponent().getItemId().getUuidValue());
						if (componentPaths != null) {
							path = componentPaths.get(buildableFile.getFileItem().getItemId());
						}
					}	
					return path == null ? "" : path; //$NON-NLS-1$
				case COLUMN_WORK_ITEMS:
					String wiList = null;
					if (fileBackRefs != null) {
						wiList = fileBackRefs.get(buildableFile);
					}
					return wiList == null ? "" : wiList; //$NON-NLS-1$
				case COLUMN_ALWAYS_BUILD:
					return buildableFile.isAlwaysBuild() ? Messages.BuildableSubsetEditorCriteriaPage_TRUE : Messages.BuildableSubsetEditorCriteriaPage_FALSE;
				}
			}

			// Any element that is not a file description gets the invalid file type message in
			// every column.
			return Messages.BuildableSubsetOverviewPage_ERROR_INVALID_FILETYPE;
		}
		
		@Override
		public void update(ViewerCell cell) {
			// After each cell update every column is resized to fit its content.
			super.update(cell);

			Table table = buildFileTableViewer.getTable();
			int cols = table.getColumnCount();
			for (int i = 0; i < cols; i++) {
				table.getColumn(i).pack();
			}
		}
	}

	Image infoIcon = null;
	
	/**
	 * The information decoration image is taken from the shared field decoration registry and
	 * created once.
	 */
	private Image getInfoIcon() {
		if (infoIcon == null) {
			FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_INFORMATION"); //$NON-NLS-1$
			infoIcon = fieldDecoration.getImage();
		}
		return infoIcon;
	}
	
	/**
	 * Keeps the current sort column and a remembered direction for every column that has been
	 * sorted.
	 */
	private class BuildableFilesComparator extends ViewerComparator {
		
		private int columnIndex;
		private final Map<Integer, Integer> sortingByColumn = new HashMap<Integer, Integer>();
		
		public BuildableFilesComparator(int aColumnIndex, int sortDir) {
			update(aColumnIndex, sortDir);
		}
		
		public void update(int aColumnIndex, int sortDir) {
			this.columnIndex = aColumnIndex;
			sortingByColumn.put(columnIndex, sortDir);
		}

		/**
		 * Component sorting breaks ties by path and path sorting breaks ties by component, and
		 * each key uses its own remembered direction: with the component column descending, equal
		 * components still sort ascending by path if path was never sorted.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			
			if (labelProvider == null) {
				return super.compare(viewer, e1, e2);
			}
			try {
				ISubsetFileDesc desc1 = (ISubsetFileDesc)e1;
				ISubsetFileDesc desc2 = (ISubsetFileDesc)e2;
				
				int result = 0;
				switch (columnIndex) {
				case COLUMN_COMPONENT:
					// sort by component then by path
					result = sortByColumn(desc1, desc2, COLUMN_COMPONENT);
					if (result == 0) {
						result = sortByColumn(desc1, desc2, COLUMN_PATH);
					}
					return result;
				case COLUMN_PATH:
					// sort by path then component
					result = sortByColumn(desc1, desc2, COLUMN_PATH);
					if (result == 0) {
						result = sortByColumn(desc1, desc2, COLUMN_COMPONENT);
					}
					return result;
				case COLUMN_WORK_ITEMS:
					// sort by work items
					return sortByColumn(desc1, desc2, COLUMN_WORK_ITEMS);
				case COLUMN_ALWAYS_BUILD:
					// sort by always build
					int sortByColumn = sortByColumn(desc1, desc2, COLUMN_ALWAYS_BUILD);
					return sortByColumn;
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.compare(viewer, e1, e2);
		}

		/**
		 * Always-build compares booleans, so false sorts before true; the other columns compare
		 * label strings with String.compareTo, so work items 12,7 come before 3. A direction that
		 * is missing or up keeps the result, and any other direction negates it.
		 */
		private int sortByColumn(ISubsetFileDesc desc1, ISubsetFileDesc desc2, int column) {
			int result;
			if (column == COLUMN_ALWAYS_BUILD) {
				result = ((Boolean)desc1.isAlwaysBuild()).compareTo((Boolean)desc2.isAlwaysBuild());
			}
			else {
				result = labelProvider.getColumnText(desc1, column).compareTo(
						labelProvider.getColumnText(desc2, column));
			}
			if (result != 0) {
				Integer sortDir = sortingByColumn.get(column);
				result = sortDir == null || sortDir.intValue() == SWT.UP ? result : result * -1;
			}
			return result;
		}

	}
	
	/**
	 * Returns the SCM location for the combination of component UUID
	 * and versionable UUID specified.
	 */
	public String getScmLocation(String componentId, UUID versionableUuid) {
		// Reads from the path cache filled by resolvePaths and returns null before the first run
		// or for unknown ids; a value may be a status message, such as no workspace or a deleted
		// or unresolved file, and not a path.
		if (scmPathMap == null) {
			return null;
		}
		Map<UUID,String> scmLocationMap = scmPathMap.get(componentId);
		if (scmLocationMap != null) {
			return scmLocationMap.get(versionableUuid);
		}
		return null;
	}
	
	/**
	 * Listener interface for being informed about changed to the buildable files
	 */
	public static interface IBuildableFilesListener {
		/**
		 * Notification of change to the input
		 * @param viewer 
		 * @param oldInput 
		 * @param newInput 
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput);
		
		/**
		 * Notification of a path change (including work item calculation)
		 */
		public void filePathsChanged();
		
		/**
		 * Notification of modified files.
		 */
		public void filesModified();
		
		/**
		 * Remove files request from the viewer
		 * @param files files to remove
		 */
		public void removeFiles(List<ISubsetFileDesc> files);
		
		/**
		 * Add files to the buildable subset.
		 * @param files
		 */
		public void addFiles(Collection<ISubsetFileDesc> files);
	}

}
