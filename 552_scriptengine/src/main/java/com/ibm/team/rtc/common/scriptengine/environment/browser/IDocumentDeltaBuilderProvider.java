/*
 * Runs a modifier as one grouped change, returning its result or rethrowing its exception.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public interface IDocumentDeltaBuilderProvider {
	<V,E extends Exception> V compoundChange(IDocumentModifier<V, E> code) throws E;
}
