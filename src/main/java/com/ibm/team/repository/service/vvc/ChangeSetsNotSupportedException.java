package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

/**
 * An exception occurring when an operation requires change sets to be
 * implemented on a specific configuration, which does not support them.
 */
public class ChangeSetsNotSupportedException extends TeamRepositoryException {
	
	private static final long serialVersionUID = 1L;

	private IConfiguration targetStream;
	
	/**
	 * Constructor.
	 * 
	 * @param targetStream The {@link IConfiguration} which does not support
	 * change sets but were required for the operation.
	 */
	public ChangeSetsNotSupportedException(IConfiguration targetStream) {
		// The message uses targetStream's toString; a null stream appears as "null".
		super("Change sets are not supported for the target stream " + targetStream);
		// The stream is kept so callers can tell which configuration lacked change sets.
		this.targetStream = targetStream;
    }
	
	/**
	 * Returns the target stream which does not support change sets but was
	 * required for the operation.
	 * 
	 * @return the target stream.
	 */
	public IConfiguration getTargetStream() {
		return targetStream;
	}
}
