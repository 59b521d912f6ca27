/*
 * Operations model for project initialization that owns two sub-aspects, one for the server and
 * one for the client, both built in the constructor from this model and the initialization aspect.
 * Follow-up action lookups use the matching operation id, and add, remove and move calls forward
 * unchanged to the matching aspect's follow-up actions aspect. saveState and restoreState persist
 * each aspect in a child memento named by that aspect's XML tag.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

import java.util.List;

public class ProjectInitializationModel extends AbstractOperationsModel {

    /**
     * Operation ids passed to getFollowUpActionExtensionsFor to find the follow-up action
     * extensions offered for the server and client initialization operations.
     */
    public static final String SERVER_INITIALIZATION_OPERATION_ID = "com.ibm.team.process.server.initializeProjectArea"; //$NON-NLS-1$
    public static final String CLIENT_INITIALIZATION_OPERATION_ID = "com.ibm.team.process.client.initializeProjectArea"; //$NON-NLS-1$
	
    private ServerInitializationAspect fServerInitializationAspect;
    private ClientInitializationAspect fClientInitializationAspect;

    public ProjectInitializationModel(ProjectInitializationAspect aspect) {
        super(aspect);
        fServerInitializationAspect = new ServerInitializationAspect(this, aspect);
        fClientInitializationAspect = new ClientInitializationAspect(this, aspect);
    }
    
    public ServerInitializationAspect getServerInitializationAspect() {
    	return fServerInitializationAspect;
    }
    
    public ClientInitializationAspect getClientInitializationAspect() {
    	return fClientInitializationAspect;
    }
    
    public ParticipantExtension[] getServerInitializationFollowUpActionExtensions() {
    	return getFollowUpActionExtensionsFor(SERVER_INITIALIZATION_OPERATION_ID);
    }
    
    public ParticipantExtension[] getClientInitializationFollowUpActionExtensions() {
    	return getFollowUpActionExtensionsFor(CLIENT_INITIALIZATION_OPERATION_ID);
    }

    /**
     * Returns the aspect created by addFollowUpAction for the new follow-up action, so the caller
     * can select or edit it.
     */
    public OperationFollowUpActionAspect addServerInitializationFollowUpAction(ParticipantExtension followUpAction) {
    	return getServerInitializationAspect().getFollowUpActionsAspect().addFollowUpAction(followUpAction);
    }

    public OperationFollowUpActionAspect addClientInitializationFollowUpAction(ParticipantExtension followUpAction) {
    	return getClientInitializationAspect().getFollowUpActionsAspect().addFollowUpAction(followUpAction);
    }

    public void removeServerInitializationFollowUpActions(List toRemove) {
    	getServerInitializationAspect().getFollowUpActionsAspect().removeFollowUpActions(toRemove);
    }

    public void removeClientInitializationFollowUpActions(List toRemove) {
    	getClientInitializationAspect().getFollowUpActionsAspect().removeFollowUpActions(toRemove);
    }

    /**
     * The up flag is passed through unchanged; the follow-up actions aspect decides how the move
     * is applied.
     */
    public void moveServerInitializationFollowUpAction(OperationFollowUpActionAspect followUpAction, boolean up) {
    	getServerInitializationAspect().getFollowUpActionsAspect().moveFollowUpAction(followUpAction, up);
    }

    public void moveClientInitializationFollowUpAction(OperationFollowUpActionAspect followUpAction, boolean up) {
    	getClientInitializationAspect().getFollowUpActionsAspect().moveFollowUpAction(followUpAction, up);
    }

    @Override
	public void restoreState(IMemento memento) {
        // Each side is restored independently, so a memento that holds only a client child
        // restores the client aspect and leaves the server aspect as it was.
        IMemento serverInitMemento = memento.getChild(getServerInitializationAspect().getXmlTag());
        if (serverInitMemento != null) {
            getServerInitializationAspect().restoreState(serverInitMemento);
        }

        IMemento clientInitMemento = memento.getChild(getClientInitializationAspect().getXmlTag());
        if (clientInitMemento != null) {
            getClientInitializationAspect().restoreState(clientInitMemento);
        }
    }
    
    @Override
	public void saveState(IMemento memento) {
        // An empty aspect writes no child, and restoreState skips a missing child, so empty sides
        // round-trip as absent.
        if (!getServerInitializationAspect().isEmpty()) {
            getServerInitializationAspect().saveState(memento.createChild(getServerInitializationAspect().getXmlTag()));
        }
        if (!getClientInitializationAspect().isEmpty()) {
            getClientInitializationAspect().saveState(memento.createChild(getClientInitializationAspect().getXmlTag()));
        }
    }
}
