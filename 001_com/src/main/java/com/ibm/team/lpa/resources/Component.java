/*
 * Base class for components that belong to an application and react to events. handle sends
 * LpaInit events to handleLpaInit and every other type to _handle, and both hooks do nothing here.
 * Subclasses override the hooks rather than handle, which is final. An HttpException thrown from
 * _handle reaches callers as an IOException.
 */
package com.ibm.team.lpa.resources;

import com.ibm.team.lpa.events.IEvent;
import com.ibm.team.lpa.events.IEventHandler;

import java.io.IOException;

import unnamed.HttpException;

public class Component extends ResourceContent implements IComponent, IEventHandler {
	protected IApplication _application;

	public Component(IApplication application, String uri, String label) {
		super(uri, label, null);
		_application = application;
	}

	public IApplication getApplication() {
		return _application;
	}
	
	public final void handle(IEvent event) throws IOException {
		try {
			switch (event.getType()) {
				case LpaInit:
					handleLpaInit(event);
					break;
				
				default:
					_handle(event);
			}
		} catch (HttpException ex) {
			throw new IOException();
		}
	}
	
	protected void _handle(IEvent event) throws IOException, HttpException {
		// default does nothing
	}
	
	protected void handleLpaInit(IEvent event) throws IOException {
		// default does nothing
	}

}
