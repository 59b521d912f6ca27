/*
 * Wraps a development line DTO as an ITimeline; the only behaviour it adds over UIItem is reading
 * the archived flag from the DTO.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.web.client.internal.dto.DevelopmentLineDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Timeline extends UIItem<DevelopmentLineDTO> implements ITimeline {

	public Timeline(DevelopmentLineDTO source) {
		super(source);
	}
	@Override
	public boolean isArchived() {
		return fSource.archived;
	}
}
