/*
 * Serves the counter service's counters over REST, either as a sorted list of group links, as
 * every group, or as one group narrowed by scenario or facet. Each GET method asks
 * getCounterService for counters, filters them by group, scenario or facet name, and wraps the
 * matches in a CounterGroup or CounterFacet. An empty match yields null rather than an empty
 * container. A two-segment path is read first as scenario and group, and if that finds nothing, as
 * group and facet. HTML output shows Long and Double values through FORMAT, by way of the filters
 * that createSerializers registers.
 */
package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerGroup;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.foundation.documentation.annotation.Client;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.GET;
import com.ibm.team.foundation.documentation.annotation.KnownClients;
import com.ibm.team.foundation.documentation.annotation.Path;
import com.ibm.team.foundation.documentation.annotation.Produces;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCode;
import com.ibm.team.foundation.documentation.annotation.ResponseStatusCodes;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Singleton;
import com.ibm.team.foundation.documentation.annotation.UrlDescription;
import com.ibm.team.foundation.documentation.annotation.UrlDescriptions;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScenarioCounter;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * <h4>Counter Rest Service</h4>
 * 
 * Root Resource is based on path: "/internalCounters"
 * 
 */

@KnownClients({ Client.Web })
@Visibility("public")
@Path("/internalCounters")
@RestResource(messages = "CountersRestService", properties = { //
		@Property(name = "HtmlDocSerializer.links", value = "{options:'?method=OPTIONS',all:'all'}"), //
				@Property(name = "HtmlSerializer.title", value = "$L{title}"), //
				@Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT")
		},
converters = { Traversable.class },
      path = "/internalCounters")
@Singleton
@ServiceName("Counters Rest Service")
@Comment("Counters Rest Service")
@ServiceDescription("Counters Rest Service. </br>" +
"Any valid login is required to view API docs. All roles are permitted to see the documentation).")
@ServiceMotivation("Counters Rest Service wishing to interact with this server's services.")
@UrlDescriptions({
		@UrlDescription(path="/internalCounters/services", label="services-url", description="Service listing URL"),
		@UrlDescription(path="/internalCounters/service", label="service-url", description="Service details document URL.")
})
@ResponseStatusCodes({
		@ResponseStatusCode(code="401", description = "Counters Rest Service" +
				"Returned when the server detects a request that does not provide any authentication credentials (see JFSCoreSecurity). "),
	@ResponseStatusCode(code="500", description = "Counters Rest Service" + 
			"Internal service error")
	})
public class CountersRestService extends JazzDefaultRestResource implements
		ICountersRestService {

	private static final long serialVersionUID = 1L;

	// Default-locale number format shared by both filters, so in an English locale 1234567 renders
	// as "1,234,567".
	private static final NumberFormat FORMAT = NumberFormat.getInstance();

	// Turns each Long into its formatted string; it applies only to the text/html serializer,
	// where createSerializers registers it.
	public static class LongFilter extends PojoFilter<Long, String> {
		@Override
		public String filter(Long o) throws SerializeException {
			return FORMAT.format(o);
		}
	}

	public static class DoubleFilter extends PojoFilter<Double, String> {
		@Override
		public String filter(Double o) throws SerializeException {
			return FORMAT.format(o);
		}
	}

	@Comment("Counters Rest Service Method1")
	@GET
	@Produces(value = { "application/xml" })
	@Path("/")
	@ResponseStatusCodes({
		@ResponseStatusCode(code="200", description = "Counters Rest Service" +
				"Successful XML service listing, with reference to XSL for HTML formatting."),
		@ResponseStatusCode(code="500", description = "Counters Rest Service" +
				"Internal error.")})
	@RestMethod(name = "GET", path = "/", rc = 200)
	public List<CounterLink> getAllCounterLinks(RestRequest req) throws Exception {
		List<CounterLink> l = new ArrayList<CounterLink>(1);
		String[] groups = getCounterService().getGroups();
		for (String group : groups) {
			// Encoding keeps each group name a single path segment in the link; a space becomes
			// '+', so "a b" links to "internalCounters/a+b".
			String encodedGroup = URLEncoder.encode(group, "UTF-8");
			l.add(new CounterLink(group, "internalCounters/" + encodedGroup));
		}
		// Sorting with the CounterLink comparator makes the listing order independent of the order
		// getGroups returns.
		Collections.sort(l, CounterLink.getComparator());
		return l;
	}

	@Comment("Counters Rest Service Method 2.")
	@GET
	@Produces(value = { "application/xml" })
	@Path("/all")
	@ResponseStatusCodes({
		@ResponseStatusCode(code="200", description = 
				"Successful XML service listing, with reference to XSL for HTML formatting."),
		@ResponseStatusCode(code="500", description = 
				"Internal error.")})
	@RestMethod(name = "GET", path = "/all", rc = 200)
        public List<CounterGroup> getAllCounters() throws Exception {
            String[] groups = getCounterService().getGroups();
            // The scenario list is fetched once and the same array is handed to every group.
            String[] scenarios = getCounterService().getScenarios();
            List<CounterGroup> groupList = new ArrayList<CounterGroup>(groups.length);
            for (String group : groups) {
                IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
                CounterGroup cg = new CounterGroup(group, counters, scenarios);
                groupList.add(cg);
            }
            return groupList;
        }

	@RestMethod(name = "GET", path = "/{group}", rc = 200)
	public CounterGroup getCounterGroup(String group) throws Exception {
		IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
		// A group with no registered counters gives null instead of an empty CounterGroup.
		if (counters.length == 0) {
			return null;
		}
		return new CounterGroup(group, counters, getCounterService().getScenarios());
	}

	// This method carries no RestMethod annotation and is reached only through the fallback in
	// getScenarioCounterGroup; facetName must be non-null, since equals is called on it.
	public CounterGroup getCounterFacet(String group, String facetName) throws Exception {
		IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
		if (counters.length == 0) {
			return null;
		}

		ArrayList<IScenarioCounter> filtered = new ArrayList<>();
		for (IScenarioCounter counter : counters) {
			if (facetName.equals(counter.getFacet())) {
				filtered.add(counter);
			}
		}
		// Null again when the group exists but none of its counters carries the requested facet.
		if (filtered.isEmpty()) {
			return null;
		}

		return new CounterGroup(group, filtered.toArray(new IScenarioCounter[filtered.size()]), getCounterService()
				.getScenarios());
	}

	/**
	 * Get specified counter facet.
	 * 
	 * @return facet with specified name, or <code>null</code> if not found.
	 */
	@RestMethod(name = "GET", path = "/{scenario}/{group}/{facet}/*", rc = 200)
	public CounterFacet getScenarioCounterFacet(final String scenarioName, final String group, final String facetName)
			throws Exception {
		// Only counters that match both the group and the scenario are returned here, so an
		// unknown scenario gives an empty array.
		final ICounter[] counters = getCounterService().getCountersByGroupAndScenario(group, scenarioName);
		if (counters.length == 0) {
			return null;
		}

		// The facet collects just the matching counters; if none match, the null check below turns
		// it into a null result.
		final CounterFacet facet = new CounterFacet(facetName, scenarioName);
		for (final ICounter counter : counters) {
			if (facetName.equals(counter.getFacet())) {
				facet.addCounter(counter);
			}
		}

		if (facet.getCounters().length == 0) {
			return null;
		}

		return facet;
	}

	@RestMethod(name = "GET", path = "/{scenario}/{group}/*", rc = 200)
	public CounterGroup getScenarioCounterGroup(String scenarioName, String group) throws Exception {
		final ICounter[] counters = getCounterService().getCountersByGroupAndScenario(group, scenarioName);
		if (counters.length == 0) { // no scenario match: read the path as /{group}/{facet} instead
			// The segments are passed on shifted: the first path segment becomes the group and the
			// second becomes the facet, so /foo/bar with no scenario "foo" is served as group
			// "foo", facet "bar".
			return getCounterFacet(scenarioName, group);
		}

		// Capacity is sized so the default 0.75 load factor never forces a rehash; for 30 counters
		// it is 30*4/3+1 = 41, and 41*0.75 = 30.75 still holds 30 entries.
		final int mapSize = counters.length * 4 / 3 + 1;
		final HashMap<String, CounterFacet> facetMap = new HashMap<String, CounterFacet>(mapSize);
		for (final ICounter counter : counters) {
			// Counters are bucketed by facet name, so each distinct facet gets one CounterFacet,
			// which keeps the counters in the order the service returned them.
			CounterFacet facet = facetMap.get(counter.getFacet());
			if (facet == null) {
				facet = new CounterFacet(counter.getFacet(), scenarioName);
				facetMap.put(counter.getFacet(), facet);
			}
			facet.addCounter(counter);
		}

		// HashMap iteration order is unspecified, so the facets are sorted to give a stable
		// response order.
		final CounterFacet[] facets = facetMap.values().toArray(new CounterFacet[facetMap.values().size()]);
		Arrays.sort(facets, CounterFacet.getComparator());
		return new CounterGroup(group, facets);
	}

	@Override
	protected SerializerGroup createSerializers() throws Exception {
		SerializerGroup g = super.createSerializers();
		// Only the text/html serializer gets the number filters; the serializers for other media
		// types are left as the superclass built them.
		g.getSerializer("text/html").addFilters(LongFilter.class, DoubleFilter.class);
		return g;
	}

	private ICounterService getCounterService() {
		// The service is looked up on each call rather than cached in a field, so each request
		// method asks for it fresh.
		return getService(ICounterService.class);
	}
}
