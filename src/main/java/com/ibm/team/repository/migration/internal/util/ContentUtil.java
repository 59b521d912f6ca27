/*
 * Stages content bytes as files in an unclaimed subdirectory of the configured repository tmpdir,
 * prunes those files once they age, and passes content storage and retrieval to a content service.
 * The constructor creates both directories, so a bad tmpdir makes construction fail with a
 * RuntimeException. cleanupIfNecessary limits sweeps to one per cleanup period using shared
 * timestamp state under a lock, and the sweep itself runs outside that lock. The store and
 * retrieve overloads without a service argument use the service given at construction, and the
 * other overloads take one explicitly.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.replication.util.MonitoredInputStream;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContentUtil {

    /**
     * Minimum gap between sweeps in seconds; it is multiplied by 1000 before being compared with
     * millisecond clock values.
     */
    private long CLEANUP_PERIOD = 100L; // sec
    /**
     * A sweep deletes staged files whose last-modified time is more than this many seconds in the
     * past.
     */
    private long MAX_TMPFILE_LIFESPAN = 60L; // sec

    private File contentsTempDir_;
    /**
     * Lock object guarding lastCleanupTime, so that in each period only one caller wins the right
     * to sweep.
     */
    private Object tempDir_ = new Object();
    private long lastCleanupTime = 0;
    
    private ITeamContentService contentService;

    public ContentUtil(ITeamContentService contentService) {
        this.contentService = contentService;
        initializeContentDir();
    }

    /**
     * Initialize directory where the contents are temporarily stored
     *
     */
    private void initializeContentDir() {
        // The tmpdir property comes from the com.ibm.team.repository configuration, and that
        // directory is ensured before its unclaimed child.
        String tempdirName = ServerConfiguration
                .INSTANCE.getStringConfigProperty("com.ibm.team.repository", //$NON-NLS-1$
                "tmpdir"); //$NON-NLS-1$
        File tempdir = new File(tempdirName);
        ensureDirectoryExists(tempdir);
        contentsTempDir_ = new File(tempdir, "unclaimed"); //$NON-NLS-1$
        ensureDirectoryExists(contentsTempDir_);
    }

    /**
     * Leaves an existing directory alone and throws when the path exists but is not a directory. A
     * missing path is created together with its parents, and a failed mkdirs also throws.
     */
    private static void ensureDirectoryExists(File dirname) {
        if (dirname.exists()) {
            if (!dirname.isDirectory()) {
                String header = Messages.getServerString("ContentUtil.NotADirectory"); //$NON-NLS-1$
                throw new RuntimeException(NLS.bind(header, new Object[] {
                        dirname
                }));
            }
        } else {
            if (!dirname.mkdirs()) {
                String header = Messages.getServerString("ContentUtil.CannotCreateTempDir"); //$NON-NLS-1$
                throw new RuntimeException(NLS.bind(header, new Object[] {
                    dirname
                }));
            }
        }
    }

    /**
     * Make a temp file exclusively for the given content id
     * 
     * @param contentId
     * @param inputStream - content will be removed from this stream
     */
    public void addContentsInTempDir(String contentId, final InputStream inputStream) throws IOException {
        // The content id is used directly as the file name, so adding the same id again overwrites
        // the earlier file.
        File outputFile = new File(contentsTempDir_, contentId); 
        FileOutputStream out = new FileOutputStream(outputFile);
        byte[] inbytes = new byte[1024];

        // Copies in 1024-byte chunks until read returns -1; the input stream is read to its end
        // but is not closed here.
        int numbytes = inputStream.read(inbytes);
        while (numbytes > -1) {
            out.write(inbytes, 0, numbytes);
            numbytes = inputStream.read(inbytes);
        }
        out.close();
    }

    /**
     * 
     * Run cleanup if some period has passed
     */
    public void cleanupIfNecessary() {
        boolean runCleanup = false;
        // The period check and the timestamp update happen together under the lock. With
        // lastCleanupTime at 0, the first call always passes the 100 * 1000 = 100000 ms test;
        // later callers in the same period see runCleanup stay false.
        synchronized (tempDir_) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCleanupTime > CLEANUP_PERIOD * 1000L) {
                runCleanup = true;
                lastCleanupTime = System.currentTimeMillis();
            }
        }
        // The sweep runs outside the lock, so other callers are not blocked while the files are
        // examined.
        if (runCleanup) {
            periodicCleanup();
        }
    }

    /**
     * Periodically clean up temp files that are too old 
     *
     */
    private void periodicCleanup() {
        String[] unclaimedContentTempFiles = contentsTempDir_.list();
        for (int i = 0; i < unclaimedContentTempFiles.length; i++) {
            String tmpFileName = unclaimedContentTempFiles[i];
            File tmpFile = new File(contentsTempDir_, tmpFileName);
            // A file last modified 61 seconds ago exceeds the 60 * 1000 = 60000 ms lifespan and is
            // deleted, while one modified 59 seconds ago stays until a later sweep.
            long creationTime = tmpFile.lastModified();
            if (System.currentTimeMillis() - creationTime > MAX_TMPFILE_LIFESPAN * 1000L) {
                // too old - delete
                tmpFile.delete();
            }
        }
    }

    public void storeContent(Content content, final InputStream inputStream)throws TeamRepositoryException
    {
        storeContent(content, inputStream, contentService);
    }

	/**
	 * A missing content type, a missing character encoding or a null stream is rejected with
	 * IllegalArgumentException before ReplicationUtil performs the store with the given service.
	 */
	public void storeContent(Content content, final InputStream inputStream, ITeamContentService contentService)throws TeamRepositoryException{

	    // fail fast if content parameters are invalid
	    if (content.getContentType() == null|| content.getCharacterEncoding() == null) {
	        throw new IllegalArgumentException();
	    }
	    if (inputStream == null)
	    {
	        throw new IllegalArgumentException();
	    }
	    ReplicationUtil.INSTANCE.internalStoreContent(contentService, content, inputStream);
	}


	public InputStream retrieveContentStream(IContent content, IProgressMonitor progressMonitor)
    throws TeamRepositoryException {
        return retrieveContentStream(content, contentService, progressMonitor);
    }


	public InputStream retrieveContentStream(IContent content, ITeamContentService contentService,
            IProgressMonitor progressMonitor)throws TeamRepositoryException
	{

	    final UUID contentId = content.getContentId();

		// A content with no id cannot be looked up, so it is rejected with a
		// TeamRepositoryException instead of querying the service.
		if (contentId == null) {
		    throw new TeamRepositoryException(Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
		}

	    final String uuidstr = contentId.getUuidValue();
		try {
		    // The service is queried by the id's string form, and its stream is wrapped in a
		    // MonitoredInputStream given the content size, the caller's monitor and a retrieval
		    // message.
		    final TeamContent tcontent = contentService.get(uuidstr);
		    return new MonitoredInputStream(tcontent.getInputStream(), 1, tcontent
		            .getSize(), progressMonitor, Messages.getServerString("ContentUtil.RetrieveContent")); //$NON-NLS-1$
		}
		catch (IOException ex) {
		    // I/O failures from the service are rethrown as TeamRepositoryException with the
		    // original exception attached as the cause.
		    throw new TeamRepositoryException(Messages.getServerString("ContentUtil.ErrorRetrievingContent"), ex); //$NON-NLS-1$
		}
	}

}
