/*
 * Holds one access context list: its URI, its contexts and its tool type, which may be null. The
 * constructor copies the caller's list, but getAccessContexts returns the internal copy itself.
 */
package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import java.util.ArrayList;
import java.util.List;

public class AccessContextList {
	public enum ToolType {
		CCM, QM, RM, DM, GC
	}

	private final String uri;
	private final List<AccessContext> accessContexts;
	private final ToolType toolType;

	public AccessContextList(String uri, List<AccessContext> accessContexts, ToolType toolType) {
		this.uri = uri;
		this.accessContexts = new ArrayList<AccessContext>(accessContexts);
		this.toolType = toolType;
	}

	public String getUri() {
		return uri;
	}

	public List<AccessContext> getAccessContexts() {
		return accessContexts;
	}

	public ToolType getToolType() {
		return toolType;
	}
}
