/*
 * Models a component's initial baseline, whose handle and identifier come from its owning
 * component. The component is found by deriving a component location from this baseline's location
 * and fetching that resource from the provider.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.repository.common.IItemHandle;

import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/**
 * Represents a component's initial baseline.
 *
 */
public class JzRepoRootBaseline extends JzRepoBaseline
{
	public JzRepoRootBaseline( JzProvider provider, JzLocation loc )
	{
		super( provider, loc );
	}

	@Override
	public IItemHandle computeItemHandle( SrvcFeedback f )
	throws WvcmException
	{
		// Feedback is split 10/90 between finding the component and fetching its initial baseline
		// handle.
		JzRepoComponent jzRepoComponent = getMyComponent(f.nest(10));
		return jzRepoComponent.getInitialBaselineHandle( f.nest(90) );
	}

	/**
	 * Get the JzRepoComponent for this Baseline
	 * @param f
	 * @return
	 * @throws WvcmException
	 */
	public JzRepoComponent getMyComponent(SrvcFeedback f) throws WvcmException {

		JzProvider p = provider();

		JzLocation baselineLoc = location();
		JzLocation compLoc = baselineLoc.getComponentLocation();
		JzRepoComponent jzRepoComponent = (JzRepoComponent) p.get( compLoc, f.nest( 10 ) );
		return jzRepoComponent;
	}

	@Override
	protected Object getThisProperty( PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback f )
	throws WvcmException
	{
		if ( propertyName.equals( Resource.RESOURCE_IDENTIFIER ) )
		{
			JzRepoComponent comp = getMyComponent( f.nest(10) );
			
			// Reports the location string of the component's root version, not this resource's own
			// location. The identifier therefore follows whatever getRootVersion returns.
			JzRepoBaseline me = comp.getRootVersion(f);
			return me.location().string();
		}
		else {
			return super.getThisProperty( propertyName, configuration, f );
		}
	}
}
