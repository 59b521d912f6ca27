/*
 * Verb passing the lowercase and capitalized forms of "retrieved"; publicly constructible.
 */
package com.ibm.team.lpa.verbs;

import com.ibm.team.lpa.events.Verb;

public class Retrieved extends Verb {

	public Retrieved() {
		super("retrieved", "Retrieved");
	}

}
