package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * The parsed form of the Ant snippet of a translator, kept in step with the snippet text.
 */
public interface IAntSnippetModel {

	/**
	 * Parses the snippet again if its text changed since the last parse.
	 */
	void reconcile();

	/**
	 * Detaches the model from its text; it cannot be used afterwards.
	 */
	void dispose();
}
