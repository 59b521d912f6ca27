package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.repository.client.ITeamRepository;

import java.net.MalformedURLException;
import java.net.URI;

import org.eclipse.ui.internal.browser.WebBrowserEditorInput;

/**
 * Enterprise browser editor input
 * 
 */

@SuppressWarnings("restriction")
public class EnterpriseBrowserEditorInput extends WebBrowserEditorInput {

	private URI uri;
	private ITeamRepository repository;

	private static final int DEFAULT_STYLE = 6;

	/**
	 * Creates a new browser input.
	 * 
	 * @param uri
	 *            the URL to get the contents from
	 * @param repository
	 *            the repository associated with the input
	 * @throws java.net.MalformedURLException
	 */
	public EnterpriseBrowserEditorInput(URI uri, ITeamRepository repository) throws MalformedURLException {
		// uri.toURL throws for a relative URI or an unknown protocol, so such inputs cannot be
		// constructed. A null uri fails here too.
		super(uri.toURL(), DEFAULT_STYLE);
		this.uri = uri;
		this.repository = repository;
	}

	/**
	 * @see org.eclipse.ui.internal.browser.WebBrowserEditorInput#getName()
	 */
	@Override
	public String getName() {
		// Once construction succeeds uri is non-null, so the name is the full URI string.
		return (uri != null) ? uri.toString() : super.getName();
	}

	public URI getURI() {
		return uri;
	}

	public ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * @see org.eclipse.ui.internal.browser.WebBrowserEditorInput#isLocationBarLocal()
	 */
	public final boolean isLocationBarLocal() {
		// dont show the local toolbar
		return false;
	}

}
