/*
 * Keeps a tree of stored resources, each of which may hold a binary payload and a list of named
 * children, and tracks each node's lifecycle state until it is written through the storage
 * service. Nodes load lazily: navigation methods first read a node's RDF description from its
 * location and rebuild its child map through loadModel. Edits such as setData, setChild,
 * removeChild and delete only change states and hold pending data in memory. commit then opens a
 * change set and flushes children before each node itself, creating, updating or deleting storage
 * entries, and finally refreshes the eTag from the committed change.
 */
package com.ibm.rdm.fronting.server.core.state;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.JFSChangeAPI;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Path;

public class ResourceObject {

	/**
	 * Writes every statement of the model to standard output, one per line in a triple-like form;
	 * literal objects are wrapped in double quotes, resource objects are not.
	 */
	public static void printModel(Model model) {
		StmtIterator iter = model.listStatements();

		while (iter.hasNext()) {
			Statement stmt = iter.nextStatement(); // get next statement
			final Resource subject = stmt.getSubject(); // get the subject
			final Property predicate = stmt.getPredicate(); // get the
															// predicate
			final RDFNode object = stmt.getObject(); // get the object

			System.out.print(subject.toString());
			System.out.print(" " + predicate.toString() + " ");
			if (object instanceof Resource) {
				System.out.print(object.toString());
			} else {
				// object is a literal
				System.out.print(" \"" + object.toString() + "\"");
			}

			System.out.println(" .");
		}
	}

	/**
	 * Shared static model used only to mint the vocabulary terms below; every serialized
	 * description is built in a fresh model by toModel.
	 */
	private static Model m_model = RRMModel.initialiseRRMModel();

	private static String NS = XmlNamespaces.RRS30.getURL();

	protected static final Resource R_RESOURCEOBJECT = m_model
			.createResource(NS + "ResourceObject");
	protected static final Property P_CHILDREN = m_model
			.createProperty(NS, "children");
	protected static final Property P_BINARY_RESOURCE = m_model
			.createProperty(NS, "binaryResource");
	protected static final Property P_CHILD = m_model.createProperty(NS,
			"child");
	protected static final Property P_PARENT = m_model.createProperty(NS,
			"parent");

	/**
	 * In-memory payload; after a flush creates or updates it, it is replaced by a fresh
	 * ResourceData carrying the stored content and the eTag returned by storage.
	 */
	protected ResourceData data;

	/**
	 * Location of this node's RDF description; it stays null for a NEW node until its first flush
	 * creates the description.
	 */
	protected URIUtil.ParsedURI jtsURL;
	/**
	 * Location of the binary payload; null marks a node with no payload, which getData treats as a
	 * container.
	 */
	protected URIUtil.ParsedURI dataURL;
	/**
	 * eTag of the description; it is "*" when the node was built with a location but no eTag, and
	 * it is sent as If-Match when the node is deleted.
	 */
	protected String eTag;

	/**
	 * Children keyed by name; insertion order is kept, so the children sequence written by toModel
	 * follows the order in which they were loaded or added.
	 */
	protected Map<String, ResourceObject> resourceMap = new LinkedHashMap<String,  ResourceObject>();

	/**
	 * NEW nodes have no stored description, EXISTS nodes match storage, the two PENDING states
	 * wait for flush, and DELETED is final.
	 */
	protected enum State {
		NEW, EXISTS, PENDING_DELETE, PENDING_CHANGE, DELETED
	}

	private State state = State.NEW;

	private ResourceObject parent;

	/**
	 * Set only after a description has actually been read, so a node without a location stays
	 * unloaded and its later load calls do nothing.
	 */
	private boolean loaded;

	private String name;

	protected ResourceObject(ResourceObject parent) {
		this(parent, null);
	}

	protected ResourceObject(ResourceObject parent, URIUtil.ParsedURI jtsURL) {
		this(parent, jtsURL, "*");
	}

	/**
	 * A null location starts the node as NEW; otherwise it starts as EXISTS with the given eTag,
	 * and it is unloaded until its description is read.
	 */
	protected ResourceObject(ResourceObject parent, URIUtil.ParsedURI jtsURL,String eTag) {
		this.parent = parent;
    	if (jtsURL == null) {
    		changeState(State.NEW);
    	} else {
    		this.jtsURL = jtsURL;
    		this.eTag = eTag;
    		changeState(State.EXISTS);
    	}
	}
	
	/**
	 * Storage area mapping in which new descriptions and payloads are created; children made by
	 * createObject use their parent's value.
	 */
	protected String getStorageAreaMapping() {
		return  "InternalState";
	}
	
    protected ResourceObject getRoot() {
    	ResourceObject tmp = this;
    	while(tmp == null) {
    		tmp = tmp.parent;
    		if (tmp == null) {
    			break;
    		}
    	}
    	return this;
    }
    
    /**
     * Takes the last segment of each node's location from this node up to the root, then reverses
     * the list, so a root at .../a with a child at .../b yields "a/b".
     */
    public String getFullPublicPath() {
    	List<String> pathBuild = Lists.newLinkedList();
    	ResourceObject tmp = this;
    	while(tmp != null) {
    		Path myPath = new Path(tmp.getLocation().path);
    		pathBuild.add(myPath.lastSegment());
    		tmp = tmp.parent;
    	}
    	return Joiner.on('/').join(Lists.reverse(pathBuild));
    }

	/**
	 * The change set is created for a preauthorized user and made active on the context, so the
	 * storage calls made by flush join it; only this node's eTag is then refreshed from the
	 * committed change.
	 */
	public final URIUtil.ParsedURI commit(InternalHttpExecutionContext context) {
        ChangeSet cs = (ChangeSet) ((IStorageService) Activator.getInstance().getService(IStorageService.class)).createChangeSet(context.getStorageParams().setPreauthorizedUser()).getAdapter(ChangeSet.class);
        context.setActiveChangeSet(cs);
		URIUtil.ParsedURI uri = flush(cs,context);
		JFSChangeAPI commited = (JFSChangeAPI) ((IStorageService) Activator
				.getInstance().getService(IStorageService.class)).commitChangeSet(context.getStorageParams())
				.getAdapter(JFSChangeAPI.class);
		commited(commited);	
		return uri;
	}

	/**
	 * Children are flushed before this node so a NEW child already has its location when toModel
	 * writes this node's child list; a node in EXISTS writes nothing of its own and just returns
	 * its location.
	 */
	protected final URIUtil.ParsedURI flush(ChangeSet cs,InternalHttpExecutionContext context) {
		Iterator<Map.Entry<String, ResourceObject>> iterator = resourceMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, ResourceObject> map = iterator.next();
			final ResourceObject val = map.getValue();
			// A child marked for deletion is dropped from the map before its own flush, so its
			// storage deletes still run but it no longer appears in this node's rewritten
			// description.
			if (val.isPendingDelete()) {
				iterator.remove();
			}
		    val.flush(cs,context);
		}
		if (state == State.EXISTS) {
			return jtsURL;
		}
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
		
		// The payload, if any, is deleted before the description, and both requests carry this
		// node's description eTag as If-Match.
		if (state == State.PENDING_DELETE) {
			changeState(State.DELETED);
			if (dataURL != null) {
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(dataURL.toString());
				((IStorageService) Activator.getInstance().getService(IStorageService.class)).deleteResource(context.getStorageParams().setURI(resourceMapping).setIfMatches(this.eTag));
			}
			IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(getLocation().toString());
			((IStorageService) Activator.getInstance().getService(IStorageService.class)).deleteResource(context.getStorageParams().setURI(resourceMapping).setIfMatches(this.eTag));

		} else if (state == State.NEW) {
			changeState(State.EXISTS);
			// The payload is created before the description so dataURL is already set when toModel
			// adds the binary-resource link.
			final IRRSResourceMapping resourceMapping = serviceInfoRegistry.getServiceMapping(getStorageAreaMapping());
		    ResourceData pending = this.data; // Steal this so nothing can change it
			if (pending != null) {
				// Create the resource
				IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).createResource(context.getStorageParams().setURI(resourceMapping).setContentType(pending.getContentType().getMimeType()).setStream(pending.getStream()));
				dataURL = URIUtil.parse(response.getServerPathURI());
				String eTag = response.getEtag();
				HttpContentType ct = pending.getContentType();
				// The new ResourceData wraps the response body stream, since the pending stream
				// was consumed by the upload.
				data = new ResourceData(ct,(InputStream)response.getAdapter(InputStream.class),eTag);
			}
			// The description has no location yet, so toModel names its subject with an empty URI
			// and an empty placeholder is passed with it.
			IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).createResource(context.getStorageParams().setURI(resourceMapping).setContentType(HttpContentTypes.RdfXml.getMimeType()).setModel(toModel()).setPlaceholder(""));
			eTag = response.getEtag();
			jtsURL = URIUtil.parse(response.getServerPathURI());    
		} else if (state == State.PENDING_CHANGE) {
			changeState(State.EXISTS);
			ResourceData pending = this.data; // Steal this so nothing can change it
			if (pending != null) {
				try {
				    // Ensure this stream is always stored
					byte [] bytes = StreamUtil.toBytes(pending.getStream());
					// With no stored payload yet, one is created in the storage area; otherwise
					// the existing payload at dataURL is updated in place.
					if (dataURL == null) {
						final IRRSResourceMapping resourceMapping2 = serviceInfoRegistry.getServiceMapping(getStorageAreaMapping());
						// Create the resource
						IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).createResource(context.getStorageParams().setURI(resourceMapping2).setContentType(pending.getContentType().getMimeType()).setStream(StreamUtil.toStream(bytes)));
						dataURL = URIUtil.parse(response.getServerPathURI());
						String eTag = response.getEtag();
						HttpContentType ct = pending.getContentType();
						data = new ResourceData(ct,StreamUtil.toStream(bytes),eTag);
					} else {
						// Update the resource
						IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).updateResource(context.getStorageParams().setURI(dataURL.toString()).setContentType(pending.getContentType().getMimeType()).setStream(StreamUtil.toStream(bytes)));
						dataURL = URIUtil.parse(response.getServerPathURI());
						String eTag = response.getEtag();
						HttpContentType ct = pending.getContentType();
						data = new ResourceData(ct,StreamUtil.toStream(bytes),eTag);
					}
				} catch (IOException e) {
					Throwables.propagate(e);
				}
			}
			// The description is rewritten at its existing location, with the current location as
			// placeholder so the subject keeps the same URI.
			final IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(getLocation().toString());

			IServiceResponse response = ((IStorageService) Activator.getInstance().getService(IStorageService.class)).updateResource(context.getStorageParams().setURI(resourceMapping).setContentType(HttpContentTypes.RdfXml.getMimeType()).setModel(toModel()).setPlaceholder(jtsURL.toString()));
			eTag = response.getEtag();
		}
		
		return jtsURL;
	}

	public final String getETag() {
		return eTag;
	}

	private void illegalState(State newstate) {
		Assert.isTrue(false, "Illegal State Transition: " + state + "->"
				+ newstate);
	}

	/**
	 * Allowed moves are NEW to EXISTS, EXISTS to PENDING_CHANGE or PENDING_DELETE, PENDING_CHANGE
	 * to EXISTS or PENDING_DELETE, and PENDING_DELETE to DELETED; NEW to PENDING_CHANGE is ignored
	 * so a new node is created rather than updated at flush, and other moves fail an assertion
	 * through illegalState.
	 */
	protected final void changeState(State newstate) {
		// Allow them to set the same state
		if (state == newstate) {
			return;
		}
		if (state == State.NEW) {
			if (newstate == State.PENDING_CHANGE) {
				// A data change on a NEW resource
				return;
			} else if (newstate != State.EXISTS) {
				illegalState(newstate);
			}
		} else if (state == State.EXISTS) {
			// It's metadata might change or it might be deleted
			if (newstate == State.PENDING_CHANGE
					|| newstate == State.PENDING_DELETE) {
			} else {
				illegalState(newstate);
			}
		} else if (state == State.PENDING_CHANGE)  {
			if (newstate == State.EXISTS || newstate == State.PENDING_DELETE) {
			} else {
				illegalState(newstate);
			}
		} else if (state == State.PENDING_DELETE) {
			if (newstate != State.DELETED || newstate == State.PENDING_CHANGE) {
				illegalState(newstate);
			}
		} else if (state == State.DELETED) {
			illegalState(newstate);
		}
		state = newstate;
	}

	protected final boolean isPendingDelete() {
		if (state == State.PENDING_DELETE) {
			return true;
		}
		return false;
	}
	

	/**
	 * On a NEW node the data is stored without an eTag and the state is untouched; otherwise the
	 * previous data's eTag is kept if there was one and the node becomes PENDING_CHANGE. Null
	 * clears the data, so flush writes no payload.
	 */
	public final void setData(ResourceData data) {
		if (state == State.NEW) {		
			if (data == null) {
				this.data = null;
			} else {
				this.data = new ResourceData(data.getContentType(), data.getStream());
			}	
		} else {
			if (data == null) {
				this.data = null;
			} else {
				if (this.data != null) {
					this.data = new ResourceData(data.getContentType(), data.getStream(), this.data.getETag());
				} else {
					this.data = new ResourceData(data.getContentType(), data.getStream());
				}
			}
			changeState(State.PENDING_CHANGE);
		}
	}

	/**
	 * Marks this node and, recursively, every child currently in the map; children that were never
	 * loaded are not in the map and are not visited.
	 */
	public final void delete() {
		changeState(State.PENDING_DELETE);
		Iterator<ResourceObject> iterator = resourceMap.values().iterator();
		while (iterator.hasNext()) {
			ResourceObject ro = iterator.next();
			ro.delete();
		}
	}

	/**
	 * If the committed change holds an action for this node's location, its target revision eTag
	 * replaces the local one; otherwise the eTag is left as it was.
	 */
	final void commited(JFSChangeAPI api) {
		JFSChangeAPI.Action action = api.getActionForTargetResource(getLocation().toURI());
		if (action != null) {
			this.eTag = action.getTargetRevisionEtag();
		}
 
	}

	protected final void internalValidate() {
		validate();
	}

	protected void validate() {
		// Subclasses can Assert specific behaviours
	}

	/**
	 * Returns the literal value of the first matching statement, or null when the resource has no
	 * such property.
	 */
	protected final String getPropertyValue(Resource r, Property p) {
		Statement s = r.getProperty(p);
		if (s != null) {
			return s.getString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the URI string of the first matching object resource, or null when the property is
	 * absent.
	 */
	protected final String getPropertyResource(Resource r, Property p) {
		Statement s = r.getProperty(p);
		if (s != null) {
			return s.getResource().toString();
		} else {
			return null;
		}
	}

	/**
	 * Uses the first resource typed as ResourceObject and runs the subclass hook before reading
	 * the payload link and the children sequence; a model without such a resource fails an
	 * assertion.
	 */
	protected final void loadModel(Model model) {
		ResIterator it = model.listResourcesWithProperty(RDF.type,
				model.getResource(R_RESOURCEOBJECT.getURI()));
		if (it.hasNext()) {
			Resource resourceObject = it.next();
			
			loadAdditional(resourceObject);

			Statement d = resourceObject
					.getProperty(StateModel.P_BINARY_RESOURCE);
			if (d != null) {
				dataURL = URIUtil.parse(d.getResource().getURI());
			}

			Statement t = resourceObject.getProperty(StateModel.P_CHILDREN);
			if (t != null) {
				Seq s = t.getSeq();
				if (s != null && s.size() > 0) {
					// RDF sequences are indexed from 1, so a sequence of size 3 is read at indexes
					// 1, 2 and 3; each entry gives a name and a child location, and the child
					// starts as EXISTS and unloaded.
					for (int i = 1; i < s.size() + 1; i++) {
						Resource r = s.getResource(i);
						String name = getPropertyValue(r, RDF.value);
						URIUtil.ParsedURI uri = URIUtil.parse(getPropertyResource(r,
								StateModel.P_CHILD));
						resourceMap.put(name, createObject(this, uri, name));
					}
				}
			}
		} else {
			Assert.isTrue(false, "Could not find StateModel in Jena Model");
		}
	}

	protected void loadAdditional(Resource resourceObject) {

	}

	/**
	 * Mirrors loadModel: the subject is this node's location, or an empty URI before the first
	 * flush, and it carries the payload link and the ordered children.
	 */
	protected final Model toModel() {
		Model model = RRMModel.initialiseRRMModel();
		Resource resource = model.createResource(
				jtsURL == null ? "" : jtsURL.toString(), model
						.getResource(R_RESOURCEOBJECT.getURI()));
		saveAdditional(resource);
		if (dataURL != null) {
			resource.addProperty(P_BINARY_RESOURCE,
					model.createResource(dataURL.toString()));
		}

		if (!resourceMap.isEmpty()) {
			Seq seq = resource.getModel().createSeq();
			for(Map.Entry<String, ResourceObject> ros : resourceMap.entrySet()){
				String name = ros.getKey();
				ResourceObject ro = ros.getValue();
				Resource r = model.createResource();
				r.addProperty(RDF.value, name);
				// A child that has not been flushed yet has no location and is written with its
				// name only.
				if (ro.getLocation() != null) {
					r.addProperty(StateModel.P_CHILD,
							model.getResource(ro.getLocation().toString()));
				}
				seq.add(r);
			}
			resource.addProperty(StateModel.P_CHILDREN, seq);
			return model;
		} else {
			return model;
		}
	}

	protected void saveAdditional(Resource resourceObject) {
	}

	public final URIUtil.ParsedURI getLocation() {
		return jtsURL;
	}

	protected final URIUtil.ParsedURI getLogicalURI() {
		return null; //TODO map this
	}

	/**
	 * Does nothing without a location; each call re-reads storage, replaces the eTag and puts
	 * fresh child objects under the loaded names, replacing any entries with the same names.
	 */
	protected final void load(InternalHttpExecutionContext context) {
		if (jtsURL != null) {
			ResourceData data = ResourceData.retrieve(context, jtsURL.toString());
			
			this.eTag = data.getETag();

			// Parse it as an RRMWrapper as we can't tell what we will get
			Model model = RRMWrapperResource.initialiseRRMModel();
			BaseJenaServiceClient.readStreamIntoModel(jtsURL.toString(), model,
					data.getStream());
			loadModel(model);
			changeState(State.EXISTS);
			loaded = true;
		}
	}

	/**
	 * An unknown name marks this node PENDING_CHANGE and adds a NEW child with no location; a
	 * known child is reloaded first. The data is copied without its eTag, and for an existing
	 * child setData keeps that child's previous eTag.
	 */
	public ResourceObject setChild(String name, ResourceData data, InternalHttpExecutionContext context) {
		if (!loaded) {
			load(context);
		}
		ResourceObject ro = resourceMap.get(name);
		if (ro == null) {
			changeState(State.PENDING_CHANGE);
			ro = createObject(this, null, name);
			resourceMap.put(name, ro);
		} else {
			ro.load(context);
		}
		if (data == null) {
			ro.setData(data);
		} else {
			ro.setData(new ResourceData(data.getContentType(), data.getStream()));
		}
		return ro;
	}

	/**
	 * The anonymous subclass forwards the storage area mapping to the parent, so every descendant
	 * creates resources in the area of the node that created the tree.
	 */
	protected ResourceObject createObject(final ResourceObject parent, URIUtil.ParsedURI uri, String name) {
		ResourceObject ro = new ResourceObject(parent,uri) {
			@Override
			protected String getStorageAreaMapping() {return parent.getStorageAreaMapping();};
		};
		// name is only used in terms of ResourceObject
		ro.name = name;
		return ro;
	}

	public final String getName() {
		return name;
	}

	/**
	 * The child stays in the map, marked PENDING_DELETE, until flush drops it; marking this node
	 * PENDING_CHANGE makes flush rewrite its description without the child.
	 */
	protected final void removeChild(String name) {
		ResourceObject ro = resourceMap.get(name);
		Assert.isNotNull(ro,"Resource not found");
		changeState(State.PENDING_CHANGE);
		ro.delete();
	}

	protected final ResourceObject getChild(String name) {
		ResourceObject ro = resourceMap.get(name);
		return ro;
	}

	/**
	 * Matches a segment against the last segment of each location, not against child names, and
	 * checks this node first, so a segment equal to this node's own segment resolves to itself.
	 */
	private final ResourceObject getByChildSlug(String name, InternalHttpExecutionContext context) {
		if (name == null) {
			return null;
		}
		// Check if we're the resource
		if (name.equals(getLocation().toPath().lastSegment())) {
			return this;
		}
		// Look at our kids
		Collection<ResourceObject> children = getChildren(context);
		for(ResourceObject child : children ) {
			if (name.equals(child.getLocation().toPath().lastSegment())) {
				return child;
			}
		}
		return null;

	}

	public final Collection<ResourceObject> getChildren(InternalHttpExecutionContext context) {
		if (!loaded) {
			load(context);
		}

		return resourceMap.values();
	}

	/**
	 * Each segment is resolved from the previous result, so "a/b" looks up "a" here and then "b"
	 * under that match; any miss returns null, and a path without segments returns this node.
	 */
	public final ResourceObject getChildByPath(String path, InternalHttpExecutionContext context) {
		if (!loaded) {
			load(context);
		}
		Path p = new Path(path);
		String[] segments = p.segments();
		ResourceObject root = this;
		for (int i = 0; i < segments.length; i++) {
			root = root.getByChildSlug(segments[i],context);
			if (root == null) {
				break;
			}
		}
		return root;
	}

	/**
	 * A NEW node returns its in-memory data; otherwise the payload is fetched from storage, and
	 * forceLastState set to true allows this while changes are still pending.
	 */
	protected final ResourceData getData(boolean forceLastState, InternalHttpExecutionContext context) {
		if (!loaded) {
			load(context);
		}
		if (state == State.NEW) {
			return this.data;
		}
		if (state == State.DELETED) {
			Assert.isTrue(false,"Has been deleted");
		}
		if (forceLastState == false) {
			if (state != State.EXISTS) {
				Assert.isTrue(false,"About has been deleted or has uncommited changes");
				return null;
			}
		}

		if (dataURL == null) {
			// This is a container so no data
			return null;
		} else {
		    ResourceData data = ResourceData.retrieve(context,dataURL.toString());
		    return data;
		}
	}

	@Override
	public String toString() {
		Model m = toModel();
		return RDFWriterUtil.serializeModelToString(RRMRequirements.getWriter(m), m, "");
	}
    
    // Create a resource with a random name under the given path
    public ResourceObject createData(String path, ResourceData data, InternalHttpExecutionContext context) {
    	ResourceObject obj = getChildByPath(path,context);
    	if (obj == null) {
    		throw new RuntimeException("Path not found");
    	}
    	// A random UUID name makes a clash with an existing child unlikely, so setChild almost
    	// always adds a NEW child.
    	return obj.setChild(UUID.randomUUID().toString(), data,context);
    }

    public final ResourceData getData(InternalHttpExecutionContext context) {
    	return getData(false,context);
    }

    // Get the data specified by that path
    public ResourceData getData(String path, InternalHttpExecutionContext context) {
    	ResourceObject obj = getChildByPath(path,context);
    	if (obj == null) {
    		throw new RuntimeException("Path not found");
    	}
    	return obj.getData(context);
    }

    public void deleteUserData(String path, InternalHttpExecutionContext context) {
    	ResourceObject ro = getChildByPath(path,context);
    	if (ro == null) {
    		throw new RuntimeException("Path not found");
    	}
    	// Deletion goes through the parent so that the parent is also marked changed and rewritten
    	// without the child at flush.
    	ro.parent.removeChild(ro.getName());
    }

    public ResourceObject updateData(String path, ResourceData data, InternalHttpExecutionContext context) {
    	ResourceObject obj = getChildByPath(path,context);
    	if (obj == null) {
    		throw new RuntimeException("Path not found");
    	}
    	// The target is reloaded before its data is set so its eTag and child map reflect storage
    	// first.
    	obj.load(context);
    	obj.setData(data);
    	return obj;
    }

    public URIUtil.ParsedURI getDataLocation(InternalHttpExecutionContext context) {
    	// Reloads on every call; for a node without a location nothing is read and the current
    	// dataURL, possibly null, is returned.
    	this.load(context);
    	return dataURL;
    }

}
