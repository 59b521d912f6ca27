package com.ibm.team.performance.rpp.base.sequences;

import com.ibm.team.performance.rpp.base.base.BaseTask;

/**
 * This instance is a delegate class that a task (SequenceWrapper) can invoke upon it's run method to enter the sequence driver.
 */
public class SequenceWrapper extends BaseTask {
	public Class<? extends TaskSequence> sequenceClass;
	
	public SequenceWrapper() {
		keepStats = false;
	}
	
	public void setSequenceClass(
			Class<? extends TaskSequence> sequenceClass) {
		this.sequenceClass = sequenceClass;
	}
	
	@Override
	protected String run(String [] args) throws Exception {
	    Object obj = null;
		
		obj = sequenceClass.newInstance();
		if ( obj instanceof TaskSequence) {
		    TaskSequence sequence = (TaskSequence)obj;
			sequence.taskDriver(this, args);
		} else 
		    throw new Exception ("Class is not instance of TaskSequence: " + sequenceClass.getName());
		
		return null;
	}
	
}
