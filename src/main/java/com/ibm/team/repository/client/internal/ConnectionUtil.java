package com.ibm.team.repository.client.internal;

/**
 * Keeps a repository's connection state in step with the failures of the calls that client
 * libraries make to its server outside the repository's service proxies (content transfers, for
 * one).
 */
public final class ConnectionUtil {

	private ConnectionUtil() {
		// static methods only
	}

	/**
	 * Notes the failure of a call to the repository's server in the repository's error state, as
	 * the repository's own service calls do: an authentication failure gives the authentication
	 * error state, a failure caused by an I/O error (the server could not be reached) the I/O error
	 * state. Any other failure came back from the server, so the server was reached: it clears a
	 * connection error noted before.
	 *
	 * @param exception the failure of the call
	 * @param repository the repository whose server was called
	 * @return true where the failure is a connection error (the call did not reach the server)
	 */
	public static boolean setConnectionError(Throwable exception, TeamRepository repository) {
		repository.setErrorState(TeamRepository.ERROR_STATE_NONE, null);
		repository.noteFailure(exception);
		return repository.getErrorState() == TeamRepository.ERROR_STATE_IO;
	}
}
