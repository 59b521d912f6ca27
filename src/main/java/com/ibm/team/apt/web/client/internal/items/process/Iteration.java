/*
 * Wraps an iteration DTO as an IIteration, reading flags straight from the DTO and turning its
 * string fields into handles and instants. Child and timeline handles are built on first request
 * and cached in fields, while start and end dates are parsed again from ISO strings on every call.
 * getDatesLabel combines both dates into one display label.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.IterationItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Iteration extends UIItem<IterationItemDTO> implements IIteration {
	
	private IUIItemHandle<ITimeline> fTimeline;
	private IUIItemHandle<IIteration>[] fChildren;

	public Iteration(IterationItemDTO source) {
		super(source);
	}

	@Override
	public IUIItemHandle<IIteration>[] getChildren() {
		// Built only once, so later changes to fSource.children are not seen because the cached
		// array is returned from then on. A null children list yields an empty array, not null.
		if (fChildren == null) {
			fChildren = new IUIItemHandle[0];
			if (fSource.children != null) {
				for (String child : fSource.children) {
					IUIItemHandle<IIteration> handle = UIItemHandle.fromHandle(child);
					JSArrays.push(fChildren, handle);
				}
			}
		}
		return fChildren;
	}

	@Override
	public IUIItemHandle<ITimeline> getTimeline() {
		if (fTimeline == null) {
			fTimeline = UIItemHandle.fromHandle(fSource.timeline);
		}
		return fTimeline;
	}
	
	@Override
	public boolean isArchived() {
		return fSource.archived;
	}

	@Override
	public boolean isCurrent() {
		return fSource.current;
	}

	@Override
	public boolean isBacklog() {
		return fSource.backlog;
	}

	@Override
	public boolean hasDeliverable() {
		return fSource.hasDeliverable;
	}
	
	public IInstant getStartDate() {
		IInstant startDateTime = null;
		// A missing start date gives null rather than an instant; otherwise the ISO string is
		// parsed to a JSDate, and its millisecond time becomes the Instant.
		if (fSource.startDate != null) {
			JSDate startDate = Stamp.fromISOString(fSource.startDate);
			startDateTime = Instant.time(startDate.getTime());
		}
		return startDateTime;
	}

	public IInstant getEndDate() {
		IInstant endDateTime = null;
		if (fSource.endDate != null) {
			JSDate endDate = Stamp.fromISOString(fSource.endDate);
			endDateTime = Instant.time(endDate.getTime());
		}
		return endDateTime;
	}
	
	public String getDatesLabel() {
		IInstant.InstantFormatOptions options = new IInstant.InstantFormatOptions();
		options.selector = "date"; //$NON-NLS-1$
		String start = getStartDate() == null ? Messages.Iteration_UNDEFINED_DATE : getStartDate().format(options);
		String end = getEndDate() == null ? Messages.Iteration_UNDEFINED_DATE : getEndDate().format(options);
		// With both dates absent the label is empty. With only one absent, that side reads
		// "unknown": a start date alone gives "[<formatted start> - unknown]".
		return getStartDate() == null && getEndDate() == null ? "" : NLS.bind(Messages.Iteration_ITERATION_TIMELINE, start, end); //$NON-NLS-1$
	}
}
