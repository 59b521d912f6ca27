package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.Serializable;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A Component
 */
public class Component extends FlowVisModel implements Serializable, Comparable<Component> {

	public enum PropertyId {
		NAME,
		NAME_DATE
	}

	private static final long serialVersionUID = -7046726323615716203L;

	/** The parent FlowNode */
	private FlowNode flowNode;
	/** This component's UUID */
	private String uuidString;
	/** This component's cached name, possibly out-of-date */
	private String name;
	/** The Date that name was last set, possibly out-of-date */
	private Date nameDate;
	/** A cached copy of the actual item, possibly out-of-date */
	private transient IComponent component;
	/** The UUID of this component */
	private transient UUID uuid; // lazily created from uuidString

	/**
	 * Make component from an IComponent
	 * @param parent
	 * @param component for initializing static values
	 */
	public Component(FlowNode parent, IComponent component) {
		this.flowNode = parent;
		this.component = component;
		// The component must be non-null. Its id is kept as a string so identity survives
		// serialization, since the item itself is transient.
		this.uuidString = component.getItemId().getUuidValue();
	}

	/** @return name or null */
	public String getName() {
		return this.name;
	}

	/** @return nameDate the last time name was set (vaguely) */
	public Date getNameDate() {
		return this.nameDate;
	}

	/** @return the component UUID */
	public UUID getUUID() {
		if (uuid == null) uuid = UUID.valueOf(uuidString);
		return uuid;
	}

	/** @return the IComponent
	 * @throws TeamRepositoryException */
	public IComponent getComponent(IProgressMonitor monitor) throws TeamRepositoryException {
		// Fetches from the repository only while nothing is cached; later calls return the cached
		// item without checking whether it is current.
		if (component == null){
			SubMonitor sub = SubMonitor.convert(monitor, 1);
			ITeamRepository repository = flowNode.getDiagram().getUtil().getRepository();
			IItemManager manager = repository.itemManager();
			IComponentHandle componentHandle =
					(IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(getUUID(), null);
			component =
					(IComponent) manager.fetchCompleteItem(componentHandle, 0, sub.newChild(1));
		}
		return component;
	}

	public void setComponent(IComponent component) {
		// Only an item with this component's id is cached; null or another item is ignored.
		if (component != null && component.getItemId().equals(getUUID())) {
			this.component = component; // cache
		}
	}

	/** @return the cached IComponent, possibly out-of-date */
	public IComponent getComponent() {
		// Searches only items the item manager already knows and never fetches, so this can still
		// return null.
		if (component == null){
			ITeamRepository repository = flowNode.getDiagram().getUtil().getRepository();
			IItemManager manager = repository.itemManager();
			for (Object o : manager.getKnownSharedItems(IComponent.ITEM_TYPE)) {
				if (o instanceof IComponent) {
					IComponent c = (IComponent) o;
					if (c.getItemId().equals(getUUID())) {
						component = c;
						break;
					}
				}
			}
		}
		return component;
	}

	/**
	 * @return the flowNode whose repository contains this Component
	 */
	public FlowNode getFlowNode() {
		return flowNode;
	}

	/** Comparable to facilitate sorting */
	@Override
	public int compareTo(Component o) {
		// A null argument sorts after this component.
		if (o == null) return -1;
		if (o == this) return 0;
		// Both names must be set, and the comparison ignores case.
		return getName().compareToIgnoreCase(o.getName());
	}

	/** for property sources */
	@Override
	public Object getPropertyValue(Object id) {
		PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
		// Ids that are not a PropertyId give null; there is no superclass fallback here.
		if (pid == null) return null;
		switch (pid) {
		case NAME:
			return getName();
		case NAME_DATE:
			return getNameDate();
		default:
			return null;
		}
	}

	/** for property sources */
	@Override
	protected void setPropertyValue2(Object id, Object value) {
		PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
		if (pid == null) return;
		switch (pid) {
		case NAME:
			// Null clears the name; values of any other type are ignored.
			if (value == null || value instanceof String)
				this.name = (String) value;
			break;
		case NAME_DATE:
			if (value == null || value instanceof Date)
				this.nameDate = (Date) value;
			break;
		default:
			break;
		}
	}

	public Date[] getRepoAccesses() {
		return new Date[] {
				nameDate,
				nameDate,
		};
	}
}
