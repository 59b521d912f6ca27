package com.ibm.teamz.supa.server.common.v1;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.teamz.supa.server.common.v1.dto.IExtendedExecutorMetaInf;

import java.util.Map;

/**
 * This interface provides functions the SUPA provides/accepts from an index
 * server<br>
 * SUPA listens for a message from an index server for actions like &quot;Index,
 * Delete, Configure&quot;<br>
 * <br>
 * <br>
 * <b>Get/Fetch/Process</b><br>
 * SUPA fetches all the available messages and deletes them from the message
 * queue<br>
 * SUPA receives messages and deletes send messages by them self<br>
 *
 *
 */
public interface ISUPAMessageService extends IMessageSource {

    /**
     * Before using this server it needs to be registered<br>
     * The registration informs the index server that SUPA launched
     * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use extendedLoginV4</font></b>
     *
     * @param numberOfIFixes The number of IFixes installed
     * @param ifixesInfo A string representation for the installed IFixes
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void login(int numberOfIFixes, String ifixesInfo) throws TeamRepositoryException;

    /**
     * Before using this server it needs to be registered<br>
     * The registration informs the index server that SUPA launched Before using
     * this server it needs to be registered The registration informs the index
     * server that SUPA launched This method accepts also a list of meta
     * informations about the SUPA such as the operating system and the host name
     * of the machine the SUPA is running<br>
     * <br>
     * <b><font color="red">DEPRECATED, use extendedLoginV4</font></b>
     *
     * @param numberOfIFixes The number of IFixes installed
     * @param ifixesInfo A string representation for the installed IFixes
     *
     * @param metaInformations
     *            a mapping from the name of the meta information to the type
     *            and value of meta information<br>
     *            e.g. use a key/value pair from a properties file
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void extendedLogin(int numberOfIFixes, String ifixesInfo, Map<String, IExtendedExecutorMetaInf> metaInformations) throws TeamRepositoryException;

    /**
     * Before using this server it needs to be registered<br>
     * The registration informs the index server that SUPA launched Before using
     * this server it needs to be registered The registration informs the index
     * server that SUPA launched This method accepts also a list of meta
     * informations about the SUPA such as the operating system and the host name
     * of the machine the SUPA is running<br>
     *
     * @param numberOfIFixes The number of IFixes installed
     * @param ifixesInfo A string representation for the installed IFixes
     *
     * @param metaInformations
     *            a mapping from the name of the meta information to the type
     *            and value of meta information<br>
     *            e.g. use a key/value pair from a properties file
     * @return a unique ID for the server registration
     * @throws TeamRepositoryException
     */
    public UUID extendedLoginV4(int numberOfIFixes, String ifixesInfo, Map<String, IExtendedExecutorMetaInf> metaInformations)
        throws TeamRepositoryException;

    /**
     * When leaving the SUPA disconnected itself from the indexing infrastructure<br>
     * The indexing server will not any messages to the SUPA after this call
     * <br>
     * <br>
     * <b><font color="red">DEPRECATED, use logoutV4</font></b>
     *
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void logout() throws TeamRepositoryException;

    /**
     * When leaving the SUPA disconnected itself from the indexing infrastructure<br>
     * The indexing server will not any messages to the SUPA after this call
     *
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @throws TeamRepositoryException
     */
    public void logoutV4(UUID sessionId) throws TeamRepositoryException;

    /**
     * Checks if the indexing infrastructure is available
     *
     * @return true if the indexing infrastructure is running and false if it isn't
     * @throws TeamRepositoryException
     */
    public boolean isAvailable() throws TeamRepositoryException;

    /**
     * Sends a message to inform that a message was received/processed<br>
     * <br>
     * <b><font color="red">DEPRECATED, use responseCompletedV4</font></b>
     *
     * @param requestId The ID of the request the SUPA processed
     * @param successful IF the message processing was successful?
     * @throws TeamRepositoryException
     */
    @Deprecated
    public void responseCompleted(long requestId, boolean successful) throws TeamRepositoryException;

    /**
     * Sends a message to inform that a message was received/processed<br>
     *
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @param requestId The ID of the request the SUPA processed
     * @param successful IF the message processing was successful?
     * @throws TeamRepositoryException
     */
    public void responseCompletedV4(UUID sessionId, long requestId, boolean successful) throws TeamRepositoryException;
}
