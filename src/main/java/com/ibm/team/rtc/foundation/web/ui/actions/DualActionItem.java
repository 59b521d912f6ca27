package com.ibm.team.rtc.foundation.web.ui.actions;

import com.ibm.team.rtc.foundation.api.ui.actions.IActionItem;

/**
 * Implmentation of an action that can have two states normal and alt. This class delegates
 * handling the action to one of two underlyilng actions.
 */
public class DualActionItem extends AltActionItem {
	
	protected final IActionItem fAction;
	protected final IActionItem fAltAction;
	protected boolean fInAltMode;

	/**
	 * Create a new instance of this class.
	 * 
	 * @param inAlt
	 *            initial state of the action item. true for alt mode, false for normal mode
	 * @param action
	 *            the action to be performed in normal mode. Its enablement, checked state,
	 *            icon and name are mirrored in normal mode. The id of this action will be
	 *            included in the id of this action.
	 * @param altAction
	 *            the action to be performed in alt mode. Its enablement, checked state,
	 *            icon and name are mirrored in alt mode. The id of this action will
	 *            be included in the id of this action.
	 */
	public DualActionItem(boolean inAlt, IActionItem action, IActionItem altAction) {
		// Both actions are dereferenced by getId() and handle(), so neither may be null.
		assert(action != null && altAction != null);
		fInAltMode = inAlt;
		fAction = action;
		fAltAction = altAction;
		// This must run after both fields are assigned, because it mirrors the chosen action's
		// properties before first use.
		this.setAltMode(inAlt);
	}

	/**
	 * @return the id of this action, which is the id of this (normal) action, followed by ".alt.",
	 *         followed by the id of the alt action
	 *         
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IAction#getId()
	 */
	@Override
	public String getId() {
		// The id combines both actions regardless of mode, e.g. "open" and "edit" give
		// "open.alt.edit", so it stays stable across switches.
		return fAction.getId() + ".alt." + fAltAction.getId();  //$NON-NLS-1$
	}

	/**
	 * @return the style of the underlying action that matches the current state of this action.
	 */
	@Override
	public int getStyle() {
		return fInAltMode ? fAltAction.getStyle() : fAction.getStyle();
	}

	/**
	 * Switches the mode and mirrors the properties of the underlying action for that mode.
	 */
	public void setAltMode(boolean altMode) {
		super.setAltMode(altMode);
		// The mirror is a snapshot. Later changes to the underlying action show up only at the
		// next setAltMode call.
		mirror(altMode ? fAltAction : fAction);
	}

	protected void mirror(IActionItem ai) {
		// Each setter fires only on a change, so switching between actions with equal properties
		// emits nothing for those properties.
		this.setCanHandle(ai.canHandle());
		this.setChecked(ai.isChecked());
		this.setIconUrl(ai.getIconUrl());
		this.setName(ai.getName());
	}

	@Override
	protected void handleNormal() {
		fAction.handle();
	}

	@Override
	protected void handleAlt() {
		fAltAction.handle();
	}
}
