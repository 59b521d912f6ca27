/*
 * Verb passing the lowercase and capitalized forms of "archived" to Verb.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.Verb;

public class Archived extends Verb {
	protected Archived() {
		super("archived", "Archived");
	}
}
