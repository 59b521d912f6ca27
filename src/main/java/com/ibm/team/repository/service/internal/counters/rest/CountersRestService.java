/*
 * Serves the counter service's data as REST resources under /internalCounters. It turns groups,
 * scenarios and facets into link lists, CounterGroup objects and CounterFacet objects for
 * serialization. Each handler asks the service for counters on every call and filters them or
 * buckets them by facet. It returns null when nothing matches. In HTML output, Long and Double
 * values are rendered through one class-wide locale NumberFormat.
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

@RestResource(path = "/internalCounters", 
              messages="CountersRestService",
              properties = { @Property(name = "HtmlDocSerializer.links", value = "{options:'?method=OPTIONS',all:'all'}"),
           					 @Property(name = "HtmlSerializer.title", value = "$L{title}"),
           					 @Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT") },
      converters={Traversable.class})
public class CountersRestService extends JazzDefaultRestResource implements
		ICountersRestService {
	private static final long serialVersionUID = 1L;

	// Registered only on the text/html serializer in createSerializers, so doubles show with the
	// default locale's grouping and decimal rules, for example 1234.5 as "1,234.5" under an
	// English locale.
	public static class DoubleFilter extends PojoFilter<Double, String>{

		@Override
		public String filter(Double value) throws SerializeException {
			return FORMAT.format(value);
		}
		
	}
	
	// Counterpart of DoubleFilter for longs, so 1234567 shows as "1,234,567" under an English
	// locale.
	public static class LongFilter extends PojoFilter<Long, String>{
		@Override
		public String filter(Long value) throws SerializeException {
			return FORMAT.format(value);
		}
		
	}
	
	// Built once from the default locale when the class loads, and shared by both filters.
	private final static NumberFormat FORMAT;
	static {
		FORMAT = NumberFormat.getInstance();
	}
	
	public CountersRestService() {
		super();
	}

	@RestMethod(name = "GET", path = "/", rc = 200)
	public List<CounterLink> getAllCounterLinks(RestRequest req) throws Exception {
		List<CounterLink> links = new ArrayList<CounterLink>(1);
		
		String[] groups = getCounterService().getGroups();
		for (String group : groups) {
			// The link target uses the name encoded as UTF-8 form data, while the label keeps the
			// raw group name.
			String encodedGroup = URLEncoder.encode(group, "UTF-8");
			links.add(new CounterLink(group, "internalCounters/" + encodedGroup));
		}
		
		// Sorting makes the returned order independent of the order that getGroups returns.
		Collections.sort(links, CounterLink.getComparator());
		
		return links;
	}

	@RestMethod(name = "GET", path = "/all", rc = 200)
	public List<CounterGroup> getAllCounters() throws Exception {

		String[] groups = getCounterService().getGroups();
		
		// Scenarios are fetched once and passed to every CounterGroup built in the loop.
		String[] scenarios = getCounterService().getScenarios();
		List<CounterGroup> groupList = new ArrayList<CounterGroup>( groups.length );
		
		for(String group : groups){
			IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
			groupList.add( new CounterGroup(group, counters, scenarios));
		}
		
		return groupList;
	}
	
	@RestMethod(name = "GET", path = "/{group}", rc = 200)
	public CounterGroup getCounterGroup( String group ) throws Exception{
		IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
		
		// An unknown group yields null rather than an empty CounterGroup.
		if( counters.length == 0 ){
			return null;
		}
		
		return new CounterGroup( group, counters, getCounterService().getScenarios() );
	}
	
	// Has no REST mapping of its own and is reached from the fallback in getScenarioCounterGroup.
	// It keeps the group's scenario counters whose facet equals facetName, and returns null if the
	// group has no counters or none match.
	public CounterGroup getCounterFacet( String group, String facetName ) throws Exception{
		IScenarioCounter[] counters = getCounterService().getScenarioCountersByGroup(group);
		
		if( counters.length == 0 ){
			return null;
		}

		ArrayList<IScenarioCounter> list = new ArrayList<IScenarioCounter>();
		for( IScenarioCounter counter : counters){
			if( facetName.equals( counter.getFacet() )){
				list.add( counter );
			}
		}
				
		if( list.isEmpty() ){
			return null;
		}
		
		return new CounterGroup( group, list.toArray( new IScenarioCounter[list.size()]), getCounterService().getScenarios() );
	}
	
	@RestMethod(name="GET", path = "/{scenario}/{group}/{facet}/*", rc = 200)
	public CounterFacet getScenarioCounterFacet( String scenarioName, String group, String facetName)  throws Exception{
		// Only counters belonging to both this group and this scenario are returned, so facet
		// filtering below works within one scenario.
		ICounter[] counters = getCounterService().getCountersByGroupAndScenario(group, scenarioName);
		
		if( counters.length == 0 ){
			return null;
		}
		
		CounterFacet facet = new CounterFacet( facetName, scenarioName );
		for( ICounter counter : counters ){
			if( facetName.equals( counter.getFacet() )){
				facet.addCounter( counter );
			}
		}
		
		// The scenario and group matched, but no counter carried the requested facet.
		if( facet.getCounters().length == 0 ){
			return null;
		}
		
		
		return facet;
		
	}
	
	// A path /a/b is first read as scenario a and group b. If that finds nothing, it is retried as
	// group a and facet b.
	@RestMethod(name="GET", path = "/{scenario}/{group}/*", rc = 200)
	public CounterGroup getScenarioCounterGroup( String scenarioName, String group ) throws Exception {
		ICounter[] counters = getCounterService().getCountersByGroupAndScenario(group, scenarioName);
		
		if( counters.length == 0 ){
			// no scenario matched: treat the path as group/facet instead
			return getCounterFacet( scenarioName, group );
		}
		
		// Sized for HashMap's default 0.75 load factor, so the map never rehashes even if every
		// counter has its own facet. For example, 6 counters give 6*4/3+1 = 9.
		int mapSize = counters.length * 4 / 3 + 1;
		
		HashMap<String,CounterFacet> facetMap = new HashMap<String, CounterFacet>(mapSize);
		
		for( ICounter counter : counters ){
			CounterFacet facet = facetMap.get( counter.getFacet() );
			if( facet == null ){
				facet = new CounterFacet( counter.getFacet(), scenarioName );
				facetMap.put(counter.getFacet(), facet  );
			}
			
			facet.addCounter( counter );
		}
		
		// HashMap iteration order is unspecified, so the facets are sorted before they are
		// returned.
		CounterFacet[] facets = facetMap.values().toArray( new CounterFacet[ facetMap.values().size()] );
		
		Arrays.sort(facets, CounterFacet.getComparator() );
		
		return new CounterGroup( group, facets);
		
	}
	
	@Override
	protected SerializerGroup createSerializers() throws Exception {
		SerializerGroup g = super.createSerializers();
		
		// Only HTML output gets the number formatting, so other media types serialize the raw
		// numeric values.
		g.getSerializer("text/html").addFilters(new Class[] { LongFilter.class, DoubleFilter.class });
		
		return g;
	}

	private ICounterService getCounterService() {
		return this.getService(ICounterService.class);
	}
	
}
