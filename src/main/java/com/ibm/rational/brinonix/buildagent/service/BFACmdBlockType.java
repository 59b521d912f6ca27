package com.ibm.rational.brinonix.buildagent.service;

/**
 * The kinds of command block the server sends to a build agent: a block of command lines run in a
 * working directory, or a file transferred to the agent's system.
 */
public enum BFACmdBlockType {
	/** Command lines that the agent runs, in order, in the block's working directory. */
	EXECCOMMANDS,
	/** A local file that is sent to the agent and written at the block's destination path. */
	FILE
}
