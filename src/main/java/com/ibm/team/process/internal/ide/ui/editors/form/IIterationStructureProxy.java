/*
 * Read view of an iteration structure's development lines and iteration types. Listeners are
 * notified of changes through PROP_STRUCTURE or PROP_ELEMENTS events.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IDevelopmentLine;

import org.eclipse.jface.util.IPropertyChangeListener;

public interface IIterationStructureProxy {
	/**
	 * In the working-copy implementation, PROP_STRUCTURE carries no values, while PROP_ELEMENTS
	 * carries the updated proxies as its new value.
	 */
	public static final String PROP_STRUCTURE = "structure"; //$NON-NLS-1$
	public static final String PROP_ELEMENTS = "elements"; //$NON-NLS-1$
	
	public IDevelopmentLineProxy[] getDevelopmentLines();
	public IIterationTypeProxy[] getAllIterationTypes();
	public void addPropertyChangeListener(IPropertyChangeListener listener);
	public void removePropertyChangeListener(IPropertyChangeListener listener);
	public IDevelopmentLineProxy getDevelopmentLineProxy(IDevelopmentLine developmentLine);
	public IDevelopmentLineProxy getProjectDevelopmentLine();
	public boolean isProjectDevelopmentLine(IDevelopmentLineProxy lineProxy);
}
