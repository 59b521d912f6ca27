/*
 * Performs a raw REST GET against a team repository and turns HTTP failures into
 * TeamRepositoryException instances that carry readable text. get runs the request through the
 * client library context's callCancelableService with the caller's monitor. When doGet throws a
 * TeamServiceException and the connection still holds a response, throwHttpClientError reads the
 * body through getResponseMessage and picks a localized message by status code. A URI that the
 * connection cannot use is wrapped as a TeamRepositoryException.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class HttpClientUtil {

	public static ITeamRawRestServiceClient.IRawRestClientConnection.Response get(final URI uri, final ITeamRepository repo, IClientLibraryContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		final ITeamRawRestServiceClient restServiceClient = repo.getRawRestServiceClient();
		// The runnable is handed to the context rather than run directly; its own progressMonitor
		// parameter is not used, only the monitor given to callCancelableService.
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = context.callCancelableService(new IClientLibraryContext.IServiceRunnable<ITeamRawRestServiceClient.IRawRestClientConnection.Response>() {
			@Override
			public ITeamRawRestServiceClient.IRawRestClientConnection.Response run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
				try {
					ITeamRawRestServiceClient.IRawRestClientConnection conn = restServiceClient.getConnection(uri);
					try {
						return conn.doGet();
					} catch (TeamServiceException e) {
						// The error is translated only when the server sent a response;
						// throwHttpClientError throws on every path, so the plain rethrow below is
						// reached only when response is null.
						ITeamRawRestServiceClient.IRawRestClientConnection.Response response = conn.getResponse();
						if (response != null)
							throwHttpClientError(response, e);
						throw e;
					}
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}, monitor);
		return response;
	}

	/**
	 * convert a non-200 status code into a team repository exception
	 */
	private static TeamRepositoryException throwHttpClientError(ITeamRawRestServiceClient.IRawRestClientConnection.Response response, TeamServiceException cause)
			throws TeamRepositoryException {
		int statusCode = response.getStatusCode();
		// A 200 status rethrows the original TeamServiceException unchanged instead of building a
		// new message.
		if (statusCode == 200)  // should not happen, but just in case
			throw cause;
		String errorMessage = getResponseMessage(response);
		
		// Case 400 and the default case build the same messages, while 404 ignores the body and
		// uses only the status text. For example, a 500 whose body reads "Server busy" binds
		// ThinClientProcess.2 with the status text and "Server busy"; a 500 with an empty body
		// binds ThinClientProcess.3 with the status text alone.
		switch (statusCode) {
			case 400:
				// getResponseMessage returns an empty string, not null, when there is no stream,
				// so the isEmpty test is what picks the short message here.
				if (errorMessage == null || errorMessage.isEmpty())
					throw new TeamRepositoryException(NLS.bind(Messages.getString("ThinClientProcess.3"), response.getStatusText()), cause); //$NON-NLS-1$
				throw new TeamRepositoryException(NLS.bind(Messages.getString("ThinClientProcess.2"), response.getStatusText(), errorMessage), cause); //$NON-NLS-1$
	
			case 404:
				throw new TeamRepositoryException(NLS.bind(Messages.getString("ThinClientProcess.4"), response.getStatusText()), cause); //$NON-NLS-1$

			default:
				if (errorMessage == null || errorMessage.isEmpty())
					throw new TeamRepositoryException(NLS.bind(Messages.getString("ThinClientProcess.3"), response.getStatusText()), cause); //$NON-NLS-1$
				throw new TeamRepositoryException(NLS.bind(Messages.getString("ThinClientProcess.2"), response.getStatusText(), errorMessage), cause); //$NON-NLS-1$
		}
	}

	/**
	 * get the message text from the response stream
	 */
	private static String getResponseMessage(ITeamRawRestServiceClient.IRawRestClientConnection.Response response) {
		// The body is decoded as UTF-8 and read in 1024-character chunks; an IOException part way
		// keeps whatever text was read before it.
		StringBuffer message = new StringBuffer();
		try {
			InputStream inputStream = response.getResponseStream();
			if (inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); //$NON-NLS-1$
				char[] charBuffer = new char[1024];
				int nr;
				// Reader.read returns -1 at end of stream, which ends the loop.
				for (nr = reader.read(charBuffer); nr > 0; nr = reader.read(charBuffer)) {
					message.append(charBuffer, 0, nr);
				}
			}
		} catch (IOException e1) {
			// we dont want to throw another exception here; keep what was read so far
		}
		return message.toString();
	}
}
