/*
 * Save action whose only action id is create; running it runs the wrapped IResourceAction.
 */
package com.ibm.team.process.internal.authoring.service.operations;

public class CreateProcessDescriptionAction extends AbstractSaveBaseResourceAction {
    public static final String ACTION_ID = "create"; //$NON-NLS-1$

	public CreateProcessDescriptionAction(IResourceAction resourceAction) {
		super(ACTION_ID, resourceAction);
	}

}
