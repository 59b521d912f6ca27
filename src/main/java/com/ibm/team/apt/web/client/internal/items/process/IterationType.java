/*
 * Exposes an iteration type DTO through IIterationType; beyond what UIItem provides, it only adds
 * getId, which returns the DTO's id field unchanged.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.team.apt.api.common.process.IIterationType;
import com.ibm.team.apt.web.client.internal.dto.IterationTypeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class IterationType extends UIItem<IterationTypeDTO> implements IIterationType {

	public IterationType(IterationTypeDTO source) {
		super(source);
	}

	@Override
	public String getId() {
		return fSource.id;
	}

}
