package com.ibm.team.jface.labelProviders;

import org.eclipse.jface.viewers.IViewerLabelProvider;

/**
 * Creates a label provider on demand.
 * 
 * Note that, when things go wrong, we prefer to provide computational labels that explain our predicament,
 * rather than pretending nothing happened.
 */
public interface ITypeLabelProviderFactory  {
	/**
	 * Each call may create a new label provider instance.
	 */
	public IViewerLabelProvider createTypeLabeler();
}
