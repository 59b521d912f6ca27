/*
 * Event value holding the ProcessModelHandle given at construction, which getModel returns
 * unchanged.
 */
package com.ibm.team.process.internal.client.workingcopies;

public class ProcessModelChangeEvent {

	
	private ProcessModelHandle fModel;

	public ProcessModelChangeEvent(ProcessModelHandle model) {
		fModel= model;
	}
	
	public ProcessModelHandle getModel() {
		return fModel;
	}

}
