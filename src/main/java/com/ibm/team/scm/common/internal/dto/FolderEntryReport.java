package com.ibm.team.scm.common.internal.dto;

import java.util.Map;

import com.ibm.team.scm.common.IVersionableHandle;

/**
 * The entries of a folder in a configuration: each child's name and the versionable it names.
 */
public interface FolderEntryReport {

	Map<String, IVersionableHandle> getEntries();
}
