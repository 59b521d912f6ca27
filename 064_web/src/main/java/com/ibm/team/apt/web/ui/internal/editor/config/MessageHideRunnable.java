/*
 * Deferred task that hides one message through a message service. The run method uses only the
 * service and message handle captured at construction; the owning save-layout action is merely
 * kept as a reference.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.dom.Window;
import com.ibm.team.apt.api.common.IMessageService;

class MessageHideRunnable implements Window.IDeferredRunnable {

	final PlanModesWidget.SaveColumnsLayoutAction owner;

	MessageHideRunnable(PlanModesWidget.SaveColumnsLayoutAction action,
			IMessageService service, IMessageService.MessageHandle handle) {
		this.owner = action;
		this.service = service;
		this.handle = handle;
	}

	private final IMessageService service;
	private final IMessageService.MessageHandle handle;

	public void run() {
		service.hideMessage(handle, true);
	}

}
