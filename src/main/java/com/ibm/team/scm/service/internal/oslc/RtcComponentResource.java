/*
 * Binds the shared configuration-management resource behaviour to SCM components and supplies the
 * baseline and stream action hooks that the base class defines.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.scm.common.IComponent;

final class RtcComponentResource extends ConfigurationManagementResource<IComponent>
{
	/**
	 * Passes the context, resource type and service getter straight to the base class and keeps no
	 * state of its own.
	 */
	public RtcComponentResource( final IResourceContext context, final IOslcResourceType resourceType, final IServiceGetter serviceGetter )
	{
		super( context, resourceType, serviceGetter );
	}

	@Override
	protected IOslcResource implementBaselineAction() throws TeamRepositoryException, OslcException
	{
		// TODO Implement me
		throw new UnsupportedOperationException( "ConfigurationManagementResource<IComponent>.implementBaselineAction not yet implemented" ); //$NON-NLS-1$
	}

	@Override
	protected IOslcResource implementStreamAction() throws TeamRepositoryException, OslcException
	{
		// TODO Implement me
		throw new UnsupportedOperationException( "RtcComponentResource.implementStreamAction not yet implemented" ); //$NON-NLS-1$
	}
}
