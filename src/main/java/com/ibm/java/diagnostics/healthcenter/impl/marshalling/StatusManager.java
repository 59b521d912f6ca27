/*
 * Keeps one status sentence in static fields, built from the current sources text and amount
 * received. It is rebuilt after every setter call. The result is empty when no sources are set,
 * the sources text alone when no amount is known, and otherwise both filled into a message
 * template.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import java.text.MessageFormat;

public class StatusManager {

	private static String statusMessage=null;
	private static String sources=null;
	private static String quantityReceived=null;
	private static final String SOURCE_AND_RECEIVED_SENTENCE = Messages.getString("StatusManager.received.sentence"); //$NON-NLS-1$

	/**
	 * Private so no instance is created; all state and methods are static.
	 */
	private StatusManager() {
		super();
	}
	
	public static void initialise() {
		// nop
	}
	
	public static void setSources(String newSources) {
		sources = newSources;
		updateStatusString();
	}
	
	public static void setAmountReceived(String newQuantityReceived) {
		quantityReceived = newQuantityReceived;
		updateStatusString();
	}
	
	private static void updateStatusString() {
		if (sources!=null) {
			if (quantityReceived!=null) {
				statusMessage = MessageFormat.format(SOURCE_AND_RECEIVED_SENTENCE, sources, quantityReceived);
			} else {
				statusMessage = sources;
			}
		} else {
			statusMessage = ""; //$NON-NLS-1$
		}
	}
}
