/*
 * Builds a composite test task of five steps, each printing a line, calling
 * TestTask.doNothingFor(3) and then appending "task 1" through "task 5" to a shared log list, so a
 * test can read back the order they ran in. Steps one to three are registered with
 * addMonitoredTask, and four and five with addTask. run wraps the inherited run and records either
 * success results or error results.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class MonitoredTestTask extends AbstractTestTask {
        
        /**
         * A non-static inner class, so it can reach the enclosing task's print and log.
         */
        private class SubTaskFive implements ITask {
            public void run(IExecutionContext context) throws TaskException {
                print(">running test task five");
                TestTask.doNothingFor(3);
                log().add("task 5");
            }
        }

        public MonitoredTestTask(List<String> aLog, boolean showDataFlag) throws TaskException {
            super(aLog,showDataFlag);
            addMonitoredTask(new SubTaskOne(aLog,showDataFlag));
            addMonitoredTask(new SubTaskTwo(aLog,showDataFlag));
            // Anonymous tasks capture the enclosing instance the same way, so every step writes to
            // the same log.
            addMonitoredTask(new ITask() {
                public void run(IExecutionContext context) throws TaskException {
                    print(">running test task three");
                    TestTask.doNothingFor(3);
                    log().add("task 3");
                }
            });
            addTask(new ITask() {
                public void run(IExecutionContext context) throws TaskException {
                    print(">running test task four");
                    TestTask.doNothingFor(3);
                    log().add("task 4");
                }
            });
            addTask(new SubTaskFive());
        }

        @Override
        public void run(IExecutionContext context) throws TaskException{
            try{
                super.run(context);
                setResultMessage("got 'er done!");
                setResult("my big fat result");
            }catch(TaskException e){
                // The step's and the overall error results are set before the rethrow, so the
                // caller still receives the exception.
                setStepResultMessageOnError("this step failed..."); //$NON-NLS-1$
                setStepResultOnError("failure"); //$NON-NLS-1$
                setResultMessage("something failed...."); //$NON-NLS-1$
                setResult("warning warning"); //$NON-NLS-1$
                throw e;
            }
        }
    }
