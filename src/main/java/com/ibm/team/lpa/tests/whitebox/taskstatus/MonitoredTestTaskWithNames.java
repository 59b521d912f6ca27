/*
 * Five-step composite like MonitoredTestTask, but the monitored steps one, three and four are
 * registered with explicit names through the two-argument addMonitoredTask, while steps two and
 * five use addTask. Each step prints, waits via TestTask.doNothingFor(3), then adds its "task N"
 * entry to the shared list. run keeps the same success and error handling as the other monitored
 * test tasks.
 */
package com.ibm.team.lpa.tests.whitebox.taskstatus;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.util.List;

public class MonitoredTestTaskWithNames extends AbstractTestTask {
        
        /**
         * A non-static inner class, so it can call the enclosing task's print and log.
         */
        private class SubTaskFive implements ITask {
            public void run(IExecutionContext context) throws TaskException {
                print("\n>running test task five");
                TestTask.doNothingFor(3);
                log().add("task 5");
            }
        }

        public MonitoredTestTaskWithNames(List<String> aLog, boolean showDataFlag) throws TaskException {
            super(aLog,showDataFlag);
            // The name is the first argument; steps two and five get no name because they are
            // added with addTask.
            addMonitoredTask("subtask one" , new SubTaskOne(aLog,showDataFlag)); //$NON-NLS-1$
            addTask(new SubTaskTwo(aLog,showDataFlag));
            addMonitoredTask("subtask three" , new ITask() { //$NON-NLS-1$
                public void run(IExecutionContext context) throws TaskException {
                    print("\n>running test task three");
                    TestTask.doNothingFor(3);
                    log().add("task 3");
                }
            });
            addMonitoredTask("subtask four" , new ITask() { //$NON-NLS-1$
                public void run(IExecutionContext context) throws TaskException {
                    print("\n>running test task four");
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
                // Error results are set before the rethrow, so the exception still propagates.
                setStepResultMessageOnError("this step failed..."); //$NON-NLS-1$
                setStepResultOnError("failure"); //$NON-NLS-1$
                setResultMessage("something failed...."); //$NON-NLS-1$
                setResult("warning warning"); //$NON-NLS-1$
                throw e;
            }
        }
    }
