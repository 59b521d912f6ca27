package com.ibm.team.repository.service.internal.counters.rest;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.internal.counters.ICounter;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * REST service exposing internal counter statistics
 */
@RestResource(filters = {
	CountersRestService.LongFilter.class, 
	CountersRestService.DoubleFilter.class
}, 
messages="CountersRestService", 
properties = {
	@Property(name="HtmlDocSerializer.links", value="{options:'?method=OPTIONS',all:'all'}"),
	@Property(name="HtmlSerializer.title", value="$L{title}")
},
converters=Traversable.class)
@SuppressWarnings("restriction")
public class CountersRestService extends JazzDefaultRestResource implements
		ICountersRestService {

	private static final long serialVersionUID = 1L;

	/**
	 * Serializes Double values as strings formatted with the default number format
	 */
	public static class DoubleFilter extends PojoFilter<Double,String> {
		@Override
		public String filter(Double object, BeanContext beanContext) throws SerializeException {
			// The default format groups digits and rounds to at most three fraction digits, so in
			// an English locale 1234.5678 becomes "1,234.568".
			return FORMAT.format(object);
		}
	}

	/**
	 * Serializes Long values as strings formatted with the default number format
	 */
	public static class LongFilter extends PojoFilter<Long,String> {
		@Override
		public String filter(Long object, BeanContext beanContext) throws SerializeException {
			// Longs get the same grouping, for example 1234567 becomes "1,234,567" in an English
			// locale.
			return FORMAT.format(object);
		}
	}

	/**
	 * Number format used by the serialization filters
	 */
	private static final NumberFormat FORMAT = NumberFormat.getInstance();
	
	@RestMethod(name="GET", path="/", rc=200)
	public List<CounterLink> getAllCounterLinks(RestRequest req) throws Exception {
		List<CounterLink> links = new ArrayList<CounterLink>(1);
		String[] groups = this.getCounterService().getGroups();
		for (String group : groups) {
			// Encoding keeps each group name a single URL path segment: a space becomes '+' and
			// '/' becomes %2F, so "Web Services" links as "Web+Services".
			String encodedGroup = URLEncoder.encode(group, "UTF-8"); //$NON-NLS-1$
			links.add(new CounterLink(group, "internalCounters/" + encodedGroup)); //$NON-NLS-1$
		}
		// Sorting makes the listing order independent of the order in which getGroups returns
		// names.
		Collections.sort(links, CounterLink.getComparator());
		return links;
	}
	
	@RestMethod(name="GET", path="/all", rc=200)
	public List<CounterGroup> getAllCounters() throws Exception {
		String[] groups = this.getCounterService().getGroups();
		List<CounterGroup> groupList = new ArrayList<CounterGroup>(groups.length);
		for (String group : groups) {
			// The service is queried once per group, so the response holds one CounterGroup per
			// name from getGroups.
			ICounter[] counters = this.getCounterService().getCountersByGroup(group);
			groupList.add(new CounterGroup(group, counters));
		}
		return groupList;
	}

	@RestMethod(name="GET", path="/{group}", rc=200)
	public CounterGroup getCounterGroup(String group) throws Exception {
		ICounter[] counters = this.getCounterService().getCountersByGroup(group);
		// A group with no counters yields null, not an empty CounterGroup.
		if (counters.length == 0) {
			return null;
		}
		return new CounterGroup(group, counters);
	}

	@RestMethod(name="GET", path="/{group}/{facet}/*", rc=200)
	public CounterFacet getCounterFacet(String group, String facetName) throws Exception {
		ICounter[] counters = this.getCounterService().getCountersByGroup(group);
		// Unlike getCounterGroup, this returns an empty facet when nothing matches.
		CounterFacet facet = new CounterFacet(facetName);
		for (ICounter counter : counters) {
			if (facetName.equals(counter.getFacet())) {
				facet.addCounter(counter);
			}
		}
		return facet;
	}
	
	@RestMethod(name="OPTIONS", path="/*") 
	public ResourceOptions doOptions(RestRequest req) {
		// The 'options' link set in the resource properties points here through ?method=OPTIONS.
		return new ResourceOptions(this, req);
	}

	/* Internal helper methods */
	
	private ICounterService getCounterService() {
		return this.getService(ICounterService.class);
	}
}
