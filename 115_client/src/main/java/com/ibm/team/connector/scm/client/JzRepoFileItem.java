package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.InteropUtilities.LineSeparator;
import com.ibm.rational.wvcm.ri.impl.VersionImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionedContentDeleted;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A version whose content is a file. Content properties are read from the stored file content;
 * type and executable flag come from the file item state.
 */
public class JzRepoFileItem
	extends JzRepoVersion
{
	
	private static final String IO_ERROR_WHILE_DOWNLOADING_WITH_NAME = Messages.JzRepoFileItem_ERROR_WHILE_DOWNLOADING_WITH_NAME; 
	
	/**
	 * These three properties are all answered from one IFileContent fetch in getThisProperty.
	 */
	static final List<PropertyNameList.PropertyName<?>> CONTENT_PROPERTIES = 
		new ArrayList<PropertyNameList.PropertyName<?>>( Arrays.asList( new PropertyNameList.PropertyName<?>[]{ 
				Resource.CONTENT_CHARACTER_SET, Resource.CONTENT_LENGTH, InteropUtilities.PN_LINE_SEPARATOR } ) );

	
	/**
	 * Delimiters missing from this map, such as LINE_DELIMITER_NONE, are reported as
	 * LineSeparator.UNSPECIFIED.
	 */
	static final Map<FileLineDelimiter, LineSeparator> delimsToSeps
		= new HashMap<FileLineDelimiter, LineSeparator>();

	static
	{
		delimsToSeps.put(FileLineDelimiter.LINE_DELIMITER_CR, LineSeparator.CR);
		delimsToSeps.put(FileLineDelimiter.LINE_DELIMITER_CRLF, LineSeparator.CRLF);
		delimsToSeps.put(FileLineDelimiter.LINE_DELIMITER_LF, LineSeparator.LF);
		delimsToSeps.put(FileLineDelimiter.LINE_DELIMITER_PLATFORM, LineSeparator.PLATFORM);
	}

	/**
	 * Content properties and content type or executable flag are answered here; every other
	 * property, including an unmatched name, falls through to the superclass.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public Object getThisProperty( PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback )
	throws WvcmException
	{
		if (CONTENT_PROPERTIES.contains(propertyName))
		{
			IFileContent content = getContent(feedback);
			if (propertyName.equals( Resource.CONTENT_CHARACTER_SET ))
			{
				return content.getCharacterEncoding();
			}
			else if (propertyName.equals (InteropUtilities.PN_LINE_SEPARATOR ))
			{
				FileLineDelimiter ld = content.getLineDelimiter();
				if (delimsToSeps.containsKey(ld))
				{
					return delimsToSeps.get(ld).name();
				}
				return LineSeparator.UNSPECIFIED.name();
			}
			else if (propertyName.equals(Resource.CONTENT_LENGTH))
			{
				// Raw length is the stored byte count, not the length after any line delimiter
				// conversion.
				return content.getRawLength();
			}
		}
		else
		{
			if ( propertyName.equals( Resource.CONTENT_TYPE ))
			{
				return ((IFileItem)fetchCompleteState(feedback)).getContentType();
			}
			if ( propertyName.equals( Resource.IS_EXECUTABLE ))
			{
				return new Boolean(((IFileItem)fetchCompleteState(feedback)).isExecutable());
			}
		}
		
		return super.getThisProperty( propertyName, configuration, feedback );
	}

	/**
	 * Get the {@link IFileItem} from the given provider {@link IVersionableHandle}.
	 * @param provider The provider to use to retrieve the file's data.
	 * @param handle The handle to fetch data from.
	 * @param feedback The feedback to use.
	 * @return The {@link IFileItem} associated with the given {@link IVersionableHandle}.
	 * @throws WvcmException If there's an error fetching the file item data.
	 */
	private static IFileItem getFileItem( JzProvider provider, IVersionableHandle handle, SrvcFeedback feedback )
	throws WvcmException
	{
		// Deferred content commits are applied before the fetch so the returned item reflects
		// them.
		provider.applyDeferredContentCommits( feedback );
		
		return (IFileItem) fetchCompleteState(provider, handle, feedback );
	}
	
	/**
	 * Get the content of this file.
	 * @param feedback The feedback to use.
	 * @return The contents of this file.
	 * @throws WvcmException If there's an error retrieving the content of this file.
	 */
	private IFileContent getContent( SrvcFeedback feedback )
	throws WvcmException
	{
		return getFileItem(provider(), (IVersionableHandle) getItemHandle( feedback ), feedback ).getContent();
	}
	
	public JzRepoFileItem( JzProvider provider, Location loc )
	{
		super( provider, loc );
	}
	
	@Override
    public Class<?> get_proxyClass()
	{
		return VersionImpl.class;
	}
	
	/**
	 * Read the content of this file.
	 */
	public void doReadContent( OutputStream result, Resource accept, SrvcFeedback feedback )
	throws WvcmException
	{
		doReadContent(result, provider(), (IVersionableHandle)getItemHandle( feedback ), accept, feedback);
	};
	
    /**
     * Read content as in {@link #doReadContent}, but support static calls for external callers.
     *    
     * @param result
     * @param provider
     * @param versionableHandle
     * @param accept
     * @param feedback
     * @throws WvcmException
     */
    protected static void doReadContent(OutputStream result, JzProvider provider, IVersionableHandle versionableHandle, Resource accept, SrvcFeedback feedback)
            throws WvcmException
    {
		try
		{
			// When no separator can be looked up from accept, LINE_DELIMITER_NONE is requested.
			IFileItem file = getFileItem(provider, versionableHandle, feedback.nest( 40 ));
			LineSeparator lineSeparator = JzProvider.lookupLineSeparator(accept);
			FileLineDelimiter lineDelimiter = (lineSeparator == null) ? FileLineDelimiter.LINE_DELIMITER_NONE : JzProvider.getLineDelimiter(lineSeparator);
			if (file != null) {
				readContent(FileSystemCore.getContentManager(provider.getRepo()), file, file.getContent(), lineDelimiter, accept != null ? accept.location() : null, result,
						JzProvider.getMonitor(feedback, 100), provider);
			}
           
		}
		catch( VersionedContentDeleted e )
		{
			// Handled before the generic repository exception so deleted content is reported as
			// CONFLICT.
			throw new WvcmException("version's content has been deleted", WvcmException.ReasonCode.CONFLICT, e);
		}
		catch( TeamRepositoryException e )
		{
			throw JzProvider.wrapException( e );
		}
	}
	
	/**
	 * Assumes the other version is also a JzRepoFileItem; the cast fails otherwise.
	 */
	@Override
	protected boolean hasSameContent( SrvcResource otherVersion, SrvcFeedback feedback )
	throws WvcmException
	{
		JzRepoFileItem otherFileItem = (JzRepoFileItem) otherVersion;
		IFileContent myContent = getContent(feedback);
		IFileContent otherContent = ((IFileItem) otherFileItem.fetchCompleteState(feedback)).getContent();
		return myContent.sameContent(otherContent);
	}

	/**
	 * Read the text of a file from a stream, interpreting the line delimiters, and write it in a location using the line delimiters specified. 
	 * @param contentManager The connection to the repository's content manager.
	 * @param state The file item whose content is read.
	 * @param storedContent The object to retrieve the stream from.
	 * @param requestedDelimiter The delimiter to use when converting the stream.
	 * @param acceptLocation The location the content is written for, or null.
	 * @param output The output to write the file contents to.
	 * @param monitor The monitor to handle the call.
	 * @param provider The provider to handle the operation.
	 * @throws TeamRepositoryException
	 */
	static void readContent(IFileContentManager contentManager, IFileItemHandle state, IFileContent storedContent, FileLineDelimiter requestedDelimiter,
			Location acceptLocation, OutputStream output, IProgressMonitor monitor, JzProvider provider)
	throws TeamRepositoryException, WvcmException
	{
		// Resolve the "platform" pseudo delimiter to the actual delimiter of this platform.
		if (requestedDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_PLATFORM)) {
			// Both delimiters are resolved to the concrete platform value first, so a PLATFORM
			// request matches stored content that already uses that delimiter.
			requestedDelimiter = FileLineDelimiter.getPlatformDelimiter();
		}

		FileLineDelimiter storedDelimiter = storedContent.getLineDelimiter();
		if (storedDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_PLATFORM)) {
			storedDelimiter = FileLineDelimiter.getPlatformDelimiter();
		}
		// Stored bytes are copied unchanged when they already use the requested delimiter or have
		// none; otherwise they are streamed with conversion.
		boolean useStoredDelimiter =
				storedDelimiter.equals(requestedDelimiter) || FileLineDelimiter.LINE_DELIMITER_NONE.equals(storedDelimiter);
		boolean convertVS = ((String) provider.initArgs().get("com.ibm.team.connector.scm.PROCESS_VISUAL_STUDIO_FILES")).equals("true");
		// For Visual Studio files the content is buffered first, so the conversion below can
		// rewrite it before it reaches the caller's output.
		OutputStream outputLoc = convertVS && JzProvider.isVSFile(acceptLocation) ? new ByteArrayOutputStream() : output;
		if (useStoredDelimiter) {
			contentManager.retrieveContent(state, storedContent, outputLoc, monitor);
		} else {
			try {
				// The converted stream decodes with the stored character encoding and emits the
				// requested delimiter.
				InputStream input =
						contentManager.retrieveContentStream(state, storedContent, storedContent.getCharacterEncoding(), requestedDelimiter, monitor);
				try {
					byte[] buf = new byte[8192];

					int read = input.read(buf);
					while (read != -1) {
						outputLoc.write(buf, 0, read);
						read = input.read(buf);
					}
				} finally {
					// Closed in finally so the input is released even when a write to the output
					// fails.
					input.close();
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(IO_ERROR_WHILE_DOWNLOADING_WITH_NAME, storedContent), e);
			}
		}

		// Must match the condition used to choose outputLoc, since the cast below only holds when
		// the buffer was used.
		if (convertVS && JzProvider.isVSFile(acceptLocation)) {
			// The delimiter passed is the one actually present in the buffered bytes.
			JzProvider.convertSCPInVsFileFromJazz(acceptLocation, (ByteArrayOutputStream) outputLoc, output, storedContent.getCharacterEncoding(),
					useStoredDelimiter ? storedDelimiter : requestedDelimiter);
		}
	}

	public void deleteContentForTest( SrvcFeedback f )
	throws WvcmException
	{
		JzProvider provider = provider();
		IFileContent content = getContent(f);
		ContentHash hash = content.getHash();
		
		try
		{
			IFileContentManager contentManager = FileSystemCore.getContentManager(provider.getRepo());
			// Removes the stored content by hash, so every version sharing that content loses it.
			contentManager.deleteContent(hash, false, JzProvider.getMonitor( f, 100 ));
		}
		catch( TeamRepositoryException e )
		{
			throw JzProvider.wrapException( e );
		}
	}
}
