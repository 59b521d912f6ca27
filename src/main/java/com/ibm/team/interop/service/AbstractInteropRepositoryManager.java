package com.ibm.team.interop.service;

import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Map;

/**
 * This abstract implementation is intended to be sub-classed by clients to add
 * specialized behavior. There is no requirement to sub-class this
 * implementation; you may define your own implementation that directly
 * implements <code>IInteropRepositoryManager</code>.
 */
public class AbstractInteropRepositoryManager extends AbstractService {
	/**
	 * Indicates whether the synchronized work item property identified by
	 * <code>propertyName</code> and the synchronized external object property
	 * identified by <code>externalPropertyName</code> are considered to be
	 * equal, taking into account the given preferences. Either value may be
	 * <code>null</code>; however, both may not be.
	 * @param propertyName work item property name
	 * @param value1 work item property value
	 * @param value2 external object property value
	 * @param preferences preferences controlling the synchronization process
	 * @return <code>true</code> if the values are equal or <code>null</code> if
	 *     the method does not define equality in the given context
	 * @throws TeamRepositoryException 
	 */
	public Boolean equalProperty(String propertyName, Object value1, Object value2, Map<String, ?> preferences) throws TeamRepositoryException {
		// Null means "no equality defined here", not "unequal". Callers must tell it apart from
		// Boolean.FALSE.
		return null;
	}
	
	/**
	 * Merges the given work item property value and an external object property
	 * represented in the synchronization engine's encoding.
	 * @param propertyName work item property name
	 * @param baseValue base work item property value
	 * @param currentValue new work item property value
	 * @param newValue new external object property value
	 * @param preferences preferences controlling the synchronization process
	 * @return merged property value
	 * @throws TeamRepositoryException 
	 */
	public Object mergeProperty(String propertyName, Object baseValue, Object currentValue, Object newValue, Map<String, ?> preferences) throws TeamRepositoryException {
		// The default produces no merged value and returns null whatever the inputs are.
		return null;
	}

	/**
	 * Encodes an external content reference.
	 * <p>
	 * This method must be called to encode any external content reference
	 * within a state map. It serves to convert the Eclipse EMF-based
	 * representation into a form that can be safely transmitted across
	 * repository bridge connections.
	 * @param content external content reference to encode
	 * @return encoded reference
	 */
	public static String encodeContentDescriptor(IContent content) {
		// A new external state object is created on every call and used only for its encoder. No
		// state is kept between calls.
		return InteropFactory.INSTANCE.createExternalState().encodeContentDescriptor(content);
	}
	
	/**
	 * Decodes and returns an external content reference from the given
	 * (encoded) description.
	 * <p>
	 * This method must be called to decode any external content reference
	 * extracted from a state map. It reverses the translation implemented in
	 * <code>encodeContentDescriptor()</code>.
	 * @param contentDescriptor (encoded) descriptor of an external content
	 *     reference
	 * @return external content reference represented by
	 *     <code>contentDescriptor</code>
	 */
	public static IContent decodeContentDescriptor(String contentDescriptor) {
		// This must mirror encodeContentDescriptor. Both go through the same factory-created
		// external state type, so a descriptor encoded by one decodes with the other.
		return InteropFactory.INSTANCE.createExternalState().decodeContentDescriptor(contentDescriptor);
	}
}
