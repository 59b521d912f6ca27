package com.ibm.team.build.common.model;

/**
 * The kind of a compile problem.
 */
public enum CompileProblemType {
	ERROR, WARNING;
}
