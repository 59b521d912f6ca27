/*
 * Serves a debug page linking to log entries and to a connection-leak report, and names the HTTP
 * client connection manager class as its debug class. findLeaks walks the log in order, pairing
 * "Get connection" and "Released connection" messages by thread name, and returns the gets left
 * unpaired.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.common.internal.util.LogParser;
import com.ibm.team.repository.service.JazzDefaultRestResource;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

@RestResource(
	path="/httpClientConnections",
	messages="nls/messages",
	properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', enable:'$R{servletURI}/debug?method=PUT&content=DEBUG', disable:'$R{servletURI}/debug?method=PUT&content=INFO'}"),
		@Property(name="HtmlDocSerializer.nowrap", value="true")
	},
	filters={
		DateFilter.ISO8601DTZ.class
	}
)
public class HttpClientConnectionsService extends JazzDefaultRestResource {

	@RestMethod(
		name="GET",
		path="/"
	)
	public ResourceDescription[] getMainPage(RestRequest req) {
		// Each description pairs a relative link, "log" or "leaks", with its text from the
		// resource's message bundle.
		return new ResourceDescription[]{ 
			new ResourceDescription(req,"log",req.getMessage("getLogEntries")), 
			new ResourceDescription(req,"leaks",req.getMessage("findLeaks")), 
		};
	}	

	/**
	 * Look in log and find connection leaks.
	 * We can tell whether we have a leak if there is no "Released connection" message
	 * matching a "Get connection" message on the same thread. 
	 * This method finds and returns these messages.
	 */
	@RestMethod(
		name="GET",
		path="/leaks"
	)
	public List<LogParser.Entry> findLeaks() throws IOException {
		LogParser p = getLogEntries(null, null, null, null);
		List<LogParser.Entry> l = new LinkedList<LogParser.Entry>();
		Map<String,LogParser.Entry> m = new LinkedHashMap<String,LogParser.Entry>();
		// The map holds at most one open get per thread. A second get on a thread that already has
		// one moves the earlier entry to the result and leaves the thread with nothing open, so
		// for Get, Get, Released only the first get is reported. A release clears the thread's
		// open get.
		for (LogParser.Entry e : p) {
			String text = e.getText(), thread = e.getThread();
			if (text.startsWith("Get connection")) {
				if (m.containsKey(thread))
					l.add(m.remove(thread));
				else
					m.put(thread, e);
			} else if (text.startsWith("Released connection")) {
				m.remove(thread);
			}
		}
		// Gets still open when the log ends are appended after those found during the scan, in the
		// order they were recorded, since LinkedHashMap keeps insertion order.
		l.addAll(m.values());
		return l;
	}

	@Override
	protected Class[] getDebugClasses() {
		// Overrides the inherited hook so that ThreadSafeClientConnManager is the only debug class
		// for this resource.
		return new Class[]{ThreadSafeClientConnManager.class};
	}
}
