package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * A result transformer that creates a MXBean composite data object from the JVM State Report.
 * 
 * This allows you to categorize different jvm states that are isolated into separate sections and presented 
 * as a tabular array.
 */
public class JVMDiagnosticResultsTransformer extends ContentBasedDiagnosticResultsTransformer {
	private static final String EYECATCHER = "========== "; //$NON-NLS-1$
	private static final OpenType<?>[]  itemTypes = { SimpleType.STRING, SimpleType.STRING };
	private static final String[]       itemNames = { "category", "detail"};
	private static final String[]       itemKeys  = { "category" };
	private static final String[]       itemDescriptions = { "JVM Category", "Detailed information for the jvm category" };
	
	/**
	 * Transforms a diagnostic result object into a table of results.
	 * 
	 * @param testResult Results of diagnostics.
	 * @param transformTarget Type of target object to transform results to.
	 * @return TabularDataSupport object with one row per jvm category.
	 * @throws TransformException 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget) throws TransformException {
		assertTransformTarget(transformTarget, TabularDataSupport.class);

		TabularDataSupport tabSupport = null;
		CompositeType propertyType = null;
		try {
			propertyType = new CompositeType("JVM Info", "Information about the jvm running the JTS", // $NON-NLS-1$ //$NON-NLS-2$
					itemNames, itemDescriptions, itemTypes);

			TabularType tableType = new TabularType("JVM Info", "Information about the jvm running the JTS", //$NON-NLS-1$ //$NON-NLS-2$
					propertyType, itemKeys);

			tabSupport = new TabularDataSupport(tableType);
		} // end try
		catch (OpenDataException ex) {
			throw new TransformException(ex);
		} // end catch
		try {
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
			fetchContent(testResult, bout);
			
		    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bout.toByteArray())));
			String line = "";
			String currentCategory = null;
		    StringBuffer buffer = new StringBuffer();
		    
			// while loop to extract line by line
			while ((line = reader.readLine()) != null) {

                // check if start or end of category
				if (line.startsWith(EYECATCHER)) {
					// check if reset buffer
					if (currentCategory != null) {
						addInfoToTable(tabSupport, propertyType, buffer, currentCategory);
						buffer = new StringBuffer();
					} // end if (currentCategory != null) 
					currentCategory = line.substring(EYECATCHER.length());
				} // end if (line.startsWith(EYECATCHER))
				else {
					buffer.append(line);
					buffer.append("\r\n"); //$NON-NLS-1$
				} // end else
			} // end while ((line = reader.readLine()) != null)
			if ((currentCategory != null) && (buffer.length() > 0))
				addInfoToTable(tabSupport, propertyType, buffer, currentCategory);
		    return (T)tabSupport;
		} // end try
		catch (IOException e) {
			throw new TransformException(e);
		} // end catch
		catch (OpenDataException e) {
			throw new TransformException(e);
		} // end catch
	} // end public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget)

	/**
	 * @param tabSupport Table support for the category result.
	 * @param propertyType Type of the property item.
	 * @param buffer Contains the data from the text buffer.
	 * @param currentCategory Category of the current row.
	 * @throws OpenDataException
	 */
	private void addInfoToTable(TabularDataSupport tabSupport, CompositeType propertyType, StringBuffer buffer, String currentCategory) throws OpenDataException {
	    CompositeDataSupport compositeDataSupport = new CompositeDataSupport(propertyType, itemNames, 
    			new String[] { currentCategory, buffer.toString() });
	    tabSupport.put(compositeDataSupport);
	} // end private void addInfoToTable(...)
} // end public class JVMDiagnosticResultsTransformer extends ContentBasedDiagnosticResultsTransformer
