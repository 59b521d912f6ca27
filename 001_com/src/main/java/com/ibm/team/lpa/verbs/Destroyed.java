/*
 * Verb passing the lowercase and capitalized forms of "destroyed" to Verb.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.Verb;

public class Destroyed extends Verb {

	protected Destroyed() {
		super("destroyed", "Destroyed");
	}

}
