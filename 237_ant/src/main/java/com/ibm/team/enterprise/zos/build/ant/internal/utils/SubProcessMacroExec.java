package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.enterprise.build.ant.IBuildableResource;

import java.io.IOException;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.property.LocalProperties;

/**
 * The SubProcessMacroExec class is used to extend the functionality of the
 * MacroExecZOS when executing the macro in the SubProcess Mode. This enables
 * to keep track of the SubProcess used to submit the build items.
 * 
 */
public class SubProcessMacroExec extends MacroExecZOS {

    /**
     * The first command sent to a claimed subprocess; any non-null reply shows it still answers.
     */
    public static final String PREFIX_CMD = "prefix:SPME:"; // SubProcess Macro Exec
    private final SubProcessManager subProcessManager;  // Access to the SubProcessManager
    private SubProcess subProcess; // SubProcess assigned to SubProcessMacroExec
    /**
     * Index of the assigned thread; 0 marks the first one.
     */
    private int runningThread; // Current assigned thread
    
    /**
     * Constructor - save reference to parent Ant Task to be used as context
     * 
     * @param parentTask
     * @param buildResource
     * @param previewOnly
     */
    public SubProcessMacroExec(SubProcessManager spm, Task parentTask, IBuildableResource buildResource,
            boolean previewOnly, int runningThread) {
        super(parentTask, buildResource, previewOnly);
        this.runningThread = runningThread; // Save running Thread
        this.subProcessManager = spm; // Save SubProcessManager
    }

    /**
     * Call method for Callable interface. Calls the first SubProcess available 
     * @return
     */
    @Override
    public SubProcessMacroExec call() {

        parentTask.log("SubProcessMacroExec call()  for:"+buildableResource.getName(),4);
        // Gives this thread its own copy of Ant's local property stack, since macros run in
        // parallel threads.
        LocalProperties.get(parentTask.getProject()).copy();
        SubProcess sp = null; 
        /* Loop until a SubProcess that responds is found, so that a broken
         * SubProcess is not used for the build.
         */
        for (;;) {
            try {
                sp = subProcessManager.getSubProcess(parentTask, runningThread); 
    
                /* Test to see the SubProcess is valid and tell it which
                 * resource is being built.
                 */ 
                String sReceive = sp.sendReceive(PREFIX_CMD);
                if (sReceive != null) {
                    String sCmd = "resource:" + buildableResource.getName();
                    String sResponse = sp.sendReceive(sCmd);
                    // The reply must echo the command exactly, e.g. "resource:PROG1".
                    if (sCmd.equals(sResponse))
                        break;
                }
                subProcessManager.checkSubProcessErrorCount(parentTask,buildableResource.getName(),null);
            } catch (IOException ie) {
                subProcessManager.checkSubProcessErrorCount(parentTask,buildableResource.getName(),ie);
            }
        }
        // Set before the macro runs so its tasks reach the process through send, sendReceive and
        // readLine.
        setSubProcess(sp); // Set the current SubProcess
        
        super.call(); // Run the macro
        
        parentTask.log("SubProcessMacroExec end of call()  for:"+buildableResource.getName(),4);
        // Released only after super.call has freed the allocations, so the next claim gets a clean
        // subprocess.
        sp.setReady(); //Set SubProcess status to ready
        return this;
    }

    /**
     * Releases the subprocess for reuse without stopping the process.
     */
    public void destroy() {
        getSubProcess().setReady();
    }
    
    public  SubProcess getSubProcess(){
        return subProcess;
    }
    
    public String sendReceive(String s) throws IOException {
        return subProcess.sendReceive(s);
    }
    
    public void send(String s) throws IOException {
        subProcess.send(s);
    }
    
    public String readLine() throws IOException {
        return subProcess.readLine();
    }
    
    public void setSubProcess(SubProcess s){
        subProcess = s;
    }

    public boolean isFirstOne() {
        if (runningThread == 0) return true;
        return false;
    }
    
    public int getRunningThread() {
        return runningThread;
    }

    public void setRunningThread(int i) {
        runningThread = i;
    }
}
