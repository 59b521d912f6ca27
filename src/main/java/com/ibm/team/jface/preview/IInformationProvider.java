package com.ibm.team.jface.preview;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *	Used by {@link IDomainAdapter}s to provide information describing an input object.
 */
public interface IInformationProvider {
	
	/**
	 * Called to provide information for an input object.
	 * The provided information can be an arbitrary html fragment, or even a complete invalid document.
	 * If the provider needs to use long running operations to load data for the domain object it should do this in the provided monitor.
	 * @param headDefinitions
	 *            {@link HashMap} of definitions appearing in the HTML
	 *            <code>head</code> tag
	 * @param strBuffer
	 *            <code>StringBuffer</code> with the content of the
	 *            <code>body</code> tag
	 * @param subject
	 *            object to be generated
	 * @param info
	 *            information for customizing generation
	 * @param monitor progress monitor used to observe generation progress, may be <code>null</code>
	 */
	void generateContentAsHTML(HashMap headDefinitions, StringBuffer strBuffer, Object subject, IDomainAdapter.Info info, IProgressMonitor monitor);

}
