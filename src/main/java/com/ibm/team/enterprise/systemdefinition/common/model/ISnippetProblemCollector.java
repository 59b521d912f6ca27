package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * Receives the problems of one parse of an Ant snippet. A parse starts with beginReporting, reports
 * each problem it finds and ends with endReporting; the problems of the parse then replace those of
 * the previous one.
 */
public interface ISnippetProblemCollector {

	void beginReporting();

	void report(ISnippetProblem problem);

	void endReporting();
}
