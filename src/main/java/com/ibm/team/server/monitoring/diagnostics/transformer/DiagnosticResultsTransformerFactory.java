package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * A factory for obtaining the transformer which is capable of converting a diagnostic result into a target 
 * object.
 */
public class DiagnosticResultsTransformerFactory {
	private static final Log LOGGER = Activator.getLog(DiagnosticResultsTransformerFactory.class);

	// default transformer values
	private static final IDiagnosticResultsTransformer DEFAULT_SIMPLE_TRANSFORMER = new SimpleDiagnosticResultsTransformer();
	private static final IDiagnosticResultsTransformer DEFAULT_CONTENT_BASED_TRANSFORMER = new ContentBasedDiagnosticResultsTransformer();
	
	// known transformers
	private static Map<String, IDiagnosticResultsTransformer> xFormerRegistry = new HashMap<String, IDiagnosticResultsTransformer>();

	// ids of the diagnostics with specific transformers
	private static final String JVM_STATE_DIAGNOSTICS_ID = "com.ibm.team.repository.service.diagnostics.jvm.internal.jvmStateDiagnostic"; //$NON-NLS-1$
	private static final String DATABASE_DIAGNOSTICS_ID = "com.ibm.team.repository.service.diagnostics.database.internal.databaseDiagnostic"; //$NON-NLS-1$
	
	static {
		// Register all specific transformers
		xFormerRegistry.put(JVM_STATE_DIAGNOSTICS_ID, new JVMDiagnosticResultsTransformer());
		xFormerRegistry.put(DATABASE_DIAGNOSTICS_ID, new DatabaseDiagnosticResultsTransformer());
	} // end static
	
	
	/**
	 * Transforms the incoming diagnostic test result into a target object completely in memory.
	 * 
	 * @param result Diagnostic result to be transformed.
	 * @param transformTarget Target object to transform the result to (must be jmx compliant data).
	 * 
	 * @return target object of type specified.
	 * @throws TransformException 
	 */
	public static <T> T transform(IDiagnosticTestResult result, Class<T> transformTarget) throws TransformException {
		IDiagnosticResultsTransformer xformer = getTransformer(result);
		if (xformer != null)
			return xformer.transformResult(result, transformTarget);
		else
			LOGGER.debug(Messages.getString("DiagnosticResultsTransformerFactory.2") + result.getTestId()); //$NON-NLS-1$
		throw new TransformException(Messages.getString("DiagnosticResultsTransformerFactory.3")); //$NON-NLS-1$
	} // end public static <T> T transform(...)

	/**
	 * Extracts and returns the appropriate transformer that will convert a result of the current type.
	 * 
	 * @param result Result that is being used to determine the approriate transformer.
	 * 
	 * @return Corresponding transformer to use on the incoming result.
	 */
	private static IDiagnosticResultsTransformer getTransformer(IDiagnosticTestResult result) {
		IDiagnosticResultsTransformer xformer  = xFormerRegistry.get(result.getTestId());
		if (xformer == null) {
			xformer = result.getServiceFileOutput() == null ? DEFAULT_SIMPLE_TRANSFORMER : DEFAULT_CONTENT_BASED_TRANSFORMER;
		} // end if (xformer == null) 
		return xformer;
	} // end private static IDiagnosticResultsTransformer getTransformer(IDiagnosticTestResult result)

} // end public class DiagnosticResultsTransformerFactory
