package com.ibm.team.jfs.app.query.ast;

/**
 * Base type for entries of a Query. Query checks for Term and Union by instanceof.
 */
public abstract class Node {
}
