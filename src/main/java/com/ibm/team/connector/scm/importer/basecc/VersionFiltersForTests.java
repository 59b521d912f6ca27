package com.ibm.team.connector.scm.importer.basecc;

import java.util.LinkedHashMap;

import javax.wvcm.Workspace;

/**
 * This is VersionFilters that carries workspaces to generate filtered elements
 * from, to compare them to those imported.
 *
 */
public class VersionFiltersForTests extends VersionFilters
{
	/**
	 * Insertion order of the tags is kept. The filter types are shared with src through the copy
	 * constructor.
	 */
	final LinkedHashMap<String, Workspace> tags2Workspaces;
	
	public VersionFiltersForTests(VersionFilters src, LinkedHashMap<String, Workspace> tags2Workspaces) {
		super(src);
		this.tags2Workspaces = tags2Workspaces;
	}
}
