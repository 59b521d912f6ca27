package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.service.internal.IContentLocator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the migration handlers the contents of the repository being imported: while an import
 * runs, the content locator of its archive is set here, and the contents the imported items
 * refer to are read through it by their content id.
 */
public final class MigrationContentManager {

	public static final MigrationContentManager INSTANCE = new MigrationContentManager();

	private volatile IContentLocator contentLocator;

	private MigrationContentManager() {
		// the single instance
	}

	/**
	 * @param contentLocator the locator of the contents of the import under way; null when none
	 *            runs
	 */
	public void setContentLocator(IContentLocator contentLocator) {
		this.contentLocator = contentLocator;
	}

	/**
	 * Opens the content as the imported repository holds it. The caller closes the stream.
	 * 
	 * @param content a content an imported item refers to
	 * @return the stream of its bytes
	 * @throws IOException when no import is under way, the import holds no such content, or it
	 *             can not be read
	 */
	public InputStream fetchContent(IContent content) throws IOException {
		IContentLocator locator = contentLocator;
		if (locator == null) {
			throw new IOException("No content locator is set: no import is under way"); //$NON-NLS-1$
		}
		String id = content.getContentId().getUuidValue();
		InputStream stream = locator.getInputStream(id);
		if (stream == null) {
			throw new FileNotFoundException("The imported repository holds no content " + id); //$NON-NLS-1$
		}
		return stream;
	}
}
