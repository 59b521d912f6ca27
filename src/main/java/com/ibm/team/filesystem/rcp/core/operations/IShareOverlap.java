package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

/**
 * interface describing a <code>IProject</code> that overlaps with existing <code>IShares</code>.
 */
public interface IShareOverlap {
	
	/**
	 * The <code>IConnection</code> for which this share overlaps
	 * @return	the <code>IConnection</code> for which this share overlaps
	 */
	public IConnection getConnection();

	/**
	 * The <code>IComponentHandle</code> for which this share overlaps
	 * @return	the <code>IComponentHandle</code> for which this share overlaps
	 */
	public IComponentHandle getComponent();

	/**
	 * Return the <code>IProject</code> for which overlapping shares were detected.
	 * @return the project being checked for overlap
	 */
	public IProject getProject();
	
	/**
	 * Return the shares that were found to overlap.
	 * @return the shares that were found to overlap.
	 */
	public Collection<IShare> getOverlappingShares();
	
	/**
	 * Return the unshared projects that were found to overlap.
	 * @return  the unshared projects that were found to overlap.
	 */
	public Collection<IProject> getOverlappingProjects();

}
