/*
 * Event about a process area; the full constructor wraps the application alone in an EventSource
 * and passes null for Event's last argument.
 */
package com.ibm.team.lpa.events.process;

import com.ibm.team.lpa.events.Event;
import com.ibm.team.lpa.events.EventSource;
import com.ibm.team.lpa.events.IVerb;
import com.ibm.team.lpa.resources.IApplication;

public class ProcessEvent extends Event {
	
	public ProcessEvent(IApplication application, IVerb verb, IProcessAreaHandle object) {
		super(new EventSource(application, null, null), verb, object, null);
	}

	public ProcessEvent(IVerb verb) {
		super(verb);
	}

}
