/*
 * Eleven IVerb constants, one per verb class in this package, each created once when Verbs is
 * initialized. Nine of those classes have protected constructors, so outside this package these
 * constants are how code obtains them.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.IVerb;

public class Verbs {
	public static final IVerb Created = new Created();
	public static final IVerb Retrieved = new Retrieved();
	public static final IVerb Updated = new Updated();
	public static final IVerb Deleted = new Deleted();
	public static final IVerb Archived = new Archived();
	
	public static final IVerb Added = new Added();
	public static final IVerb Removed = new Removed();

	public static final IVerb Initialized = new Initialized();
	public static final IVerb Destroyed = new Destroyed();

	public static final IVerb Started = new Started();
	public static final IVerb Completed = new Completed();
}
