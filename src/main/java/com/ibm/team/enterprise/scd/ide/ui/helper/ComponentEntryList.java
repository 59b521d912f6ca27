package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;

import java.util.List;
import java.util.Map;

/**
 * This is helper class that encapsulates a List of ComponentEntry objects for some specified label. This labels
 * are used to create title in tooltip.
 */
public class ComponentEntryList {
	private List<IComponentEntry> componentEntries;
	private Map<UUID, IComponent> componentNameMap;
	private String label;
	
	public ComponentEntryList(String label, List<IComponentEntry> componentEntries, Map<UUID, IComponent> componentNameMap) {
		this.label = label;
		this.componentEntries = componentEntries;
		this.componentNameMap = componentNameMap;
	}
	
	public String getLabel() {
		return label;
	}

	public List<IComponentEntry> getComponents() {
		return componentEntries;
	}
	
	/**
	 * Falls back to the component's UUID string when there is no name map or the map has no entry
	 * for this component, so the result is never the name map's null.
	 */
	public String resolveName(IComponentEntry componentEntry) {
		String name = componentEntry.getComponent().getItemId().getUuidValue();
		if (componentNameMap != null) {
			IComponent component = componentNameMap.get(componentEntry.getComponent().getItemId());
			if (component != null) {
				name = component.getName();
			}
		}
		return name;
	}

}
