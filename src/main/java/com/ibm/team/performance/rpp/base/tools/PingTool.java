/*
 * Pings every distinct machine of the workbench, agent and server groups in rounds until all
 * respond or the round limit passes. A machine counts as answering when the ping output lacks
 * "unreachable", and it is then dropped from the map so later rounds skip it.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

/**
 * This class is a tool that pings the list of workbench, agent and server
 * host names until they respond or the attempt limit is reached.
 * 
 */
public class PingTool extends BasicTool {
	
	@Override
	protected void doOperation(String[] args) throws Exception {
		int maxAttempts = 20;
		
		String [] sources = {"RUN_WORKBENCH","RUN_AGENT_GROUP","RUN_SERVER"};
		HashMap<String, String> map = new HashMap<String, String>();
		int count = 0;
		for (int i = 0; i < sources.length; i++) {
			String groupName = Configuration.getString(sources[i]);
			String machines[] = MachineGroup.getMachines(groupName);
			log("Pinging machines for " + sources[i] + " (" + groupName + ")");
			for (int j = 0; j < machines.length; j++) {
				// Count each machine only once, even if it belongs to several groups
				if (map.put(machines[j], sources[i]) == null) {
					count ++;
				}
			}			
		}
		String workingDir = BaseConfiguration.TempDirectory(Machine.localHostName());
		
		File workingDirFile = new File(workingDir);
		int attempts = 0;
		// attempts starts at 0 and is tested with <=, so up to 21 rounds run before giving up.
		while (count > 0 && attempts <= maxAttempts) {
			Set<String> keys = map.keySet();
			// Keys are copied to an array first because entries are removed from the map inside
			// the loop.
			String[] keyArray = keys.toArray(new String[keys.size()]);
			attempts++;
			for (int i = 0; i < keyArray.length ; i++) {
				String key = keyArray[i];
				String group = map.get(key);
				Machine machine = Machine.lookupMachine(key);
				StringBuffer out = execCommand(workingDirFile, new String[]{"ping",machine.getIpAddress()});
				String outStr = out.toString();
				if (outStr.contains("unreachable")) {
					String message = group+" "+key+" not responding yet";
					
					log(message);
				} else {
					log(group+" "+key+" is pingable now");
					count -= 1;
					map.remove(key);
				}
			}
		}
		log("Finished pinging machines\n");
		if (count > 0 && attempts > maxAttempts) {
			log("WARNING: Still "+count+" machines still not pingable\n after "+maxAttempts+" attempts\n");
		}
	}
	

}
