package com.ibm.team.apt.web.ui.internal.view.plan.dialogs;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.process.IIteration;

/**
 * The parameters for instantiating a new CreateIterationDialog.
 */
public class CreateIterationDialogParameters extends _Widget._WidgetParameters {

	/**
	 * IIteration
	 */
	public IIteration iteration;

	/**
	 * IServiceProvider
	 */
	public IServiceProvider serviceProvider;

	/**
	 * IPlanModel object
	 */
	public IPlanModel planModel;

	/**
	 * Sets the iteration.
	 * 
	 * @param aIteration
	 *            IIteration
	 * 
	 * @return CreateIterationDialogParameters
	 */
	public native CreateIterationDialogParameters iteration(IIteration aIteration);

	/**
	 * Sets the service provider.
	 * 
	 * @param aServiceProvider
	 *            IServiceProvider
	 * 
	 * @return CreateIterationDialogParameters
	 */
	public native CreateIterationDialogParameters serviceProvider(IServiceProvider aServiceProvider);

	/**
	 * Sets the plan model.
	 * 
	 * @param aPlanModel
	 *            IPlanModel
	 * 
	 * @return CreateIterationDialogParameters
	 */
	public native CreateIterationDialogParameters planModel(IPlanModel aPlanModel);
}
