package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

/**
 * Action to trigger the query for system definitions that reference a particular system definition.
 */
public class TranslatorReferencesAction2 extends TranslatorReferencesAction {
	/**
	 * Identical to the parent action except that this returns true.
	 */
	@Override
	protected boolean hasOptionalBuildDef() {
		return true;
	}
}
