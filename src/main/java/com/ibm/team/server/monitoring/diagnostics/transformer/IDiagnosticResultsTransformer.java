package com.ibm.team.server.monitoring.diagnostics.transformer;

import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

/**
 * Base interface for all diagnostic result transformers.
 */
public interface IDiagnosticResultsTransformer {
	public static final String OK_STATUS = "OK"; //$NON-NLS-1$
		
	/**
     * Transforms the incoming diagnostic test result into a target object completely in memory.
     * 
	 * @param testResult Diagnostic result to be transformed.
	 * @param transformTarget Target object to transform the result to (must be jmx compliant data).
	 * 
	 * @return target object of type specified.
	 * @throws TransformException 
	 */
	public <T> T transformResult(IDiagnosticTestResult testResult, Class<T> transformTarget) throws TransformException;
    
} // end public interface IDiagnosticResultsTransformer
