package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.server.monitoring.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * A result transformer that creates a MXBean composite data object from a content based result.  This is the most
 * generic form of transformer where it is assumed that no valid status exists and no additional result
 * fields exist and will be based content in UTF-8 format.
 */
public class ContentBasedDiagnosticResultsTransformer extends SimpleDiagnosticResultsTransformer {
	private static final OpenType<?>[]  itemTypes = { SimpleType.STRING, SimpleType.STRING };
	private static final String[]       itemNames = { "testName", "results"};
	private static final String[]       itemKeys  = { "testName" };
	private static final String[]       itemDescriptions = { "Test Name", "Test results" };

	/**
	 * Helper method to stream out contents of the results.
	 * 
	 * @param result Diagnostic result whose content is streamed.
	 * @param out Stream that receives the content.
	 * @throws TransformException if the result has no content or the content cannot be retrieved.
	 */
	protected void fetchContent(IDiagnosticTestResult result, OutputStream out) throws TransformException {
		IContent content = result.getServiceFileOutput();
	    if (content == null) {
	    	throw new TransformException(Messages.getString("ContentBasedDiagnosticResultsTransformer.5")); //$NON-NLS-1$
	    } // end if
	    try {
			IContentService contentSvc = (IContentService)OsgiServicesManager.INSTANCE.getServiceByClass(IContentService.class);
			contentSvc.retrieveContent(result.getServiceFileOutput(), out);
	    } // end try
	    catch (Exception ex ) {
	    	throw new TransformException(Messages.getString("ContentBasedDiagnosticResultsTransformer.6"), ex); //$NON-NLS-1$
	    } // end catch
	} // end protected void fetchContent(IDiagnosticTestResult result, OutputStream out)
	
	/**
	 * Transforms a diagnostic result object into a table of results.
	 * 
	 * @param testResult Results of diagnostics.
	 * @param transformTarget Type of target object to transform results to.
	 * @return TabularDataSupport object holding the test name and its content.
	 * @throws TransformException 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget) throws TransformException {
		assertTransformTarget(transformTarget, TabularDataSupport.class);

	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		fetchContent(testResult, bout);

		TabularDataSupport tabSupport = null;
		try {
			CompositeType propertyType = new CompositeType("Test Results", "Results of running a server diagnostic", //$NON-NLS-1$ //$NON-NLS-2$ 
					itemNames, itemDescriptions, itemTypes);

			TabularType tableType = new TabularType("Test Results", "Results of running a server diagnostic", //$NON-NLS-1$ //$NON-NLS-2$ 
					propertyType, itemKeys);

			tabSupport = new TabularDataSupport(tableType);

			String txt = new String(bout.toByteArray(), "UTF-8"); //$NON-NLS-1$
		    
		    CompositeDataSupport compositeDataSupport = new CompositeDataSupport(propertyType, itemNames, 
	    			new String[] { testResult.getTestId(), txt });
		    tabSupport.put(compositeDataSupport);

		    return (T)tabSupport;
		} // end try
		catch (OpenDataException ex) {
			throw new TransformException(ex);
		} // end catch
		catch (IOException ex) {
			throw new TransformException(ex);
		} // end catch
	} // end public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget)
	
} // end public class ContentBasedDiagnosticResultsTransformer extends SimpleDiagnosticResultsTransformer
