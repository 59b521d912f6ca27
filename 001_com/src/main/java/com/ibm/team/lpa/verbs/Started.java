/*
 * Verb passing the lowercase and capitalized forms of "started" to Verb.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.Verb;

public class Started extends Verb {
	protected Started() {
		super("started", "Started");
	}
}
