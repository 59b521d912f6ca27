package com.ibm.teamz.supa.server.common.v1;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A source from which messages are fetched
 *
 */
public interface IMessageSource {

    /**
     * Fetches the next message<br>
     * <br>
     * <b><font color="red">DEPRECATED, use fetchNextV4</font></b>
     *
     * @return the next message available
     * @throws TeamRepositoryException
     */
    @Deprecated
    public IMessage fetchNext() throws TeamRepositoryException;

    /**
     * Fetches all messages available<br>
     * <br>
     * <b><font color="red">DEPRECATED, use fetchAllAvailableV4</font></b>
     *
     * @return the list of all messages available
     * @throws TeamRepositoryException
     */
    @Deprecated
    public List<? extends IMessage> fetchAllAvailable() throws TeamRepositoryException;

    /**
     * Fetches the next message
     *
     *
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @return the next message available
     * @throws TeamRepositoryException
     */
    public IMessage fetchNextV4(UUID sessionId) throws TeamRepositoryException;

    /**
     * Fetches all messages available
     *
     *
     * @param sessionId
     *      the id of the SUPA server that triggered this method call
     * @return the list of all messages available
     * @throws TeamRepositoryException
     */
    public List<? extends IMessage> fetchAllAvailableV4(UUID sessionId) throws TeamRepositoryException;
}
