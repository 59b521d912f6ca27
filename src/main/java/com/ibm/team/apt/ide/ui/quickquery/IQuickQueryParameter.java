package com.ibm.team.apt.ide.ui.quickquery;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A proposed value for an attribute, as returned by getParameterProposals.
 */
public interface IQuickQueryParameter {

	/**
	 * Returns the keyword of this parameter.
	 */
	String getKeyword();

	String getDescription();

	ImageDescriptor getIcon();
}
