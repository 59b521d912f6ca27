/*
 * Toolbar action whose implementation class is created only when it is first run. Until then it
 * reports itself as handleable and unchecked, with its own id, name and icon. On the first click,
 * handle() creates the instance by class name. After that, canHandle and handle are forwarded to
 * the instance, and isChecked is forwarded only for AbstractAction instances. Listeners registered
 * here receive Enabled and Checked changes, including a temporary disable while the instance
 * loads.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.IViewPart;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

public class DeferredToolBarActionItem extends DojoObject implements
		IAction, IToolBarItem, IPropertyListener,
		IPropertyChangeEventProvider<DeferredToolBarActionItem, Property> {

	private final IViewPart fViewPart;

	private final String fId;

	private final String fName;

	private final String fImplementation;

	private final String fIconUrl;

	private IAction fInstance;

	private ListenerList<IPropertyListener<? super DeferredToolBarActionItem, ? super Property>> fPropertyListener;

	public DeferredToolBarActionItem(IViewPart viewPart, String namespace,
			String id, String name, String iconUrl, String implementation) {
		this.fPropertyListener = new ListenerList<IPropertyListener<? super DeferredToolBarActionItem, ? super Property>>();
		this.fViewPart = viewPart;
		this.fId = id;
		this.fName = name;
		this.fImplementation = implementation;
		final Object contextRoot = dojo.getObject("net.galbenia.ajax._contextRoot"); //$NON-NLS-1$
		final Object webuiPrefix = dojo.getObject("net.galbenia.ajax._webuiPrefix"); //$NON-NLS-1$
		// Built from the context root and web UI prefix read from global objects, then the
		// namespace, a slash and the icon path.
		this.fIconUrl = String.valueOf(contextRoot) + webuiPrefix + namespace + "/" + iconUrl; //$NON-NLS-1$
		this.fInstance = null;
	}

	@Override
	public boolean canHandle() {
		if (fInstance != null) {
			return fInstance.canHandle();
		}
		return true;
	}

	@Override
	public String getIconUrl() {
		return fIconUrl;
	}

	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	private void showCannotExecutePopup() {
		final String message = NLS.bind(Messages.DeferredToolBarActionItem_CANNOT_EXECUTE_ACTION, fName);
		BrowserEnvironment.window.alert(message);
	}

	@Override
	public void handle() {
		if (fInstance == null) {
			final IPropertyListener<Object, Property> self = this;
			// State is captured before loading so that, once the instance arrives, only properties
			// whose values actually changed are announced again.
			final boolean previousChecked = isChecked();
			final boolean previousCanHandle = canHandle();
			try {
				// Disables the item while the class loads; the callback restores the earlier
				// enabled state before anything else.
				firePropertyChangeEvent(Property.Enabled, false);
				Types.newInstance(fImplementation,
						new Types.INewInstanceCallback<IAction>() {

							@Override
							public void onInstance(IAction instance) {
								firePropertyChangeEvent(Property.Enabled,
										previousCanHandle);
								fInstance = instance;
								// Registering this item on the instance lets the instance's later
								// property changes reach this item's listeners through
								// onPropertyChange.
								if (fInstance instanceof IPropertyChangeEventProvider<?, ?>) {
									((IPropertyChangeEventProvider<Object, Property>) fInstance)
											.addPropertyListener(self);
								}
								if (valueChanged(previousChecked,
										isChecked())) {
									firePropertyChangeEvent(Property.Checked,
											isChecked());
								}
								if (valueChanged(previousCanHandle,
										canHandle())) {
									firePropertyChangeEvent(Property.Enabled,
											canHandle());
								}

								// The first click runs the new instance only if it can handle;
								// otherwise an alert names the action.
								if (!canHandle()) {
									showCannotExecutePopup();
								} else{

								fInstance.handle();
								}
							}
						}, fViewPart);
			} catch (Exception e) {
				// When creation fails here, no instance is stored, so the next click attempts
				// creation again.
				showCannotExecutePopup();
				return;
			}
		} else {
			// Later clicks go straight to the instance, without a canHandle check here.
			fInstance.handle();
		}
	}

	private boolean valueChanged(boolean b1, boolean b2) {
		// True exactly when the two flags differ.
		if ((b1 && !b2) || (!b1 && b2)) {
			return true;
		}
		return false;
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public boolean isChecked() {
		// Only AbstractAction instances expose a checked state; other instances, and an item not
		// yet loaded, read as unchecked.
		if (fInstance != null && fInstance instanceof AbstractAction) {
			return ((AbstractAction) fInstance).isChecked();
		}
		return false;
	}

	@Override
	public void addPropertyListener(
			IPropertyListener<? super DeferredToolBarActionItem, ? super Property> listener) {
		fPropertyListener.addListener(listener);

	}

	@Override
	public void removePropertyListener(
			IPropertyListener<? super DeferredToolBarActionItem, ? super Property> listener) {
		fPropertyListener.removeListener(listener);

	}

	protected void firePropertyChangeEvent(Property property, Object newValue) {
		for (IPropertyListener<? super DeferredToolBarActionItem, ? super Property> listener : fPropertyListener
				.getListeners()) {
			listener.onPropertyChange(this, property, newValue);
		}
	}

	@Override
	public void onPropertyChange(Object source, Object property, Object newValue) {
		// Re-emits the instance's event with this item as the source.
		firePropertyChangeEvent((Property) property, newValue);

	}
}
