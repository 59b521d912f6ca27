package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.internal.repository.rcp.tar.TarFile;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Captures the data for an import.
 * 
 * This implementation is suitable for use on archives using TAR and GZIP format
 */
public class ImportData implements IImportData {

	/**
	 * Internal use.
	 */
	private static final Object NOT_FOUND = new Object();

	/**
	 * A null map means mapping is disabled. Values are either an IContributorHandle or NOT_FOUND,
	 * which caches a failed lookup.
	 */
	private Map<String, Object> contributors;
	private HashMap<String, String> authorToContributorMap = new HashMap<String, String>();
	private File archiveFile;
	private TarFile tar;
	private String postImportBaselineName;
	private String encoding;
	private boolean importOverExisting;

	/**
	 * Gets the contributor for the given author's identifier
	 */
	@Override
	public IContributorHandle getContributor(ITeamRepository teamRepository,
			String authorId, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// With mapping disabled, every author resolves to null without contacting the repository.
		if (contributors == null) {
			return null;
		}

		// Cached hits and cached misses both return without a server call.
		Object object = contributors.get(authorId);
		if (object instanceof IContributorHandle) {
			return (IContributorHandle) object;
		}
		if (object == NOT_FOUND) {
			return null; // authorId not found
		}

		// explicitly mapped contributor IDs win, otherwise the author ID itself
		String contributorId = getContributorId(authorId);
		// Only ItemNotFoundException counts as a miss. Other TeamRepositoryExceptions propagate
		// uncached, so the next call looks the author up again.
		if (contributorId != null) {
			IContributorManager manager = teamRepository.contributorManager();
			try {
				IContributorHandle contributor = manager
						.fetchContributorByUserId(contributorId, monitor);
				contributors.put(authorId, contributor);
				return contributor;
			} catch (ItemNotFoundException ex) {
				// no matching contributor - fall through
			}
		}
 
		// no matching id, remember the miss
		contributors.put(authorId, NOT_FOUND);

		return null;
	}

	/**
	 * the contributor ID to use for the given authorId.
	 */
	protected String getContributorId(String authorId) {
		// containsKey lets an explicit null mapping through. That skips the lookup and caches a
		// miss.
		if (authorToContributorMap.containsKey(authorId)) {
			return authorToContributorMap.get(authorId);
		}
		return authorId;
	}

	/**
	 * Enable or disable author to contributor mapping
	 */
	public void setContributorMappingEnablement(boolean value) {
		// Turning mapping off drops every cached lookup, and turning it on again starts empty;
		// enabling while already on keeps the cache.
		if (value && contributors == null) {
			contributors = new HashMap<String, Object>();
		} else if (!value && contributors != null) {
			contributors = null;
		}
	}

	/**
	 * Specify a mapping between a remote author ID and a contributor ID
	 */
	public void mapAuthorToContributor(String author, String contributorId) {
		authorToContributorMap.put(author, contributorId);

	}

	/**
	 * Specify a mapping between a remote author ID and a contributor ID
	 */
	public void addAuthorMapping(String remoteAuthor, String contributorId,
			IContributor contributor) {
		// Enables mapping as a side effect. With a null contributor, neither the ID mapping nor a
		// handle is recorded.
		setContributorMappingEnablement(true);
		if (contributor != null) {
			authorToContributorMap.put(remoteAuthor, contributorId);
			contributors.put(remoteAuthor, contributor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean openArchive(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Returns true only when this call opened the archive; false means it was already open.
		// archiveFile must be set first.
		if (tar != null) {
			// already open - not a new open
			return false;
		}

		if (monitor != null) {
			monitor.subTask(NLS.bind(
					SCMImportMessages.ImportData_0, archiveFile
							.getAbsolutePath()));
		}
		try {
			tar = new TarFile(archiveFile);
		} catch (IOException ex) {
			throw new TeamRepositoryException(NLS.bind(
					SCMImportMessages.ImportData_1,
					archiveFile.getAbsolutePath()), ex);
		}
		return true;
	}

	/**
	 * Same as openArchive, but the IOException propagates unwrapped.
	 */
	protected final boolean internalOpenArchive(IProgressMonitor monitor)
			throws IOException {
		if (tar != null) {
			// already open - not a new open
			return false;
		}

		if (monitor != null) {
			monitor.subTask(NLS.bind(SCMImportMessages.ImportData_2,
					archiveFile.getAbsolutePath()));
		}
		tar = new TarFile(archiveFile);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeArchive() {
		// Close failures are swallowed and tar is cleared regardless, so a later open starts
		// afresh.
		if (this.tar != null) {
			try {
				tar.close();
			} catch (IOException e) {
				// Ignored
			}
			tar = null;
		}
	}

	/**
	 * @return the location of the TAR archive of the change sets contents
	 */
	public File getArchiveFile() {
		return archiveFile;
	}

	public void setArchiveFile(File archiveFile) {
		this.archiveFile = archiveFile;
	}

	/**
	 * Gets an input stream which contains the contents of the named entry of
	 * the tar archive
	 */
	public InputStream getArchiveInputStream(String groupName)
			throws IOException {
		if (tar == null) {
			throw new IOException(NLS.bind(SCMImportMessages.ImportData_3,
					archiveFile.getAbsolutePath()));
		}
		InputStream stream = tar.getInputStream(groupName);
		if (stream == null) {
			throw new IOException(NLS.bind(SCMImportMessages.ImportData_4,
					groupName));
		}

		// Every entry is read as gzip data, matching the gzipFilter LogCache writes with. If the
		// header can't be read, the entry stream is closed before rethrowing so it isn't left
		// open.
		try {
			return new GZIPInputStream(stream, 8192);
		} catch (IOException e) {
			try {
				stream.close();
			} catch (IOException e1) {
				// Ignored
			}
			throw e;
		} catch (RuntimeException e) {
			try {
				stream.close();
			} catch (IOException e1) {
				// Ignored
			}
			throw e;
		}
	}

	/**
	 * Does the tar archive have entry matching the given name?
	 */
	public boolean hasArchivedContentFor(String name) throws IOException {
		// A closed archive reports false, whereas getArchiveInputStream throws.
		if (tar == null) {
			return false;
		}
		if (tar.getEntry(name) != null) {
			return true;
		}
		return false;
	}

	public TarFile getTarFile() {
		return tar;
	}

	@Override
	public int getArchiveSize() {
		return tar != null ? tar.size() : 0;
	}

	@Override
	public String getPostImportBaselineName() {
		return postImportBaselineName;
	}

	public void setPostImportBaselineName(String postImportBaselineName) {
		this.postImportBaselineName = postImportBaselineName;
	}

	@Override
	public String getWorkspaceEncoding() {
		return encoding;
	}

	public void setWorkspaceEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public boolean isImportOverExisting() {
		return importOverExisting;
	}

	public void setImportOverExisting(boolean overExisting) {
		this.importOverExisting = overExisting;
	}
}
