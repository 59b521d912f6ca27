/*
 * Save action whose only action id is delete; running it runs the wrapped IResourceAction.
 */
package com.ibm.team.process.internal.authoring.service.operations;

public class DeleteProcessDescriptionAction extends AbstractSaveBaseResourceAction {
    public static final String ACTION_ID = "delete"; //$NON-NLS-1$

	public DeleteProcessDescriptionAction(IResourceAction resourceAction) {
		super(ACTION_ID, resourceAction);
	}
	
}
