// Stand-in for the semantic-web support types com.webify.wsf.support (no registry serves them).
package com.webify.wsf.support.types;

/**
 * A typed value of a query result. The parts in the build only pass it on, so it has no members
 * yet.
 */
public class TypedLexicalValue {
}
