/*
 * Debug logging hooks whose empty bodies make every call a no-op.
 */
package com.ibm.es.nuvo.dataio.server;

public class DebugIngest {

	 public static void debugLog(String msg) {
	 }
	
	 public static void debugLog(String msg, Throwable t) {
	 }
}
