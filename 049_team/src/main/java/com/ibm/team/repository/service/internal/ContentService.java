/*
 * Stores content bytes on the server and reads them back. Every store path ends in doPut, which
 * runs internalStoreContent inside a transaction. That method checks the predecessor, wraps the
 * input to verify line delimiters, length and hash, and then picks raw, gzip or delta storage,
 * buffered in memory or in a temp file. The chosen bytes go to a StreamPersister. Reads go through
 * fetchContent callbacks that copy stored bytes, rebuild deltas against their parent, or spill
 * large content to a temp file. Thresholds are read from configuration at activation, and a
 * periodic cleanup deletes old files in the unclaimed and compression temp directories.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.internal.repository.rcp.streams.LengthCheckingInputStream;
import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.ByteArrayContentSource;
import com.ibm.team.repository.common.internal.content.FileContentSource;
import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.service.IContentComparisonService;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.common.utils.VerifyLineDelimiterInputStream;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorage;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorageDelta;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Service that allows raw content bytes to be stored in the server.
 */
public class ContentService extends AbstractService implements IContentService, IInternalContentService, IContentComparisonService {
    
    /**
     * EClass of Content. saveAllContent compares each containment reference's target class with it
     * to decide whether a value is content to save or a child object to walk into.
     */
    private static final EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();
    
    private static final String CONTENT_IS_NULL_ERROR = "Content cannot be null.";
    private static final String OUTPUT_STREAM_IS_NULL_ERROR = "Output Stream cannot be null.";
    private static final String INPUT_STREAM_IS_NULL_ERROR = "Input Stream cannot be null.";
    private static final String MEDIA_TYPE_IS_NULL_ERROR = "Media Type cannot be null.";
    private static final String CHARACTER_ENCODING_IS_NULL_ERROR = "Character Encoding cannot be null.";
    private static final String LENGTH_IS_NEGATIVE_ERROR = "Length cannot be negative.";

	/**
	 * Configuration key for the root temp directory, read by getTemporaryDirectoryPath during
	 * initialize.
	 */
	public static final String DELTA_RATIO_KEY = "com.ibm.team.repository.common.internal.content.CompressionRatio"; 
	
	public static final String FILE_CONTENT_SERVICE_TEMPDIR="tmpdir";

    //Delta Compression Properties
    private static final String DELTA_COMPRESSION_ON = "compression.delta.on";
    /**
     * Keys of the compression settings that initialize reads through the config property getters.
     * The ratio is given in percent, and the sizes are in bytes.
     */
    private static final String DELTA_COMPRESSION_MINIMUM_COMPRESSION_SIZE = "compression.delta.minsize";
    private static final String DELTA_COMPRESSION_MINIMUM_COMPRESSION_RATIO = "compression.delta.minratio";
    private static final String COMPRESSION_MAXIMUM_BUFFER_SIZE = "compression.maxbuffer";
    private static final String COMPRESSION_GZIP_ON = "compression.gzip.on";
    
    private static final String MSG_CLEANUP_PERIOD = "Content service parameter setting: cleanup period = {0}.";
    private static final String MSG_DELTA_COMPRESSION_ON = "Delta compression was turned on by server configuration file.";
    private static final String MSG_DELTA_COMPRESSION_OFF = "Delta compression was turned off by server configuration file.";
    private static final String MSG_GZIP_CONTENT = "Content service parameter setting: gzip content = {0}.";
    private static final String MSG_MAXIMUM_COMPRESSION_BUFFER_SIZE = "Content service parameter setting: maximum compression buffer size = {0}.";
    private static final String MSG_MINIMUM_COMPRESSION_RATIO = "Content service parameter setting: minimum compression ratio = {0}.";
    private static final String MSG_MINIMUM_FILE_SIZE = "Content service parameter setting: minimum file size for compression = {0}.";
    private static final String MSG_TEMPFILE_LIFESPAN = "Content service parameter setting: tempfile lifespan = {0} seconds.";
     
    private static final String TEMP_CONTENT_FILE_PREFIX = "content";

    private static final String CONTENT_CLEANUP_LIFESPAN = "content.cleanup.lifespan";
    private static final String CONTENT_CLEANUP_PERIOD = "content.cleanup.period";
	
    /**
     * Root of the transient storage. initialize builds it only while it is still null.
     * cleanupIfNecessary also synchronizes on it, so it must be set before that method is reached.
     */
    protected File transientStorageDir = null;
    /**
     * Consulted when content is missing from the repository, and when unclaimed content has to be
     * stored with claiming turned off. initialize defaults it to a locator over contentTempDir.
     */
    private IContentLocator contentLocator = null;
    /**
     * When true, internalPersistAndMaybeCompressStoredContent only claims content and
     * internalStoreContent rejects an unknown predecessor. When false, content is stored from the
     * locator and a missing predecessor is ignored.
     */
    private boolean shouldClaimContentFromTempDir=true;
    

    /**
     * Fraction, not percent: initialize divides the configured value by 100, so 60 becomes 0.6.
     * The same threshold decides both gzip (sampled and full) and delta acceptance.
     */
    private double MINIMUM_DELTA_COMPRESSION_RATIO ;
    /**
     * Content of at least this many bytes qualifies for delta compression against its predecessor.
     */
    private long MINIMUM_DELTA_COMPRESSION_SIZE ;
    /**
     * Upper bound in bytes for buffering content in memory. Above it okToBufferInMemory always
     * answers false.
     */
    private long MAXIMUM_IN_MEMORY_SIZE ;
    /**
     * Content up to 8192 bytes is always buffered in memory. This is also the largest sample that
     * shouldGZipCompressContent compresses.
     */
    private final int SMALL_ENOUGH_TO_BUFFER_INMEMORY = 8192;
    /**
     * Age limit in seconds for files in the temp directories. periodicCleanup multiplies it by
     * 1000.
     */
    private int MAX_TMPFILE_LIFESPAN; 
    /**
     * Seconds between periodic cleanups. The 30000 default is overwritten by initialize from
     * configuration.
     */
    private int CLEANUP_PERIOD = 30000;

    /**
     * LINE_DELIMITER_PLATFORM requests are stored as LF: internalStoreContent substitutes this
     * value before verifying.
     */
    private final LineDelimiter PLATFORM_LINE_DELIMITER = LineDelimiter.LINE_DELIMITER_LF;

    
    //  The time of the most recent cleanup, in millis.
    private long lastCleanupTime ;

	/**
	 * The "unclaimed" subdirectory. It holds temp content files and delta work files, and
	 * periodicCleanup purges old entries.
	 */
	private File contentTempDir;
    /**
     * The "compression" subdirectory. Base content extractions and the large-read temp files of
     * ContentToTemp live here.
     */
    private File compressionTempDir;
    
    /**
     * Both flags are overwritten from configuration in initialize; these initial values only
     * matter before activation.
     */
    private boolean USE_DELTA_COMPRESSION = false;
    private boolean USE_GZIP_COMPRESSION = true;
    
    /**
     * Per-thread list of full file paths registered for deletion. Each thread sees only its own
     * list.
     */
    private static ThreadLocal<List<String> > tempFiles = new ThreadLocal<List<String> > ();
    
    /**
     * InputStream over an open FileChannel that owns its file. Closing it truncates the file,
     * closes the channel stream and deletes the file, in that order.
     */
    public static class DeleteOnCloseFileInputStream extends InputStream{
    	private File file;
		private InputStream input;
		private FileChannel channel;
    	
    	public DeleteOnCloseFileInputStream(File f, FileChannel channel) throws IOException{
    		super();
    		file = f;
    		this.channel = channel;
    		// Checked up front because close also uses the channel's open state to detect a second
    		// close.
    		if( !channel.isOpen() ){
    			throw new IllegalArgumentException("The channel must be open");
    		}
    		input = Channels.newInputStream(channel);
    	}
    	
		/**
		 * All reads delegate to the channel stream, which reads from the channel's current
		 * position. The creator therefore has to position the channel first; ContentToTemp rewinds
		 * to 0.
		 */
		public int read() throws IOException {
			return input.read();
		}
		
		@Override
		public int read(byte[] b) throws IOException {
			return input.read(b);
		}
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return input.read(b, off, len);
		}

		public void close() throws IOException{
			// Closing the stream from Channels.newInputStream also closes the channel, so a second
			// close lands here and only logs a warning.
			if( !channel.isOpen() ){
				Logger.getLogger(DeleteOnCloseFileInputStream.class).warn("Closing an already closed DeleteOnCloseFileInputStream");
				return;
			}
			// Truncate first, then close the stream, and delete the file
			// even in the event of an exception.
			try{
    			try{
    				// Truncating before closing leaves the file with no data even if the delete in
    				// the outer finally does not succeed.
    				channel.truncate(0);
				} 
				finally {
					input.close();
				}
    		}
    		finally{
    			file.delete();
    		}
    	}
    }


	/**
     * Cleans up all the temporary files registered for the current thread.
     */
    public static void cleanupTempStorage() {
        // Deletes each registered path for this thread. Only paths whose file existed are dropped
        // from the list; a path whose file was already gone returns false and stays listed.
        List<String> list = (List<String>) tempFiles.get();

        if (list == null) {
            return;
        }

        int size = list.size();
        List<String> deleted = new ArrayList<String>(size);

        for (String uuid : list) {
            boolean wasDeleted = deleteTempFileForUUID(uuid);
            if (wasDeleted) {
                deleted.add(uuid);
            }
        }

        // Removal happens after the loop because removing from the list while iterating it with
        // for-each would throw ConcurrentModificationException.
        list.removeAll(deleted);

        tempFiles.set(list);
    }

    
    /**
     * Forgets this thread's registered paths without deleting any files. A null or empty list is
     * left untouched; otherwise it is replaced by a new empty list.
     */
    public static void eraseContentToDeleteList() { 
        List<String> list = tempFiles.get();
        
        if( list == null){
        	return;
        }
        
        boolean empty = list.isEmpty();

        if (empty) {
            return;
        }

        list = new ArrayList<String>(10);

        tempFiles.set(list);
    }

    /**
     * Takes a full path, not a UUID. Returns true whenever the file existed, whatever the result
     * of delete.
     */
    private static boolean deleteTempFileForUUID(String fullPath) {
    		File tmpFile = new File( fullPath ) ;       		
    		if (tmpFile.exists()) {
    			tmpFile.delete();
    			return true;
    		}

        
        return false;
    }

    /**
     * Creates the thread's list lazily with capacity 10. Duplicate paths are kept, and each is
     * attempted once per cleanupTempStorage call.
     */
    public static void addTempFileToCleanupList(String fullPath){
        List<String> list = tempFiles.get();
        if (list == null) {
            list = new ArrayList<String>(10);
        }
        list.add(fullPath);
        tempFiles.set(list);
    }



    @Override
	protected void activate() {
		initialize();
	}


	/**
	 * Reads every configuration value, logs it, and creates the temp directory layout. It runs on
	 * each activation.
	 */
	private void initialize(){
		// Resets claiming to true on every activation, overriding any earlier
		// setMustClaimContentFromTempDir call.
		shouldClaimContentFromTempDir=true;
        
        // Starts the cleanup clock, so the first periodic cleanup runs only after CLEANUP_PERIOD
        // seconds have passed.
        lastCleanupTime = System.currentTimeMillis();
        
        Log log =  getLog();
 
        USE_DELTA_COMPRESSION = getBooleanConfigProperty(DELTA_COMPRESSION_ON);
        
        String message = USE_DELTA_COMPRESSION ? MSG_DELTA_COMPRESSION_ON : MSG_DELTA_COMPRESSION_OFF;
        log.info( message );

        // Configured as an integer percent, then scaled: a value of 75 is stored as 0.75.
        MINIMUM_DELTA_COMPRESSION_RATIO = getIntegerConfigProperty( DELTA_COMPRESSION_MINIMUM_COMPRESSION_RATIO).intValue();
        MINIMUM_DELTA_COMPRESSION_RATIO /= 100.0;
        message = NLS.bind(MSG_MINIMUM_COMPRESSION_RATIO, new Object[]{MINIMUM_DELTA_COMPRESSION_RATIO} );
        log.info(message);
        
        MINIMUM_DELTA_COMPRESSION_SIZE = getIntegerConfigProperty(DELTA_COMPRESSION_MINIMUM_COMPRESSION_SIZE).intValue();
        message = NLS.bind(MSG_MINIMUM_FILE_SIZE, new Object[]{MINIMUM_DELTA_COMPRESSION_SIZE} );
        log.info(message);
        
        
        MAXIMUM_IN_MEMORY_SIZE = getIntegerConfigProperty( COMPRESSION_MAXIMUM_BUFFER_SIZE).intValue();
        message = NLS.bind( MSG_MAXIMUM_COMPRESSION_BUFFER_SIZE , new Object[]{MAXIMUM_IN_MEMORY_SIZE} );
        log.info(message);
        
        USE_GZIP_COMPRESSION = getBooleanConfigProperty( COMPRESSION_GZIP_ON) ;
        message = NLS.bind( MSG_GZIP_CONTENT , new Object[]{USE_GZIP_COMPRESSION} );
        log.info(message);
        
        MAX_TMPFILE_LIFESPAN = getIntegerConfigProperty(CONTENT_CLEANUP_LIFESPAN);
        message = NLS.bind( MSG_TEMPFILE_LIFESPAN , new Object[]{MAX_TMPFILE_LIFESPAN} );
        log.info(message);
        
        CLEANUP_PERIOD = getIntegerConfigProperty(CONTENT_CLEANUP_PERIOD);
        message = NLS.bind( MSG_CLEANUP_PERIOD , new Object[]{CLEANUP_PERIOD} );
        log.info(message);

        // Builds the layout root, root/unclaimed and root/compression only once, and checks write
        // access only on the root.
        if (transientStorageDir == null) {
   
            try {
                String transientStorageDirName = getTemporaryDirectoryPath();
                transientStorageDir = new File(transientStorageDirName);

                ensureDirectoryExists(transientStorageDir);
                canWriteInDirectory(transientStorageDir);
                
                contentTempDir = new File(transientStorageDir,"unclaimed");
                ensureDirectoryExists(contentTempDir);
                
                compressionTempDir = new File(transientStorageDir,"compression");
                ensureDirectoryExists(compressionTempDir);
                // Default locator over the unclaimed directory. setContentLocator can replace it
                // later.
                contentLocator = new TempFileContentLocator(contentTempDir);
            } catch (SecurityException e) {
            	String pattern = Messages.getServerString("ContentService.SecurityExceptionCreatingStorageDirectory");
            	String path = transientStorageDir.getAbsolutePath();
            	String error = NLS.bind(pattern,
            			new Object[] { path });
                log.error(error);

                throw new RuntimeException(error, e);
            }
        }
	}

	public void setContentLocator(IContentLocator contentLocator) {
		this.contentLocator = contentLocator;
	}
	
	/**
	 * Passing false switches persistence to the store-from-locator path and lets a missing
	 * predecessor be ignored. The next activate sets it back to true.
	 */
	public void setMustClaimContentFromTempDir(boolean mustClaimContentFromTempDir){
		this.shouldClaimContentFromTempDir = mustClaimContentFromTempDir; 
	}
	

    /**
     * Looked up on every call rather than cached.
     */
    private IInternalTransactionService getInternalTransactionService() {
        return (IInternalTransactionService) getService(IInternalTransactionService.class);
    }
    
    /**
     * @return the configured temporary directory path.
     */
    public String getTemporaryDirectoryPath(){
        String value = getStringConfigProperty(FILE_CONTENT_SERVICE_TEMPDIR);
    	return value;
    }

    public LineDelimiter getPlatformLineDelimiter() {
    	return PLATFORM_LINE_DELIMITER;
    }

    /**
     * Retrieve content from the content service using the provided content. 
     * @throws IllegalArgumentException if <code>null</code> is provided as the content or the output stream 
     * @throws TeamRepositoryException if an internal repository error occurs retrieving the content
     */
    public void retrieveContent(final IContent content, final OutputStream outStream) throws TeamRepositoryException {

        // Runs before argument checks, so even a rejected call can trigger a periodic cleanup.
        cleanupIfNecessary();
        
        if (outStream == null) {
            throw new IllegalArgumentException(OUTPUT_STREAM_IS_NULL_ERROR);
        }

        // Records whether the transaction finished. A failure to close the stream is then thrown
        // only when no other exception is already propagating.
        boolean finished = false;
        try {

        	if(content == null){
	            throw new IllegalArgumentException(CONTENT_IS_NULL_ERROR);
	        }
	
	        // The read runs in a read-uncommitted transaction. doRetrieveContent writes straight
	        // into outStream inside it.
	        getInternalTransactionService().runReadUncommittedTransaction(new IRepositoryRunnable() {
	
	            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
					doRetrieveContent(content, outStream, txMediator);
					return null;
	            }
	        });
            
            finished = true;

        }
        finally {
        	try {
        		// The caller's stream is always closed here, including when content is null and an
        		// IllegalArgumentException is on its way out.
        		outStream.close();
        	} catch (IOException e) {
        		if( finished ){
        			throw new InternalRepositoryException(e);
        		}
        		// ignore, another exception is already propagating
        	}
        }
    }

    /**
     * Store a fragment of text in the content service.
     * @throws TeamRepositoryException if the text cannot be encoded or an internal repository error occurs storing the content
     */
    public IContent storeText(String contentType, String content, UUID predecessorId) throws TeamRepositoryException{
    	   // Encodes the text as UTF-8 and stores it with NONE line delimiter management. The
    	   // length passed on is the byte count, not the character count: "é" is one char but 2
    	   // bytes.
    	   byte[] bytes;
		try {
			bytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ContentService.EncodingFailure"),
					new Object[] { "UTF-8" }), //$NON-NLS-1$
					e);
		}
	   ByteArrayInputStream input = new ByteArrayInputStream(bytes);
	   return storeContent2(contentType,"UTF-8",input, bytes.length, predecessorId);
    }


    /**
     * Store a fragment of binary content in the content service.
     * @throws TeamRepositoryException if an internal repository error occurs storing the content
     */
    public IContent storeContent( final String contentType, final String characterEncoding, final InputStream inStream, final long length) throws TeamRepositoryException {
        // Stores without a predecessor, so only gzip or raw storage can be chosen.
        return storeContent2(contentType, characterEncoding, inStream, length, null);
    }
    

    /**
     * Validates the arguments and stores with no line delimiter check and no supplied hash, so the
     * hash is computed from the stream. characterEncoding may be null here.
     */
    public IContent storeContent2( final String contentType, final String characterEncoding, final InputStream inStream, final long length, final UUID predecessorId) throws TeamRepositoryException {        

        if (contentType == null) {
            throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);
        }

        if (inStream == null) {
            throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
        }
        
        if( length < 0 ){
            throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);
        }

        // doPut opens another runInTransaction block inside this one before persisting.
        Object content = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IContent content =  doStoreContent(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, inStream,  length,  predecessorId,null);
            	return content;
            }
        });

        return (IContent)content;
    }
    
      
	
    /**
     * Like storeContent2, but with line delimiter management and a required hash code. The stored
     * bytes must hash to contentHashCode, or checkHashesMatch throws.
     */
    public IContent storeContent3( 
    		final String contentType, 
    		final String characterEncoding,
    		final LineDelimiter lineDelimiter, 
    		final InputStream inStream, 
    		final long length, 
    		final UUID parentContent,
    		final HashCode contentHashCode)throws TeamRepositoryException {        

        if (contentType == null) {
            throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);
        }

        // Anything outside the five accepted delimiters is rejected, including null, since null
        // matches none of the comparisons.
        if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE
                && lineDelimiter != LineDelimiter.LINE_DELIMITER_PLATFORM
                && lineDelimiter != LineDelimiter.LINE_DELIMITER_LF
                && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF
                && lineDelimiter != LineDelimiter.LINE_DELIMITER_CR) {
            throw new IllegalArgumentException();
        }
        
        // Encoding is required only when delimiters are managed, because the verifying stream must
        // decode text. A blank value such as "  " counts as missing.
        if( (characterEncoding == null || characterEncoding.trim().length() == 0) && lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE){
        	throw new IllegalArgumentException(CHARACTER_ENCODING_IS_NULL_ERROR);
        }

        if (inStream == null) {
            throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
        }
        
        if( length < 0 ){
            throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);
        }
        
        if(contentHashCode == null){
        	throw new IllegalArgumentException();
        }

        Object content = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {

            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IContent content =  doStoreContent(contentType, characterEncoding, lineDelimiter, inStream,  length,  parentContent,contentHashCode);
            	return content;
            }
        });

        return (IContent)content;
    }

	/**
	 * Generates a new content id, stores through doPut, and always closes the input stream. It
	 * then copies the caller's arguments onto the returned Content.
	 */
	private IContent doStoreContent(final String contentType,
			final String characterEncoding, final LineDelimiter lineDelimiter,
			final InputStream inStream, final long length,
			final UUID parentContent, final HashCode contentHashCode)
			throws TeamRepositoryException {
		
		UUID generate = UUID.generate();
        Content content;
		try {
			try {
				content = doPut(contentType, characterEncoding, lineDelimiter,
						generate, parentContent, inStream, length, contentHashCode);
			}
			finally {
				// Closed even when doPut throws. An IOException from either the store or the close
				// becomes a TeamRepositoryException.
				inStream.close();
			}
		}  catch (IOException e) {
            throw new TeamRepositoryException(e);
		}
		// internalStoreContent has already set the checksum, encoding and delimiter count. The
		// recorded line delimiter is the caller's value, so PLATFORM stays PLATFORM here even
		// though LF was verified.
		content.setContentType(contentType);
        content.setCharacterEncoding(characterEncoding);
        content.setLineDelimiter(lineDelimiter);
        content.setContentLength(length);
        content.setContentId(generate);
        content.setDeltaPredecessor(parentContent);
		return content;
	}

	/**
	 * Throws unchecked if the path exists as a non-directory or if mkdirs fails. An existing
	 * directory is accepted as is.
	 */
	private static void ensureDirectoryExists(File dirname) {
		if (dirname.exists()) {
			if (!dirname.isDirectory()) {
				throw new RuntimeException(NLS.bind(Messages.getServerString("ContentService.TempdirIsNotADirectory"), //$NON-NLS-1$
	                    new Object[] {dirname}));
			}
		} else {
			if (!dirname.mkdirs()) {
				throw new RuntimeException(NLS.bind(Messages.getServerString("ContentService.CouldNotCreateTempDirectory"), //$NON-NLS-1$
	                    new Object[] {dirname}));
			}
		}
	}

	private static void canWriteInDirectory(File dirName) {
		if (!dirName.canWrite()) {
        	String message=  NLS.bind(Messages.getServerString("ContentService.ReadOnlyTempDirectory"), new Object[] { dirName } );
			throw new RuntimeException(
					message);
		}

	}
	
	/**
	 * Decides whether length bytes may be held in a byte array. Up to 8192 bytes: always yes.
	 * Above MAXIMUM_IN_MEMORY_SIZE: no. Otherwise yes only when length is at most 1% of free heap;
	 * for example, 100000 bytes with 50 MB free is allowed, because the limit is 524288.
	 */
	private boolean okToBufferInMemory(long length){
		if( length <= SMALL_ENOUGH_TO_BUFFER_INMEMORY){
			return true;
		}
		
		if( length > MAXIMUM_IN_MEMORY_SIZE ){
			return false;
		}
		long freeMemory = Runtime.getRuntime().freeMemory();
		long onePct = (freeMemory / 100l);
		boolean ok = length <= onePct;
		return ok;
	}
	
	/**
	 * Sample size is min(length, 8192): 3000 gives 3000, and 20000 gives 8192.
	 */
	private int getLengthForInitialCompress(long length) {
		int read = length < (long)SMALL_ENOUGH_TO_BUFFER_INMEMORY ? (int)length : SMALL_ENOUGH_TO_BUFFER_INMEMORY;
		return read;
	}
	
	/**
	 * Gzips a sample of the first bytes and reports whether its ratio meets the threshold. The
	 * stream is then reset so later reads replay the sample. For example, 8192 bytes compressing
	 * to 2048 give 0.25, which passes a 0.5 threshold.
	 */
	private boolean shouldGZipCompressContent(UnsynchronizedBufferedInputStream in,long length) throws IOException {
		if( in == null ){
			throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
		}
		if(!USE_GZIP_COMPRESSION){
			return false;
		}
		
		int toRead = getLengthForInitialCompress(length);
		
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(toRead);
		byte[] rawBuffer= new byte[toRead];
		
		// The mark limit covers the whole sample, so the reset below stays valid. The caller sizes
		// the buffered stream to the same sample length.
		in.mark(toRead + 2);  
		{	
			int read;
			// Fills the sample completely. End of input before toRead bytes is reported as a
			// premature end of file.
			for(int off = 0; off != toRead ; off += read){				
				read = in.read(rawBuffer, off, toRead - off);
				if( read == -1) {
					throw new IOException(Messages.getServerString("ContentService.PrematureEndOfFile"));//$NON-NLS-1$
				}
			}
		}
		in.reset();
		
		GZIPOutputStream gzipOuput = new GZIPOutputStream(byteOut,8192);
		gzipOuput.write(rawBuffer,0,toRead);
		// finish writes the gzip trailer, so byteOut.size() counts the full compressed form,
		// header and trailer included.
		gzipOuput.finish();
		
		int gzippedLength = byteOut.size();
		
		double compressionRatio = (double)gzippedLength / (double) toRead;
		
		if( compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO ){ 
			return true;
		}
		return false;
	}   

    /**
     * Runs internalStoreContent in a transaction with a persister that records the result as
     * unclaimed future content under contentId. IOExceptions are wrapped as
     * TeamRepositoryException.
     */
    private Content doPut(final String mediaType, final String encoding, final LineDelimiter lineDelimiter, final UUID contentId, final UUID parentContent, final InputStream in, final long length, final HashCode contentHashCode) throws IOException, TeamRepositoryException {
		IRepositoryRunnable<Object> block = new IRepositoryRunnable<Object>(){
			public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try{
					Content content = internalStoreContent( length, lineDelimiter, parentContent, in, encoding, contentHashCode, txMediator, 
							new StreamPersister(){
								public void persist(InputStream in, long compressedSize, UUID deltaParent, LineDelimiter actualLineDelimiter,  HashCode contentHashCode,  CompressionMethod method) throws IOException, TeamRepositoryException {
									// length is always the original uncompressed size, while
									// compressedSize is the number of bytes actually handed over.
									storeUnclaimedContent(mediaType, actualLineDelimiter, contentId, deltaParent, in, length, compressedSize, method, contentHashCode, encoding, txMediator);
								}
							});
					return content;
				}
				catch(IOException e){
					throw new TeamRepositoryException(e);
				}
			}
		};
		return (Content)getInternalTransactionService().runInTransaction(false,block);
	}

	/**
	 * Central store path. It resolves the predecessor, wraps the input so delimiters, length and
	 * hash are checked while reading, and chooses a compressing or a raw branch. It returns a
	 * Content carrying the checksum, encoding and delimiter count.
	 */
	private Content internalStoreContent(
			final long length, LineDelimiter lineDelimiter,
			final UUID parentMetadataId, InputStream in,
			final String encoding, HashCode contentHashCode,
			final IRepositoryDataMediator txMediator, StreamPersister persister)
			throws IOException, TeamRepositoryException {
			StoredContent parentMetadata = null;
			if( parentMetadataId != null ){
				// Looks up exactly one predecessor id; its metadata is needed to find the delta
				// base.
				List<StoredContent> result = txMediator.getContentMetadata(Collections.singletonList(parentMetadataId));
				if( result.size() != 1 ){
					// Two results always fail. No result fails only while claiming is on;
					// otherwise parentMetadata stays null and delta compression is skipped.
					if( shouldClaimContentFromTempDir || !result.isEmpty() ){
						// Either predecessors are expected to be valid,
						// or there are too many predecessors.
						throw new TeamRepositoryException("Parent content not found "+parentMetadataId );
					}
					// Otherwise the predecessor has not been persisted yet and is ignored.
				}else{
					parentMetadata = result.get(0);
					if( !parentMetadata.uuid().equals(parentMetadataId) ){
						throw new TeamRepositoryException("Wrong metadata retrieved: asked "+parentMetadataId+" got "+parentMetadata.uuid() );
					}
					// The predecessor must already be claimed by an item, because an unclaimed one
					// may not persist and could not serve as a delta base.
					if( parentMetadata.ownerItemId().equals(ContentStorage.UNCLAIMED_CONTENT_OWNER)){
						throw new TeamRepositoryException("Must claim predecessor before storing successor content");
					}
				}
			}
			final VerifyLineDelimiterInputStream verifyLineDelimiterInputStream ;
			// With delimiter management, bytes pass through the verifying reader and back to bytes
			// before the length check. The length and hash therefore apply to the bytes that
			// stream produces.
			if(lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE){
				if( lineDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM ){
					lineDelimiter = PLATFORM_LINE_DELIMITER;
				}
				verifyLineDelimiterInputStream = new VerifyLineDelimiterInputStream(in, encoding, lineDelimiter);
				in = new LengthCheckingInputStream(new ReaderToInputStream(verifyLineDelimiterInputStream), length);
			}else{
				verifyLineDelimiterInputStream = null;
				in = new LengthCheckingInputStream(in, length);
			}
			// Hashes every byte read through it. The hash is taken only after the content has been
			// fully consumed.
			final HashComputingInputStream inHashComputed = new HashComputingInputStream(in);
			
			// Compression is tried only for non-empty content, and only when gzip is on or a delta
			// is possible. An empty input always takes the raw branch below. The test uses the
			// predecessor id, so parentMetadata may still be null inside.
			if(  length != 0 && ( USE_GZIP_COMPRESSION  || USE_DELTA_COMPRESSION &&  (parentMetadataId != null) && (length >= MINIMUM_DELTA_COMPRESSION_SIZE)) ){
				// The byte-array buffer is indexed by int, hence the extra length check before
				// choosing memory.
				if( okToBufferInMemory(length) && length < Integer.MAX_VALUE){
					internalStoreContentMemoryBuffer( length, parentMetadata, inHashComputed, lineDelimiter, contentHashCode, txMediator, persister);
				}
				else{
					internalStoreContentFileBuffer( length, parentMetadata, inHashComputed, lineDelimiter,  contentHashCode, txMediator, persister);
				}
			}else{
				File outputFile = null;
				try{
					InputStream contentToPersist;
					FileOutputStream out;
					// With no supplied hash, the content is spooled first so the hash is known
					// before persisting. With a supplied hash, it streams straight through and is
					// compared afterwards.
					if( contentHashCode == null ){  //If there is no supplied hashcode, compute it
						if( okToBufferInMemory(length) ){
							byte[] content = new byte[(int)length];
							
							int r;
							for(int read = 0; read != content.length; read += r){
								r = inHashComputed.read(content, read, content.length - read);
							}
							// Reads once past the declared length, discarding the result, so the
							// wrapping streams reach end of input before the hash is taken.
							r = inHashComputed.read();
							contentToPersist = new ByteArrayInputStream(content);
						}
						else{
							outputFile = createTempContentFile();
							out = new FileOutputStream(outputFile);
	
							try{
								BytePump.pump(inHashComputed,out, length);
							}finally{
								out.close();
							}
							contentToPersist = new FileInputStream(outputFile);
						}
						contentHashCode = new HashCode(inHashComputed.getHash());
					}else{
						contentToPersist = inHashComputed;
					}
					
					try{
						persister.persist(contentToPersist, length, null, lineDelimiter,  contentHashCode, CompressionMethod.RAW);
					}finally{
						contentToPersist.close();
					}
					
					// Placed after persist because a streamed input's hash is known only once the
					// persister has consumed it. When the hash was computed above, it is compared
					// with itself.
					checkHashesMatch(contentHashCode, inHashComputed);
				
				}
				finally{
					// The spool file is deleted whether persisting succeeded or failed.
					if( outputFile != null ){
						outputFile.delete();
					}
				}
			}
			Content content = RepositoryFactory.eINSTANCE.createContent();
			if( verifyLineDelimiterInputStream != null){
				content.setLineDelimiterCount(verifyLineDelimiterInputStream.getLineDelimiterCount());
			}
			content.setChecksum(inHashComputed.getHash());
			content.setCharacterEncoding(encoding);
			// Stores also trigger the periodic cleanup check once content has been handed to the
			// persister.
			cleanupIfNecessary();
			return content;
	}

	/**
	 * Throws the checksum-mismatch error when the computed hash differs from the given one. It
	 * must be called after the stream has been consumed.
	 */
	private void checkHashesMatch(final HashCode contentHashCode,
			final HashComputingInputStream inHashComputed) throws TeamRepositoryException {
		//Will fail if giving a contentHashCode,and the actual hash doesn't match
		if( ! contentHashCode.equalsHash(inHashComputed.getHash()) ){
			throw new TeamRepositoryException(Messages.getServerString("ContentService.ContentChecksumMismatch"));
		}
	}

	/**
	 * Buffers the whole content in memory, then picks gzip, delta, then gzip again, then raw.
	 * Example with threshold 0.5 and 100000 bytes: gzip to 30000 (0.3) is kept at once. Gzip to
	 * 70000 (0.7) lets a 5000-byte delta win. A delta too large to pass falls back to the smaller
	 * gzip, and if gzip is not smaller than the content, raw is stored.
	 */
	private void internalStoreContentMemoryBuffer(final long length,
			StoredContent parentMetadata, final HashComputingInputStream in,
			final LineDelimiter lineDelimiter, HashCode contentHashCode,
			final IRepositoryDataMediator txMediator,
			final StreamPersister persister) throws IOException,
			TeamRepositoryException {
		byte[] content = new byte[(int)length];
		
		int r;
		for(int read = 0; read != content.length; read += r){
			r = in.read(content, read, content.length - read);
		}
		// Reads past the declared length so the wrapping streams finish before the hash is taken.
		r = in.read();
		
		if( contentHashCode == null ){ //If there is no supplied hashcode, compute it
			contentHashCode = new HashCode(in.getHash());
		}else{
			checkHashesMatch(contentHashCode, in); //Supplied but wrong
		}
		
		byte[] gzippedBytes = null;
		
		if( USE_GZIP_COMPRESSION  ){
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// Sizing the gzip buffer to the content length avoids regrowing it; length is never 0
			// here.
			GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut,content.length); //try to not reallocate
			gzipOut.write(content);
			gzipOut.finish();
			
			gzippedBytes = byteOut.toByteArray();
           
			double ratio = (double)gzippedBytes.length / (double) length;

			
			// Gzip is kept immediately when it shrinks the content and either no delta is possible
			// or the gzip ratio already meets the threshold.
			if( gzippedBytes.length < length &&
					( !USE_DELTA_COMPRESSION || parentMetadata == null || length < MINIMUM_DELTA_COMPRESSION_SIZE || ratio <= MINIMUM_DELTA_COMPRESSION_RATIO )  ){
					ByteArrayInputStream gzippedStream = new ByteArrayInputStream(gzippedBytes);
					          	
						persister.persist(gzippedStream, gzippedBytes.length, null, lineDelimiter, contentHashCode ,CompressionMethod.GZIP);
						return;
			}
		}
			
		if( USE_DELTA_COMPRESSION &&  (length >= MINIMUM_DELTA_COMPRESSION_SIZE  && parentMetadata != null) ){
			// When the predecessor is itself a delta, its base is reused, so the new delta is
			// computed against that base rather than against delta-stored content.
			UUID baseContentId = parentMetadata.deltaParent();
			if( baseContentId == null ){
				baseContentId = parentMetadata.uuid();
			}
			// The extractor loads the base into memory or into a compression temp file, depending
			// on its size limits.
			RandomAccessContentExtractor rex = newRandomAccessContentExtractor();
			txMediator.readContent(baseContentId, rex);
			RandomAccessContentSource baseContentSource = rex.contentSource();
			ContentStorageDelta delta = null;
			try{
					
				try{
					RandomAccessContentSource newContentSource = new ByteArrayContentSource(content);
					
					// Delta work files are created in the unclaimed temp directory.
					delta = ContentStorageDelta.computeDelta(baseContentSource, newContentSource, contentTempDir);
				}finally{
					baseContentSource.close();
				}
				
				long deltaLength = delta.getLength();
				double compressionRatio = (double) deltaLength / (double) content.length;
				//persist delta compressed
				if( compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO ){  
					// A passing delta is used only if it is strictly smaller than the gzip result,
					// when there is one.
					if( gzippedBytes == null || deltaLength < gzippedBytes.length ){
						InputStream din = delta.getDeltaInputStream();
						try{
							persister.persist(din, deltaLength, baseContentId, lineDelimiter, contentHashCode, CompressionMethod.DELTA);
						}finally{
							din.close();
						}
						return;
					}
				}
			}finally{
				if( delta != null){
					// Disposed on every path, including after the delta has been persisted.
					delta.dispose();
				}
        	}
		}
		
		if( gzippedBytes != null && gzippedBytes.length < length ){
			ByteArrayInputStream gzippedStream = new ByteArrayInputStream(gzippedBytes);
			          	
			persister.persist(gzippedStream, gzippedBytes.length, null, lineDelimiter, contentHashCode, CompressionMethod.GZIP);
			return;
		}
		
		persister.persist(new ByteArrayInputStream(content), length, null, lineDelimiter, contentHashCode, CompressionMethod.RAW);

	}
	
	/**
	 * Temp content files live in the unclaimed directory, so any leftovers are removed by
	 * periodicCleanup once older than the lifespan.
	 */
	private File createTempContentFile() throws IOException {
		return File.createTempFile(TEMP_CONTENT_FILE_PREFIX,"tmp",contentTempDir);
	}

	/**
	 * Store path for content too large for memory. It samples for gzip, and if worthwhile gzips
	 * the stream to a temp file. Otherwise it tries a delta from a raw temp copy, and finally
	 * stores raw, spooling first when the hash must be computed.
	 */
	private void internalStoreContentFileBuffer(final long length,
			StoredContent parentMetadata, final HashComputingInputStream  in,
			final LineDelimiter lineDelimiter,
			HashCode contentHashCode,
			final IRepositoryDataMediator txMediator,
			StreamPersister persister) throws IOException,
			TeamRepositoryException {
		
		InputStream contentToPersist;
		
		File outputFile = null;
		try{
			FileOutputStream out = null;
			try{
				contentToPersist = in;
				if( USE_GZIP_COMPRESSION ){
					// Buffer size equals the sample length, so the mark and reset in
					// shouldGZipCompressContent can replay the sampled bytes.
					UnsynchronizedBufferedInputStream bufStream = new UnsynchronizedBufferedInputStream(in, getLengthForInitialCompress(length));

					// From here on, reads go through the buffered stream, so the bytes rewound
					// after sampling are not lost.
					contentToPersist = bufStream;
					
					if( shouldGZipCompressContent(bufStream,length) ){
						outputFile = createTempContentFile();
						out = new FileOutputStream(outputFile);				
						GZIPOutputStream gzOut = new GZIPOutputStream(out ,8192);
						
						BytePump.pump(bufStream, gzOut, length);
						
						// The hash is settled after the whole stream is pumped but before
						// persisting, so a mismatch stops the store before anything is handed
						// over.
						if( contentHashCode == null ){ //If there is no supplied hashcode, compute it
							contentHashCode = new HashCode(in.getHash());
						}else{  
							checkHashesMatch(contentHashCode, in); //Supplied but wrong
						}
						
						// Closing the gzip stream writes its trailer and closes the file, so the
						// file length and the reopened stream include the complete gzip data.
						gzOut.close();
						FileInputStream fin = new FileInputStream(outputFile);
						try{
							persister.persist(fin, outputFile.length(), null, lineDelimiter, contentHashCode, CompressionMethod.GZIP);
						}finally{
							fin.close();
						}
						return;
					}
				}
			
				// The gzip branch returns when taken, so this is reached only when gzip is off or
				// the sample did not compress well enough.
				if( USE_DELTA_COMPRESSION &&  parentMetadata != null && (length >= MINIMUM_DELTA_COMPRESSION_SIZE ) ){
					outputFile = createTempContentFile();
					out = new FileOutputStream(outputFile);
					
					// The new content is copied to a file because the delta computation reads it
					// through a random-access FileContentSource.
					BytePump.pump(contentToPersist,out,length);
					
					if( contentHashCode == null ){ //If there is no supplied hashcode, compute it
						contentHashCode = new HashCode(in.getHash());
					}else{
						checkHashesMatch(contentHashCode, in); //Supplied but wrong
					}
					
					out.close();
					UUID baseContentId = parentMetadata.deltaParent();
					if( baseContentId == null ){
						baseContentId = parentMetadata.uuid();
					}
					RandomAccessContentExtractor rex = newRandomAccessContentExtractor();
					txMediator.readContent(baseContentId, rex);
					RandomAccessContentSource baseContentSource = rex.contentSource();
					ContentStorageDelta delta = null;
					try{
						try{
							RandomAccessContentSource newContentSource = new FileContentSource(outputFile, false);
							try{

								delta = ContentStorageDelta.computeDelta(baseContentSource, newContentSource, contentTempDir);
							}finally{

							newContentSource.close();
							}
						} 
						finally{
							baseContentSource.close();
						}
					
						long deltaLength = delta.getLength();
						double compressionRatio = (double) deltaLength / (double) length;

						// No gzip comparison is made here: gzip was already rejected or disabled
						// before this branch.
						if( compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO ){  
							InputStream din = delta.getDeltaInputStream();
							try{
								persister.persist(din, deltaLength, baseContentId, lineDelimiter, contentHashCode, CompressionMethod.DELTA);
							}finally{
								din.close();
							}
							return;
						}



					}
					finally{
						if( delta != null){
							delta.dispose();
						}
					}
				}
				
				InputStream toStore;
				// When a delta was tried and rejected, the temp file already holds the raw content
				// and its hash is settled, so it is reused.
				if( outputFile != null ){
					toStore = new FileInputStream(outputFile);
				}
				else if( contentHashCode == null ){ //If there is no supplied hashcode, compute it
					outputFile = createTempContentFile(); 
					out = new FileOutputStream(outputFile);
					BytePump.pump(contentToPersist,out,length);
					out.close();
					contentHashCode = new HashCode(in.getHash());
					toStore = new FileInputStream(outputFile);
				}else{
					// With a supplied hash, the stream goes straight to the persister and is
					// checked afterwards.
					toStore = contentToPersist;
				}
				
				try{
					persister.persist(toStore, length, null, lineDelimiter, contentHashCode, CompressionMethod.RAW);
				}finally{
					toStore.close();
				}
				
				checkHashesMatch(contentHashCode, in);
			}
			finally{
				// Closes the file stream on failure paths; a FileOutputStream that is already
				// closed ignores a second close.
				if( out != null ){
					out.close();
				}
			}
		}
		finally{
			if( outputFile != null ){
				outputFile.delete();
			}
		}
	}


	/**
	 * Extractors hold base content in memory up to the configured maximum, with the 8192-byte
	 * threshold, and otherwise spill to the compression directory.
	 */
	private RandomAccessContentExtractor newRandomAccessContentExtractor() {
		return new RandomAccessContentExtractor(MAXIMUM_IN_MEMORY_SIZE, SMALL_ENOUGH_TO_BUFFER_INMEMORY,compressionTempDir);
	}
	

    /**
     * Hands the bytes and their metadata to the mediator as future content, with length as the
     * original size and storedLength as the bytes supplied.
     */
    private void storeUnclaimedContent(final String mediaType, final LineDelimiter lineDelimiter, final UUID contentId,  final UUID parentId, final InputStream in, final long length, final long storedLength, final CompressionMethod compressionType, final HashCode contentHashCode, final String encoding, final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
    	txMediator.rememberFutureContent(mediaType, lineDelimiter, contentId, parentId, in, length, storedLength, compressionType, contentHashCode, encoding);
	}

    /**
     * Streams content into outStream through a receiver. postProcess throws ContentNotFound when
     * fetchContent never called the receiver, which sends the lookup to the locator.
     */
    private void doRetrieveContent(IContent content, OutputStream outStream, IRepositoryDataMediator txMediator)
            throws TeamRepositoryException {
        try {
            ContentDirectToStream callback = new ContentDirectToStream(content, outStream, txMediator);
            txMediator.fetchContent(content.getContentId(), callback);
            callback.postProcess();
        } catch (ContentNotFound exp) {
            doRetrieveContentFromLocator(content, outStream, exp);
        }
    }

    // Falls back on the content locator when the content is not in the repository.
    private void doRetrieveContentFromLocator(IContent content, OutputStream output, ContentNotFound notFound)
            throws TeamRepositoryException {
        // If there is no locator, or the locator lacks the id, the repository's original
        // ContentNotFound is rethrown.
        if (contentLocator != null) {
            String contentId = content.getContentId().getUuidValue();
            try {
                if (contentLocator.contentExists(contentId)) {
                    InputStream input = contentLocator.getInputStream(contentId);
                    try {
                        BytePump.pump(input, output, -1L);
                    } finally {
                        input.close();
                    }
                    return;
                }
            } catch (IOException exp) {
                throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToRetrieveContentFromLocator"),
                        new Object[]{contentId}), exp);
            }
        }
        throw notFound;
    }
    
    /**
     * Receiver that writes fetched content straight to the caller's stream, rebuilding
     * delta-stored content from its parent first.
     */
    private class ContentDirectToStream extends AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver{
	 	private final OutputStream output;
	 	
	 	public ContentDirectToStream(UUID contentId, OutputStream output, IRepositoryDataMediator contentMediator){
	 		super(contentId, contentMediator);
	 		this.output = output;
	 	}

	 	public ContentDirectToStream(IContent contentNumber, OutputStream output, IRepositoryDataMediator contentMediator){
	 		super(contentNumber, contentMediator);
	 		this.output = output;
	 	}

		/**
		 * Records the metadata first, so a second delivery fails. Delta content is rebuilt through
		 * uncompressToStream, and all other content is pumped as is.
		 */
		public void receiveContent(StoredContent content) throws InternalRepositoryException {
			setMetadata(content);

			try {
			    		if( content.compressionMethod() == CompressionMethod.DELTA ){
			        		uncompressToStream(output, contentMediator, content);
			        	}else{
			        		BytePump.pumpFromContent(content,output);
			        	}
			} catch (IOException e) {
				throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToMoveOutputStream"),
			                    new Object[] {content.toString()}), e);
			} 
		}

		/**
		 * Nothing to release: the output stream belongs to retrieveContent, which closes it.
		 */
		@Override
		public void dispose() {
			
		}
	 }


	 /**
	  * Receives content into memory or, if too large, into a temporary file.
	  */
	 private class ContentToTemp extends AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver {
		 /**
		  * tmpFile may be preset by the constructor, or is created on demand for large content.
		  * resultStream holds the materialized content until released or disposed.
		  */
		 private File tmpFile;
		 private InputStream resultStream;
		 public ContentToTemp(UUID contentId, File tmpFile, IRepositoryDataMediator contentMediator){
		 	super(contentId, contentMediator);
		 	this.tmpFile = tmpFile;
		 }
		 
	 	public ContentToTemp(IContent contentNumber, File tmpFile, IRepositoryDataMediator contentMediator){
	 		super(contentNumber, contentMediator);
	 		this.tmpFile = tmpFile;
	 	}

		 /**
		  * Materializes the content so it can be read after the fetch returns: into a byte array
		  * when small enough, otherwise into a preallocated temp file.
		  */
		 public void receiveContent(StoredContent content) throws InternalRepositoryException {
		 	setMetadata(content);
		 	// size is the original content length, so memory and preallocation decisions use the
		 	// rebuilt size, not the stored size.
		 	final long origSize = content.size();
		 	
		 	if( okToBufferInMemory(origSize) ){
		 		InputStream s = content.contentStream();
		 		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		 		try{
			        if( content.compressionMethod() == CompressionMethod.DELTA ){
			        	uncompressToStream(bytesOut,contentMediator, content );
			        }
			        else{
				        BytePump.pump(s,bytesOut, origSize);
			        }

			        bytesOut.close();
			    } catch (IOException e){
		            throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToMoveByteArray")+ //$NON-NLS-1$
		                    content.toString(), e);
		        }

		        byte[] bytes = bytesOut.toByteArray();
		        
		        resultStream = new ByteArrayInputStream(bytes);
		        
		        return;
		 	}
		        
		 	//Not small enough to buffer in memory, do it with a tempFile
		 	RandomAccessFile raFile = null;
		 	FileChannel channel = null;
		 	try{


		 		// Created in the compression directory with the default ".tmp" suffix, since a
		 		// null suffix is passed to createTempFile.
		 		if (tmpFile == null) {
		 			try {
		 				tmpFile = File.createTempFile(TEMP_CONTENT_FILE_PREFIX, null, compressionTempDir);
		 			} catch (IOException e) {
		 				throw new InternalRepositoryException(NLS
		 						.bind(Messages.getServerString("ContentService.FailedToCreateTemporaryFile"), //$NON-NLS-1$
		 								new Object[] {compressionTempDir.getAbsolutePath()}), e);
		 			}
		 		}


		 		try {
		 			raFile = new RandomAccessFile(tmpFile, "rw"); //$NON-NLS-1$
		 		} catch (FileNotFoundException e) {
		 			throw new InternalRepositoryException(NLS
		 					.bind(Messages.getServerString("ContentService.FailedToOpenTemporaryFile"), //$NON-NLS-1$
		 							new Object[] {tmpFile.toString()}), e);
		 		}

		 		try {
		 			// use the setLength method to set the length to the content
		 			// length, so that we are sure that there is enough free disk
		 			// space on the storage volume.
		 			raFile.setLength(origSize);
		 		} catch (IOException e) {
		 			// not enough space on the file system for the new content or
		 			// not enough space on the storage volume
		 			throw new InternalRepositoryException(NLS.bind(Messages
		 					.getServerString("ContentService.FailedToGrowTemporaryFile"), //$NON-NLS-1$
		 					new Object[] {tmpFile.toString(), content.toString()}),
		 					e);

		 		}

		 		channel = raFile.getChannel();
		 		try {
		 			// Delta content is rebuilt through a stream over the channel, while other
		 			// content is copied with transferFrom from position 0.
		 			if( content.compressionMethod() == CompressionMethod.DELTA ){
		        		uncompressToChannel( channel, contentMediator,content );
		        	}else{
		        		saveContentToChannel(content, channel);
		        	}
			        } catch (IOException e) {
			            throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToMoveTemporaryFile"), //$NON-NLS-1$
			                            new Object[] {tmpFile.toString(), content.toString()}),
			                    e);
			        } 
			        
			        
			        try{
						// Writing through the channel stream moves the position to the end, so it
						// is rewound before the content is read back.
						channel.position(0);
			            resultStream =  new DeleteOnCloseFileInputStream(tmpFile, channel);
			        }catch(IOException e){
			            throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToPrepareInputStream"), //$NON-NLS-1$
			                            new Object[] {tmpFile.toString(), content.toString()}),
			                    e);
			        }        
			        //The input stream now owns the disposal of the file, so skip the cleanup below
					channel = null; 
					// Nulling these hands the file to DeleteOnCloseFileInputStream, so the finally
					// below neither truncates, closes nor deletes it.
					raFile = null;	
					tmpFile = null;	

			        
		 	}finally{
		 		// Runs only on failure: truncates, closes and deletes the partial temp file,
		 		// ignoring IOExceptions so the original exception propagates.
		 		try{
                        
		 			try{
                        
		 				if( channel!= null ){
		 					channel.truncate(0);
		 				}
                   
                    		
		 			}finally{
		 				if( raFile != null ){
		 					raFile.close();
		 				}
		 			}
		 		} catch (IOException e) {
		 			//ignore - we're throwing something else.
		 		} finally {
		 			if( tmpFile != null ){
		 				tmpFile.delete();
		 			}
		 		}
		 	}
		 }
         
         /**
          * Hands the stream over to the caller, who must close it to free memory or delete the
          * temp file. dispose then has nothing left to close.
          */
         public InputStream releaseInputStream() throws InternalRepositoryException{
        	InputStream tmp = resultStream;
        	resultStream = null;
        	return tmp;
         }

		/**
		 * Closes a stream that was never released, which also deletes its temp file when it is
		 * file-backed.
		 */
		@Override
		public void dispose() {
			 if( resultStream != null ){
				 try {
					resultStream.close();
				} catch (IOException e) {
					// Don't care
				}
			 }
		}
	 }

	
	/**
	 *  Base receiver that keeps the metadata of the fetched content.
	 */
	 private abstract class AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver{
		 /**
		  * contentToFetch is null when built from a bare id. fetchedContent stays null until
		  * setMetadata runs, which is what postProcess tests.
		  */
		 protected final IContent contentToFetch;
		 protected final UUID contentId;
		 protected StoredContent fetchedContent = null;
		 protected final IRepositoryDataMediator contentMediator;
	
		 public AbstractContentReceiver(UUID contentId, IRepositoryDataMediator contentMediator){
			 this.contentToFetch = null;
			 this.contentId = contentId;
			 this.contentMediator = contentMediator;
		 }
		 public AbstractContentReceiver(IContent content, IRepositoryDataMediator contentMediator){
			 contentToFetch = content;
			 contentId = content.getContentId();
			 this.contentMediator = contentMediator;
		 }
			
	
		/**
		 * Must be called after fetchContent: a receiver that was never called means the id is
		 * unknown.
		 */
		public void postProcess() throws ContentNotFound, InternalRepositoryException{
			if( fetchedContent == null ){
				throw new ContentNotFound(contentId);
			}
		}
	
		/**
		 * Each receiver accepts one delivery. A second one throws, and a clone of the metadata is
		 * kept.
		 */
		protected void setMetadata(StoredContent original) throws InternalRepositoryException{
			if( fetchedContent != null ){
				throw new InternalRepositoryException("Already fetched content");
			}
			fetchedContent = original.clone();
		}
	
		public StoredContent getMetadata(){
			return fetchedContent;
		}
	
	
		public abstract void dispose();
	 }

	 /**
	  * Applies a delta to its parent content and writes the result to an output stream.
	  */
	 private class DeltaUncompressContent extends AbstractContentReceiver{
		 /**
		  * The delta bytes of the child content and the stream that receives the rebuilt content.
		  */
		 private InputStream deltaStream;
		 private OutputStream out;

		 public DeltaUncompressContent(UUID parentId, InputStream deltaStream, OutputStream out){
			 super(parentId, null);
			 this.deltaStream = deltaStream;
			 this.out = out;
		 }
	
		 /**
		  * Applies the delta to the received parent content.
		  */
		 public void receiveContent(StoredContent parentContent) throws InternalRepositoryException {
			 setMetadata(parentContent);
	
			 // The arguments are checked here rather than in the constructor, so a missing delta
			 // or output surfaces only when the parent arrives.
			 if( deltaStream == null ){
				 throw new InternalRepositoryException("Delta cannot be null"); 
			 }
			 if( out == null ){
				 throw new InternalRepositoryException("Output stream cannot be null for uncompressing delta"); 
			 }
	
	     
			 if( parentContent == null ){
				 throw new InternalRepositoryException("Delta parent cannot be null"); 
			 }
			 try {
				 // The parent is loaded into a random-access source, because applying a delta
				 // reads the base out of order.
				 RandomAccessContentExtractor rex = newRandomAccessContentExtractor();
				 rex.extract(parentContent);
				 RandomAccessContentSource parentSource = rex.contentSource();
				 try{
					 ContentStorageDelta.apply(parentSource, deltaStream,out);
				 }finally{
					 parentSource.close();
				 }
			 } catch (IOException ioexc) {
				 throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToInflateCompressedContent"), ioexc); //$NON-NLS-1$
			 }
		 }

		@Override
		public void dispose() {
			
		}
	 }
	 
	 /**
	  * Receiver for a delta's parent. It rebuilds the child as a stream and passes a TeamContent
	  * built from the child's metadata to the caller's receiver.
	  */
	 private class UndeltaStreamReceiver extends AbstractContentReceiver{
		private IDirectWritingContentService.ITeamContentReceiver receiver;
		private StoredContent content;
		public UndeltaStreamReceiver(StoredContent content, 
									IDirectWritingContentService.ITeamContentReceiver receiver) throws InternalRepositoryException{
			// Registers under the parent id, because the mediator delivers the parent and the
			// child is kept in a field.
			super(content.deltaParent(), null);
			if( receiver == null ){
				 throw new InternalRepositoryException("Receiver cannot be null"); 
			}
			this.receiver = receiver;
			this.content = content;
		}
		
		public void receiveContent(StoredContent parentContent) throws InternalRepositoryException {
			setMetadata(parentContent);
			if( parentContent == null ){
				throw new InternalRepositoryException("Delta parent cannot be null");	
			}
			try{
				RandomAccessContentExtractor rex = newRandomAccessContentExtractor();
				rex.extract(parentContent);
				RandomAccessContentSource parentSource = rex.contentSource();
				try{
					// The rebuilt stream reads from parentSource, which is closed as soon as
					// receiver.receiveContent returns, so the receiver has to read it within that
					// call.
					InputStream in = ContentStorageDelta.getUncompressedStream(parentSource, content.contentStream());
					
					TeamContent result = new TeamContent()
					.setContentId(content.uuid())
					.setSize((int)content.size())
					.setContentType(content.mimeType())
					.setLineDelimiter(content.lineDelimiter())
					.setPredecessorContentId(content.deltaParent())
					.setLastModified(content.lastModified())
					.setContentHashCode(content.contentHashCode())
					.setInputStream(in);	
					receiver.receiveContent(result);
				}finally{
					parentSource.close();
				}				
			}
			catch(IOException ioexc){
				throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToInflateCompressedContent"), ioexc); //$NON-NLS-1$
			}
		}

		@Override
		public void dispose() {
			
		}
	}

	 
	/**
	 * Wraps the channel in a stream and writes the rebuilt content at the channel's current
	 * position.
	 */
	private void uncompressToChannel(FileChannel channel, IRepositoryDataMediator contentMediator, StoredContent content ) throws IOException, InternalRepositoryException, FileNotFoundException {
		OutputStream out = Channels.newOutputStream(channel); 
		uncompressToStream(out,contentMediator, content);
	 }
	 	
	 /**
	  * Fetches the delta's parent and applies the delta into out. postProcess turns a missing
	  * parent into ContentNotFound, wrapped as InternalRepositoryException.
	  */
	 private void uncompressToStream(OutputStream out, IRepositoryDataMediator contentMediator, StoredContent content ) throws IOException, InternalRepositoryException, FileNotFoundException {

		if( out == null ){
			throw new IllegalArgumentException(OUTPUT_STREAM_IS_NULL_ERROR);
		}

		if( content.compressionMethod() != CompressionMethod.DELTA ){
			throw new IllegalArgumentException("Content was not stored delta compressed"); 
		}
		if( content.deltaParent() == null ){
			throw new IllegalArgumentException("Delta parent of content is null"); 
		}
		
		try {
			DeltaUncompressContent undeltaCallback = new DeltaUncompressContent(content.deltaParent(),content.contentStream(),out);
			contentMediator.fetchContent(content.deltaParent(), undeltaCallback);
		
			undeltaCallback.postProcess();

		} catch (TeamRepositoryException tre) {
			throw new InternalRepositoryException(tre);
		}

	}
	 
	 /**
	  * Like uncompressToStream, but delivers the rebuilt content to a TeamContent receiver instead
	  * of writing to a stream.
	  */
	 private void uncompressToCallback(IDirectWritingContentService.ITeamContentReceiver receiver,
			 							IRepositoryDataMediator contentMediator, 
			 							StoredContent content ) throws InternalRepositoryException {
		 if( content.compressionMethod() != CompressionMethod.DELTA ){
				throw new IllegalArgumentException("Content was not stored delta compressed"); 
			}
			if( content.deltaParent() == null ){
				throw new IllegalArgumentException("Delta parent of content is null"); 
			}
			
			try {
				UndeltaStreamReceiver undeltaCallback = new UndeltaStreamReceiver(content,receiver);
				contentMediator.fetchContent(content.deltaParent(), undeltaCallback);
			
				undeltaCallback.postProcess();

			} catch (TeamRepositoryException tre) {
				throw new InternalRepositoryException(tre);
			}
	}

	/**
	 * Copies exactly size bytes into the channel from position 0. A different count produces an
	 * IOException listing the expected and actual counts and the content.
	 */
	private void saveContentToChannel(StoredContent content, FileChannel channel )
			throws IOException {
        long size = content.size();
        ReadableByteChannel inputChannel = Channels.newChannel(content.contentStream());
        try{
			long copied = channel.transferFrom(inputChannel,0l,size);
			if( copied != size ){
				
				String message;
				
				if( copied < size ){
					message = Messages.getServerString("ContentService.FullContentFailedToBeCopied");
				}
				else{
					message = Messages.getServerString("ContentService.ContentWasLargerThanExpected");
				}
				
				StringBuilder builder = new StringBuilder();
				builder.append(message);
				builder.append("\n\t");
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.Expected"),new Object[]{size}));
				builder.append("\n\t");
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.Actual"),new Object[]{copied}));
				builder.append("\n\t");
				
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.ContentInfo"),new Object[]{content.toString()}));
				throw new IOException(builder.toString());
			}
        }
        finally{
        	inputChannel.close();
        }
	}
	
	/**
	 * Walks the item's containment tree and saves each Content found at any depth.
	 */
	public void saveAllContent( Item item,IRepositoryDataMediator txMediator ) throws TeamRepositoryException{
        EObject eitem = (EObject)item;
        saveAllContent(item, eitem,txMediator);
	}
		
    private void saveAllContent( Item item, EObject currentChild, IRepositoryDataMediator txMediator )throws TeamRepositoryException{

            List<EReference> features = currentChild.eClass().getEAllReferences();
            List<?> values = null;

            for( int i=0; i < features.size() ; i++ ){
                EReference reference = features.get(i);
                // Only set containment references are followed; cross references and unset
                // features are skipped.
                if(  reference.isContainment() && currentChild.eIsSet(reference) ){
                    Object value = currentChild.eGet(reference);
                    // A reference whose target is Content is saved directly; any other contained
                    // object is walked recursively.
                    boolean isContent = ItemUtil.getTargetClassIfFacade(reference) == CONTENT;
                    if( reference.isMany() ){
                        values = (List<?>)value;
                        for( int j=0; j < values.size() ; j++ ){
                            if( isContent ){
                            	saveContent(item,(Content)values.get(j),txMediator);
                            }
                            else{
                            	saveAllContent(item, (EObject)values.get(j),txMediator);
                            }
                        }
                    } else if( value != null ){
                        if( isContent ){
                        	saveContent(item, (Content)value, txMediator);
                        }
                        else{
                        	saveAllContent(item,(EObject)value,txMediator);
                        }
                    }
                }
            }
        }//end saveAllContent
    
	 
	/**
	 * SimpleItems may not have delta predecessors; otherwise the content is persisted for the
	 * item.
	 */
	private void saveContent(IItem item, Content content,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		if( item.isSimple() && content.getDeltaPredecessor() != null){
			throw new IllegalArgumentException("Predecessor must be null for SimpleItems");
		}
		
		internalPersistAndMaybeCompressStoredContent(item, content, txMediator);
	}
	
	/**
	 * Claims the content for the item, or stores the transient content found by the content locator,
	 * compressing it where the configuration allows.
	 */
	public void internalPersistAndMaybeCompressStoredContent(final IItem item, final Content content, final IRepositoryDataMediator txMediator ) throws TeamRepositoryException{
		// In claim mode, the mediator only claims or confirms content already stored, and no
		// locator lookup or cleanup happens.
		if(shouldClaimContentFromTempDir){
			txMediator.claimOrConfirmContent((Item) item, content, false);
			return;
		}else{

			cleanupIfNecessary();

			final UUID contentId = content.getContentId();

			try{
				// Content already in the repository is claimed; otherwise its bytes must be found
				// through the locator.
				if( txMediator.contentExists(contentId) ){
					txMediator.claimOrConfirmContent((Item) item, content, true);
					return;
				}else{ 
					try{
						//The content is expected to have been received by the content locator under the same UUID.
						if( contentLocator.contentExists(contentId.getUuidValue()) ){				    
							InputStream in = contentLocator.getInputStream( contentId.getUuidValue() );				    			
							try{
								internalStoreContent(content.getContentLength(),content.getLineDelimiter(), content.getDeltaPredecessor(), in, content.getCharacterEncoding(),content.getRawHashCode(),txMediator,  
										new StreamPersister(){
									public void persist(final InputStream in, final long compressedSize, final UUID deltaParent, final LineDelimiter actualLineDelimiter,  final HashCode contentHashCode, final CompressionMethod method) throws IOException, TeamRepositoryException {
										// Saved directly as owned by the item, with a null
										// last-modified value and the persister's compression
										// method and stored size.
										StoredContent storedContent = new StoredContent(	contentId, 
												item.getItemId(), 
																							in, 
																							content.getContentLength(), 
																							compressedSize, 
																							content.getContentType(), 
																							actualLineDelimiter, 
																							null, 
																							deltaParent, 
																							method,
																							contentHashCode,
																							content.getCharacterEncoding());	    						
										txMediator.saveContent(storedContent);
									}
								});

							}finally{
								in.close();
							}
						}else{
							String message = String.format("Transient stored content not found: %s", contentId);
							throw new TeamRepositoryException(message);
						}
					}catch( IOException e ){
						throw new TeamRepositoryException(Messages.getServerString("ContentService.IOExceptionPersistingContent"),e);
					}
				}
			}
			finally{			
				// The locator is cleaned up after either branch, including when storing fails.
				contentLocator.cleanup();			
			}
		}
	}

	/**
	 * Starts periodicCleanup when more than CLEANUP_PERIOD seconds have passed since the last run;
	 * for example, 30 seconds means more than 30000 ms. The check and timestamp update are made
	 * under the lock, so one caller per period wins, and the cleanup itself runs outside it.
	 */
	private void cleanupIfNecessary() {
		long interval = 0;
        boolean runCleanup = false;
        synchronized (transientStorageDir) {
            // Check if cleanup is due.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastCleanupTime > CLEANUP_PERIOD*1000) {
                // We've reached the end of cleanup period - do cleanup
                runCleanup = true;
                interval = currentTime - lastCleanupTime;
                lastCleanupTime = System.currentTimeMillis();
            }
        }
        if (runCleanup) {
        	getLog().info(NLS.bind("###  Cleanup triggered after {0} ms", new Object[] {interval}));
            periodicCleanup();
        }
	}



	/**
	 * Materializes the content inside a read-uncommitted transaction, so the returned stream stays
	 * readable after the transaction ends. The caller must close it to release memory or delete
	 * its temp file.
	 */
	public TeamContent get(String uri) throws IOException, TeamRepositoryException {

		cleanupIfNecessary();
		
		final UUID uuid = UUID.valueOf(uri);

		IRepositoryRunnable<StoredContent> block = new IRepositoryRunnable(){
				public Object run(IRepositoryDataMediator txMediator)
						throws TeamRepositoryException {
					return internalDoGetContent(uuid, txMediator);
				}
		};
		
		final StoredContent content;		
		try{
			// Repository errors are rethrown as IOExceptions with the original set as cause.
			content = (StoredContent)getInternalTransactionService().runReadUncommittedTransaction(block);
			
			TeamContent result = new TeamContent()
									.setContentId(uuid)
									.setInputStream(content.contentStream())
									.setSize((int)content.size())
									.setMediaType(content.mimeType())
									.setCharacterEncoding(content.characterEncoding())
									.setLineDelimiter(content.lineDelimiter())
									.setPredecessorContentId(content.deltaParent())
									.setLastModified(content.lastModified())
									.setContentHashCode(content.contentHashCode());
			
			return result;
		}				                      
		catch(InternalRepositoryException e){
			IOException ex = new IOException(Messages.getServerString("ContentService.IOExceptionReadingContent")); //$NON-NLS-1$
			ex.initCause(e);
			throw ex;
		}
		catch(TeamRepositoryException e){
			IOException ex = new IOException(Messages.getServerString("ContentService.RepositoryExceptionReadingContent")); //$NON-NLS-1$
			ex.initCause(e);
			throw ex;
		}
	}
	
	/**
	 * Delivers the content to the caller's receiver inside the transaction, without materializing
	 * it first. Delta content is rebuilt from its parent through uncompressToCallback.
	 */
	public void getWithReceiver(String uri, final IDirectWritingContentService.ITeamContentReceiver receiver) throws IOException, TeamRepositoryException {

		cleanupIfNecessary();
		
		final UUID uuid = UUID.valueOf(uri);

		IRepositoryRunnable<Object> block = new IRepositoryRunnable<Object>(){
			public Object run(final IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				AbstractContentReceiver callback = new AbstractContentReceiver(uuid, txMediator){
					@Override
					public void dispose() {
					}

					public void receiveContent(StoredContent content)
							throws InternalRepositoryException {
						
						setMetadata(content);
						try{
							if( content.compressionMethod() == CompressionMethod.DELTA ){
			        			uncompressToCallback(receiver, contentMediator, content );
							}
							else{
								InputStream in = content.contentStream();
								// A null stream is replaced by an empty one so the receiver always
								// gets a readable stream.
								if( in == null ){
									in = new ByteArrayInputStream(new byte[0]);
								}
								TeamContent result = new TeamContent()
								.setContentId(content.uuid())
								.setSize((int)content.size())
								.setContentType(content.mimeType())
								.setLineDelimiter(content.lineDelimiter())
								.setPredecessorContentId(content.deltaParent())
								.setLastModified(content.lastModified())
								.setContentHashCode(content.contentHashCode())
								.setInputStream(in);	
								receiver.receiveContent(result);
							}
						}
						catch(IOException e){
							throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToMoveOutputStream"),
				                    new Object[] {content.toString()}), e);
						}
					}
				};
				txMediator.fetchContent(uuid, callback);
				callback.postProcess();
				return null;
			}
		};
		try{
			getInternalTransactionService().runReadUncommittedTransaction(block);
		}				                      
		catch(InternalRepositoryException e){
			IOException ex = new IOException(Messages.getServerString("ContentService.IOExceptionReadingContent")); //$NON-NLS-1$
			ex.initCause(e);
			throw ex;
		}
		catch(TeamRepositoryException e){
			IOException ex = new IOException(Messages.getServerString("ContentService.RepositoryExceptionReadingContent")); //$NON-NLS-1$
			ex.initCause(e);
			throw ex;
		}
	}
	
	/**
	 * Stores client-sent content under the client's content id, requiring a media type, a valid
	 * delimiter, an encoding when delimiters are managed, and a hash. The input stream is always
	 * read to its end and closed.
	 */
	public void put(TeamContent teamContent) throws IOException, TeamRepositoryException {
		if (teamContent == null){
			throw new IllegalArgumentException();
		}
		
		InputStream inputStream = teamContent.getInputStream();
		if(inputStream == null){
			throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
		}
		// Stays true until doPut returns. An exception while draining or closing is rethrown only
		// if storing succeeded, so it never masks the earlier failure.
		boolean fault = true;
		try{
			String mediaType = teamContent.getMediaType();
			String encoding = teamContent.getCharacterEncoding();
		
			UUID contentId = teamContent.getContentId();
			UUID parentId = teamContent.getPredecessorContentId();
			LineDelimiter lineDelimiter = teamContent.getLineDelimiter();
			HashCode contentHashCode = teamContent.getContentHashCode();
			long length = teamContent.getSize();
			
	        if (mediaType == null) {
	            throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);
	        }

	        if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE && lineDelimiter != LineDelimiter.LINE_DELIMITER_PLATFORM
	                && lineDelimiter != LineDelimiter.LINE_DELIMITER_LF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF
	                && lineDelimiter != LineDelimiter.LINE_DELIMITER_CR) {
	            throw new IllegalArgumentException();
	        }
	        
	        if( lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE && encoding == null ){
	        	throw new IllegalArgumentException("Character encoding is required when line delimiter management is requested");
	        }
	        
	        if( length < 0 ){
	            throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);
	        }
	        
	        if(contentHashCode == null){
	        	throw new IllegalArgumentException();
	        }

	        doPut(mediaType, encoding, lineDelimiter,contentId,parentId,inputStream,length,contentHashCode);
	        fault = false;
		}
        finally{
        	// Reads and discards whatever remains, 4 KB at a time, before closing.
        	byte[] bytes = new byte[1024*4];
        	try{
        		try{
        			while( inputStream.read(bytes) > -1){
        				;
        			}
        		}
        		finally{
        			inputStream.close();
        		}
        	} 
        	catch (IOException e) {
					if(!fault){
						throw e;
				}
			}
        	catch(RuntimeException e){
				if(!fault){
					throw e;
				}	
			}
        }
	}


	/**
     * Periodic cleanup. Deletes the temporary files older than the configured lifespan.
     */
    private void periodicCleanup() {
    		
    		// Deletes files in the unclaimed and compression directories whose last-modified time
    		// is older than the lifespan; a lifespan of 3600 means older than 3600000 ms.
    		// File.list returns null when the directory cannot be read.
    		String[] unclaimedContentTempFiles = contentTempDir.list();
        if (unclaimedContentTempFiles == null) {
        	
        	//No message retrieval from bundles, only for english logs - OK to hardcode
        	String errorMessage= "Error retrieving the files present in the content temp directory \"{0}\"";
        	errorMessage = NLS.bind(errorMessage, new Object[]{contentTempDir.getAbsolutePath()});
            getLog().error(errorMessage);
            return;
        }

        //For each file present in the temp path,
        for (int i = 0; i < unclaimedContentTempFiles.length; i++) {
        	String tmpFileName = unclaimedContentTempFiles[i];
        	
        	File tmpFile = new File(contentTempDir,tmpFileName);
        	
            long creationTime = tmpFile.lastModified();
            
            if (System.currentTimeMillis() - creationTime > MAX_TMPFILE_LIFESPAN*1000) {
                tmpFile.delete();
            }
        }
        
        String[] lingeringCompressionFiles = compressionTempDir.list();
        // An unreadable compression directory is skipped silently, unlike the unclaimed one, which
        // is logged.
        if (lingeringCompressionFiles == null) {
            return;
        }
        for(int i = 0; i < lingeringCompressionFiles.length ; ++i){
        	String tmpFileName = lingeringCompressionFiles[i];
        	File tmpFile = new File(compressionTempDir,tmpFileName);
            long creationTime = tmpFile.lastModified();
            if (System.currentTimeMillis() - creationTime > MAX_TMPFILE_LIFESPAN*1000) {
                tmpFile.delete();
            }
        }
        
    }

    /**
     * Callback that receives the chosen bytes with their stored size, delta base, resolved
     * delimiter, hash and compression method.
     */
    abstract static class StreamPersister{
    		public abstract void persist(InputStream in, long compressedSize, UUID deltaParent, 
    				LineDelimiter actualLineDelimiter, HashCode contentHashCode, CompressionMethod method) throws IOException, TeamRepositoryException;
    }


/**
 * Equal ids count as identical without reading anything. Otherwise both contents are materialized,
 * compared by size, then read block by block.
 */
public boolean areContentBytesIdentical(final UUID content1, final UUID content2) throws TeamRepositoryException {
	if (content1 == null || content2 == null) {
		throw new IllegalArgumentException("Content id arguments must not be null");
	}
	if (content1.equals(content2)) {
		return true;
	}
	
	IRepositoryRunnable<Boolean> block = new IRepositoryRunnable<Boolean>(){
		public Boolean run(IRepositoryDataMediator txMediator)
				throws TeamRepositoryException {
			StoredContent sc1 = null;
			StoredContent sc2 = null;
			InputStream in1 = null;
			InputStream in2 = null;
			try{
				try{
					sc1 = internalDoGetContent(content1,txMediator);
					in1 = sc1.contentStream();
					sc2 = internalDoGetContent(content2,txMediator);
					in2 = sc2.contentStream();
					// Sizes are the original content lengths, so contents stored with different
					// compression can still compare equal.
					if (sc1.size() != sc2.size()) {
						return Boolean.FALSE;
					}


					// Compare contents byte by byte
					final byte[] buffer1 = new byte[2 * 2048];
					final byte[] buffer2 = new byte[buffer1.length];
					int size1;
					int size2;
					int ndx;
					while (true) {
						size1 = in1.read(buffer1);
						// The second stream is asked for at most as many bytes as the first
						// returned, so both buffers cover the same range. When the first returned
						// -1 or 0, one byte is requested to check whether the second has more.
						size2 = in2.read(buffer2, 0, (size1 > 0) ? size1 : 1);
						if (size1 == -1 && size2 == -1) {
							return Boolean.TRUE;
						} else if (size2 != size1) {
							// Fail fast, but still ensure that streams are
							// closed
							// by forcing an exit from the try-finally block
							return Boolean.FALSE;
						}
						for (ndx = 0; ndx < size1; ndx++) {
							if (buffer1[ndx] != buffer2[ndx]) {
								// Ensure that streams are closed
								return Boolean.FALSE;
							}
						}
					}
				}finally {
					// Ensure proper close. In case of exception rethrow
					try{
						if(in1 != null){
							in1.close();
						}
					}
					finally{
						if(in2 != null){
							in2.close();
						}
					}
				}
			}
			catch(IOException ex){
				throw new InternalRepositoryException(ex);
			}
		}
	};
	
	IInternalTransactionService svc = getInternalTransactionService();
	boolean result = svc.runReadUncommittedTransaction(block).booleanValue();
	return result;
}

/**
 * Fetches content through ContentToTemp and returns new metadata that owns the materialized
 * stream. GZIP is reported as RAW, while other methods are kept.
 */
private StoredContent internalDoGetContent(UUID contentID,
		IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	
	//Wrap it up into memory or a temp file to be immediately delivered.
	ContentToTemp callback = new ContentToTemp(contentID, null, txMediator);
	InputStream in = null;
	try{
		txMediator.fetchContent(contentID,callback);
		
		callback.postProcess();

		StoredContent metaDataObject = callback.getMetadata();
		in = callback.releaseInputStream();
		
		StoredContent content = new StoredContent(metaDataObject.uuid(), 
												   metaDataObject.ownerItemId(), 
												   in, 
												   metaDataObject.size(), 
												   metaDataObject.storedSize(), 
												   metaDataObject.mimeType(), 
												   metaDataObject.lineDelimiter(),
												   metaDataObject.lastModified(),
												   metaDataObject.deltaParent(),
												   metaDataObject.compressionMethod() == CompressionMethod.GZIP ? CompressionMethod.RAW : metaDataObject.compressionMethod(),
												   metaDataObject.contentHashCode(),
												   metaDataObject.characterEncoding());
		in = null;
		return content;
	}finally{
		try{
			if( in != null ){
				in.close();
			}
		}catch(IOException e){}
		finally{
			// Always disposed; since the stream was released, dispose finds nothing to close on
			// success.
			callback.dispose();
		}
	}
}



}
