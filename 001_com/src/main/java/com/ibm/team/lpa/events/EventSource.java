package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.IApplication;
import com.ibm.team.lpa.resources.IComponent;
import com.ibm.team.lpa.resources.IUser;
import com.ibm.team.lpa.util.Assert;

/**
 * An {@link IEventSource} implementation that encapsulates the triplet
 * of an {@link IApplication}, optional {@link IComponent}, and optional {@link IUser} 
 * that is responsible for instigating a particular {@link IEvent}.
 */
public class EventSource 
	implements IEventSource {
	/**
	 * The application that encompasses the component
	 */
	protected final IApplication _application;
	
	/**
	 * The user
	 */
	protected final IUser _user;

	/**
	 * The component
	 */
	protected final IComponent _component;

	/**
	 * The application is taken from the argument, otherwise from the component. When neither
	 * provides one, the assertion below fails.
	 */
	public EventSource(IApplication application, IComponent component, IUser user) {
		if (application != null) {
			_application = application;
		} else if (component != null && component.getApplication() != null) {
			_application = (component.getApplication());
		} else {
			_application = null;
		}
		
		Assert.notNull(_application, "application");
		
		_component = component;
		_user = user;
	}
	
	@Override
	public IApplication getApplication() {
		return _application;
	}

	@Override
	public IComponent getComponent() {
		return _component;
	}

	@Override
	public IUser getUser() {
		return _user;
	}
	
	@Override
	public String toString() {
		// Describes the most specific originator: the user, else the component, else the
		// application.
		return (_user != null ? _user.toString() : (_component != null ? _component.toString() : _application.toString()));
	}
}
