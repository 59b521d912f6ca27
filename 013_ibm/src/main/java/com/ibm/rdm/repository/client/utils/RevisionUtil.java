/*
 * Fetches a resource's revision history from its repository's revisions service as an XML feed and
 * turns each feed entry into an Entry, then pairs those revisions with the project baselines
 * created after them. getRevisions drives the fetch and hands the text to RevisionResults for
 * parsing. The public getBaselines takes those entries and finds the project when none is given.
 * It then loads the baselines through the private overload and walks both lists together. No state
 * is kept between calls.
 */
package com.ibm.rdm.repository.client.utils;

import com.ibm.rdm.client.api.BaselineServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RevisionsServiceClient;
import com.ibm.rdm.client.api.User;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.repository.client.Messages;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.query.model.Entry;
import com.ibm.rdm.repository.client.query.model.Results;
import com.ibm.rdm.repository.client.query.model.properties.QueryProperty;
import com.ibm.rdm.repository.client.query.model.properties.ResourceProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RevisionUtil {
	/**
	 * One baseline read from a query result row; its natural order is by creation time, newest
	 * first, so sorting puts the latest baseline at the head.
	 */
	public static class Baseline implements Comparable<Baseline> {
		public String url;
		public String name;
		public String description;
		public Date created;
		
		private Baseline() {
		}
		
		/**
		 * The resource, title and issued bindings must be present, or a NullPointerException
		 * follows; description is optional and stays null when its binding is missing. The issued
		 * literal is read as day name, day, month name, year, time and zone text in US English.
		 */
		public static Baseline create(Result result) {
			Baseline baseline = new Baseline();
			baseline.url = result.getBindingByName("resource").getUri();
			baseline.name = result.getBindingByName("title").getLiteral().getContent();
			Binding descriptionBinding = result.getBindingByName("description");
			if (descriptionBinding != null) {
				baseline.description = descriptionBinding.getLiteral().getContent();	
			}
			baseline.created = QueryProperty.parseDate("EEE, dd MMM yyyy kk:mm:ss z", result.getBindingByName("issued").getLiteral().getContent(), Locale.US);		
			return baseline;
		}
		
		public int compareTo(Baseline o) {
			// Negating the date comparison reverses the natural order of Date, giving newest
			// first.
			return -1 * created.compareTo(o.created);
		}
	}
	
    
    static class RevisionResults extends  Results {
        
        private  List<Entry> list = new ArrayList<Entry>();
        
        /**
         * Each feed/entry element becomes an Entry with its title, its content src resolved
         * against uri, its author parsed into a User, and its updated date. Any exception,
         * including one from a missing child element, is logged and ends parsing, so the entries
         * already added are kept.
         */
        public RevisionResults(InputStream inputStream, Map<String, QueryProperty> properties, URI uri)  {
            super(Entry.class);
            try {
                DocumentBuilderFactory xmlDocFactory = DocumentBuilderFactory.newInstance();
                // External entities are switched off and secure processing on, so the parser does
                // not load outside content named inside the feed.
                xmlDocFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlDocFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlDocFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                Document xmlDoc = xmlDocFactory.newDocumentBuilder().parse(inputStream);
                NodeList entries = findNodes("//feed/entry", xmlDoc);
                for (int i = 0; i < entries.getLength(); i++) {
                	Element entryElem = (Element)entries.item(i);
                	Entry entry = newEntry();
                	Element title = (Element) findNodes("title", entryElem).item(0);
                	entry.setTitle(title.getTextContent());
                	Element content = (Element) findNodes("content", entryElem).item(0);
                	String uriString = content.getAttribute("src");
                	// An entry with an empty or absent src gets no URL, and getRevisions later
                	// drops it. A relative src resolves against the request URI, so "2" read
                	// against ".../a/res" becomes ".../a/2".
                	if (uriString != null && uriString.length() != 0){
                		URI revisionURI = uri.resolve(uriString);
                    	entry.setProperty(ResourceProperties.URL, revisionURI);	
                	}
                	                	
                	Element author = (Element) findNodes("author", entryElem).item(0);
                	entry.setProperty(ResourceProperties.LAST_MODIFIED_BY,(User) ResourceProperties.LAST_MODIFIED_BY.parseValue(this, author.getTextContent()));
                	Element modifiedDate = (Element) findNodes("updated", entryElem).item(0);
                	String currentDate = modifiedDate.getTextContent();
                	Date date = QueryProperty.parseDate(currentDate);
                	entry.setProperty(ResourceProperties.LAST_MODIFIED,date);
                	list.add(entry);
                }
            } catch (Exception e) {
                RDMPlatform.log("com.ibm.rdm.repository.client",Messages.RevisionUtil_Could_Not_Load_Revisions,e,4); //$NON-NLS-1$
            }   
        }

        @Override
        public List<Entry> getEntries() {
            return list;
        }
    }
    
	public static List<Entry> getRevisions(URL url) {
		return getRevisions(url.toString());
	}
	
	public static List<Entry> getRevisions(String url){
		// Removes everything from the first question mark on, so a URL carrying query parameters
		// yields the same revision list as the bare resource URL.
		url = url.replaceAll("\\?.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Repository repository = RepositoryList.getInstance().findRepositoryForResource(url);
		// A URL that no known repository owns yields null without logging.
		if (repository != null) {
			RestMethodObject rmo = new RestMethodObject();
		    String revisions = RevisionsServiceClient.getRevisions(url,repository.getJFSRepository(),rmo);
		    if (revisions != null) {
		        Map<String, QueryProperty> properties = new HashMap<String, QueryProperty>();
		        try {
		            // The feed text is re-encoded as UTF-8 bytes for the XML parser. A URL that is
		            // not a valid URI, or an encoding failure, is logged and returns null.
		            Results results = new RevisionResults(new ByteArrayInputStream(revisions.getBytes("UTF-8")), properties, new URI(url)); //$NON-NLS-1$

		            List<Entry> entries = results.getEntries();
		            Iterator<Entry> iter = entries.iterator();
		            while (iter.hasNext()) {
		                Entry entry = iter.next();
		                // Revisions without a content URL are removed in place from the list the
		                // results object holds, and that same list is returned.
		                if (entry.getUrl() == null) {
		                	iter.remove();
		                }
		            }
		            return entries;
		        } catch (URISyntaxException e) {
                    RDMPlatform.log("com.ibm.rdm.repository.client",Messages.RevisionUtil_Could_Not_Load_Revisions,e,4); //$NON-NLS-1$
		    		return null;
		        } catch (UnsupportedEncodingException e) {
                    RDMPlatform.log("com.ibm.rdm.repository.client",Messages.RevisionUtil_Could_Not_Load_Revisions,e,4); //$NON-NLS-1$
		    		return null;
		        }
		    } else {
		        // A null body from the service is logged with the response text, then falls
		        // through to return null.
		        RDMPlatform.log("com.ibm.rdm.repository.client",new RuntimeException(Messages.RevisionUtil_Could_Not_Load_Revisions + ": " + rmo.getResponseText())); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		}
		return null;
	}
		
	/**
	 * The walk below lines up only when versionEntries are ordered newest first, like the
	 * baselines. Every early exit returns the shared immutable empty map, so callers must not add
	 * to the result.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<Baseline>> getBaselines(List<Entry> versionEntries, Project project) {
		// returns a map of revision urls to list of baselines

		// if there are no entries, just return
		if (versionEntries.size() == 0)
			return Collections.EMPTY_MAP;

		// use the first entry to determine the project
		Entry firstEntry = versionEntries.get(0);
		
		// if we do not have the project, try to discover it by searching for the resource
		if (project == null) {
			// The project is looked up from the first entry's resource URL; a null lookup leaves
			// project null and ends in the empty map.
			com.ibm.rdm.repository.client.Project repoClientProject = ProjectUtil.getInstance().getProject(firstEntry.getResourceUrl());
			if (repoClientProject != null) {
				project = repoClientProject.getJFSProject();
			}
		}
		
		// if we still don't have the project, just return
		if (project == null)
			return Collections.EMPTY_MAP;
		
		Map<String, List<Baseline>> entriesToBaselines = new HashMap<String, List<Baseline>>();

		// get the baselines of the project, newest first
		List<Baseline> baselines = getBaselines(project, firstEntry.getLastModifiedDate());

		if (baselines.isEmpty())
			return Collections.EMPTY_MAP;

		// Merges two newest-first lists. Baselines join the current entry's list while each is
		// newer than that entry's modified date. The list is stored under the entry's URL once an
		// older baseline appears or all baselines are used. Example: entries at 10 and 5 with
		// baselines at 12, 8 and 3 give 10 → [12] and 5 → [8]. With baseline 12 alone and entries
		// 10, 5 and 2, entry 10 gets [12] and entries 5 and 2 get empty lists. A baseline dated
		// exactly at an entry's modification stores nothing for that entry, and the list carries
		// on to the next entry.
		List<Baseline> baselinesForEntry = new ArrayList<Baseline>();
		Iterator<Entry> entryIter = versionEntries.iterator();
		Iterator<Baseline> baselineIter = baselines.iterator();
		Entry entry = entryIter.next();
		Baseline baseline = baselineIter.next();
		boolean consumedAllBaselines = false;
		while (entry != null) {
			if (!consumedAllBaselines && baseline.created.after(entry.getModifiedDate())) {
				// baseline was created after the current entry was modified,
				// so it applies to the current entry
				// add it to the list for the entry and move to next baseline
				if (baseline != null) {
					baselinesForEntry.add(baseline);
					if (baselineIter.hasNext())
						baseline = baselineIter.next();
					else
						consumedAllBaselines = true;
				}
			} else {
				// record the baselines collected for the current entry
				// then move to the next entry
				if ((consumedAllBaselines && baseline.created.after(entry.getModifiedDate()))
						|| baseline.created.before(entry.getModifiedDate())) {
					// Keys are resource URLs, so two entries sharing a URL keep only the
					// later-stored list.
					entriesToBaselines.put(entry.getResourceUrl(), baselinesForEntry);
					baselinesForEntry = new ArrayList<Baseline>();
				}
				if (entryIter.hasNext())
					entry = entryIter.next();
				else
					entry = null; // we are done
			}
		}
		return entriesToBaselines;
	}
	
	private static class BaselineCacheEntry {
		Date date;
		List<Baseline> baselines;
		
		public BaselineCacheEntry(Date date, List<Baseline> baselines) {
			this.date = date;
			this.baselines = baselines;
		}
	}
	
	/**
	 * Queries every baseline of the project through the baseline service and sorts them newest
	 * first. A failed query is logged and yields an empty list, which the caller treats as having
	 * no baselines.
	 */
	private static List<Baseline> getBaselines(Project project, Date latestDate) {
		QueryResults queryResults;
		try {
			queryResults = BaselineServiceClient.queryForBaselines(project.getUrl(), project.getRepository(), new RestMethodObject());
		} catch (Exception e) {
			RDMPlatform.log("com.ibm.rdm.repository.client",e); //$NON-NLS-1$
			return Collections.EMPTY_LIST;
		}
		
		List<Baseline> baselines = new ArrayList<Baseline>();
		for (Result result : queryResults.getResults()) {
			baselines.add(Baseline.create(result));
		}
		Collections.sort(baselines);
		return baselines;
	}
}
