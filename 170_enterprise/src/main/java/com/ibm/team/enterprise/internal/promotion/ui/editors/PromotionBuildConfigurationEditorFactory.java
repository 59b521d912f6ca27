/*
 * Maps a configuration element id to its promotion editor. The z/OS promotion id yields a
 * ZosPromotionConfigurationEditor, the IBM i id an IbmiPromotionConfigurationEditor, and any other
 * id yields null.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;

/**
 * Factory to create promotion build configuration editors. 
 */
public class PromotionBuildConfigurationEditorFactory implements IConfigurationElementEditorFactory {

	public AbstractConfigurationElementEditor createElementEditor(
			String elementId, String editorTitle) {

		// elementId must not be null, since equals is called on it.
		if (elementId.equals("com.ibm.team.enterprise.promotion.build")) { //$NON-NLS-1$
			return new ZosPromotionConfigurationEditor(elementId, editorTitle);
		} else if (elementId.equals("com.ibm.team.enterprise.ibmi.promotion.build")) { //$NON-NLS-1$
			return new IbmiPromotionConfigurationEditor(elementId, editorTitle);
		}

		return null;
	}

}
