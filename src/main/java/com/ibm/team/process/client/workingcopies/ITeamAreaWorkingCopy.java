package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IDevelopmentLine;

import org.eclipse.jface.text.IDocument;

/**
 * A working copy for team areas. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface ITeamAreaWorkingCopy extends IProcessAreaWorkingCopy {
	/**
	 * The development line property id.
	 */
	static final String DEVELOPMENT_LINE_PROPERTY_ID = "developmentLine"; //$NON-NLS-1$
	/**
	 * The event property id for development line changes.
	 */
	static final String DEVELOPMENT_LINE_EVENT_PROPERTY = DEVELOPMENT_LINE_PROPERTY_ID;
	
	/**
	 * Returns the development line of the team area.
	 */
	public IDocument getDevelopmentLine();
	
	/**
	 * Returns whether the development line is inherited.
	 */
	public boolean isDevelopmentLineInherited();
	
	/**
	 * Sets the development line of the team area.
	 */
	public void setDevelopmentLine(IDevelopmentLine line);
	
	/**
	 * Returns the development line item for the team area.
	 */
	public IDevelopmentLine getDevelopmentLineItem();
}
