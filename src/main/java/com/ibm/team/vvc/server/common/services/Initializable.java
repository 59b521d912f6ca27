/*
 * Declares one init() callback that takes no arguments and returns nothing.
 */
package com.ibm.team.vvc.server.common.services;

public interface Initializable {

	void init();
}
