/*
 * Reboots every machine in the group named by the RUN_AGENT_GROUP setting. For each machine it
 * builds a Windows shutdown command, or for Linux only a text instruction to reboot through
 * VIClient. The local host is skipped. When Configuration.IsLinux() matches the machine's
 * IsLinux(), the instruction is logged, and for Windows machines it is run after a ping check. The
 * remaining instructions are collected and logged at the end, to be run by hand on the other
 * platform.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;

import java.io.File;

// ************************************************************************* 
// *                                                                       *
// *  This tool reboots the remote agent machines.                         *
// *                                                                       *
// ************************************************************************* 

public class RestartAgentsTool extends BasicTool
{
  
  protected void doOperation(String args[]) throws Exception
  {
    // Each entry is a configuration key whose value is a group name, so adding a key adds another
    // group to the same loop.
    String sources[] = {"RUN_AGENT_GROUP"};
    StringBuffer altPlatformCmds = new StringBuffer();
    // The ping and shutdown processes run in the temp directory derived from the local host name.
    String workingDir = BaseConfiguration.TempDirectory(Machine.localHostName());
    File workingDirFile = new File(workingDir);
    
    Machine machine;
    String logMsg;
    for(int i=0; i<sources.length; i++)
    {
      String groupName = Configuration.getString(sources[i]);
      String machines[] = MachineGroup.getMachines(groupName);
      
      for(int j=0; j < machines.length; j++)
      {
        machine = Machine.lookupMachine(machines[j]); 
        String rebootCmd = null;
        String cmdArgs[] = null;
        if(machine.IsLinux())
        {
          // Linux machines get only a readable instruction and a null cmdArgs, so nothing is ever
          // executed for them.
          rebootCmd = new StringBuilder("(Use VIClient to reboot ").append(machine.getName()).append(" (").append(machine.getIpAddress()).append("))").toString();
          cmdArgs = null;
        }
        else
        {
          // The Java literal "\\\\" is two backslashes, so an address A becomes \\A, the remote
          // form that shutdown -m takes.
          String machineIp = new StringBuilder("\\\\").append(machine.getIpAddress()).toString();
          String comment = "\"Reboot Agent\"";
          rebootCmd = new StringBuilder("shutdown -r -f -m ").append(machineIp).append(" -c ").append(comment).append(" -t 2").toString();
          // The same command is kept twice: rebootCmd as one string for the log, and cmdArgs split
          // into separate arguments for execution.
          cmdArgs = new String[] {"shutdown", "-r", "-f", "-m", machineIp, "-c", comment, "-t", "2"};
          
        }

        // Machines are matched to the local host by name, which keeps the tool from rebooting the
        // machine it runs on.
        if(machine.getName().equals(Machine.localHostName()))
        {
          log(new StringBuilder("Don't reboot local machine ").append(machine.getName()).toString());
        }
        else if(Configuration.IsLinux() == machine.IsLinux())
        {
          log(new StringBuilder("Reboot ").append(machine.getName()).append(" (").append(machine.getIpAddress()).append(")\n").append(rebootCmd).toString());
          // Only the Windows branch sets cmdArgs, so a Linux machine on a matching platform is
          // logged and nothing more.
          if(cmdArgs != null)
          {
            StringBuffer out = execCommand(workingDirFile, new String[] { "ping", machine.getIpAddress() });
            String outStr = out.toString();
            // This is a plain substring test on the ping output, so any output without
            // "unreachable" leads on to the shutdown.
            if(outStr.contains("unreachable"))
            {
              log(new StringBuilder(String.valueOf(machine.getIpAddress())).append(" not responding").toString());
            }
            else
            {
              out = execCommand(workingDirFile, cmdArgs);
              outStr = out.toString();
              
              log(outStr);
            }
          }
        }
        else
        {
          // Machines on the other platform are not touched, and their instruction is queued one
          // per line for manual use.
          altPlatformCmds.append(new StringBuilder(String.valueOf(rebootCmd)).append("\n").toString());
        }
        
      }
    }
    // The header is logged even when altPlatformCmds is empty.
    logMsg = new StringBuilder("Instructions to run on alternate platform to reboot other agents\n").append(altPlatformCmds.toString()).toString();
    log(logMsg);
    
  }   
  
  public static void main(String[] args)
  {
    BasicTool.runTool(RestartAgentsTool.class, args);
  }
  
}
