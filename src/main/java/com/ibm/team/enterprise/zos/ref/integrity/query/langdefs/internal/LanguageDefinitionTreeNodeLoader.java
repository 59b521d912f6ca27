/*
 * Builds a LanguageDefinitionTreeNode for the given id; any exception from the constructor is
 * printed and null is returned instead, so callers must check for null.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ITreeNodeLoader;

public class LanguageDefinitionTreeNodeLoader implements ITreeNodeLoader {

	@Override
	public final LanguageDefinitionTreeNode getTreeNode(Object id) {

		LanguageDefinitionTreeNode result = null;
		try {
			result = new LanguageDefinitionTreeNode(id);
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

}
