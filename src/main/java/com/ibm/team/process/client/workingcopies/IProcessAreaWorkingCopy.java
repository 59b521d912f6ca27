package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * A working copy for process areas. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProcessAreaWorkingCopy extends IProcessContainerWorkingCopy {
	/**
	 * The team membership list property id.
	 */
	static final String MEMBERS_PROPERTY_ID = "teamMembers"; //$NON-NLS-1$
	/**
	 * The administrator list property id.
	 */
	static final String ADMINISTRATORS_PROPERTY_ID = "administrators"; //$NON-NLS-1$
	/**
	 * The process area's customization property id.
	 */
	static final String PROCESS_CUSTOMIZATION_PROPERTY_ID = "processCustomization"; //$NON-NLS-1$
	
	/**
	 * The event property id for customization changes.
	 */
	static final String CUSTOMIZATION_EVENT_PROPERTY = PROCESS_CUSTOMIZATION_PROPERTY_ID; 
	/**
	 * The event property id for process description changes.
	 */
	static final String PROCESS_DESCRIPTION_EVENT_PROPERTY = "processDescription"; //$NON-NLS-1$
	
	/**
	 * Returns the underlying process area.
	 */
	IProcessArea getUnderlyingProcessArea();

	/**
	 * Returns the working copy for the administrators.
	 */
	public IContributorListWorkingCopy getAdministrators();
	
	/**
	 * Returns the working copy for the team.
	 */
	public ITeamWorkingCopy getTeam();
	
	/**
	 * Adds the given members to the underlying process area. 
	 * @param members The array of contributors to add as members to the team.
	 * @see IContributorListWorkingCopy#addContributors(IContributor[])
	 */
	public void addMembers(IContributor[] members);
	
	/**
	 * Removes the given members from the underlying process area.
	 * @param members The array of contributors to remove from the team membership.
	 * @see IContributorListWorkingCopy#removeContributors(IContributorHandle[])
	 */
	public void removeMembers(IContributorHandle[] members);
	
	/**
	 * Returns the list of members of this process area working copy.
	 * @return The <code>List</code> of members
	 */
	public List getMembers();
	
	/**
	 * Returns the role cast of a particular contributor in this working copy.
	 * @param contributor The handle of the contributor whose roles are asked for
	 * @return the roles of this contributor
	 */
	public IRole[] getRoleCast(IContributorHandle contributor);
	
	/**
	 * Sets the role cast of a particular contributor in this working copy.
	 * @param contributor The handle of the contributor whose roles are set
	 * @param roles the roles that this contributor should have
	 */
	public void setRoleCast(IContributorHandle contributor, IRole[] roles);
	
	/**
	 * Returns the current process customization for this process area.
	 */
	public IDocument getProcessCustomization();
	
	/**
	 * Resets the current process customization for the underlying process area.
	 */
	public void resetProcessCustomization();
	
	/**
	 * Creates a new process customization for this process area.
	 */
	public void createProcessCustomization();
	
	/**
	 * Discards the current process customization for this process area.
	 */
	public void discardProcessCustomization();
	
	/**
	 * Returns the process-name of the underlying process. 
	 */
	public IDocument getProcessName();
	
	/**
	 * Returns the process-summary of the underlying process. 
	 */
	public IDocument getProcessSummary();
	
	/**
	 * Returns the process-contentURL of the underlying process. 
	 */
	public IDocument getProcessContentURL();
}
