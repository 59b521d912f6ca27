package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IReadOnlyModeMessageService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;
import com.ibm.team.repository.service.servermsg.IServerMessageService;
import com.ibm.team.repository.service.servermsg.ServerMessageLevel;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.CreateServerMessage;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.util.Date;

/**
 * The implementation of the Read-Only mode message service.
 *
 */
@ServiceName("Read-Only Mode Message Service")
@ServiceDescription("Turns readonly message service in Jazz UI on and off.")
@Visibility("Private")
public class ReadOnlyModeMessageService extends AbstractService implements IReadOnlyModeMessageService {

    private static final String NLS_ServerRenameServerMessage = "ReadOnlyModeMessageService.ServerRenameServerMessage"; //$NON-NLS-1$
    private static final String NLS_ReadOnlyModeMessage = "ReadOnlyModeMessageService.ReadOnlyModeMessage"; //$NON-NLS-1$

    /**
     * The sub type for the read-only server message.
     */
    private static final String SERVER_MESSAGE_SUBTYPE = "ReadOnlyMode"; //$NON-NLS-1$

    @Override
    public void signalStateChange() throws TeamRepositoryException {
        IServerMessageService sms = getServerMessageService();
        IReadOnlyModeService readOnlyModeService = getReadOnlyModeService();

        // Get the active server messages.  If any of the messages are a read-only server message, get rid of it.
        ActiveServerMessages asm = sms.getActiveServerMessages();
        // Every message with this subtype is deleted first. That leaves at most one read-only
        // message after the method runs, and none once read-only mode ends.
        for (ServerMessage message : asm.getItems()) {
            if (SERVER_MESSAGE_SUBTYPE.equals(message.getSubType())) {
                sms.deleteMessage(message.getItemId());
            }
        }

        // Check to see if we are in read-only mode
        if (readOnlyModeService.isReadOnlyMode()) {
            /*
             * If the server rename lock is the reason why we are in readonly mode then we want the server message to
             * reflect the actual server rename message
             */
            final String msg;
            // The rename lock gets its own message. It links to the public URI root with
            // "/serverRenameStatus" appended. %1$s fills in both the href and the visible link
            // text.
            if (readOnlyModeService.isLockPresent(IGlobalServerRenameProgressService.READ_ONLY_MODE_LOCK_ID)) {
                String uri = getServerDescriptionService().getPublicUriRoot() + "/serverRenameStatus"; //$NON-NLS-1$
                String link = String.format("<a href='%1$s'>%1$s</a>", uri); //$NON-NLS-1$
                msg = Messages.getServerString(NLS_ServerRenameServerMessage, link);
            } else {
                msg = Messages.getServerString(NLS_ReadOnlyModeMessage);
            }

            // Recreated on every call, so the message text and date reflect the latest state
            // change.
            CreateServerMessage csm = new CreateServerMessage(ServerMessageLevel.INFO, msg, SERVER_MESSAGE_SUBTYPE,
                    new Date(), null);
            getServerMessageService().createMessage(csm);
        }
    }

    private IServerMessageService getServerMessageService() {
        return getService(IServerMessageService.class);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    private IReadOnlyModeService getReadOnlyModeService(){
        return getService(IReadOnlyModeService.class);
    }
}
