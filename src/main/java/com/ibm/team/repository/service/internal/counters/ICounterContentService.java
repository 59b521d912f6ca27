package com.ibm.team.repository.service.internal.counters;

import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.OutputStream;

/**
 * Interface with service push support to write counters and counter related 
 * data to an output stream.
 * <p>
 * Client needs to provide an OutputStream to this service. When the method
 * {@link #writeContentToStream(OutputStream)} is invoked on the server, it 
 * will write to the supplied OutputStream.
 * </p>
 * 
 */
public interface ICounterContentService extends ITeamRestService
{
    /**
     * Write various information about registered counters to the provided output stream.
     * Useful for diagnostic purposes, i.e. to make it easier to interpret the counter information
     * shown on a page listing all counters for a running server.
     * @param out the {@link OutputStream} onto which to write counter data
     */
	public void writeContentToStream(OutputStream out);
}
