/*
 * Holds the state of a work item export wizard: the query being exported, the export formats on
 * offer, the attributes that can become columns, the chosen columns and the output file options.
 * Everything tied to one resolved query lives in a nested Configuration. updateQueryDependencies
 * builds it inside a repository runnable, initializeColumns then loads its attributes, and
 * observers are notified each time it is rebuilt. Column choices per query and the general options
 * are read from and written to dialog settings. restoreState must run before initialize or
 * updateQueryDependencies, because both read fDialogSettings without a null check.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.export;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.QueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.internal.query.IExportDescriptor;
import com.ibm.team.workitem.common.internal.query.util.ExportLocations;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryType;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.rcp.ui.internal.util.RepositoryOperationRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * Observers get a notification with no argument each time updateQueryDependencies replaces the
 * configuration, so pages can refresh their format and column lists.
 */
public class WorkItemExportWizardContext extends Observable {

	/**
	 * One export column. showLabel is true by default; false marks an identifier column, which
	 * saveState writes to the idColumns list and setAttributes reads back from it.
	 */
	public static class Column implements IAdaptable {
		public IQueryableAttribute attribute;
		public boolean showLabel;

		public Column(IQueryableAttribute att) {
			this.attribute = att;
			this.showLabel = true;
		}

		/**
		 * Adapts only to IQueryableAttribute, handing back the wrapped attribute; any other type
		 * gives null.
		 */
		public Object getAdapter(Class adapter) {
			if (IQueryableAttribute.class.equals(adapter)) {
				return attribute;
			}
			return null;
		}
	}

	private static final String SETTINGS_OVERWRITE = "overwrite";
	private static final String SETTINGS_OPEN_AUTOMATICALLY = "openAutomatically";
	private static final String SETTINGS_EXPORT_FORMAT = "exportFormat";
	private static final String SETTINGS_FILE_PATH_HISTORY = "filePathHistory";
	
	private static final String SETTINGS_COLUMNS = "columns";
	private static final String SETTINGS_ID_COLUMNS = "idColumns";
	
	private static final String SETTINGS_DELIMITER = "delimiter";
	private static final String SETTINGS_QUOTE_FIELDS = "quoteFields";
	private static final String SETTINGS_FILE_ENCODING = "fileEncoding";
	private static final String SETTINGS_INCLUDE_COLUMN_HEADERS = "includeColumnHeaders";
	/**
	 * Attribute identifiers left out of the attribute map, so they are never offered and are
	 * dropped even if a saved column list names them.
	 */
	private static final List<String> FILTERED_ATTRIBUTES = 
		Arrays.asList(new String[] { IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY });
		
	private IQueryDescriptorHandle fQueryDescriptorContext;
	private Configuration fConfiguration;

	/**
	 * History of file paths with the most recent first. restoreState fills it from settings and
	 * saveState rewrites it, capped at ten entries.
	 */
	private String[] fFilePaths;
	private String fFilePath;
	private boolean fOverwrite = false;
	private boolean fOpenAutomatically = true;
	/**
	 * Defaults below hold until restoreState finds a stored value; the delimiter starts as a tab.
	 */
	private String fDelimiter = Character.toString('\t');
	private boolean fIsQuoteFieldsEnabled = true;
	private boolean fIsColumnHeadersIncluded = true;
	private String fCharsetName = ExportLocations.FileEncoding.UTF16LE.getCharsetName();
	private IDialogSettings fDialogSettings;
	
	/**
	 * Stays false until checkExportPermitted runs and the permission check passes; the getter does
	 * not query the server itself.
	 */
	private boolean fIsExportPermitted = false;
	
	/**
	 * Snapshot of one resolved query with its export formats and attributes. The query and format
	 * list are fixed, while the chosen format and the selected columns change as the user edits
	 * them.
	 */
	private static class Configuration {

		/**
		 * Attributes may be null, which means the columns are not loaded yet. The mementos and
		 * query must be assigned before setAttributes, because it reads both fColumnMemento and
		 * getQuery().
		 */
		private Configuration(IQueryDescriptor query, List<IQueryableAttribute> attributes, List<IExportDescriptor> exportDescriptors, String defaultExport, 
				List<String> columnMemento, Set<String> idColumnMemento) {
			Assert.isNotNull(query);
			Assert.isNotNull(exportDescriptors);
			Assert.isNotNull(columnMemento);
			Assert.isNotNull(idColumnMemento);
			fQuery = query;
			fExportDescriptors = exportDescriptors;
			fColumnMemento = columnMemento;
			fIdColumnMemento = idColumnMemento;
			fExportDescriptor = findDefaultDescriptor(defaultExport, fExportDescriptors);
			setAttributes(attributes);
		}

		public IQueryDescriptor getQuery() {
			return fQuery;
		}
		
		public ITeamRepository getRepository() {
			// The query's origin is cast to the team repository it came from;
			// updateQueryDependencies compares these by identity to decide whether to reuse export
			// formats.
			return (ITeamRepository) fQuery.getOrigin();
		}
		
		public IProjectAreaHandle getProjectArea() {
			return fQuery.getProjectArea();
		}
		
		/**
		 * Returns a fresh list built from the values of a HashMap, so its order is not defined;
		 * null means the attributes have not been loaded.
		 */
		public List<IQueryableAttribute> getAllAttributes() {
			if (fAttributeMap != null) {
				return new ArrayList<IQueryableAttribute>(fAttributeMap.values());
			} else {
				return null;
			}
		}
		
		/**
		 * Returns the internal list, not a copy, so the add, remove and move operations show
		 * through it until setAttributes replaces it.
		 */
		public List<WorkItemExportWizardContext.Column> getSelectedColumns() {
			return fSelectedColumns;
		}
		
		/**
		 * Appends one column per attribute in the given order; any whose identifier is in
		 * idColumns starts with showLabel false.
		 */
		public void addColumns(List<IQueryableAttribute> attributes, Set<String> idColumns) {
			for (IQueryableAttribute queryableAttribute : attributes) {
				Column column = new Column(queryableAttribute);
				if (idColumns.contains(queryableAttribute.getIdentifier())) {
					column.showLabel = false;
				}
				fSelectedColumns.add(column);
			}
		}
		
		/**
		 * Column does not override equals, so removal matches the exact Column objects taken from
		 * the selected list.
		 */
		public void removeColumns(List<WorkItemExportWizardContext.Column> columns) {
			fSelectedColumns.removeAll(columns);
		}
		
		/**
		 * Columns are located by identity; a column whose target index falls outside the list is
		 * left where it is. Example: [A,B,C,D] moving [B,C] by +1 moves C first to give [A,B,D,C],
		 * then B to give [A,D,B,C].
		 */
		public void moveColumns(List<Column> columns, int indexChange) {
			List<Column> toBeMoved = new ArrayList<WorkItemExportWizardContext.Column>(columns);
			
			// when moving down, start with the last column so the moved columns keep their order
			if (indexChange > 0) {
				Collections.reverse(toBeMoved);
			}
			for (Column column : toBeMoved) {
				int index= fSelectedColumns.indexOf(column);
				int newIndex= index + indexChange;
				if (newIndex > -1 && newIndex < fSelectedColumns.size()) {
					fSelectedColumns.remove(index);
					fSelectedColumns.add(newIndex, column);
				}
			}			
		}
			
		public List<IExportDescriptor> getExportDescriptors() {
			return fExportDescriptors;
		}
		
		public void setExportDescriptor(IExportDescriptor exportDescriptor) {
			fExportDescriptor = exportDescriptor;
		}
		
		public IExportDescriptor getExportDescriptor() {
			return fExportDescriptor;
		}
		
		/**
		 * Picks the descriptor whose id equals defaultExport, else the first in the list; an empty
		 * list gives null. Example: ids [csv, xml] with "xml" gives xml, and with "html" or null
		 * gives csv.
		 */
		private IExportDescriptor findDefaultDescriptor(String defaultExport, List<IExportDescriptor> exportDescriptors) {
			if (!exportDescriptors.isEmpty()) {
				if (defaultExport != null) {
					for (IExportDescriptor descriptor : exportDescriptors) {
						if (defaultExport.equals(descriptor.getId())) {
							return descriptor;
						}
					}
				}
				return exportDescriptors.get(0);
			}
			return null;
		}
		/**
		 * Always starts a new empty selection, so a list taken earlier from getSelectedColumns
		 * goes stale. With null attributes the map stays null and the configuration counts as
		 * unloaded.
		 */
		private void setAttributes(List<IQueryableAttribute> allAttributes) {
			this.fSelectedColumns = new ArrayList<WorkItemExportWizardContext.Column>();
			this.fAttributeMap = null;
			if (allAttributes != null) {
				Map<String, IQueryableAttribute> attributeMap = new HashMap<String, IQueryableAttribute>();
				for (IQueryableAttribute queryableAttribute : allAttributes) {
					if (!FILTERED_ATTRIBUTES.contains(queryableAttribute.getIdentifier())) {
						attributeMap.put(queryableAttribute.getIdentifier(), queryableAttribute);
					}
				}
				List<IQueryableAttribute> selectedAttributes = new ArrayList<IQueryableAttribute>();
				// The selection comes from the saved memento, else the query's own result columns,
				// else the factory's default export set. Identifiers that are filtered or unknown
				// are skipped, so a memento [id, summary, approvals] where approvals is filtered
				// yields two columns.
				List<String> selectedColumns = fColumnMemento;
				if (selectedColumns.isEmpty()) {
					selectedColumns = QueryUtils.getColumnIdentifiers(getQuery().getExpression());
				}
				if (selectedColumns.isEmpty()) {
					selectedColumns = getFactory().getDefaultAttributeSet(IQueryableAttributeFactory.AttributeSet.EXPORT);
				}
				for (String column : selectedColumns) {
					IQueryableAttribute attribute = attributeMap.get(column);
					if (attribute != null) {
						selectedAttributes.add(attribute);
					}
				}
				fAttributeMap = attributeMap;
				addColumns(selectedAttributes, fIdColumnMemento);
			}
		}
		
		/**
		 * The factory is found through the query's type, so it matches the kind of item the query
		 * returns.
		 */
		private IQueryableAttributeFactory getFactory() {
			IQueryType type= QueryTypeRegistry.getQueryType(getQuery().getQueryType());
			return QueryableAttributes.getFactory(type.getQueryItemType());
		}		
		private final IQueryDescriptor fQuery;
		private final List<IExportDescriptor> fExportDescriptors;
		private IExportDescriptor fExportDescriptor;
		
		private Map<String, IQueryableAttribute> fAttributeMap;
		private List<Column> fSelectedColumns;
		
		private List<String> fColumnMemento;
		private Set<String> fIdColumnMemento;
	};

	/**
	 * Only stores the handle; nothing is resolved until initialize or one of the status checks
	 * runs.
	 */
	public WorkItemExportWizardContext(IQueryDescriptorHandle queryContext) {
		fQueryDescriptorContext = queryContext;
	}

	/**
	 * Resolves the query's small profile and reports an error if the query has parameter
	 * variables; the configuration is neither read nor changed.
	 */
	public IStatus isExportSupported(IRunnableContext context) {
		RepositoryOperationRunnable<IStatus> runnable = new RepositoryOperationRunnable<IStatus>() {
			@Override
			protected IStatus performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
				IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(fQueryDescriptorContext, IAuditableClient.class);
				IQueryDescriptor descriptor= (IQueryDescriptor) client.resolveAuditable(fQueryDescriptorContext, IQueryDescriptor.SMALL_PROFILE, new SubProgressMonitor(monitor, 50));
				if (descriptor.hasParameterVariables()) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", NLS.bind(Messages.WorkItemExportWizardContext_CAN_NOT_EXPORT_DESCRIPTION, descriptor.getName()));
				}
				return Status.OK_STATUS;
			}
		};
		return runnable.run(context);
	}
	
	/**
	 * Reuses the configured query when there is one, otherwise resolves the handle. As a side
	 * effect it caches the outcome in fIsExportPermitted, which isExportPermitted reads later.
	 */
	public IStatus checkExportPermitted(IRunnableContext context) {
		RepositoryOperationRunnable<IStatus> runnable = new RepositoryOperationRunnable<IStatus>() {
			@Override
			protected IStatus performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
				IQueryDescriptor queryDescriptor = null;
				if (fConfiguration != null) {
					queryDescriptor = fConfiguration.getQuery();
				} else {				
					IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(fQueryDescriptorContext, IAuditableClient.class);
					queryDescriptor= (IQueryDescriptor) client.resolveAuditable(fQueryDescriptorContext, IQueryDescriptor.SMALL_PROFILE, new SubProgressMonitor(monitor, 50));
				}
				IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(queryDescriptor, IQueryClient.class);
				// The error status carries no message.
				IStatus status = queryClient.hasExportQueryPermissions(queryDescriptor, monitor) ? Status.OK_STATUS : new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", null) ;
				fIsExportPermitted = !status.matches(IStatus.ERROR);
				return status;
			}
		};
		return runnable.run(context);
	}
	
	public boolean isExportPermitted() {
		return fIsExportPermitted;
	}
	
	/**
	 * Does work only on the first call, and only with a non-null handle; later calls return OK
	 * without touching the repository.
	 */
	public IStatus initialize(IRunnableContext context) {
		// basically this just sets up everything else
		if (fConfiguration == null && fQueryDescriptorContext != null) {
			return updateQueryDependencies(this.fQueryDescriptorContext, context);
		} else {
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Returns CANCEL when there is no configuration and OK when its attributes are already loaded.
	 * Otherwise it fetches every queryable attribute of the query's project area and rebuilds the
	 * selection from it, but only if the fetch succeeded.
	 */
	private IStatus initializeColumns(IRunnableContext context) {
		final Configuration configuration= fConfiguration;
		if (configuration == null) {
			return Status.CANCEL_STATUS;
		}
		if (configuration.getAllAttributes() != null) {
			return Status.OK_STATUS;
		}
		RepositoryOperationRunnable<List<IQueryableAttribute>> runnable = new RepositoryOperationRunnable<List<IQueryableAttribute>>() {
			@Override
			protected List<IQueryableAttribute> performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					monitor.beginTask(Messages.WorkItemExportWizardContext_LOADING_COLUMNS, 100);
					IQueryDescriptor query= configuration.getQuery();
					IQueryType type= QueryTypeRegistry.getQueryType(query.getQueryType());
					IQueryableAttributeFactory factory= QueryableAttributes.getFactory(type.getQueryItemType());
					IAuditableClient auditableClient= (IAuditableClient) ClientUtils.getClientLibrary(query, IAuditableClient.class);
					return factory.findAllAttributes(query.getProjectArea(), auditableClient, monitor);	
				} finally {
					monitor.done();
				}
			}
		};
		List<IQueryableAttribute> attributes= runnable.run(context);
		IStatus status= runnable.getStatus();
		if (status.isOK()) {
			fConfiguration.setAttributes(attributes);
		}
		return status;
	}	
		
	/**
	 * Rebuilds the configuration for another query. It returns OK at once if the handle names the
	 * query already configured, so reopening the same query keeps the user's column edits.
	 */
	public IStatus updateQueryDependencies(final IQueryDescriptorHandle handle, IRunnableContext context) {
		final Configuration oldConfiguration= fConfiguration;
		if (oldConfiguration != null) {
			if (oldConfiguration.getQuery().sameItemId(handle)) {
				return Status.OK_STATUS;
			}
		}		
		RepositoryOperationRunnable<Configuration> runnable = new RepositoryOperationRunnable<Configuration>() {
			@Override
			protected Configuration performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					monitor.beginTask(Messages.WorkItemExportWizardContext_LOADING_CONFIGURATION, 100);
					IAuditableClient client = (IAuditableClient) ClientUtils.getClientLibrary(handle, IAuditableClient.class);
					IQueryDescriptor descriptor= (IQueryDescriptor) client.resolveAuditable(handle, IQueryDescriptor.FULL_PROFILE, new SubProgressMonitor(monitor, 50));
					// Loaded attributes are reused only within the same project area. Reusing them
					// lets the new Configuration build its selection at once, and
					// initializeColumns then returns OK without fetching.
					List<IQueryableAttribute> attributes = oldConfiguration != null ? oldConfiguration.getAllAttributes() : null;
					// if we have the same project area use current attributes
					if (oldConfiguration == null || !oldConfiguration.getProjectArea().sameItemId(descriptor.getProjectArea())) {
						attributes = null;
					}
					List<IExportDescriptor> exportDescriptors = oldConfiguration != null ? oldConfiguration.getExportDescriptors() : null; 
					// Export formats are fetched again only when there is no old configuration or
					// the repository object differs.
					if (oldConfiguration == null || oldConfiguration.getRepository() != descriptor.getOrigin()) {
						QueryClient queryClient = (QueryClient) ClientUtils.getClientLibrary(handle, IQueryClient.class);
						exportDescriptors= queryClient.fetchExportDescriptors(new SubProgressMonitor(monitor, 50));
					}
					// The format chosen in the old configuration wins; otherwise the format id
					// saved in the dialog settings is used.
					String defaultExport = oldConfiguration != null && oldConfiguration.getExportDescriptor() != null ? oldConfiguration.getExportDescriptor().getId() : fDialogSettings.get(SETTINGS_EXPORT_FORMAT);
					
					// Column mementos are looked up under the new query's UUID, so each query
					// keeps its own saved columns.
					return new Configuration(descriptor, attributes, exportDescriptors, defaultExport, getSelectedColumnMemento(handle), getSelectedIdColumnMemento(handle));
				} finally {
					monitor.done();
				}
			}
			
		};
		// Observers are notified before the columns load, and after any rebuild attempt.
		fConfiguration = runnable.run(context);
		notifyConfigurationObservers();
		
		// The combined status has the highest severity of the configuration load and the column
		// load.
		MultiStatus resultStatus = new MultiStatus("com.ibm.team.workitem.rcp.ui", -1, null, null);
		resultStatus.add(runnable.getStatus());
		
		resultStatus.add(initializeColumns(context));
		
		return resultStatus;
	}

	/**
	 * Saved identifier columns sit in a settings section named after the query's UUID. A missing
	 * section or array gives an empty set.
	 */
	private Set<String> getSelectedIdColumnMemento(IQueryDescriptorHandle query) {
		IDialogSettings querySection = fDialogSettings.getSection(query.getItemId().getUuidValue());
		if (querySection != null) {
			String[] columns= querySection.getArray(SETTINGS_ID_COLUMNS);
			if (columns != null) {
				return new HashSet<String>(Arrays.asList(columns));
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Same section as the identifier columns. The saved array keeps its order and becomes the
	 * first choice in setAttributes; a missing entry gives an empty list.
	 */
	private List<String> getSelectedColumnMemento(IQueryDescriptorHandle query) {
		IDialogSettings querySection = fDialogSettings.getSection(query.getItemId().getUuidValue());
		if (querySection != null) {
			String[] columns= querySection.getArray(SETTINGS_COLUMNS);
			if (columns != null) {
				return Arrays.asList(columns);
			}
		}
		return Collections.emptyList();
	}

	public IQueryDescriptor getQuery() {
		if (fConfiguration != null) {
			return fConfiguration.getQuery();
		}
		return null;
	}

	public IExportDescriptor getExportDescriptor() {
		if (fConfiguration != null) {
			return fConfiguration.getExportDescriptor();	
		}
		return null;
	}

	public String getFilePath() {
		return fFilePath;
	}
	
	public String[] getFilePaths() {
		return fFilePaths;
	}

	public boolean overWriteExisting() {
		return fOverwrite;
	}

	public boolean openAutomatically() {
		return fOpenAutomatically;
	}

	public void setFilePath(String filePath) {
		fFilePath = filePath;
	}

	public void setOverwrite(boolean overwrite) {
		fOverwrite = overwrite;
	}

	public void setOpenAutomatically(boolean openAutomatically) {
		fOpenAutomatically = openAutomatically;
	}

	/**
	 * Ignored until a configuration exists.
	 */
	public void setFileFormat(IExportDescriptor exportDescriptor) {
		if (fConfiguration != null) {
			fConfiguration.setExportDescriptor(exportDescriptor);
		}
	}

	public boolean isInitialized() {
		if (fConfiguration != null) {
			return true;
		}
		return false;
	}

	public List<IExportDescriptor> getExportDescriptors() {
		if (fConfiguration != null) {
			return fConfiguration.getExportDescriptors();
		}
		return Collections.emptyList();
	}

	public List<IQueryableAttribute> getAllAttributes() {
		if (fConfiguration != null) {
			return fConfiguration.getAllAttributes();
		} else {
			return null;
		}
	}
	
	/**
	 * Columns added by the user always show their label, since no identifier set is passed.
	 */
	public void addColumns(List<IQueryableAttribute> attributes) {
		if (fConfiguration != null) {
			fConfiguration.addColumns(attributes, Collections.<String>emptySet());
		}
	}
	
	public void moveColumns(List<Column> columns, int indexChange) {
		if (fConfiguration != null) {
			fConfiguration.moveColumns(columns, indexChange);
		}
	}
	
	public void removeColumns(List<Column> columns) {
		if (fConfiguration != null) {
			fConfiguration.removeColumns(columns);
		}
	}
	
	public List<Column> getSelectedColumns() {
		if (fConfiguration != null) {
			return fConfiguration.getSelectedColumns();
		} else {
			return null;
		}
	}

	public ITeamRepository getTeamRepository() {
		if (fConfiguration != null) {
			return fConfiguration.getRepository();
		}
		return null;
	}
	
	/**
	 * The first history entry becomes the current file path. A key that is absent leaves the
	 * field's default as it was. The settings object is kept for the later memento and format
	 * lookups.
	 */
	void restoreState(IDialogSettings state) {
		fFilePaths = state.getArray(SETTINGS_FILE_PATH_HISTORY);
		if (fFilePaths == null) {
			fFilePaths= new String[0];
		}
		if (fFilePaths.length > 0) {
			fFilePath = fFilePaths[0];
		}
		String openAutomatically= state.get(SETTINGS_OPEN_AUTOMATICALLY);
		if (openAutomatically != null) {
			// Booleans are stored as text, so Boolean.valueOf reads "true" in any case as true and
			// anything else as false.
			fOpenAutomatically= Boolean.valueOf(openAutomatically);
		}
		String overwrite= state.get(SETTINGS_OVERWRITE);
		if (overwrite != null) {
			fOverwrite= Boolean.valueOf(overwrite);
		}
		
		String fileEncoding = state.get(SETTINGS_FILE_ENCODING);
		if (fileEncoding != null) {
			setFileEncoding(fileEncoding);
		}
		String delimiter = state.get(SETTINGS_DELIMITER);
		if (delimiter != null) {
			setDelimiter(delimiter);
		}		
		String quoteFields = state.get(SETTINGS_QUOTE_FIELDS);
		if (quoteFields != null) {
			setQuoteFieldsEnabled(Boolean.valueOf(quoteFields));
		}		
		String includeColumnHeaders = state.get(SETTINGS_INCLUDE_COLUMN_HEADERS);
		if (includeColumnHeaders != null) {
			setColumnHeadersIncluded(Boolean.valueOf(includeColumnHeaders));
		}
		this.fDialogSettings= state;
	}

	/**
	 * Writes the chosen format, path history, per-query columns and file options back into the
	 * settings.
	 */
	void saveState(IDialogSettings state) {
		if (getExportDescriptor() != null) {
			state.put(SETTINGS_EXPORT_FORMAT, getExportDescriptor().getId());
		}
		if (fFilePath != null) {
			// Moves the current path to the front, dropping a duplicate entry, and keeps at most
			// ten. Example: history [a,b,c] with b current becomes [b,a,c]; a new path d gives
			// [d,a,b,c].
			List<String> filePaths= new ArrayList<String>();
			filePaths.addAll(Arrays.asList(fFilePaths));
			filePaths.remove(fFilePath);
			filePaths.add(0, fFilePath);
			List<String> mruHistory= filePaths.subList(0, Math.min(filePaths.size(), 10));
			state.put(SETTINGS_FILE_PATH_HISTORY, mruHistory.toArray(new String[mruHistory.size()]));
		}
		List<Column> selectedColumns = getSelectedColumns();
		if (!selectedColumns.isEmpty()) {
			ArrayList<String> columns = new ArrayList<String>();
			ArrayList<String> idColumns = new ArrayList<String>();
			for (Column column : selectedColumns) {
				columns.add(column.attribute.getIdentifier());
				if (!column.showLabel) {
					idColumns.add(column.attribute.getIdentifier());
				}
			}
			// A new section named after the query's UUID stores the column identifiers in order,
			// plus the subset shown without a label.
			IDialogSettings columnSettings = state.addNewSection(getQuery().getItemId().getUuidValue());
			columnSettings.put(SETTINGS_COLUMNS, columns.toArray(new String[columns.size()]));			
			columnSettings.put(SETTINGS_ID_COLUMNS, idColumns.toArray(new String[idColumns.size()]));
			
		}
		state.put(SETTINGS_OPEN_AUTOMATICALLY, fOpenAutomatically);
		state.put(SETTINGS_OVERWRITE, fOverwrite);
		state.put(SETTINGS_FILE_ENCODING, getFileEncoding());
		state.put(SETTINGS_DELIMITER, getDelimiter());
		state.put(SETTINGS_INCLUDE_COLUMN_HEADERS, isColumnHeadersIncluded());
		state.put(SETTINGS_QUOTE_FIELDS, isQuoteFieldsEnabled());
	}

	public void setDelimiter(String delimiter) {
		this.fDelimiter = delimiter;
	}
	
	public String getDelimiter() {
		return fDelimiter;
	}

	public void setQuoteFieldsEnabled(boolean isQuoteStringsEnabled) {
		this.fIsQuoteFieldsEnabled = isQuoteStringsEnabled;
	}
	
	public boolean isQuoteFieldsEnabled() {
		return fIsQuoteFieldsEnabled;
	}
	
	public void setColumnHeadersIncluded(boolean isColumnHeadersIncluded) {
		this.fIsColumnHeadersIncluded  = isColumnHeadersIncluded;
	}

	public boolean isColumnHeadersIncluded() {
		return this.fIsColumnHeadersIncluded;
	}

	public void setFileEncoding(String charsetName) {
		this.fCharsetName = charsetName;
	}

	public String getFileEncoding() {
		return this.fCharsetName;
	}
	
	/**
	 * Observable notifies only after setChanged, and notifyObservers clears the flag again.
	 */
	private void notifyConfigurationObservers() {
		setChanged();
		notifyObservers();
	}

}
