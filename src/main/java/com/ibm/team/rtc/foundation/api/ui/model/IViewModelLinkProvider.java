/*
 * Resolves a LinkElement into a list of source and target entry pairs, each with its property
 * column, reading the model through the given reader.
 */
package com.ibm.team.rtc.foundation.api.ui.model;

import java.util.List;

public interface IViewModelLinkProvider {
	public static class LinkDescriptor {
		public final IViewEntry<?> source, target;
		public final IPropertyColumn column;
		
		public LinkDescriptor(IViewEntry<?> source, IViewEntry<?> target, IPropertyColumn column) {
			this.source= source;
			this.target= target;
			this.column= column;
		}
	}
	
	public List<LinkDescriptor> getLinkEntries(LinkElement linkEntry, IViewModelReader modelReader);
}
