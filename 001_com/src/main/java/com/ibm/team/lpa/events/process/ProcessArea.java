/*
 * Base process-area resource that passes URI, label and types to ResourceContent and parses the
 * modified string into a Timestamp once, at construction; a string DateUtil cannot parse throws
 * ParseException and no instance is built.
 */
package com.ibm.team.lpa.events.process;

import com.ibm.team.lpa.resources.IType;
import com.ibm.team.lpa.resources.ResourceContent;

import java.sql.Timestamp;
import java.text.ParseException;

public class ProcessArea extends ResourceContent implements IProcessArea {
	
	protected ProcessArea(String uri, String label, String modified, IType ...types) throws ParseException {
		super(uri, label, types);
		_modified = app.DateUtil.getTimestamp(modified);
	}

	Timestamp _modified;

	@Override
	public Timestamp getModified() {
		return _modified;
	}

}
