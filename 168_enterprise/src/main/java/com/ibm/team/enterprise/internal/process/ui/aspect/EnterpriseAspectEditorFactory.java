/*
 * Picks the process aspect editor for an aspect ID by testing the ID against fixed strings in a
 * chain of exact, case-sensitive equals checks. Each recognised ID returns a new editor instance,
 * so no editor state is shared between calls. Promotion and packaging IDs for the same kind of
 * advisor or participant map to separate editor subclasses, and the one system definition ID maps
 * to the language definition check editor. Any other ID gives null.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * The aspect editor factory is responsible to give the aspect editor that corresponds
 * to the given process aspect ID.
 */
public class EnterpriseAspectEditorFactory implements IProcessAspectEditorFactory {

	/**
	 * Calls equals on the argument, so a null ID throws NullPointerException instead of reaching
	 * the final null. Each string appears only once in the chain, so the order of the tests does
	 * not change the result.
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.advisors.requireWorkItemStatesAdvisor"))  //$NON-NLS-1$
			return new PromotionRequireWorkItemStateEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.packaging.advisors.requireWorkItemStatesAdvisor"))  //$NON-NLS-1$
			return new PackagingRequireWorkItemStateEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.participants.modifyWorkItemStateParticipant"))  //$NON-NLS-1$
			return new PromotionModifyWorkItemStateEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.participants.addWorkItemCommentParticipant"))  //$NON-NLS-1$
			return new PromotionAddWorkItemCommentEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.participants.addWorkItemTagsParticipant"))  //$NON-NLS-1$
			return new PromotionAddWorkItemTagsEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.participants.runTargetBuildParticipant"))  //$NON-NLS-1$
			return new PromotionRunTargetBuildEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.packaging.participants.modifyWorkItemStateParticipant"))  //$NON-NLS-1$
			return new PackagingModifyWorkItemStateEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.packaging.participants.addWorkItemCommentParticipant"))  //$NON-NLS-1$
			return new PackagingAddWorkItemCommentEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.packaging.participants.addWorkItemTagsParticipant"))  //$NON-NLS-1$
			return new PackagingAddWorkItemTagsEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.advisors.requireBuildMapCheckAdvisor"))  //$NON-NLS-1$
			return new PromotionRequireBuildMapCheckEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.promotion.advisors.preventDeliveryAdvisor"))  //$NON-NLS-1$
			return new PreventDeliveryEditor();
		else if (processAspectId.equals("com.ibm.team.enterprise.internal.process.systemdefinition.advisors.requireLangDefCheck"))  //$NON-NLS-1$
			return new LangDefinitionCheckEditor();
		else
			return null;
	}
}
