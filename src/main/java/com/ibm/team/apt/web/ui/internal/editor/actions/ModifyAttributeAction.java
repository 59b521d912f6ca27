/*
 * A menu action that sets one planning attribute to one chosen value on a fixed set of plan
 * elements. The constructor takes the action's name and icon from the value and enables it.
 * Handling first asks the plan model to initialize that attribute on the elements, and only after
 * that succeeds does it write the value to every element inside one compound change. If
 * initialization fails, the error is only logged to the console.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class ModifyAttributeAction extends AbstractAction {


	protected final IPlanModel fPlanModel;
	protected IPlanElement[] fElements;
	protected IPlanningAttributeIdentifier fAttribute;
	protected IUIItem fValue;
	
	public ModifyAttributeAction(JSArray<IPlanElement> elements, IPlanningAttributeIdentifier attribute, IUIItem value) {
		// Precondition: at least one element plus a non-null attribute and value. With assertions
		// off, an empty array fails at index 0 on the next lines.
		assert elements != null && elements.length > 0 && attribute != null && value != null;
		fElements = (IPlanElement[])elements.toArray();
		// The plan model of the first element is used for the whole action, including
		// initialization and the compound change for every element.
		fPlanModel = fElements[0].getPlanModel();
		fAttribute = attribute;
		fValue = value;
		setName(value.getLabel());
		setIconUrl(value.getIconUri());
		setCanHandle(true);
	}
	
	@Override
	public String getId() {
		// The id is the value's item id, so actions built for the same value share an id.
		return fValue.getItemId();
	}

	@Override
	public void handle() {
		modifyAttibute(fElements, fAttribute, fValue);
	}

	public int getStyle() {
		return 1;
	}
	
	/**
	 * Setting values waits for attribute initialization, because the write happens only in the
	 * future's success callback.
	 */
	protected void modifyAttibute(final IPlanElement[] elements, final IPlanningAttributeIdentifier attribute, final IUIItem value){
        final Future<Void, Object> deferred = new Future<Void, Object>();
        deferred.setCallback(new IFuture.IResultCallback<Void>()
        {
            public void call(Void result)
            {
            	// All writes are grouped in one compound change, so the model receives them as a
            	// single modification.
            	fPlanModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {

            		public java.lang.Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
						
                        for (IPlanElement element : elements) {
                        	element.setAttributeValue(attribute, value);
                        }
                        return null;
					}});                    	
           	}});		
        
        deferred.setErrCallback(new IFuture.IResultCallback<Object>()
            {
                public void call(Object result)
                {
                	// Failures are only logged, and no element is modified.
                	Console.error(result);
                }
            });

          fPlanModel.initialize(new IPlanningAttributeIdentifier[] { attribute }, elements, deferred);

	}

}
