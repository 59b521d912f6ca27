/*
 * Manages in-memory snapshot sessions, each of which periodically samples named values from
 * snapshot providers. The create page lists every provider property as "prefix/name", and a POST
 * stores a new SnapshotThread, keyed by id, in a map that keeps creation order. Each running
 * session owns a java.util.Timer whose task records a timestamped row of captured values every
 * interval seconds. The other endpoints look a session up by id (404 if absent) to start it, stop
 * it, delete it or return its rows as maps or CSV. A session stops itself once it holds more than
 * maxEvents rows.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.juno.core.utils.SimpleMap;
import com.ibm.juno.core.xml.XmlUtils;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.debug.snapshot.ISnapshotProvider;
import com.ibm.team.repository.debug.snapshot.SnapshotProviderRegistry;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

//====================================================================================================
// REST interface into the snapshot service.
//====================================================================================================
@SuppressWarnings({"unchecked","rawtypes"})
@RestResource(
	path="/snapshot",
	messages="nls/messages",
	properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',create:'create'}")
	},
	filters=DateFilter.ISO8601DTZ.class
)
public class SnapshotService extends DebugRestServlet {

	//====================================================================================================
	// Message keys
	//====================================================================================================
	private static final String
		NLS_invalidValueForInterval = "invalidValueForInterval",
		NLS_snapshotThreadNotFound = "snapshotThreadNotFound"
	;

	// Currently active snapshot threads.
	private Map<Integer,SnapshotThread> snapshotThreads = new LinkedHashMap<Integer,SnapshotThread>();


	//====================================================================================================
	// GET / - Return all sessions.
	//====================================================================================================
	@RestMethod(name="GET", path="/")
	public Collection<SnapshotThread> getAll() throws Exception {
		// Returns a live view of the map's values, in creation order.
		return snapshotThreads.values();
	}


	//====================================================================================================
	// GET /create - Display a page for creating a session.
	//====================================================================================================
	@RestMethod(name="GET", path="/create")
	public ReaderResource getCreatePage(RestRequest req, RestResponse res) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (ISnapshotProvider w : SnapshotProviderRegistry.INSTANCE.getSnapshotProviders().values())
			for (String p : w.getAvailableSnapshotProperties()) {
				// This "prefix/property" form is what RestTimerTask later splits at the first '/'
				// to find the provider and the property name.
				String id = w.getPrefix() + '/' + p;
				// The id is URL-encoded for the checkbox element id and XML-escaped for the
				// visible label text.
				String encodedId = URLEncoder.encode(id, "UTF-8");
				String escapedId = XmlUtils.encodeText(id);
				sb.append("\n<input type='checkbox' id='snapshot_").append(encodedId).append("'>"+escapedId+"</input><br>");
			}
		// The list is handed to the SnapshotService.html template through this response property.
		res.setProperty("snapshotPropertyList", sb);
		return req.getReaderResource("SnapshotService.html", true);
	}


	//====================================================================================================
	// GET /{id} - Return snapshot thread with the specified ID.
	//====================================================================================================
	@RestMethod(name="GET", path="/{id}")
	public SnapshotThread getSnapshotThread(RestRequest req, int id) throws RestException {
		// Every id-based handler goes through this method, so an unknown id gives a 404 with a
		// localized message.
		SnapshotThread w = snapshotThreads.get(id);
		if (w == null)
			throw new RestException(404, req.getMessage(NLS_snapshotThreadNotFound, id));
		return w;
	}


	//====================================================================================================
	// POST / - Add a new timer task, started right away if requested.
	//====================================================================================================
	@RestMethod(name="POST", path="/", rc={200,400})
	public Redirect createSnapshotThread(RestRequest req,
			@Param("label") String label,
			@Param("interval") int interval,
			@Param("maxEvents") int maxEvents,
			@Param("running") boolean running,
			@Param("snapshotProperties") String[] snapshotProperties
	) throws Exception {
		// The interval is in seconds; values below 1 are rejected before any session exists, since
		// a zero period would make Timer.scheduleAtFixedRate throw.
		if (interval < 1)
			throw new RestException(400, req.getMessage(NLS_invalidValueForInterval));
		SnapshotThread w = new SnapshotThread(label, interval, maxEvents, running, snapshotProperties);
		snapshotThreads.put(w.id, w);
		// Redirects to the new session's id.
		return new Redirect(w.id);
	}


	//====================================================================================================
	// DELETE /{id} - Stop and delete a timer task.
	//====================================================================================================
	@RestMethod(name="DELETE", path="/{id}", rc={200,404})
	public Redirect deleteSnapshotThread(RestRequest req, @Attr int id) {
		// The session is stopped before removal so its Timer thread is cancelled; removing it
		// alone would leave the timer capturing.
		getSnapshotThread(req, id).stop();
		snapshotThreads.remove(id);
		return new Redirect();
	}


	//====================================================================================================
	// GET /{id}/start - Start a timer task.
	//====================================================================================================
	@RestMethod(name="GET", path="/{id}/start", rc={200,404})
	public Redirect startSnapshotThread(RestRequest req, @Attr int id) {
		getSnapshotThread(req, id).start();
		return new Redirect();
	}


	//====================================================================================================
	// GET /{id}/stop - Stop a timer task.
	//====================================================================================================
	@RestMethod(name="GET", path="/{id}/stop")
	public Redirect stopSnapshotThread(RestRequest req, @Attr int id) {
		getSnapshotThread(req, id).stop();
		return new Redirect();
	}


	//====================================================================================================
	// GET /{id}/events - Return all snapshot events for the specified session.
	//====================================================================================================
	@RestMethod(name="GET", path="/{id}/events",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',csv:'$R{requestURI}/csv'}")
		}
	)
	public List<Map> getEvents(RestRequest req, @Attr int id) throws Exception {
		SnapshotThread t = getSnapshotThread(req, id);
		List<Map> l = new ArrayList<Map>(t.getEventsList().size() + 1);
		List<String> props = new LinkedList<String>();
		// "time" comes first so the keys line up with each row, whose index 0 is the capture Date;
		// for properties [a/x, b/y] the keys are [time, a/x, b/y].
		props.add("time");
		props.addAll(Arrays.asList(t.properties));
		String[] properties = props.toArray(new String[props.size()]);
		for (Object[] o : t.getEventsList())
			l.add(new SimpleMap(properties, o));
		return l;
	}


	//====================================================================================================
	// GET /{id}/events/csv - Return all snapshot events for the specified session as a CSV file.
	//====================================================================================================
	@RestMethod(name="GET", path="/{id}/events/csv")
	public void getEventsAsCsv(RestRequest req, RestResponse res, @Attr int id) throws Exception {
		SnapshotThread t = getSnapshotThread(req, id);
		DateFilter.ISO8601DTZ dtz = new DateFilter.ISO8601DTZ();
		PrintWriter out = res.getNegotiatedWriter();
		// The header row has the same column order as each event array.
		out.append("time");
		for (int i = 0; i < t.properties.length; i++)
			out.append(',').append(t.properties[i]);
		out.append('\n');
		for (Object[] e : t.events) {
			// Timestamps use the same ISO 8601 filter that the resource applies to JSON and HTML
			// output.
			out.append(dtz.filter((Date)e[0]));
			for (int i = 1; i < e.length; i++)
				out.append(',').append(e[i].toString());
			out.append('\n');
		}
	}


	//====================================================================================================
	// Bean representing a single snapshot session.
	//====================================================================================================
	public static class SnapshotThread  {

		/**
		 * Shared by all sessions; incrementAndGet makes the first id 1.
		 */
		static AtomicInteger nextId = new AtomicInteger(0);
		public int id;
		public String label;
		public String[] properties;
		public int interval;
		public int maxEvents;
		/**
		 * Each row is a Date followed by one captured value per entry of properties, in the same
		 * order.
		 */
		List<Object[]> events = new LinkedList<Object[]>();
		/**
		 * A non-null timer is the running flag that start, stop and getAction test.
		 */
		Timer timer;

		private SnapshotThread(String label, int interval, int maxEvents, boolean running, String[] properties) {
			this.id = nextId.incrementAndGet();
			this.label = label;
			this.interval = interval;
			this.maxEvents = maxEvents;
			this.properties = properties;
			if (running)
				start();
		}

		/**
		 * Offers the opposite of the current state: "stop" while running, "start" while stopped.
		 */
		public synchronized Link getAction() {
			String action = timer == null ? "start" : "stop";
			return new Link(action, "repodebug/snapshot/{0}/{1}", id, action);
		}

		public synchronized Link getEvents() {
			// The link text is the current event count.
			return new Link(events.size() + "", "repodebug/snapshot/{0}/events", id);
		}

		public Link getDelete() {
			return new Link("delete", "repodebug/snapshot/{0}?method=DELETE", id);
		}

		synchronized List<Object[]> getEventsList() {
			return events;
		}

		/**
		 * Has no effect if already running. Both the delay and the period are interval*1000 ms, so
		 * interval 5 gives a first capture after 5 s and then one every 5 s at a fixed rate.
		 */
		synchronized void start() {
			if (timer == null) {
				timer = new Timer();
				TimerTask tt = new RestTimerTask();
				timer.scheduleAtFixedRate(tt, interval*1000, interval*1000);
			}
		}

		synchronized void stop() {
			if (timer != null) {
				// A cancelled Timer cannot be rescheduled, so it is cancelled, purged and set to
				// null, and start then creates a fresh one.
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		synchronized int getCount() {
			return events.size();
		}


		class RestTimerTask extends TimerTask {
			@Override
			public void run() {
				// The row is added before capturing, so if a capture fails, the slots it did not
				// reach stay null.
				Object[] event = new Object[properties.length + 1];
				event[0] = new Date();
				events.add(event);
				try {
					Map<String,ISnapshotProvider> m = SnapshotProviderRegistry.INSTANCE.getSnapshotProviders();
					for (int i = 0; i < properties.length; i++) {
						String p = properties[i];
						// Splits at the first '/': "a/b/c" gives provider prefix "a" and name
						// "b/c". With no '/', substring throws, and the catch below logs it.
						String prefix = p.substring(0, p.indexOf('/'));
						String name = p.substring(p.indexOf('/')+1);
						ISnapshotProvider sp = m.get(prefix);
						if (sp == null)
							throw new Exception("Snapshot provider not found for prefix '" + prefix + "'");
						event[i+1] = sp.capture(name);
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
				// Stops once the count exceeds maxEvents: with maxEvents 3, the fourth row
				// triggers stop. A restarted session records one more row and stops again.
				if (getCount() > maxEvents)
					stop();
			}
		}
	}
}
