package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsFindShareablesList implements IParameterWrapper {

	public ParmsFindShareable[] entries;

	public ParmsFindShareablesList() {
	}

	/**
	 * One versionable to look for in the local sandboxes: the workspace and component it is in, its
	 * item id and its type ("file" or "folder"; any other value stands for a symbolic link).
	 */
	public static class ParmsFindShareable implements IParameterWrapper {

		public ParmsWorkspace workspace;
		public String componentItemId;
		public String versionableItemId;
		public String versionableItemType;

		public ParmsFindShareable() {
		}
	}
}
