package com.ibm.team.build.internal.service.oslc.query;

/**
 * Base type for entries of a Query. Query checks for Term and Union by instanceof.
 */
public abstract class Node {
}
