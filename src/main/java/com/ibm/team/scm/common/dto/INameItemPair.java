package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A segment of a path: the name a versionable has in its parent folder, and the versionable.
 */
public interface INameItemPair {

	String getName();

	IVersionableHandle getItem();
}
