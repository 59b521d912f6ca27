package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * <p>
 * Builds an {@link IBuildResultContribution}, that is associated with an {@link IBuildResult}.
 * When the contribution is added to a build result,
 * the {@link IContent} of the file will be added to Team Build.
 * </p>
 * 
 * @see com.ibm.team.build.common.model.IBuildResultContribution
 */
public class ContentPublisher extends AbstractFilePublisher {

	private final String fContentType;
	private final String fCharacterEncoding;
	
	/**
	 * Construct a {@link ContentPublisher}
	 * @param typeId the extended content type id
	 * @param fileLocation the absolute path to the location of the local file you want to add to the build result contribution store
	 * @param label the label for the contribution
	 * @param contentType the content type of the file (leave <code>null</code> to get a default depending on file extension)
	 * @param characterEncoding the encoding, only applies if the content is text
	 */
	public ContentPublisher(String typeId, String fileLocation, String label, String contentType, String characterEncoding) {
		super(typeId, fileLocation, label);
		fContentType = contentType;
		fCharacterEncoding = characterEncoding;
	}
	
	/**
	 * Get the content of the file specified in the constructor as an {@link IContent}. This method
	 * uploads the content of the file from the file system.
	 */
	protected IContent getFileContent(ITeamRepository teamRepository) throws TeamRepositoryException, TeamBuildException {
		// Text types go through storeText with a character encoding. All other types are stored as
		// raw bytes with a null encoding.
		File file = new File(getFilePath());
        IContent content = null;
        FileInputStream inputStream = null;
        try {
        	String contentType = getContentType();
        	if (ContentUtil.isTextContentType(contentType)) {
        		content = storeTextContent(contentType, file, teamRepository);
        	} else {
	            inputStream = new FileInputStream(file);
	            content = teamRepository.contentManager().storeContent(
	            		contentType,
	                    null,
	                    LineDelimiter.LINE_DELIMITER_NONE,
	                    inputStream,
	                    null,
	                    new NullProgressMonitor());
        	}
        } catch (FileNotFoundException exception) {
            // A missing file, whether it was opened here or in storeTextContent, is rethrown as
            // TeamBuildException.
            throw new TeamBuildException(exception);
        }
        return content;
	}

	/**
	 * @return the content type of the contribution, or a default content type based on the file extension 
	 * if the content type wasn't specified when constructing this class.
	 */
	public String getContentType() {
		// The type is resolved in this order: the constructor value, a type guessed from the file
		// name, getDefaultContentType, and finally "application/unknown". The result is therefore
		// never null.
		String contentType = fContentType;
    	if (contentType == null)
    		contentType = ContentUtil.getContentTypeFromFileName(getFilePath());
        if (contentType == null)
            contentType = getDefaultContentType() == null ? "application/unknown" : getDefaultContentType(); //$NON-NLS-1$
		return contentType;
	}
	
	/**
	 * Store a text file to the content store with the option to specify a content type and a character encoding.
	 * @param contentType the content type string
	 * @param textFile the file containing text data
	 * @param teamRepository the connection to the repository
	 * @return the content that was stored in the content manager
	 * @throws FileNotFoundException there was a problem reading from the file
	 * @throws TeamRepositoryException there was an exception contacting the server
	 */
    protected IContent storeTextContent(
    		String contentType,
            File textFile,
            ITeamRepository teamRepository
    ) throws FileNotFoundException, TeamRepositoryException
    {
        FileInputStream inputStream = new FileInputStream(textFile);
        String encoding = fCharacterEncoding;
        // Without an explicit encoding the JVM default charset is used, so the same file can be
        // stored differently on machines with different defaults.
        if (encoding == null)
        	encoding = Charset.defaultCharset().name();
        
        return teamRepository.contentManager().storeText(
        		contentType,
        		encoding,
                LineDelimiter.LINE_DELIMITER_NONE,
                inputStream,
                null,
                new NullProgressMonitor());
    }
    
    /**
     * @return the character encoding specified in the constructor, if there is one
     */
    public String getCharacterEncoding() {
    	return fCharacterEncoding;
    }
    
    /**
     * @return the default content type of the file, either binary or text.
     */
    public String getDefaultContentType() {
    	// Returns null here, so this class falls through to "application/unknown". Subclasses can
    	// override it to supply their own fallback.
    	return null;
    }
}
