package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.util.TargetServerAccessor;
import com.ibm.team.projectmove.util.TargetServerClient;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;

/**
 * Base class for
 * {@link com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler IProjectMoveSourceHandler} and
 * {@link com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler IProjectMoveTargetHandler} implementations.
 */
public abstract class AbstractProjectMoveHandler extends AbstractService {

	private String name;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * EMF's registry returns null when no package is registered under the id.
	 */
	protected final EPackage getEPackage(String componentId) {
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(componentId);
		return ePackage;
	}

	/**
	 * Demarshals an <code>IItem</code> object from its string-based serialized form.
	 * 
	 * @param content
	 *            The serialized String representation.
	 * @return The deserialized <code>IItem</code> object.
	 * @throws TeamRepositoryException
	 *             Thrown if an error occurs during item deserialization.
	 */
	protected IItem deserializeItem(String content) throws TeamRepositoryException {
		// getBytes() encodes with the platform default charset.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.EOBJECT_LITERAL);
		try {
			Object object = marshaller.demarshalInputStreamToObject(inputStream);
			// Throws ClassCastException if the demarshalled object is not an IItem.
			return (IItem) object;
		} catch (MarshallingException e) {
			// Every marshalling failure surfaces as a TeamRepositoryException.
			throw new TeamRepositoryException("Error demarshalling the item");
		}
	}

	/**
	 * Creates a status OK object.
	 * 
	 * @return The status OK object.
	 */
	protected IStatus createOKStatus() {
		// Uses the handler name as the plug-in id, so it is null until setName has been called.
		return new Status(IStatus.OK, name, "");
	}

	/**
	 * Allows to create a connection to remote source or target repository.
	 * 
	 * @return The target server accessor.
	 */
	protected TargetServerAccessor getTargetServerAccessor() {
		// Builds a new accessor on every call; nothing is cached.
		return new TargetServerAccessor(getService(IOAuthConsumerService.class));
	}

	/**
	 * Allows to create a connection to remote source or target repository.
	 * 
	 * @return The target server client.
	 */
	protected TargetServerClient getTargetServerClient() {
		return new TargetServerClient(getAuthenticatingClientService());
	}

	/**
	 * getService throws IllegalArgumentException when the handler does not declare the dependency.
	 * In that case the service is looked up in the OSGi registry, and a registry failure is
	 * rethrown unchecked.
	 */
	private IAuthenticatingClientService getAuthenticatingClientService() {
		// fall back to the OSGi service directly when the handler
		// does not declare the IAuthenticatingClientService dependency
		IAuthenticatingClientService result;
		try {
			result = getService(IAuthenticatingClientService.class);
		} catch (IllegalArgumentException e) {
			getLog().warn(
					"Subclasses of "
							+ "AbstractProjectMoveHandler which previously required IOAuthConsumerService need to switch to requiring IAuthenticatingClientService"); //$NON-NLS-1$
			try {
				result = OsgiServicesManager.INSTANCE.getServiceByClass(IAuthenticatingClientService.class);
			} catch (TeamServiceRegistryException registryException) {
				throw new RuntimeException(registryException);
			}
		}
		return result;
	}
}
