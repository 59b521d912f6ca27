package com.ibm.team.enterprise.internal.build.ui.browser;

/**
 * Base of the handlers contributed for opening a local file in the browser: holds the id that the
 * handler factory sets from the contribution, and names the folder the local files are written to.
 */
public abstract class AbstractOpenLocalFileInBrowserHandler implements IOpenLocalFileInBrowserHandler {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the path of the folder that holds the generated local files: the system's temporary
	 *         folder
	 */
	protected String getTempDirPath() {
		return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
	}
}
