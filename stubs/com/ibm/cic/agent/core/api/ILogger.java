// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.api;

/**
 * The agent's log. A message may hold {0}, {1}... for the arguments.
 */
public interface ILogger {

	void info(String message, Object... args);

	void debug(String message, Object... args);
}
