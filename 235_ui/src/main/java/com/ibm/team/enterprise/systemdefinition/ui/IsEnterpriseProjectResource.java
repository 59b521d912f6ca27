/*
 * Answers Eclipse property tests on a receiver and an expected value. It checks whether a resource
 * belongs to a project with one of three enterprise natures, or whether a remote resource reports
 * a zos or ibmi remote type. It also checks whether a resource is a file or folder matching the
 * expected value, and whether the receiver is adaptable. Property names match case-insensitively,
 * and any property or receiver that matches no branch yields false.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.common.common.ZHfsComponentNature;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

public class IsEnterpriseProjectResource extends PropertyTester
{
	private static final String ENTERPRISE_PROJECT_RESOURCE_PROPERTY = "IsEnterpriseProjectResource"; //$NON-NLS-1$
	private static final String RESOURCE_TYPE_PROPERTY = "resourceType"; //$NON-NLS-1$
	private static final String RESOURCE_TYPE_PROPERTY_FILE = "file"; //$NON-NLS-1$
	private static final String RESOURCE_TYPE_PROPERTY_FOLDER = "folder"; //$NON-NLS-1$
	private static final String SMPE_ENABLED_PROPERTY = "isSmpeEnabled"; //$NON-NLS-1$
	private static final String REMOTE_TYPE_AF = "remoteType"; //$NON-NLS-1$
	/**
	 * Holds the same string as RESOURCE_TYPE_PROPERTY, but is used as the attribute name passed to
	 * the remote resource rather than as the property name.
	 */
	private static final String RESOURCE_TYPE_AF = "resourceType"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) 
	{
		if (ENTERPRISE_PROJECT_RESOURCE_PROPERTY.equalsIgnoreCase(property)){
			// Local resources are judged by their project's natures; any other receiver is tried
			// as a remote resource, either directly or through its adapter.
			if (receiver instanceof IResource)
			{
				IResource resource = (IResource)receiver;
				try {
					// check for z, ibmi or hybrid nature
					if (resource.getProject().hasNature(ZComponentNature.ID) || 
					    resource.getProject().hasNature(ZHfsComponentNature.ID) ||
						resource.getProject().hasNature("com.ibm.etools.iseries.perspective.nature")) { //$NON-NLS-1$
						return true;
					}
				}
				catch(Exception e)
				{
					// If any nature check throws, for example on a project that does not exist or
					// is closed, the test fails instead of propagating.
					return false;
				}
			}
			else  // Check to see if remote resource for local properties view
			{
				AbstractAdaptableRemoteResource remoteResource = null;		
				if (receiver instanceof AbstractAdaptableRemoteResource)
				{
					remoteResource = (AbstractAdaptableRemoteResource)receiver;
				}
				else if (receiver instanceof IAdaptable)
				{
					remoteResource = ((IAdaptable)receiver).getAdapter(AbstractAdaptableRemoteResource.class);
				}
				if (remoteResource != null)
				{
					if (remoteResource.testAttribute(remoteResource, REMOTE_TYPE_AF, "zos")  //$NON-NLS-1$
						|| remoteResource.testAttribute(remoteResource, REMOTE_TYPE_AF, "ibmi")) //$NON-NLS-1$  Hybrid
					{
						return true;
					}
				}
			}	
		}
		else if (RESOURCE_TYPE_PROPERTY.equalsIgnoreCase(property)){
			if (receiver instanceof IResource)
			{
				IResource resource = (IResource)receiver;
				switch(resource.getType()){
				case IResource.FILE: 
					// The expected value must be non-null here because toString is called on it;
					// projects and the workspace root fall out of the switch to false.
					return RESOURCE_TYPE_PROPERTY_FILE.equalsIgnoreCase(expectedValue.toString());
				case IResource.FOLDER:
					return RESOURCE_TYPE_PROPERTY_FOLDER.equalsIgnoreCase(expectedValue.toString());
				}
			} else  // Check to see if remote resource for local properties view
			{
				AbstractAdaptableRemoteResource remoteResource = null;
				if (receiver instanceof AbstractAdaptableRemoteResource)
				{
					remoteResource = (AbstractAdaptableRemoteResource) receiver;
				}
				else if (receiver instanceof IAdaptable)  
				{
					remoteResource = ((IAdaptable) receiver).getAdapter(AbstractAdaptableRemoteResource.class);
				}
				if (remoteResource != null)
				{
					// The remote resource decides the match itself, taking the expected value as
					// the wanted resource type.
					if (remoteResource.testAttribute(remoteResource, RESOURCE_TYPE_AF, expectedValue.toString())) 
					{
						return true;
					}
				}
			}
		}
		else if (SMPE_ENABLED_PROPERTY.equalsIgnoreCase(property)){
			if (receiver instanceof IAdaptable) 
			{
				// Every IAdaptable receiver passes, whatever the arguments or expected value.
				return true;
			}
		}
		return false;
	}
}
