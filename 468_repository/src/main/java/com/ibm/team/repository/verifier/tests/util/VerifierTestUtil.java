package com.ibm.team.repository.verifier.tests.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.internal.verifiers.IRepositoryVerificationService;
import com.ibm.team.repository.service.internal.verifiers.RepositoryVerifierRegistry;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class VerifierTestUtil {

	public static VerifierTestUtil INSTANCE = new VerifierTestUtil();
	/**
	 * The private constructor makes INSTANCE the only way to get this class.
	 */
	private VerifierTestUtil() {}
	
	/**
	 * Obtain the defined verifier for the component.
	 * @param componentId The componentId of the verifier
	 * @return the registered verifier for the component
	 */
	public IRepositoryVerifier getVerifier(String componentId) {
	   RepositoryVerifierRegistry registry = RepositoryVerifierRegistry.INSTANCE;
	   return registry.getRepositoryVerifier(componentId);
	}
	
	/**
	 * Verify the repository (all component's implementing the IRepositoryVerifier interface
	 * @param level The level at which to verify between 1 and 10
	 * @return IStatus containing the result of the verification.
	 * @throws TeamRepositoryException 
	 */
	public IStatus verifyRepository(int level) throws TeamRepositoryException {
		  IRepositoryVerificationService service = getVerificationService();
		  return service.verify(level);
		}
	
	/**
	 * Verify a component of the repository.
	 * @param componentId The componentId for the verifier to be run
	 * @param level The level between 1 and 10
	 * @return IStatus containing the result of the verification.
	 * @throws TeamRepositoryException 
	 */
	public IStatus verifyRepository(String componentId, int level) throws TeamRepositoryException {
		  
		  // Only this overload checks the range, and it does so before any registry lookup;
		  // verifyRepository(int) passes level straight to the service. Bounds are inclusive, so 1
		  // and 10 pass.
		  if((level < 1) || (level > 10)) {
			  String msg = "Level must be between 1 and 10";
			  throw new java.lang.IllegalArgumentException(msg);
		  }
		  
		  Map<String,IRepositoryVerifier> verifiers = RepositoryVerifierRegistry.INSTANCE.getRepositoryVerifiersWithComponentId();
		  // A null or empty verifier map throws the same message as an unknown id, so callers
		  // cannot tell the two cases apart.
		  if((verifiers == null) || (verifiers.size() == 0)) throw new TeamRepositoryException(
				  "Verifier for component id not defined");
		  // Determine the verifier for the componetId and invoke it.
		  IRepositoryVerifier verifier = verifiers.get(componentId);
		  if(verifier == null) throw new TeamRepositoryException("Verifier for component id not defined");
		  return verifier.verify(level);
		}
	
	private IRepositoryVerificationService getVerificationService() {
		  return getServiceToTest(IRepositoryVerificationService.class);
	  }
	
	private <T> T getServiceToTest(Class<T> serviceInterface) {
		  // The cast is unchecked under erasure; a wrong type would only fail with
		  // ClassCastException where the caller assigns the result.
		  return (T) TeamServiceRegistry.INSTANCE.getService(serviceInterface);
	  }
	
	
}
