package com.ibm.team.workitem.client.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;

/**
 * Helpers of the work item client: the client libraries of an item's repository, casts and
 * adaptation, progress monitors, streams and the URIs of references.
 */
public class ClientUtils {

	private static final int BUFFER_SIZE= 8192;

	private ClientUtils() {
	}

	/**
	 * @param item an item fetched from (or handle made for) a repository
	 * @param clientLibraryClass the client library interface
	 * @return the client library of the item's repository
	 * @throws IllegalArgumentException when the item does not come from a repository
	 */
	@SuppressWarnings("rawtypes")
	public static Object getClientLibrary(IItemHandle item, Class clientLibraryClass) {
		Object origin= item.getOrigin();
		if (!(origin instanceof ITeamRepository))
			throw new IllegalArgumentException("The item does not come from a repository: " + item); //$NON-NLS-1$
		return ((ITeamRepository) origin).getClientLibrary(clientLibraryClass);
	}

	/**
	 * @param object any object, or null
	 * @param type the type asked for
	 * @return the object when it is of the type, else its adapter to the type when it is adaptable,
	 *         else null
	 */
	@SuppressWarnings("rawtypes")
	public static Object castObject(Object object, Class type) {
		if (type.isInstance(object))
			return object;
		if (object instanceof IAdaptable) {
			Object adapter= ((IAdaptable) object).getAdapter(type);
			if (type.isInstance(adapter))
				return adapter;
		}
		return null;
	}

	/**
	 * @param monitor a progress monitor, or null
	 * @return the monitor, or a monitor that reports nowhere when it is null
	 */
	public static IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
		return monitor != null ? monitor : new NullProgressMonitor();
	}

	/**
	 * Copies the input to the output until the input ends. Neither stream is closed.
	 * 
	 * @throws OperationCanceledException when the monitor is canceled during the copy
	 */
	public static void copyStream(InputStream in, OutputStream out, IProgressMonitor monitor) throws IOException {
		monitor= getProgressMonitor(monitor);
		byte[] buffer= new byte[BUFFER_SIZE];
		int read;
		while ((read= in.read(buffer)) != -1) {
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Closes the stream, if there is one, and ignores a failure to close it.
	 */
	public static void silentClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// the stream is done with; nothing to tell
			}
		}
	}

	/**
	 * Closes the stream, if there is one, and ignores a failure to close it.
	 */
	public static void silentClose(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// the stream is done with; nothing to tell
			}
		}
	}

	/**
	 * @param repositoryURI the URI of the repository of item references, or null
	 * @param reference a reference
	 * @return the URI of a URI reference; for an item reference the absolute URI of the item in the
	 *         repository, or its relative URI when no repository URI is given; null when the reference
	 *         names nothing
	 */
	public static URI createURI(String repositoryURI, IReference reference) {
		if (repositoryURI != null && reference.isItemReference()) {
			IItemHandle item= ((IItemReference) reference).getReferencedItem();
			return item == null ? null : Location.itemLocation(item, repositoryURI).toAbsoluteUri();
		}
		return reference.createURI();
	}
}
