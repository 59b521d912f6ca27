/*
 * Describes a conflict on one versionable item using only string and boolean values. The conflict
 * type appears in three variants: plain, outgoing and proposed. Four versionable state ids are
 * given through setters of their own.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The conflict sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ConflictSyncDTO extends EObject {

	public void setCommonAncestorVersionableStateId(String value);

	/**
	 * LocalConflictSyncDTO in the sync package carries the outgoing and proposed variants, but not
	 * this plain one.
	 */
	public String getConflictType();

	public void setConflictType(String value);

	public String getConflictTypeOutgoing();

	public void setConflictTypeOutgoing(String value);

	public String getConflictTypeProposed();

	public void setConflictTypeProposed(String value);

	public boolean isContentConflict();

	public void setContentConflict(boolean value);

	public String getKind();

	public void setKind(String value);

	public void setOriginalSelectedContributorVersionableStateId(String value);

	public String getPathHint();

	public void setPathHint(String value);

	public boolean isPropertyConflict();

	public void setPropertyConflict(boolean value);

	public void setProposedContributorVersionableStateId(String value);

	public void setSelectedContributorVersionableStateId(String value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);
}
