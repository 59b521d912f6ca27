/*
 * Callback that receives the active delta builder and returns a V or throws an E.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public interface IDocumentModifier<V,E extends Exception> {
	V run(DocumentDeltaBuilder deltaBuilder) throws E;
}
