package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.server.monitoring.nls.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * A result transformer that creates a MXBean composite data object from the Database Quality Assurance Report.
 * 
 * This allows you to categorize different database metrics that are isolated into separate sections and presented 
 * as a tabular array.
 *  
 */
public class DatabaseDiagnosticResultsTransformer extends ContentBasedDiagnosticResultsTransformer {
	private static final String SECTION_START = "-------"; //$NON-NLS-1$
	private static final OpenType<?>[]  itemTypes = { SimpleType.STRING, SimpleType.STRING };
	private static final String[]       itemNames = { "category", "detail"};
	private static final String[]       itemKeys  = { "category" };
	private static final String[]       itemDescriptions = { "SQL Category", "Detailed metrics information for the sql category" };
	private static final Pattern        METRIC_PATTERN = Pattern.compile(".*\\b:\\b.*"); //$NON-NLS-1$
	
	/**
	 * Transforms a diagnostic result object into a table of results.
	 * 
	 * @param testResult Results of diagnostics.
	 * @param transformTarget Type of target object to transform results to.
	 * @return TabularDataSupport object with one row per database section.
	 * @throws TransformException 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget) throws TransformException {
		assertTransformTarget(transformTarget, TabularDataSupport.class);

		TabularDataSupport tabSupport = null;
		CompositeType propertyType = null;
		try {
			propertyType = new CompositeType("Database", "Information about the performance of the database", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					itemNames, itemDescriptions, itemTypes);

			TabularType tableType = new TabularType("Database", "Information about the performance of the database", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					propertyType, itemKeys);

			tabSupport = new TabularDataSupport(tableType);
		} // end try
		catch (OpenDataException ex) {
			throw new TransformException(ex);
		} // end catch
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    fetchContent(testResult, bout);
		     
		    String line = "";
		    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bout.toByteArray())));
		    
		    // loop through the stream of lines
		    // STRUCTURE: section markers followed by a title line and a set of lines to extract
		    StringBuffer buffer = new StringBuffer();
		    String currentTitle = null;
		    while ((line = reader.readLine()) != null) {
		    	// check if a new section starts
		    	if (line.startsWith(SECTION_START)) {
		    		// If we have a title, we are on a new title, collect as we go
		    		if (currentTitle != null) 
		    			addInfoToTable(propertyType, tabSupport, buffer, currentTitle);
		    		// collect title and reset the buffer
		    		String title = reader.readLine();
		    		if (title == null)
		    			throw new TransformException(Messages.getString("DatabaseDiagnosticResultsTransformer.12")); //$NON-NLS-1$
		    		// remove last : in title
		    		currentTitle = title.substring(0,title.length()-1);
		    		buffer = new StringBuffer();
		    	} // end if (line.startsWith(SECTION_START))
		    	else {
    				// Determine what to do with line
		    		if (line.length() > 0 && METRIC_PATTERN.matcher(line).matches()) {
		    			buffer.append(line);
		    			buffer.append("\r\n"); //$NON-NLS-1$
		    		} // end if (line.length() > 0 && METRIC_PATTERN.matcher(line).matches())
		    	} // end else
		    } // end while ((line = reader.readLine()) != null) 
		    if ((currentTitle != null) && (buffer.length() > 0))
		    	addInfoToTable(propertyType, tabSupport, buffer, currentTitle);
			return (T)tabSupport;
		}  // end try
		catch (Exception ex) {
			throw new TransformException(ex);
		} // end catch
	} // end public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget)

	/**
	 * @param propertyType The composite data type definition for all rows.
	 * @param tabSupport A tabular data support object to store the new row in.
	 * @param buffer Contains the data for the row (must be calcuated by the caller based on parsing the 
	 * database diagnostics results).
	 * @param currentTitle Title for the current section for the row.
	 * @throws OpenDataException
	 */
	private void addInfoToTable(CompositeType propertyType,
			TabularDataSupport tabSupport, StringBuffer buffer,
			String currentTitle) throws OpenDataException {
		CompositeDataSupport cds = new CompositeDataSupport(propertyType, itemNames, 
    			new String[] { currentTitle, buffer.toString() });
		tabSupport.put(cds);
	} // end private void addInfoToTable(...)
} // end public class DatabaseDiagnosticResultsTransformer extends ContentBasedDiagnosticResultsTransformer
