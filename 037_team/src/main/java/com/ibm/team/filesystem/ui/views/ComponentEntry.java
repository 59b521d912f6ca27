/*
 * Holds one component row for editing: a name, optional details, a default flag, and a backing
 * source. That source is a ComponentWrapper, a source baseline or a source workspace component,
 * plus the repository and workspace connection used to reach data. getNamespace and
 * getBackingComponentItem each take the first non-null source, but in different orders. Entries
 * built from a baseline or workspace component stay read-only until onSaved clears those sources.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * Hold information about a workspace component entry.
 */
public class ComponentEntry {

	private String name = "";	 //$NON-NLS-1$
	private ComponentDetails details;
	private boolean isDefault;
	private ComponentWrapper component;
	private BaselineWrapper sourceBaseline;
	private WorkspaceComponentWrapper sourceComponent;
	private IWorkspaceConnection workspaceConnection;
	private ITeamRepository repo;
	
	public ComponentEntry(String name, boolean isDefault, ITeamRepository repo, IWorkspaceConnection workspaceConnection) {
		// Only the name is asserted non-null, via setName; repo and connection are stored
		// unchecked.
		setName(name);
		this.isDefault = isDefault;
		this.workspaceConnection = workspaceConnection;
		this.repo = repo;
	}
	
	public ComponentEntry(ComponentWrapper wrapper, ITeamRepository repo, IWorkspaceConnection workspaceConnection) {
		// The name is copied once from the wrapped component when the entry is built and is not
		// refreshed afterwards.
		this(wrapper.getComponent().getName(), false, repo, workspaceConnection);
		this.component = wrapper;
	}
	
	public ComponentEntry(WorkspaceComponentWrapper component, ITeamRepository repo, IWorkspaceConnection workspaceConnection) {
		this(component.getComponent().getName(), false, repo, workspaceConnection);
		this.sourceComponent = component;
	}
	
	public ComponentEntry(BaselineWrapper baseline, ITeamRepository repo, IWorkspaceConnection workspaceConnection) {
		this(baseline.getComponent().getName(), false, repo, workspaceConnection);
		this.sourceBaseline = baseline;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Assert.isNotNull(name);
		this.name = name;
	}

	public ComponentDetails getDetails() {
		return details;
	}

	public void setDetails(ComponentDetails details) {
		Assert.isNotNull(details);
		this.details = details;
	}

	public ComponentWrapper getComponent() {
		return component;
	}

	public void setComponent(ComponentWrapper component) {
		this.component = component;
	}

	public BaselineWrapper getSourceBaseline() {
		return sourceBaseline;
	}
	
	public WorkspaceComponentWrapper getSourceComponent() {
		return sourceComponent;
	}
	
	/**
	 * Baseline first, then source workspace component; a plain component yields a namespace only
	 * when a workspace connection exists, otherwise the result is null.
	 */
	public ItemNamespace getNamespace() {
		ItemNamespace ns = null;
		if (sourceBaseline != null) {
			ns = sourceBaseline.getNamespace();
		}
		else if (sourceComponent != null) {
			ns = sourceComponent.getNamespace();
		}
		else if (component != null && this.workspaceConnection != null) {
			ns = WorkspaceNamespace.create(this.workspaceConnection, component.getComponent());
		}
		return ns;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isEditable() {
		// can only edit components that were not populated from a workspace component or from a baseline
		return sourceBaseline == null && sourceComponent == null;
	}
	
	public synchronized void onSaved() {
		// Clearing both sources makes isEditable true and lets getNamespace and
		// getBackingComponentItem fall through to component.
		sourceBaseline = null;
		sourceComponent = null;
	}

	public boolean matches(IComponent toMatch) {
		IComponent component = getBackingComponentItem();
		// Matches by item id rather than identity, and is false when no source is set.
		return component != null && component.sameItemId(toMatch);
	}

	public IComponent getBackingComponentItem() {
		// Order here is component, then baseline, then workspace component; an entry given a
		// component through setComponent while also holding a baseline reports the component's
		// item here but the baseline's namespace.
		if (getComponent() != null)
			return getComponent().getComponent();
		else if (getSourceBaseline() != null)
			return getSourceBaseline().getComponent();
		else if (getSourceComponent() != null)
			return getSourceComponent().getComponent();
		return null;
	}
	
	public ComponentWrapper getBackingComponent() {
		IComponent item = getBackingComponentItem();
		if (item == null)
			return null;
		// A new wrapper is built on each call from repo and the backing item, so callers get
		// distinct instances.
		return new ComponentWrapper(repo, item);
	}

	protected ITeamRepository getRepository() {
		return repo;
	}
}
