/*
 * Verb passing the lowercase and capitalized forms of "added" to Verb.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.Verb;

public class Added extends Verb {

	protected Added() {
		super("added", "Added");
	}
}
