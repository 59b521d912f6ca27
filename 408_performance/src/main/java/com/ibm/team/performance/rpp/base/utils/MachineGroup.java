/*
 * Keeps a static, case-insensitive registry of named machine groups, where constructing a group
 * registers it and a later group whose name differs only in case replaces it. getMachines turns a
 * name into machine names: a known Machine gives itself, a group expands its members recursively,
 * and an unknown name gives nothing. Lab files are parsed line by line, so machineGroup and
 * machine elements register as a side effect and machineLabFile elements pull in further files.
 * writeMachineFile writes the other way, emitting all machines and then all groups inside one
 * machineLab element.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MachineGroup {
  
  private static ConcurrentHashMap<String, MachineGroup> machineSetMap = new ConcurrentHashMap<String, MachineGroup>();

  private static StringUtils stringUtils = StringUtils.factory();

  private String name = null;

  private String[] members = null;

  public MachineGroup(String name, String[] members) {
    this.name = name;
    this.members = members;
    machineSetMap.put(name.toUpperCase(), this);
  }
  
  public static MachineGroup lookupGroup(String name) {
    // Both registration and lookup upper-case the name, so "lab1" and "LAB1" find the same group.
    return machineSetMap.get(name.toUpperCase());
  }

  public String[] getMembers() {
    return members;
  }

  /**
   * Recursively search nested groups to find all machines in this group.
   */
  public static String[] getMachines(String name) {
    // Machines are checked before groups, so a name registered as both resolves to that single
    // machine.
    Machine descriptor = Machine.lookupMachine(name);
    if (descriptor != null) {
      return new String[] { name };
    }
    
    MachineGroup group = MachineGroup.lookupGroup(name);
    if (group != null) {
      // Map keys merge machines reached through several paths; for A = {m1, B} and B = {m1, m2},
      // m1 appears once. The result follows HashMap order, not member order.
      HashMap<String, String> map = new HashMap<String, String>();
      String[] members = group.getMembers();
      for (int i=0; i<members.length; i++) {
        String[] machines = MachineGroup.getMachines(members[i]);
        for (int j=0; j<machines.length; j++) {
          map.put(machines[j], "");
        }
      }
      Object[] keys = map.keySet().toArray();
      String[] result = new String[keys.length];
      for (int i=0; i<keys.length; i++) {
        result[i] = (String)keys[i];
      }
      return result;
    }
    
    // A name that is neither a machine nor a group yields an empty array rather than null.
    return new String[] { };
  }

  /****************************************************************************************************
  * 
  * XML Support
  * 
  ****************************************************************************************************/
  
  public String toXML() {
    String result = "";
    result = stringUtils.tagify("machineGroup", 
        stringUtils.nv("name", name) + 
        stringUtils.nv("members", stringUtils.join(",", members)));
    return result;
  }

  public static MachineGroup fromXML(String str) throws Exception {
    TreeMap<String, String> map = stringUtils.parseSimpleXMLstring(str, new String[] { "name", "members" });
    
    String name = map.get("name");
    String membersList = map.get("members");
    // Splitting on commas reverses the join in toXML; no trimming is done, so spaces around commas
    // stay in the member names.
    String[] members = membersList.split(",");
    
    MachineGroup group = new MachineGroup(name, members);
    
    return group;
  }

  public static String printMachineGroupXML() {
  StringBuffer buffer = new StringBuffer();
  
  // Keys are the upper-cased names; sorting them keeps the output order stable between runs.
  ArrayList<String> sortList = Collections.list(machineSetMap.keys());
  Collections.sort(sortList);
  Iterator<String> keys = sortList.iterator(); 
  while (keys.hasNext()) {
    MachineGroup mg = machineSetMap.get(keys.next());
    buffer.append(mg.toXML());
  }
  
  return stringUtils.tagify("machineGroups", "", buffer.toString(), "  ");
}

  public static void writeMachineFile(String filename) throws Exception {
    String machineList = Machine.printMachineXML();
    
    String machineGroups = printMachineGroupXML();
    
    // Machines are written before groups, matching the order in which group members would be
    // looked up once the file is read back.
    FileSystemUtils.writeFile(filename, 
        stringUtils.tagify("machineLab", "",
            machineList + 
            machineGroups, 
            "  "));
  }
  
  /**
   * Set only after readMachineFile(String, String) has found and parsed a file.
   */
  public static Boolean machinesLoaded = false;
  
  public static String readMachineFile(String machinesFile, String propertiesPackage) throws Exception {
    String filename = null;
    InputStream fileStream = null;
    String results = "";
    try {

      // There are three locations to check for this file.
      // 1) in the current working directory
      // 2) a full path
      // 3) a classname/filename as a resource is the jar file

      if (machinesFile == null || machinesFile.isEmpty()) {
        // Returns a message instead of throwing when no file name is configured.
        return "machinesFile not set";
      }

      String cwd = new java.io.File(".").getAbsolutePath();
      filename = machinesFile;
      String shortFilename = new File(filename).getName();

      // The local candidate uses only the bare file name, so any directory given in machinesFile
      // is ignored for this first check.
      String localFilename = stringUtils.fn(cwd,shortFilename);
      // Dots become slashes to form a resource path; package "a.b" with "lab.xml" gives
      // "a/b/lab.xml".
      String pkgName = propertiesPackage.replace(".", "/") + "/" + shortFilename;

      results += "Searching for machine lab file \n" +
          "   locally (" + localFilename + "),\n" +
          "   full path (" + filename + "),\n" +
          "   or in jar (" + pkgName + ")\n";

      // Search order is current directory, then the path as given, then the classpath, so a local
      // copy wins.
      if (new File(localFilename).exists()) {
        filename = localFilename;
        fileStream = new FileInputStream(filename);
      } else if (new File(filename).exists()) {
        fileStream = new FileInputStream(filename);
      } else if (propertiesPackage != null && !propertiesPackage.isEmpty()) {
        filename = pkgName;
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        fileStream = classLoader.getResourceAsStream(filename);
        if (fileStream == null) {
          // Class.getResourceAsStream treats a leading slash as an absolute resource name, while
          // the system class loader expects none, so both forms are tried.
          filename = "/" + filename;
          fileStream = MachineGroup.class.getResourceAsStream(filename);
        }
      }

      if (fileStream != null) {
        final char[] buffer = new char[1024];
        StringWriter out = new StringWriter();
        Reader in = new BufferedReader(new InputStreamReader(fileStream, "UTF-8"));
        int read;
        try {
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
        } finally {
          fileStream.close();
        }
        String content = out.toString();

        ArrayList<String> array = new ArrayList<String>();
        // Lines split on "\n" keep any trailing "\r", which parseMachineFile tolerates because it
        // only tests with contains.
        String[] lines = content.split("\n");
        for (int i = 0; i < lines.length; i++) {
          array.add(lines[i]);
        }

        results += parseMachineFile(array);

        machinesLoaded = true;
        return results;

      } else {
        // The search report is included so the caller can see every location that was tried.
        throw new RuntimeException("Unable to find machineLab file " + filename + "\n" + results);
      }
      
    } catch (IOException e) {
      throw new RuntimeException("Error reading machines file " + filename + "\n" + results);
    }
  }
  
  /**
   * Reads the exact path through FileSystemUtils with no search, discards the parse report and
   * leaves machinesLoaded unchanged.
   */
  public static void readMachineFile(String filename) throws Exception {
    ArrayList<String> input = FileSystemUtils.readFile(filename);
    parseMachineFile(input);
  }
  
  public static String parseMachineFile(ArrayList<String> input) throws Exception {
    String results = "";
    for (int i=0; i<input.size(); i++) {
      String line = input.get(i);
      if (line.contains("<machineGroup ")) {
        fromXML(line);
      } else if (line.contains("<machine ")) {
        Machine.fromXML(line);
      } else if (line.contains("<machineLabFile ")) {
        TreeMap<String, String> map = stringUtils.parseSimpleXMLstring(line, new String[] { "filename", "packagename" });
        
        String filename = map.get("filename");
        String packagename = map.get("packagename");
        // If filename is a variable then don't read it.
        if (!filename.contains("<")) {
          // Nested lab files are loaded recursively, and their reports are added to this one.
          results += MachineGroup.readMachineFile(filename, packagename);
          results += "Machines loaded from " + filename + "\n";
        }
      }
    }
    
    return results;
  }

  
}
