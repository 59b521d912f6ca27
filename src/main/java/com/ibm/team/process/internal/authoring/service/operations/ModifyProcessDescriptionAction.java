/*
 * Save action whose only action id is modify; running it just runs the wrapped IResourceAction.
 */
package com.ibm.team.process.internal.authoring.service.operations;

public class ModifyProcessDescriptionAction extends AbstractSaveBaseResourceAction {
	
    public static final String ACTION_ID = "modify"; //$NON-NLS-1$
    
	public ModifyProcessDescriptionAction(IResourceAction resourceAction) {
		super(ACTION_ID, resourceAction);
	}
	
}
