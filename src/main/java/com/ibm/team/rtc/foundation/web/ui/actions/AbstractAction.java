/*
 * Base for UI actions that keeps name, icon URL, enablement and checked state and tells registered
 * listeners when any of them changes. Each setter compares the new value with the stored one and,
 * only if they differ, stores it and calls firePropertyChangeEvent, which passes this action, the
 * changed Property and the new value to every listener. Subclasses supply id, style and handle;
 * handleWithEvent ignores its widget, event and location and just calls handle.
 */
package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public abstract class AbstractAction extends DojoObject implements IAction, IActionItem, IEventAction,
		IPropertyChangeEventProvider<AbstractAction, Property> {

	private ListenerList<IPropertyListener<? super AbstractAction, ? super Property>> fPropertyListener = new ListenerList<IPropertyListener<? super AbstractAction, ? super Property>>();
	
	protected String fName;
	protected String fIconUrl;
	protected boolean fCanHandle;
	protected boolean fIsChecked;
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider#addPropertyListener(com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener)
	 */
	@Override
	public void addPropertyListener(IPropertyListener<? super AbstractAction, ? super Property> listener) {
		fPropertyListener.addListener(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider#removePropertyListener(com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener)
	 */
	@Override
	public void removePropertyListener(IPropertyListener<? super AbstractAction, ? super Property> listener) {
		fPropertyListener.removeListener(listener);		
	}

	public void setName(String name) {
		// Setting the value already held fires no event, so listeners see only real changes.
		if (fName != name) {
			fName = name;
			firePropertyChangeEvent(Property.Name, fName);
		}
	}

	public String getName() {
		return fName;
	}

	public void setIcon(ImageSource icon) {
		// The image source is turned into a URI and stored through setIconUrl, so it fires the
		// IconUrl event the same way.
		this.setIconUrl(icon.toUri());
	}

	public void setIconUrl(String iconUrl) {
		if (fIconUrl != iconUrl) {
			fIconUrl = iconUrl;
			firePropertyChangeEvent(Property.IconUrl, fIconUrl);
		}
	}

	public String getIconUrl() {
		return fIconUrl;
	}

	public void setCanHandle(boolean value) {
		if (fCanHandle != value) {
			fCanHandle = value;
			// Enablement changes are reported under Property.Enabled rather than under a property
			// named after canHandle.
			firePropertyChangeEvent(Property.Enabled, fCanHandle);
		}
	}
	
	/**
	 * Indicates whether this action can currently handle its effect.
	 * 
	 * @return <code>true</code> if handling its effect will have a result,
	 *  <code>false</code> otherwise
	 */
	@Override
	public boolean canHandle() {
	    return fCanHandle;
	}
	
	@Override
	public void handleWithEvent(_Widget widget, Event event, HTMLElement location) {
		this.handle();
	}
	
	public void setChecked(boolean checked) {
		if (fIsChecked != checked) {
			fIsChecked = checked;
			firePropertyChangeEvent(Property.Checked, fIsChecked);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IActionItem#isChecked()
	 */
	@Override
	public boolean isChecked() {
	    return fIsChecked;
	}
	
	protected void firePropertyChangeEvent(Property property, Object newValue){
		// Listeners run synchronously inside the setter after the field is updated, so a listener
		// that reads a getter already sees the new value.
		for (IPropertyListener<? super AbstractAction, ? super Property> listener : fPropertyListener.getListeners()) {
			listener.onPropertyChange(this, property, newValue);
		}
	}


}
