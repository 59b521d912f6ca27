/*
 * Holds the working copy of a metadata query being edited, together with its project area,
 * repository, display name and the dirty and new flags the editor reads. A listener on the query
 * marks the input dirty on each change and forwards each event, wrapped in a
 * WorkingCopyChangeEvent, to the listeners added through addListener. The display name stays
 * separate from the query's own name until the editor syncs it after a save.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.common.query.util.MetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.ui.query.control.BasicQueryEditorControlFactory;
import com.ibm.team.enterprise.metadata.ui.query.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class QueryEditorInput implements IEditorInput {

	private IMetadataQuery metadataQuery;
	
	// The repository of the editor input.
	private ITeamRepository repository;
	
	private boolean isDirty = false;

	private String name;
	
	private IProjectAreaHandle projectArea;
	
	/**
	 * True when no query was supplied; the editor then creates instead of modifying, and clears
	 * the flag after the first successful save.
	 */
	private boolean isNew;
	
	private BasicQueryEditorControlFactory controlFactory;
	
	/**
	 * Created on the first addListener call.
	 */
	private List<IWorkingCopyListener> listeners; 
	
	/**
	 * Constructor that creates a new, empty editor input
	 * 
	 * @param projectArea
	 */
	public QueryEditorInput(IProjectAreaHandle projectArea) {
		this(projectArea, null);
	}
	
	/**
	 * Constructor to create a new editor with the given query
	 * or null if a new query.
	 * 
	 * @param metadataQuery
	 */
	public QueryEditorInput(IProjectAreaHandle projectArea, IMetadataQuery metadataQuery) {
		try {
			this.projectArea = projectArea;
			this.repository = (ITeamRepository)projectArea.getOrigin();
			if (metadataQuery == null) {
				isNew = true;
				name = Messages.QueryEditorInput_NEW_NAME;
				// A new query starts with an empty name, the repository URI, the project area's
				// UUID and an empty Statement, while the display name is the localized
				// placeholder.
				this.metadataQuery = new MetadataQuery("", repository.getRepositoryURI(), projectArea.getItemId().getUuidValue(), new Statement()); //$NON-NLS-1$
			} else {
				isNew = false;
				name = metadataQuery.getName();
				this.metadataQuery = metadataQuery; 
			}
			
			this.metadataQuery.addListener(new IMetadataQueryChangeListener() {
				public void queryChanged(MetadataQueryChangeEvent event) {
					// The flag is set before notifying, so listeners that call isDirty already see
					// true.
					isDirty = true;
					for (IWorkingCopyListener listener : listeners) {
						listener.workingCopyChanged(new WorkingCopyChangeEvent(event));
					}
				}
			});
			
			
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the input may be left partly set up.
			e.printStackTrace();
		}
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return Messages.QueryEditorInput_TOOLTIP;
	}

	public BasicQueryEditorControlFactory getControlFactory() {
		// One factory per input, created on first request.
		if (controlFactory == null) {
			controlFactory = new BasicQueryEditorControlFactory();
		}
		return controlFactory;
	}
	
	public Statement getStatement() {
		return metadataQuery.getStatement();
	}
	
	public void addListener(IWorkingCopyListener listener) {
		if (listeners == null) listeners = new ArrayList<IWorkingCopyListener>();
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class arg0) {
		return null;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}
	
	public ITeamRepository getTeamRepository() {
		return repository;
	}
	
	public IMetadataQuery getMetadataQuery() {
		return metadataQuery;
	}
	
	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
	public boolean isDirty() {
		return isDirty;
	}
	
	public boolean isNew() {
		return isNew;
	}
	
	/**
	 * Two inputs are equal when they have the same project area item id and the same query name;
	 * an input missing either value equals nothing. For example, two inputs for queries both named
	 * the same in one project area compare equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof QueryEditorInput)) return false;
		
		if (projectArea == null || metadataQuery == null) return false;
		
		QueryEditorInput aInput = (QueryEditorInput)obj;
		IProjectAreaHandle aProjectArea = aInput.getProjectArea();
		IMetadataQuery aMetadataQuery = aInput.getMetadataQuery();

		if (aProjectArea == null || aMetadataQuery == null) return false;

		return projectArea.getItemId().equals(aProjectArea.getItemId()) && metadataQuery.getName().equals(aMetadataQuery.getName());
	}

	public void setIsNew(boolean b) {
		isNew = b;
		
	}

	/**
	 * Called by the editor after a successful save to match the query's current name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
}
