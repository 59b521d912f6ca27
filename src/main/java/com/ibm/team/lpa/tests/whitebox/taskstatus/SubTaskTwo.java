/*
 * A standalone step that inherits print and log from TestHelper; it prints, calls
 * TestTask.doNothingFor(3), then appends "task 2" to the list given to its constructor.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class SubTaskTwo extends TestHelper  implements ITask {		
    public SubTaskTwo(List<String> aLog, boolean showDataFlag) {
        super(aLog,showDataFlag);
    }
    public void run(IExecutionContext context) throws TaskException {
        print("\n>running task two");
        TestTask.doNothingFor(3);
        log().add("task 2");
    }
}
