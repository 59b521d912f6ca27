package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

/**
 * IBMi version of the ReferenceAction class. Provides all needed extensions
 * for Translator references and Optional BuildDef.
 */
public class TranslatorReferencesAction2 extends TranslatorReferencesAction {

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal.TranslatorReferencesAction#hasOptionalBuildDef()
	 */
	@Override
	protected boolean hasOptionalBuildDef() {
		// Always reports an optional build definition; everything else comes from the parent
		// action.
		return true;
	}
	
}
