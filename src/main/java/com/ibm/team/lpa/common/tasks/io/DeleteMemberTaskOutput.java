/*
 * Output holder for a delete-member task that defines no keys, so clear() has nothing to remove.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class DeleteMemberTaskOutput extends AbstractTaskIO {

	public DeleteMemberTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {		
	}

}
