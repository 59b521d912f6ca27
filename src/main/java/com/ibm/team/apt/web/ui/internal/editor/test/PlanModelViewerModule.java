/*
 * Test widget that asks the plan model manager to load one fixed plan. On success, it sets the
 * project area context and adds one button per planning attribute. Clicking a button initializes
 * that attribute for every plan element and logs each element's value. Any failure replaces the
 * widget's content with the error.
 */
package com.ibm.team.apt.web.ui.internal.editor.test;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanModelManager;
import com.ibm.team.apt.web.client.PlanningClient2;

public class PlanModelViewerModule extends _Widget {
	/**
	 * Captured so the anonymous handlers below can reach this widget, since inside them this
	 * refers to the handler object.
	 */
	private PlanModelViewerModule self = this;
	
	@Override
	public void postCreate() {
		PlanModelManager manager = PlanningClient2.getInstance().getPlanModelManager();
		
		// Hard-coded plan record id, so only this one plan is ever loaded.
		IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFrom(ItemType.PlanRecord, "_akprUEWkEeCVE8R2nD7FYw");
		
		Future<IPlanModel, Object> future = new Future<IPlanModel, Object>();
		// Callbacks are looked up by method name, so renaming onError or onPlanModel breaks the
		// wiring without a compile error.
		future.setErrCallback(Functions.getFunction(this, "onError"));
		future.setCallback(Functions.getFunction(this, "onPlanModel"));
		// Loading is asynchronous, so postCreate returns before either callback runs.
		manager.load(planHandle, null, future);
	}
	
	private void onPlanModel(IPlanModel planModel) {
		domNode.appendChild(dojo.doc.createTextNode("Plan Model Loaded"));

		ProjectAreaContext pac = new ProjectAreaContext();
		// Adapts the model to its resolved plan to read the owning project area id, and publishes
		// it as the current context before any button is created.
		pac.itemId = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea().getItemId();
		context.set(pac);
		IPlanningAttribute<?>[] allAttributes = planModel.getAllAttributes();
		
		for (int i = 0; i < allAttributes.length; i++) {
			IPlanningAttribute<?> attribute = allAttributes[i];
			createAttributeBtn(planModel, attribute);
		}
	}
	
	private void createAttributeBtn(IPlanModel planModel, IPlanningAttribute<?> attribute) {
		Button.ButtonParameters buttonParameters = new Button.ButtonParameters();
		buttonParameters.buttonText = attribute.getDescription().getLabel();
		buttonParameters.callback = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// A new future is made on each click, so every click gets its own callbacks.
				Future<Void, Object> future = new Future<Void, Object>();
				future.setErrCallback(Functions.getFunction(self, "onError"));
				future.setCallback(new IFuture.IResultCallback<Void>() {
					public void call(Void result) {
						// Runs only after initialize completes for this attribute. An item value
						// is logged by its label; any other value, including null, is logged as
						// is.
						IPlanElement[] elements = planModel.getAllPlanElements();
						for (IPlanElement planElement : elements) {
							Object value = planElement.getAttributeValue(attribute);
							if (value instanceof IUIItem) {
								Console.log(((IUIItem)value).getLabel());
							} else {
								Console.log(value);
							}
						}
					}
				});
				// Requests values for just this one attribute across all current plan elements.
				planModel.initialize(new IPlanningAttributeIdentifier[] { attribute }, planModel.getAllPlanElements(), future);				
			}
		};
		
		Button btn = new Button(buttonParameters);
		domNode.appendChild(btn.domNode);
	}
	
	@SuppressWarnings("unused")
	private void onError(Object error) {
		// Clears the text and buttons added so far, so only the error message remains.
		dojo.empty(domNode);
		domNode.appendChild(dojo.doc.createTextNode(String.valueOf(error)));
		Console.error(error);
	}
}
