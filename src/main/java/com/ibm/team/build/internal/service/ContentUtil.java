package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Contains utility methods for content
 *
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class ContentUtil {

    static {
        new ContentUtil();
    }

    private ContentUtil() {}

    /**
     * Retrieve the string content of IContent
     * @param IContentService contentService The content service.
     * @param IContent content The content.
     * @return String the string value of the content, or null if either argument is null
     */
    public static String contentToString(IContentService contentService,
    		IContent content) throws TeamRepositoryException {
    	
        if(contentService == null || content == null ) {
        	return null;
        } 
        
        String stringContent = "";

        // 8192 is only the initial buffer size; the stream grows for larger content.
        ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
        contentService.retrieveContent(content, os);

        String encoding = content.getCharacterEncoding();
        // Content with no recorded encoding is decoded as UTF-8.
        if(encoding == null) {
        	encoding = "UTF-8"; //$NON-NLS-1$
        }
        
        try {
			stringContent = os.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new TeamBuildException(e);
		}
		
        return stringContent;
    }

    /**
     * Build the individual strings for this content.
     * @param IContentService contentService The service used to retrieve content.
     * @param IContent content The content.
     * @param char delimiter the delimiter used to separate values within the content.
     * @return String[] the individual values extracted from the string content of the content, or null if either service or content is null.
     */
    public static String[] contentToStringArray(IContentService contentService,
    		IContent content, char delimiter) throws TeamRepositoryException {

        if( contentService == null || content == null ) {
        	return null;
        }
    	
        ArrayList strings = new ArrayList();

        ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
        contentService.retrieveContent(content, os);

        // Decodes with the platform default charset and ignores the content's recorded encoding,
        // unlike contentToString.
        String stringContent = os.toString(); 

        if(stringContent.length() > 0) {
        	// grab each element out of the given content string

        	String delimiterString = new String(new char[] {delimiter});

        	// StringTokenizer drops empty tokens. With ',' as the delimiter, "a,,b," gives ["a",
        	// "b"].
        	StringTokenizer tokenizer = new StringTokenizer(stringContent, delimiterString);

        	while (tokenizer.hasMoreTokens()) {

        		strings.add(tokenizer.nextToken());

        	}

         }
        
        // Empty content gives an empty array, not null.
        return (String[]) strings.toArray(new String[strings.size()]);

     }

}
