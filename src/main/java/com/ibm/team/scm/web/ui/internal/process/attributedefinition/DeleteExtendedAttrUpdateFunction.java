/*
 * View model update step created by the delete confirmation callback. run removes the callback
 * action's entry from the Content domain, passing an empty Object array as the second argument,
 * and returns null because the result type is Void.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class DeleteExtendedAttrUpdateFunction implements IViewModelUpdateFunction<Void, RuntimeException> {
   	final DeleteExtendedAttrConfirmCallback callback;
	
   	DeleteExtendedAttrUpdateFunction(DeleteExtendedAttrConfirmCallback o) {
		this.callback = o;
		
	}

   	public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
   		 updateAccessor.removeElement(IViewModel.Domain.Content , new Object[]{} , this.callback.deleteAction._modelEntry);
		return null;
	}
}
