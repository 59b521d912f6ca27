/*
 * Keeps a process-wide registry of machine descriptions keyed by upper-cased host name, filled
 * whenever a Machine is constructed, whether directly, from XML or automatically for the local
 * host. Lookups are therefore case-insensitive, and a later machine with the same name replaces
 * the earlier entry. localMachine and localHostName check the registry first and fall back to what
 * InetAddress and the os.name property report.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

	// Machine: get basic properties of a machine


public class Machine {
	/**
	 * Concurrent map because machines may be registered and looked up from several threads; keys
	 * are upper-cased names.
	 */
	private static ConcurrentHashMap<String, Machine> hostMap = new ConcurrentHashMap<String, Machine>();
	private static StringUtils stringUtils = StringUtils.factory();
	
	private String name;
	private String ipAddress;
	private String operatingSystem;
	private String description;
	private String tempDrive;
	private String bundleDrive;
	
	public Machine(String name, String ipAddress, String operatingSystem, String description, String tempDrive, String bundleDrive) {
		this.name = name;
		this.ipAddress = ipAddress;
		this.operatingSystem = operatingSystem;
		this.description = description;
		this.tempDrive = tempDrive;
		this.bundleDrive = bundleDrive;
		// Registration happens as a side effect of construction, so even a temporary Machine
		// replaces any entry with the same name.
		hostMap.put(name.toUpperCase(), this);
	}
	
	public String toXML() {
		String result = stringUtils.tagify("machine",
				stringUtils.nv("name", name) +
				stringUtils.nv("ip", ipAddress) +
				stringUtils.nv("os", operatingSystem) +
				stringUtils.nv("desc", description) +
				stringUtils.nv("temp", tempDrive) +
				stringUtils.nv("bundle", bundleDrive));
		return result;
	}
	
	public static Machine fromXML(String xml) throws Exception {
		// Reads the six tags written by toXML and registers the resulting machine through the
		// constructor; missing tags give null fields.
		TreeMap<String,String> map = stringUtils.parseSimpleXMLstring (xml, new String[] {"name", "ip", "os", "desc", "temp", "bundle"});
		String name = map.get("name");
		String ip = map.get("ip");
		String os = map.get("os");
		String desc = map.get("desc");
		String temp = map.get("temp");
		String bundle = map.get("bundle");
		return new Machine(name, ip, os, desc, temp, bundle);
	}
	
	public static String printMachineXML() {
		StringBuffer buffer = new StringBuffer();
		// Keys are sorted so the list comes out in stable alphabetical order of upper-cased names.
		ArrayList<String> sortList = Collections.list(hostMap.keys());
		Collections.sort(sortList);
		for (Iterator<String> keys=sortList.iterator(); keys.hasNext();) {
			Machine m = hostMap.get(keys.next());
			buffer.append(m.toXML());
		}
		String result = stringUtils.tagify("machineList", "", buffer.toString(), "  ");
		return result;
	}
	
	public static String getLocalHostName() {
		try {
			InetAddress host = InetAddress.getLocalHost();
			return host.getHostName();
		} catch (UnknownHostException e) {
		}
		return null;
	}
	
	public static Machine localMachine() {
		// Lookup the local machine name dynamically
		Machine result = Machine.lookupMachine(Machine.getLocalHostName());
		// An unregistered local host is described from InetAddress and registered, so later calls
		// find it. Drive fields are "c:" on Windows and empty elsewhere.
		if (result == null) {
			// This machine information hasn't been setup yet. Just get what we can automatically.
			try {
				InetAddress host = InetAddress.getLocalHost();
				String os = System.getProperty("os.name");
				boolean isLinux = !os.toUpperCase().contains("WINDOWS");
				result = new Machine(host.getHostName(), host.getHostAddress(), os, "(auto-generated)", 
						(isLinux ? "" : "c:"), (isLinux ? "" : "c:"));
			} catch (UnknownHostException e) {
				return null;
			}
		}
		return result;
	}
	
	public static Machine lookupMachine(String name) {
		if (name != null) {
			return hostMap.get(name.toUpperCase());
		} else {
			return null;
		}
	}
	
	public static String localHostName() {
		// Returns the registered name when present, which may differ in case from the host name,
		// and falls back to InetAddress, which may itself be null.
		Machine desc = localMachine();
		if (desc != null) {
			return desc.name;
		} else {
			return Machine.getLocalHostName();
		}
	}
	
	public String getName() {
		return name;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public boolean IsLinux() {
		// A missing operating system name counts as Linux, as does any name not containing
		// "WINDOWS".
		if (operatingSystem == null || !operatingSystem.toUpperCase().contains("WINDOWS")) {
			return true;
		} else {
			return false;
		}
	}
	public String getDescription() {
		return description;
	}
	public String getTempDrive() {
		return tempDrive;
	}
	public String getBundleDrive() {
		return bundleDrive;
	}
}
