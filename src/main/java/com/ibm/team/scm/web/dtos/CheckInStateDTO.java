/*
 * Describes one check-in state of an item, with its change and versionable state. Predecessors
 * link back to earlier states and next links forward to a later one.
 */
package com.ibm.team.scm.web.dtos;

import com.ibm.jdojo.lang.DojoObject;

public class CheckInStateDTO extends DojoObject {
	/**
	 * Values for the type field, numbered 0 through 7.
	 */
	public static final int TYPE_BEFORE = 0;
	public static final int TYPE_AFTER = 1;
	public static final int TYPE_MERGE = 2;
	public static final int TYPE_UNDO = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_ADDITION = 5;
	public static final int TYPE_RENAME = 6;
	public static final int TYPE_MOVE = 7;

	public String date;
	public int index;

	public String comment;

	public int type;

	public ChangeDTO change;

	public Versionable state;

	public CheckInStateDTO[] predecessors;

	public CheckInStateDTO next;
}
