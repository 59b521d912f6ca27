/*
 * Packaging variant of the add-comment editor. It overrides only two hooks: the build definition
 * template IDs, returned as three fixed IDs in a new array on each call, and the definition label,
 * which uses the package definition message.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PackagingAddWorkItemCommentEditor extends AbstractAddWorkItemCommentEditor {

	protected String[] getBuildDefinitionTemplateIds () {
		return new String[] {
				"com.ibm.team.enterprise.packaging.zos",  //$NON-NLS-1$
				"com.ibm.team.enterprise.packaging.nonseq.ibmi",  //$NON-NLS-1$
				"com.ibm.team.enterprise.packaging.nonseq.zos" //$NON-NLS-1$
				};
	}
	
	@Override
	protected void setConfigurationDefinitionLabel(Composite parent, FormToolkit toolkit) {
		toolkit.createLabel(parent, Messages.RequiredWorkItemStateEditor_PACKAGE_DEFINITION_LABEL);
	}
}
