package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.server.monitoring.nls.Messages;

import java.text.MessageFormat;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * A result transformer that creates a MXBean composite data object from a simple result.  This is the most
 * generic form of transformer where it is assumed and expected that the result object will return a valid
 * status and additional result description fields and no additional content.
 */
public class SimpleDiagnosticResultsTransformer implements IDiagnosticResultsTransformer {

	private static final OpenType<?>[]  itemTypes = { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING };
	private static final String[]       itemNames = { "testName", "status", "message"};
	private static final String[]       itemKeys  = { "testName" };
	private static final String[]       itemDescriptions = { "Diagnostic Test Name", "Diagnostic result status", "Detailed result message" };
	
	/**
	 * Transforms a diagnostic result object into a table of results.
	 * 
	 * @param testResult Results of diagnostics.
	 * @param transformTarget Type of target object to transform results to.
	 * @throws TransformException 
	 * 
	 * @return TabularDataSupport object to be exposed as a mbean attribute/operation.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget) throws TransformException {
		assertTransformTarget(transformTarget, TabularDataSupport.class);
		if (testResult.getServiceFileOutput() != null)
			throw new TransformException(Messages.getString("SimpleDiagnosticResultsTransformer.7")); //$NON-NLS-1$
		String status = testResult.getStatus();
		if (status == null)
			throw new TransformException(Messages.getString("SimpleDiagnosticResultsTransformer.8")); //$NON-NLS-1$
		String statusDesc = testResult.getLongStatusDescription();
		try {
			CompositeType propertyType = new CompositeType("Diagnostic Result", "Diagnostic execution results", // $NON-NLS-1$ //$NON-NLS-2$
					itemNames, itemDescriptions, itemTypes);

			TabularType tableType = new TabularType("Diagnostic Result", "Description", //$NON-NLS-1$ //$NON-NLS-2$
					propertyType, itemKeys);

			TabularDataSupport tabSupport = new TabularDataSupport(tableType);

		    CompositeDataSupport compositeDataSupport = new CompositeDataSupport(propertyType, itemNames, 
		    			new String[] { testResult.getTestId(), status, statusDesc });
		    tabSupport.put(compositeDataSupport);

		    return (T)tabSupport;
		} // end try
		catch (OpenDataException ex) {
			ex.printStackTrace();
		} // end catch
		return null;
	} // end public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget)

	/**
	 * Helper method to create an exception for an unknown transform target type.
	 * 
	 * @param xformTarget
	 *            Requested target type that is not supported.
	 * 
	 * @return Exception describing the unsupported target type.
	 */
	protected TransformException unknownTargetType(Class<?> xformTarget) {
		return new TransformException(MessageFormat.format(Messages.getString("SimpleDiagnosticResultsTransformer.13"), xformTarget.getName())); //$NON-NLS-1$
	} // end protected TransformException unknownTargetType(Class<?> xformTarget)

	/**
	 * Helper method to assure that the requested transform target matches the
	 * expected target type
	 * 
	 * @param expected
	 *            Target type
	 * @param test
	 *            Test target type
	 * 
	 * @throws TransformException 
	 */
	protected void assertTransformTarget(Class<?> expected, Class<?> test) throws TransformException {
		if (!expected.isAssignableFrom(test))
			throw unknownTargetType(expected); 
	} // end protected void assertTransformTarget(Class<?> expected, Class<?> test)

} // end public class SimpleDiagnosticResultsTransformer implements IDiagnosticResultsTransformer
