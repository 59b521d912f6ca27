/*
 * Wraps a ProcessNatureDTO. The constructor copies its key/value property list into a map once, so
 * later lookups by name go through that map. The label falls back to the item id when no name is
 * set. isTraditional is derived from the processType property.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.web.client.internal.dto.ProcessNatureDTO;
import com.ibm.team.apt.web.client.internal.dto.PropertyDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ProcessNature extends UIItem<ProcessNatureDTO> implements IProcessNature {

	private final JSMap<String> fProperties;

	public ProcessNature(ProcessNatureDTO source) {
		super(source);
		fProperties = new JSMap<String>();

		// The property list may be missing from the DTO. In that case the map stays empty and
		// every property lookup returns null.
		if (fSource.properties != Undefined.VALUE()) {
			for (PropertyDTO property : fSource.properties) {
				// If a key appears more than once, the later entry overwrites the earlier one.
				fProperties.put(property.key, property.value);
			}
		}
	}

	@Override
	public String getLabel() {
		// A null name falls back to the item id, so a nature always has some label to display.
		return fSource.name != null ? fSource.name : getItemId();
	}

	public String getProperty(String name) {
		// Absent names give null, so callers must not rely on an empty string.
		return fProperties.contains(name) ? (String) fProperties.get(name) : null;
	}

	public boolean isTraditional() {
		// Only the exact value "traditional" makes this true. A missing property yields null here
		// and so returns false.
		if (getProperty("processType") != "traditional") { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}
}
