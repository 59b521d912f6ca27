package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jrs.service.rdfstore.IRDFStore;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.jrs.service.rdfstore.RDFStoreException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RDFStoreService extends AbstractService implements IRDFStoreService {

	
	private static final boolean COPY_ONLY_RESOURCE_INDEXES = true;

    // Start with the Default, null Store
	private IRDFStore store = new DefaultStore();
	
	@Override
	public void activate() {
		
		IRDFStore temp = null;
		
		// Load any configured store and initialize it with our log
		try {
			String className = getStringConfigProperty("rdfstore.provider.className");
			Class<?> storeClass = Class.forName(className);
			temp = (IRDFStore) storeClass.newInstance();
			temp.setLog(getLog());
		} catch (Exception e) {
			getLog().error("Could not instantiate store provider class, exception: "+e);
		}
		
		// Initialize the selected provider; keep the Default store if it could not be
		// instantiated or its initialize method throws an exception
		if (temp != null) {
			try {
				temp.initialize(this);
				// Swapped in only after initialize succeeds, so a provider that failed to start is
				// never used.
				store = temp;
			} catch (RDFStoreException e) {
				getLog().error("Failed to initialize the RDF Store, exception: "+e);
			}
		}
	}

	
	/*  IRDFStoreService methods */
	
	/** {@inheritDoc} */
	@Override
	public IRDFStore getConfiguredStore() {
		return store;
	}

	/** {@inheritDoc} */
	public String getStoreConfigProperty(String id, String defaultValue) {
		String value = getStringConfigProperty(id);
		if (value == null)
			value = defaultValue;
		return value;
	}

	
	/*  Implementation methods */
	
	/** {@inheritDoc} */
	@SuppressWarnings("static-method")
	public void createRDFFromIndexes(IResource resource, List<IIndexEntryHandle> indexEntries) {
		
		getLog().debug("Updating RDFStore with "+indexEntries.size()+" entries.");
		
		/* 
		 * Completely replace a resource URL in the RDFStore.
		 *   
		 *  Index entries are received; there can be more than one entry per subject URI.
		 *  1) Assemble subject URI and rdf property list
		 *  2) Add all property lists to the rdfstore with the same subject.
		 */		
		
		String resourceUri = resource.getUri();

		IRDFStore store = getConfiguredStore();
		// When available, every document for the resource and its secondaries is removed before
		// the new ones are stored. A subject whose store call fails below is then left with no
		// document.
		if (!store.isAvailable()) {
			getLog().debug("RDF Store is unavailable.");
			return;
		}

		// Delete the resource
		store.remove(resourceUri, true);

		// Assemble the distinct set of subject ids in this set of index entries
		Set<String> distinctSubjects = new HashSet<String>();
		Iterator<IIndexEntryHandle> iterator = indexEntries.iterator();
		while (iterator.hasNext()) {
			IIndexEntryHandle indexEntry = iterator.next();
			// Only IndexEntry instances contribute subjects; other handles are ignored.
			if (indexEntry instanceof IndexEntry) {
				distinctSubjects.add(((IndexEntry)indexEntry).getSubjectId());
			}
		}

		// Loop on the subjects, assembling a list of properties for the same subject and add to the store
		Iterator<String> subjects = distinctSubjects.iterator();
		// Each subject rescans every entry, so the work grows with subjects times entries.
		while (subjects.hasNext()) {
			String subject = subjects.next();
			List<IndexEntry> subjectEntries = new ArrayList<IndexEntry>();
			iterator = indexEntries.iterator();
			while (iterator.hasNext()) {
				IIndexEntryHandle indexEntry = iterator.next();
				if (indexEntry != null && indexEntry instanceof IndexEntry) {
					IndexEntry actual = (IndexEntry)indexEntry;
					if (actual.getSubjectId().equals(subject)) {
						String itemId = indexEntry.getItemId().getUuidValue();
						// Ignore empty or suspect indexes...
						if (actual.getSubjectId() == null
								|| ((actual.getInternalUrlTriples().size() //
								+ actual.getInternalStringTriples().size() //
								+ actual.getInternalIntegerTriples().size() //
								+ actual.getInternalBooleanTriples().size() //
								+ actual.getInternalTimestampTriples().size()) == 0)) {
							// Entries with no triples of any kind are logged and skipped.
							getLog().info("Index item "+itemId+" seems to be invalid.");							
							continue;
						}
						// Ignore History Index items
						if (actual.getSubjectId().startsWith("/jazz/projects/"))
							continue;
						// Otherwise, assume its ok...
						subjectEntries.add(actual);
					}
				}
			}
			// Now that we have the list of properties for the same base subject:
			// Write the document...
			if (subjectEntries.size() > 0) {
				try {
					// Choose the jurisdiction of the resource; use the resource but compute if not found
					XmlWriter content = Properties.buildRdfProperties(subjectEntries);
					// Without an owning team area, the project is the subject text before the
					// first "/": "proj/res/1" gives "proj". Subjects starting with "/", including
					// "/jazz/", keep a null jurisdiction. A subject with no "/" throws, is logged
					// below, and is skipped.
					UUID jurisdiction = resource.getOwningTeamAreaItemId();
					if (jurisdiction == null) {
						getLog().warn(String.format("Resource %s has no jurisdiction", resource.getUri()));
						String projectName = subject.substring(0, subject.indexOf("/"));
						if (!projectName.equals("") && !subject.startsWith("/jazz/")) {
							IQueryService queryService = (IQueryService) getService(IQueryService.class);
							jurisdiction = Queries.getProjectAreaHandle(queryService, projectName).getItemId();
						}
					}
					// jurisdiction may still be null here.
					store.store(subject, jurisdiction, content.toString());
				} catch (Exception  e) {
					// Errors are caught per subject, so the remaining subjects are still written.
					getLog().error("Error updating RDF store, exception: "+e, e);
				}
			}
		}
	
	}
	
}
