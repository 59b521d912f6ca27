/*
 * Writes an object to a stream. Options carries the minimum duration threshold, which defaults to
 * zero, and DEFAULT_OPTIONS is one shared instance.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.io.OutputStream;

public interface ISerializer {
	
	public static class Options {
		public long minDurationThreshold = 0;
		
	}
	static Options DEFAULT_OPTIONS = new Options();
	
	void serialize(Object o, OutputStream out) throws SerializationException;
	void serialize(Object o, OutputStream out, Options options) throws SerializationException;
}
