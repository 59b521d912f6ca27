package com.ibm.team.apt.api.ui.essentials;

import com.ibm.team.apt.api.client.IPlanModel;

/**
 * Gives the plan model that a widget of a plan (an editor, a viewlet, a filter) works on.
 */
public interface IPlanModelContext {

	public IPlanModel getPlanModel();
}
