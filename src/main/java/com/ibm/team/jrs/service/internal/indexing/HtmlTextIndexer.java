/*
 * Indexes HTML resources by reading the whole content, keeping the text that comes before each
 * tag, and adding that text to Lucene after both creation and update; the removal before an update
 * is inherited from AbstractTextIndexer.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IJRSResourceIndexer class for extracting keywords from HTML files.  Currently just keeps the textual content of html pages.
 *
 */
public class HtmlTextIndexer extends AbstractTextIndexer
{
	@Override
	public List<IIndexEntryHandle> onPostCreate(Resource indexResource)
	 	throws TeamRepositoryException 
	 {
		 return index(indexResource);
	 }

	 @Override
	 public List<IIndexEntryHandle> onPostUpdate(Resource indexResource)
	 	throws TeamRepositoryException
	 {
		return index(indexResource);
	 }

	private List<IIndexEntryHandle> index(Resource indexResource)
			throws TeamRepositoryException {

		InputStream inputStream = contentAsInputStream(indexResource);

		try
		{
			InputStreamReader isr = new InputStreamReader(inputStream); 
			BufferedReader br = new BufferedReader(isr);
			String extracted = extractStrings(br);
			addLuceneIndex(indexResource, extracted);
		}
		catch (IOException ioe)
		{
			// A read error is logged and nothing is added to Lucene; the hook still returns null.
			this.getLog().error("Error parsing HTML, exception:" + ioe);			
		}		
		
		return null;
	}

	private String extractStrings(BufferedReader br)  throws IOException
	{
		// string by string read the stream
		StringBuffer input = new StringBuffer();
		StringBuffer output = new StringBuffer();
		
		String inputLine;
		while ((inputLine = br.readLine()) != null) { input.append(inputLine); }

		//  foo <bar /> baz <bletch /> buz
		Pattern p = Pattern.compile("([^<]*)<[^>]+>");
		Matcher m = p.matcher(input.toString());

		boolean result = m.find();
		while(result) { 
			String part = m.group(1);
			part = part.replace("\n", " ");
			part = part.trim();
			// Every piece is followed by one space, so empty pieces between adjacent tags add
			// extra spaces.
			output.append(part + " ");
			result = m.find();
		}

		return output.toString();
	}	
}
