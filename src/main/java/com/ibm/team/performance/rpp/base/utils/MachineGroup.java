package com.ibm.team.performance.rpp.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Named group of machine names or other machine groups
 * 
 */
public class MachineGroup {

	/**
	 * Registry of all groups, keyed by upper-cased name, so lookups ignore case and a later group
	 * with the same name replaces the earlier one.
	 */
	private static ConcurrentHashMap<String, MachineGroup> machineSetMap = new ConcurrentHashMap<String, MachineGroup>();
	private static StringUtils stringUtils = StringUtils.factory();
	
	public static Boolean machinesLoaded = false;
	
	private String      name;
	private String[]    members;

	public MachineGroup(String name, String[] members) {
		this.name = name;
		this.members = members;
		// Construction registers the group as a side effect; fromXML relies on this to make parsed
		// groups findable.
		machineSetMap.put(name.toUpperCase(), this);
	}
	
	public static MachineGroup lookupGroup(String name) {
		return machineSetMap.get(name.toUpperCase());
	}
	
	public String[] getMembers() {
		return members;
	}
	
	/**
	 * Returns list of machine names given a machine or group name.  Returns array with
	 * just the name if it is a machine, and an empty array if it is neither a machine nor a group.
	 * 
	 * @param name
	 */
	public static String[] getMachines(String name) {
		// A machine name takes precedence over a group with the same name.
		Machine descriptor = Machine.lookupMachine(name);
		if (descriptor != null) {
			return new String[] {name};
		}
		else {
			MachineGroup group = lookupGroup(name);
			if (group != null) {
				// The HashMap works as a set, so machines reached through several members or
				// nested groups appear once, in no defined order. For example, A = {m1, B} and B =
				// {m1, m2} gives {m1, m2}.
				HashMap<String,String> map = new HashMap<String,String> ();
				String[] groupMembers = group.getMembers();
				for (int i=0; i<groupMembers.length; i++) {
					// Members are resolved recursively at lookup time, so a group may name
					// machines or groups defined later. Members must not form a cycle, or this
					// recursion never ends.
					String[] machines = getMachines(groupMembers[i]);
					for (int j=0; j<machines.length; j++ ) {
						map.put(machines[j],"");
					}
				}
				Object[] keys = map.keySet().toArray();
				String[] result = new String[keys.length];
				for (int i=0; i<keys.length; i++) { 
					result[i] = (String) keys[i];
				}
				return result;
			}
			else {
				return new String[0]; // empty array
			}
		}
	}
	
	public String toXML() {
		String result = stringUtils.tagify("machineGroup",
			stringUtils.nv("name", name) +
			stringUtils.nv("members", stringUtils.join(",", members))
		);
		return result;
	}
	
	/* Parses a single machineGroup XML element and registers the group. */
	public static MachineGroup fromXML(String xml) throws Exception  {
		TreeMap<String,String> map = stringUtils.parseSimpleXMLstring(xml, new String[] {"name", "members"});
		String name = map.get("name");
		String membersList = map.get("members");
		// Members are not trimmed, so "a, b" yields " b", which matches no machine or group.
		String[] members = membersList.split(",");
		return new MachineGroup(name, members);
	}
	
	/* Return XML for all machine groups, sorted by name.
	*/
	public static String printMachineGroupXML()  {
		StringBuffer buffer = new StringBuffer();
		// Keys are the upper-cased names, so the output is sorted by upper-cased name.
		ArrayList<String> sortList = Collections.list(machineSetMap.keys());
		Collections.sort(sortList);
		Iterator<String> keys = sortList.iterator();
		while (keys.hasNext()) {
			MachineGroup mg = machineSetMap.get(keys.next());
			buffer.append(mg.toXML());
		}
		
		return stringUtils.tagify("machineGroups", "", buffer.toString(), "  ");
	}
	
	/** Write machines and machine groups to a machine lab file.
	 */
	public static void writeMachineFile(String filename) throws Exception {
		String machineList = Machine.printMachineXML();
		String machineGroups = printMachineGroupXML();
		FileSystemUtils.writeFile(filename, stringUtils.tagify("machineLab","", machineList + machineGroups, "  "));
	}

	/** Read machine lab file, looking for it locally, at the full path given,
	 * or in the jar under the path of the given properties package.
	 */
	public static String readMachineFile(String machinesFile, String propertiesPackage) throws Exception {
		String filename = null; // declare here so it's available in the errors below
		InputStream input = null;
		String results = "";
		try {
			if (machinesFile != null && !machinesFile.isEmpty()) {
				
				String cwd = (new File(".")).getAbsolutePath();
				filename = machinesFile;
				String shortFilename = (new File(filename)).getName(); // base name of file, for use in jar
				String localFilename = stringUtils.fn(cwd, shortFilename);
				// propertiesPackage is dereferenced here, so it must be non-null whenever
				// machinesFile is set.
				String pkgName = propertiesPackage.replace(".", "/") + "/" + shortFilename;
				results += "Searching for machine lab file \n" +
							"   locally (" + localFilename + "),\n" +
							"   full path (" + filename + "),\n" +
							"   or in jar (" + pkgName + ")\n";					
					// Search order is the working directory (by base name only), then the path as
					// given, then the class path. A same-named local file wins over the full path.
					if ((new File(localFilename)).exists()) {
						filename = localFilename;
						input = new FileInputStream(filename);
					}
					else if ((new File(filename)).exists()) {
						input = new FileInputStream(filename);
					}
					else if (propertiesPackage != null && !propertiesPackage.isEmpty()) {
						filename = pkgName;  // package path found as root/package/filename
						ClassLoader loader = ClassLoader.getSystemClassLoader();
						// getResourceAsStream returns null when the resource is absent, which
						// leads to the "Unable to find" exception below.
						input = loader.getResourceAsStream(filename);
					}
				if (input != null) {
					Writer writer = new StringWriter();
					Reader reader = new BufferedReader(
							new InputStreamReader(input, "UTF-8"));
					char[] buffer = new char[1024];
					try {
					    int n;
					    while ((n = reader.read(buffer)) != -1) {
					        writer.write(buffer, 0, n);
					    }
					} finally {
					    input.close();
					}
					String text = writer.toString();
					ArrayList<String> lineList = new ArrayList<String>();
					// On CRLF files each line keeps a trailing "\r". The contains() checks in
					// parseMachineFile still match it.
					String lines[] = text.split("\n");
					for (int i=0; i<lines.length; i++) {
						lineList.add(lines[i]);
					}
					// Parsing can recurse into readMachineFile through machineLabFile entries. Lab
					// files must not refer to each other in a cycle.
					results += parseMachineFile(lineList);
					// This is set only after the whole file has been parsed without an exception.
					machinesLoaded = true;
				}
				else {	
					throw new RuntimeException("Unable to find machineLab file " + filename + "\n" + results);
				}
				return results;
			}
			else {
				return "machinesFile not set";
			}
		}
		catch (IOException e) {
			throw new RuntimeException("Error reading machines file " + filename + "\n" + results);
		}
	}
	/* Read and parse a machine lab file
	 */
	public static void readMachineFile(String filename) throws Exception {
		ArrayList<String> input = FileSystemUtils.readFile(filename);
		parseMachineFile(input);
	}
	
	/* Parse a machine lab file
	 * 
	 * @param input        an array of lines, from a machine lab file, or a single line.
	 */
	public static String parseMachineFile(ArrayList<String> input) throws Exception {
		String results = "";
	
		for (int i=0; i<input.size(); i++) {
			String line = input.get(i);
			// Parsing is line based: each element must sit on a single line, and lines matching
			// none of these tags are ignored.
			if (line.contains("<machineGroup ")) {
				fromXML(line);
			}
			else if (line.contains("<machine ")) {
				Machine.fromXML(line);
			}
			else if (line.contains("<machineLabFile ")) {
				TreeMap<String,String> map = stringUtils.parseSimpleXMLstring(line, new String[] {"filename","packagename"});
				String filename = map.get("filename");
				String packagename = map.get("packagename");
				if (! filename.contains("<")) { // template entries contain "<" in the filename;
					// only real entries are loaded.
					results += readMachineFile(filename, packagename);
					results += "Machines loaded from " + filename + "\n";
				}
			}
		}
		
		return results;
	}
}
