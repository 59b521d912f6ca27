package com.ibm.team.jface.dashboard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewSite;

/**
 * Services a section gets from its container through init. Listeners registered here hear
 * collapse, expand, maximize, open and resize. There are two showAlert forms: the three-flag form
 * is deprecated, and hideAlert clears an alert from either form. getParameter and
 * getParameterValue both return null for an unknown name, so use hasParameter to tell a missing
 * parameter apart from a null value. createExecutableParameter takes the name of an attribute that
 * holds a class name, not the class name itself, and throws CoreException if the object cannot be
 * built. Jobs scheduled through getProgressService are tied to this site, and setBusy marks the
 * section busy in the UI. getContext returns null until setContext has been called.
 */
public interface ISectionSite {

	/**
	 * Adds the given listener to the list of section state listeners.
	 * 
	 * @param listener
	 *            the listener to be notified of state changes.
	 */
	public void addSectionListener(ISectionListener listener);

	/**
	 * Registers the given selection provider for the view that holds this
	 * section.
	 * 
	 * @param provider
	 *            the section selection provider.
	 */
	public void addSelectionProvider(ISelectionProvider provider);

	/**
	 * Returns the name of this section.
	 * 
	 * @return the name of this section.
	 */
	public String getName();

	/**
	 * Returns the section menu, if any.
	 * 
	 * @return the section menu or <code>null</code>.
	 */
	public Menu getSectionMenu();

	/**
	 * Returns the view site that holds this section.
	 * 
	 * @return the view site.
	 */
	public IViewSite getViewSite();

	/**
	 * @return <code>true</code> if the TeamCentral UI is currently visible,
	 *         <code>false</code> otherwise.
	 */
	public boolean isTeamCentralVisible();

	/**
	 * Update the teaser layout after something has either been hidden or was
	 * displayed.
	 */
	public void layoutTeaser();

	/**
	 * Performs layout after a content change.
	 */
	public void onContentChange();

	/**
	 * Removes the given listener from the list of section state listeners.
	 * 
	 * @param listener
	 *            the listener to be removed.
	 */
	public void removeSectionListener(ISectionListener listener);

	/**
	 * Sets the name of this section.
	 * 
	 * @param name
	 *            the name of this section.
	 */
	public void setName(String name);

	/**
	 * Shows the title bar's alert depending on the given parameters.
	 * 
	 * @param error
	 *            indicates if the alert area should indicate an error
	 * @param warning
	 *            the warning
	 * @param info
	 *            the info
	 */
	@Deprecated
	public void showAlert(boolean error, boolean warning, boolean info);

	/**
	 * Shows an alert icon to communicate an important message.
	 * 
	 * @param isIncompliantAlert
	 *            <code>true</code> if an alert is issued
	 * @param isSpecificNews
	 *            <code>true</code> if the message is for the content;
	 *            <code>false</code> otherwise
	 * 
	 * @see #hideAlert()
	 */
	public void showAlert(boolean isIncompliantAlert, boolean isSpecificNews);

	/**
	 * Hides the alert from the UI.
	 * 
	 * @see #showAlert(boolean, boolean)
	 * @see #showAlert(boolean, boolean, boolean)
	 */
	public void hideAlert();

	/**
	 * Returns true if there is a parameter with the given name
	 * 
	 * @param name
	 *            the name of the parameter
	 * @return true if a parameter with the given name exists
	 */
	public boolean hasParameter(String name);

	/**
	 * Returns a parameter of this section identified by its name.
	 * 
	 * @param name
	 *            the parameter's name.
	 * @return the parameter or <code>null</code> if the parameter could not be
	 *         found.
	 */
	public String getParameter(String name);

	/**
	 * Returns the plain text value specified by the parameter identified by its
	 * name.
	 * 
	 * @param name
	 *            the parameter's name.
	 * @return the parameter's value as String or <code>null</code> if no such
	 *         parameter can be found.
	 */
	public String getParameterValue(String name);

	/**
	 * Creates an executable extension.
	 * 
	 * @param name
	 *            the name of the attribute that specifies the name of the
	 *            executable extension class to use.
	 * @return the executable extension object.
	 * @throws CoreException
	 *             if the executable cannot be created.
	 */
	public Object createExecutableParameter(String name) throws CoreException;

	/**
	 * Returns the section site progress service.
	 * 
	 * @return the section site progress service.
	 * 
	 */
	public ISectionSiteProgressService getProgressService();

	/**
	 * Associates the given context id to this site.
	 * 
	 * @param contextId
	 *            the context to associate.
	 */
	public void setContext(String contextId);

	/**
	 * Returns the currently assigned context.
	 * 
	 * @return the context or <code>null</code> if none is assigned to this
	 *         site.
	 */
	public String getContext();

	/**
	 * Sets the busy state of this section.
	 * 
	 * @param isBusy
	 *            <code>true</code> if the section is busy, <code>false</code>
	 *            otherwise.
	 */
	public void setBusy(boolean isBusy);

}
