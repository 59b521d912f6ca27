/*
 * Adapts workspace resources to IShareable by turning each resource into a file-system location
 * and asking the sharing manager for the shareable at that location. Linked resources, and
 * resources that have no location and do not exist, are resolved through the nearest ancestor with
 * a location, and the skipped names are appended back. The workspace root, resources with no
 * resolvable location, and objects that are not IResources all yield null.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * ShareableAdapterFactory returns Shareable objects for IResources.
 */
public class ShareableAdapterFactory implements IAdapterFactory
{
	/**
	 * The single adapter type this factory offers, returned by getAdapterList.
	 */
	private Class[] ADAPTER_LIST = new Class[] { IShareable.class };

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 * java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
	{
		if (adaptableObject instanceof IResource)
		{
			IResource resource = (IResource) adaptableObject;
			IResource originalResource = (IResource) adaptableObject;
			if (resource.getType() == IResource.ROOT)
			{
				return null;
			}

			IPath path = resource.getLocation();
			IPath relativePath = new Path(""); //$NON-NLS-1$
			// Walk up past linked or location-less resources, collecting the relative path
			while (resource.isLinked(IResource.CHECK_ANCESTORS) || (path == null && !resource.exists() && resource.getType() != IResource.ROOT))
			{
				// Example: for b.txt in linked folder L under project P, the walk stops at P and
				// builds L/b.txt, which is then appended to P's location.
				relativePath = new Path(resource.getName()).append(relativePath);
				resource = resource.getParent();
				path = resource.getLocation();
			}

			// If the walk reaches an ancestor with no location, no shareable is returned.
			if (path != null)
			{
				path = path.append(relativePath);

				// The kind asked for follows the original resource, not the ancestor the walk
				// ended on.
				ResourceType resourceType = (adaptableObject instanceof IContainer ? ResourceType.FOLDER : ResourceType.FILE);
				Shareable shareable = (Shareable) SharingManager.getInstance().findShareable(path, resourceType);

				if (shareable == null)
					return null;

				if (originalResource.getProject().isAccessible())
				{
					new EclipseFileStorage(shareable.getFileStorage(), originalResource);
				}

				return shareable;
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList()
	{
		return ADAPTER_LIST;
	}
}
