/*
 * Wraps another part factory so its part is shown inside an OkayCancelPart, with an apply button
 * unless told otherwise. Equality and hash use only the wrapped body, so wrappers of equal bodies
 * are equal whatever their apply flag. When adapted to IPersistableElement, it builds an element
 * that saves the body under a "body" child, but only when the body itself adapts to
 * IPersistableElement.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.parts.OkayCancelPart;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.Util;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public final class OkayCancelPartFactory implements IPartFactory, IAdaptable {
	private IPartFactory body;
	private boolean loaded;
	private IPersistableElement persistable;
	private boolean includeApplyButton;

	public OkayCancelPartFactory(IPartFactory body) {
		this(body, true);
	}
	
	public OkayCancelPartFactory(IPartFactory body, boolean includeApplyButton) {
		this.body = body;
		this.includeApplyButton = includeApplyButton;
	}
	
	public AbstractPart createPart(IControlSite site, Object initialInput) {
		return new OkayCancelPart(site, body, initialInput, includeApplyButton);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof OkayCancelPartFactory) {
			OkayCancelPartFactory other = (OkayCancelPartFactory) obj;
			return Util.equals(other.body, body);
		}
		// obj is not an OkayCancelPartFactory here, so it cannot be this, and the identity
		// comparison is false.
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		// Hashes the body alone to stay consistent with equals.
		return body.hashCode();
	}
	
	/**
	 * Only IPersistableElement is answered; every other adapter type gets null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IPersistableElement.class) {
			// loaded also remembers a null outcome, so the body is queried for its persistable
			// element at most once.
			if (loaded)
				return persistable;
			final IPersistableElement bodyElement = (IPersistableElement) Adapters.getAdapter(body, IPersistableElement.class);
			if (bodyElement != null) {
				persistable = new IPersistableElement() {
					
					public String getFactoryId() {
						return "com.ibm.team.repository.rcp.ui.okayCancelPartFactory"; //$NON-NLS-1$
					}
					
					public void saveState(IMemento memento) {
						// Saves the wrapped factory itself, not bodyElement, under the "body"
						// child key.
						MementoUtil.saveChild(memento, "body", body); //$NON-NLS-1$
					}
				};
				
			}
			loaded = true;
			return persistable;
		}
		return null;
	}
}
