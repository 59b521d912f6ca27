/*
 * A step that always fails: it appends "task 6" to the shared log before waiting and throwing
 * TaskException, so the log records that it ran even though it fails.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class SubTaskSix extends TestHelper  implements ITask {		
    public SubTaskSix(List<String> aLog, boolean showDataFlag) {
        super(aLog,showDataFlag);
    }
    public void run(IExecutionContext context) throws TaskException {
        print("\n>running task with error");
        log().add("task 6");
        TestTask.doNothingFor(1);
        print(">throwing error from 6");
        throw new TaskException("bad error, dude");
    }
}
