/*
 * Process area labelled "Project Area" and typed with IProjectAreaHandle.TYPE; its modified string
 * must parse.
 */
package com.ibm.team.lpa.events.process;

import java.text.ParseException;

public class ProjectArea extends ProcessArea implements IProjectArea {
	public ProjectArea(String uri, String modified) throws ParseException {
		super(uri, "Project Area", modified, IProjectAreaHandle.TYPE);
	}
}
