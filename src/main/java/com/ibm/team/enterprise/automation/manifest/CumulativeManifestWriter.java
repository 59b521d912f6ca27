/*
 * Merges a delta-deploy or rollback manifest into the current cumulative manifest and writes the
 * merged result as indented UTF-8 XML. write(OutputStream, ...) uses the isRollback flag to pick
 * one of two merges, then sends SAX events for a manifest element with optional created and
 * updated sections. Containers are matched by name, and resources by the key that
 * getHashMapNameFromResource builds. The merge helpers call removeResource, addResource and
 * setters directly on the Container and Resource objects taken from the input manifests, and they
 * put those same objects into the result.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CumulativeManifestWriter {

	/**
	 * Single shared instance, created lazily by the first getInstance call.
	 */
	private static CumulativeManifestWriter instance;

	private CumulativeManifestWriter() {
	}

	public static final CumulativeManifestWriter getInstance() {
		if (instance == null) {
			instance = new CumulativeManifestWriter();
		}
		return instance;
	}

	/**
	 * Creates the file if it does not exist, writes the merged XML through a FileOutputStream, and
	 * closes that stream after the stream-based write returns.
	 */
	public void write(File file, Manifest deltaManifest,
			Manifest cumulativeMmanifest, boolean isRollback) throws Exception {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream stream = new FileOutputStream(file);
		write(stream, deltaManifest, cumulativeMmanifest, isRollback);
		stream.close();
	}

	/**
	 * When isRollback is true, deltaManifest is read as the rollback manifest; otherwise it is
	 * read as a delta-deploy manifest.
	 */
	public void write(OutputStream stream, Manifest deltaManifest,
			Manifest currentCumulativeMmanifest, boolean isRollback)
			throws Exception {
		Manifest cumulativeManifest;
		if (isRollback) {
			cumulativeManifest = mergerRollbackWithCumulativeManifest(
					deltaManifest, currentCumulativeMmanifest);
		} else {
			cumulativeManifest = mergerDeltaDeployWithCumulativeManifest(
					deltaManifest, currentCumulativeMmanifest);
		}

		StreamResult streamResult = new StreamResult(stream);
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
				.newInstance();
		// The TransformerHandler serializes the SAX events sent below; its Transformer's output
		// properties are set before startDocument is called.
		TransformerHandler hd = tf.newTransformerHandler();
		Transformer serializer = hd.getTransformer();
		serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
		hd.setResult(streamResult);
		hd.startDocument();

		AttributesImpl atts = new AttributesImpl();
		atts.clear();
		// The root type is MANIFEST_REPORT whenever a merge built a new manifest; otherwise it is
		// the type of whichever input manifest the merge returned unchanged.
		atts.addAttribute("", "", "type", "CDATA", cumulativeManifest.getType()); //$NON-NLS-1$ //$NON-NLS-2$
		hd.startElement("", "", "manifest", atts); //$NON-NLS-1$ //$NON-NLS-2$

		Iterator<Container> containerIterator = cumulativeManifest
				.getCreatedContainersIterator();
		// The created and updated sections are written only when they are non-empty, and deleted
		// containers are never written.
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", "created", atts);
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "created");
		}

		containerIterator = cumulativeManifest.getUpdatedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", "updated", atts);
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "updated");
		}

		hd.endElement("", "", "manifest");
		hd.endDocument();
	}

	/**
	 * Writes each container as a container element with name, type and, if non-null, changeType
	 * attributes; each of its resources becomes an empty resource element whose optional
	 * attributes appear only when their values are non-null.
	 */
	private void writeContainers(TransformerHandler hd,
			Iterator<Container> containerIterator) throws SAXException {
		while (containerIterator.hasNext()) {
			// A fresh AttributesImpl is made for each container because the previous container's
			// resource attributes are still in it.
			AttributesImpl atts = new AttributesImpl();
			Container container = containerIterator.next();
			atts.addAttribute("", "", "name", "CDATA", container.getName());
			atts.addAttribute("", "", "type", "CDATA", container.getType());

			String changeType = container.getChangeType();
			if (changeType != null) {
				atts.addAttribute("", "", "changeType", "CDATA",
						container.getChangeType());
			}
			hd.startElement("", "", "container", atts);

			Iterator<Resource> resourcesIterator = container
					.getResourcesIterator();
			while (resourcesIterator.hasNext()) {
				// Cleared before each resource because the object still holds the container's
				// attributes or the previous resource's attributes.
				atts.clear();
				Resource resource = resourcesIterator.next();
				atts.addAttribute("", "", "name", "CDATA", resource.getName());
				atts.addAttribute("", "", "type", "CDATA", resource.getType());
				String size = resource.getSize();
				if (size != null) {
					atts.addAttribute("", "", "size", "CDATA", size);
				}
				String creationTimestamp = resource.getCreationTimestamp();
				if (creationTimestamp != null) {
					atts.addAttribute("", "", "creationTimestamp", "CDATA",
							creationTimestamp);
				}
				String lastModifiedTimestamp = resource
						.getLastModifiedTimestamp();
				if (lastModifiedTimestamp != null) {
					atts.addAttribute("", "", "lastModifiedTimestamp",
							"CDATA", lastModifiedTimestamp);
				}
				String ibmiType = resource.getIbmiType();
				if (ibmiType != null) {
					atts.addAttribute("", "", "IBMiType", "CDATA", ibmiType);
				}
				String ibmiAttr = resource.getIbmiType();
				if (ibmiAttr != null) {
					atts.addAttribute("", "", "IBMiAttribute", "CDATA", ibmiAttr);
				}

				hd.startElement("", "", "resource", atts);
				hd.endElement("", "", "resource");
			}
			hd.endElement("", "", "container");
		}
	}

	/**
	 * Builds a new cumulative manifest in which the rollback's updated and deleted containers are
	 * applied to the current created and updated containers; the rollback's created containers are
	 * not read.
	 */
	private Manifest mergerRollbackWithCumulativeManifest(
			Manifest rollbackManifest, Manifest currentCumulativemanifest) {
		if (rollbackManifest == null) {
			return currentCumulativemanifest;
		}
		Iterator<Container> rollbackUpdatedContainerItr = rollbackManifest
				.getUpdatedContainersIterator();
		Iterator<Container> rollbackDeletedContainerItr = rollbackManifest
				.getDeletedContainersIterator();

		// A rollback that has neither updated nor deleted containers returns the current
		// cumulative object itself, unchanged.
		if (!rollbackUpdatedContainerItr.hasNext()
				&& !rollbackDeletedContainerItr.hasNext()) {
			return currentCumulativemanifest;
		}

		Manifest cumulativeManifest = new Manifest();
		cumulativeManifest.setType(IManifestConstants.MANIFEST_REPORT);

		HashMap<String, Container> rollbackUpdatedContainerHashMap = new HashMap<String, Container>();
		while (rollbackUpdatedContainerItr.hasNext()) {
			Container container = rollbackUpdatedContainerItr.next();
			rollbackUpdatedContainerHashMap.put(container.getName(), container);
		}

		HashMap<String, Container> rollbackDeletedContainerHashMap = new HashMap<String, Container>();
		while (rollbackDeletedContainerItr.hasNext()) {
			Container container = rollbackDeletedContainerItr.next();
			rollbackDeletedContainerHashMap.put(container.getName(), container);
		}

		// Created containers first get the same timestamp and size restores as updated containers,
		// then lose any resources listed in the rollback's deleted containers.
		cumulativeManifest.setCreatedContainers(rollbackCreatedContainers(
				currentCumulativemanifest.getCreatedContainersIterator(),
				rollbackUpdatedContainerHashMap,
				rollbackDeletedContainerHashMap));
		cumulativeManifest.setUpdatedContainers(rollbackUpdatedContainers(
				currentCumulativemanifest.getUpdatedContainersIterator(),
				rollbackUpdatedContainerHashMap));
		return cumulativeManifest;
	}

	/**
	 * Merges a delta deploy into the cumulative manifest; delta created containers go into the
	 * created list and delta updated containers are merged into matching cumulative containers.
	 */
	private Manifest mergerDeltaDeployWithCumulativeManifest(
			Manifest deltaDeployManifest, Manifest currentCumulativemanifest) {
		// With no cumulative manifest, or one with no containers, the delta manifest is returned
		// as it is and keeps its own type.
		if (currentCumulativemanifest == null) {
			return deltaDeployManifest;
		}
		Iterator<Container> currentCumUpdatedContainerItr = currentCumulativemanifest
				.getUpdatedContainersIterator();
		Iterator<Container> currentCumCreatedContainerItr = currentCumulativemanifest
				.getCreatedContainersIterator();

		if (!currentCumUpdatedContainerItr.hasNext()
				&& !currentCumCreatedContainerItr.hasNext()) {
			return deltaDeployManifest;
		}

		Manifest cumulativeManifest = new Manifest();
		cumulativeManifest.setType(IManifestConstants.MANIFEST_REPORT);

		Iterator<Container> deltaUpdatedContainerItr = deltaDeployManifest
				.getUpdatedContainersIterator();
		Iterator<Container> deltaCreatedContainerItr = deltaDeployManifest
				.getCreatedContainersIterator();

		HashMap<String, Container> deltaUpdatedContainerHashMap = new HashMap<String, Container>();
		while (deltaUpdatedContainerItr.hasNext()) {
			Container container = deltaUpdatedContainerItr.next();
			deltaUpdatedContainerHashMap.put(container.getName(), container);
		}

		// Order matters. mergeCreatedContainers takes matched resources out of the delta updated
		// containers and drops emptied containers from the shared map before
		// mergeUpdatedContainers reads that map. As a result, a resource that is created and later
		// updated stays listed under created only.
		cumulativeManifest.setCreatedContainers(mergeCreatedContainers(
				currentCumCreatedContainerItr, deltaCreatedContainerItr,
				deltaUpdatedContainerHashMap));
		cumulativeManifest.setUpdatedContainers(mergeUpdatedContainers(
				currentCumUpdatedContainerItr, deltaUpdatedContainerHashMap));
		return cumulativeManifest;
	}

	/**
	 * Keeps every current container in its order. For a container whose name matches, each current
	 * resource takes the lastModifiedTimestamp and size of the rollback resource with the same
	 * key. Rollback resources with no counterpart are ignored and are not added.
	 */
	private List<Container> rollbackUpdatedContainers(
			Iterator<Container> currentCumContainerItr,
			HashMap<String, Container> rollbackUpdatedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();

		while (currentCumContainerItr.hasNext()) {
			Container currentContainer = currentCumContainerItr.next();

			Container rollbackContainer = rollbackUpdatedContainerHashMap
					.get(currentContainer.getName());

			if (rollbackContainer != null) {
				Iterator<Resource> currentResourceItr = currentContainer
						.getResourcesIterator();
				HashMap<String, Resource> rollbackResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> rollbackUpdatedResourceItr = rollbackContainer
						.getResourcesIterator();

				while (rollbackUpdatedResourceItr.hasNext()) {
					Resource rollabckResource = rollbackUpdatedResourceItr
							.next();
					rollbackResourceHashMap.put(
							getHashMapNameFromResource(rollabckResource),
							rollabckResource);
				}

				while (currentResourceItr.hasNext()) {
					Resource currentResource = currentResourceItr.next();
					Resource rollabckResource = rollbackResourceHashMap
							.get(getHashMapNameFromResource(currentResource));

					if (rollabckResource != null) {
						rollbackResourceHashMap
								.remove(getHashMapNameFromResource(rollabckResource));
						currentResource.setLastModifiedTimestamp(rollabckResource
								.getLastModifiedTimestamp());
						currentResource.setSize(rollabckResource.getSize());
					}
				}
			}

			newContainers.add(currentContainer);
		}

		return newContainers;
	}

	/**
	 * Restores updates through rollbackUpdatedContainers, then removes resources keyed in the
	 * rollback's deleted container of the same name.
	 */
	private List<Container> rollbackCreatedContainers(
			Iterator<Container> currentCreatedContainerItr,
			HashMap<String, Container> rollbackUpdatedContainerHashMap,
			HashMap<String, Container> rollbackDeletedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();

		List<Container> currentCumContainerList = rollbackUpdatedContainers(
				currentCreatedContainerItr, rollbackUpdatedContainerHashMap);

		for (Container currentContainer : currentCumContainerList) {
			Container rollbackContainer = rollbackDeletedContainerHashMap
					.get(currentContainer.getName());

			if (rollbackContainer != null) {
				Iterator<Resource> currentResourceItr = currentContainer
						.getResourcesIterator();
				HashMap<String, Resource> rollbackResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> rollbackDeletedResourceItr = rollbackContainer
						.getResourcesIterator();

				while (rollbackDeletedResourceItr.hasNext()) {
					Resource rollbackResource = rollbackDeletedResourceItr
							.next();
					rollbackResourceHashMap.put(
							getHashMapNameFromResource(rollbackResource),
							rollbackResource);
				}
				// Matches are collected first and removed only after the iteration over the
				// container's resources has finished.
				List<Resource> removeCurrentResources = new ArrayList<Resource>();
				while (currentResourceItr.hasNext()) {
					Resource currentResource = currentResourceItr.next();
					Resource rollbackResource = rollbackResourceHashMap
							.get(getHashMapNameFromResource(currentResource));

					if (rollbackResource != null) {
						removeCurrentResources.add(currentResource);
					}
				}

				for (Resource r : removeCurrentResources) {
					currentContainer.removeResource(r);
				}
			}

			// Only keep those Containers if it has remaining resources.
			if (currentContainer.getResourcesIterator().hasNext()) {
				newContainers.add(currentContainer);
			}
		}

		return newContainers;
	}

	/**
	 * Example: cumulative L1 holds A and B, and delta L1 holds B2 keyed like B plus a new C. L1
	 * ends with A, B2 and C. A delta container L2 that has no cumulative match is appended after
	 * all cumulative containers.
	 */
	private List<Container> mergeUpdatedContainers(
			Iterator<Container> currentCumContainerItr,
			HashMap<String, Container> deltaContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();

		while (currentCumContainerItr.hasNext()) {
			Container currentContainer = currentCumContainerItr.next();
			Container deltaContainer = deltaContainerHashMap
					.get(currentContainer.getName());
			if (deltaContainer != null) {
				// Removing each matched entry leaves only unmatched delta containers in the map,
				// and those are appended at the end; the caller's map is altered as well.
				deltaContainerHashMap.remove(deltaContainer.getName());

				Iterator<Resource> currentResourceItr = currentContainer
						.getResourcesIterator();
				HashMap<String, Resource> deltaResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> deltaUpdatedResourceItr = deltaContainer
						.getResourcesIterator();

				while (deltaUpdatedResourceItr.hasNext()) {
					Resource deltaResource = deltaUpdatedResourceItr.next();
					deltaResourceHashMap.put(
							getHashMapNameFromResource(deltaResource),
							deltaResource);
				}

				// Replacements are collected and applied after the iteration, so the current
				// container is not changed while its iterator is open.
				List<Resource> addCurrentResources = new ArrayList<Resource>();
				List<Resource> removeCurrentResources = new ArrayList<Resource>();

				while (currentResourceItr.hasNext()) {
					Resource currentResource = currentResourceItr.next();
					Resource deltaResource = deltaResourceHashMap
							.get(getHashMapNameFromResource(currentResource));
					if (deltaResource != null) {
						deltaResourceHashMap
								.remove(getHashMapNameFromResource(deltaResource));
						removeCurrentResources.add(currentResource);
						addCurrentResources.add(deltaResource);
					}
				}
				for (Resource r : removeCurrentResources) {
					currentContainer.removeResource(r);
				}

				for (Resource r : addCurrentResources) {
					currentContainer.addResource(r);
				}

				// Delta resources still in the map have no current counterpart, so they are added
				// as new resources.
				Collection<Resource> newDeltaResourceCollection = deltaResourceHashMap
						.values();
				for (Resource newResource : newDeltaResourceCollection) {
					currentContainer.addResource(newResource);
				}
			}
			newContainers.add(currentContainer);
		}
		Collection<Container> newDeltaContainerCollection = deltaContainerHashMap
				.values();
		for (Container newContainer : newDeltaContainerCollection) {
			newContainers.add(newContainer);
		}
		return newContainers;
	}

	/**
	 * The result lists the delta's created containers first, then each cumulative created
	 * container.
	 */
	private List<Container> mergeCreatedContainers(
			Iterator<Container> currentCreatedContainerItr,
			Iterator<Container> deltaCreatedContainerItr,
			HashMap<String, Container> deltaUpdatedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();

		while (deltaCreatedContainerItr.hasNext()) {
			newContainers.add(deltaCreatedContainerItr.next());
		}

		while (currentCreatedContainerItr.hasNext()) {
			Container currentContainer = currentCreatedContainerItr.next();
			Container deltaContainer = deltaUpdatedContainerHashMap
					.get(currentContainer.getName());

			List<Resource> addCurrentResources = new ArrayList<Resource>();
			List<Resource> removeCurrentResources = new ArrayList<Resource>();
			List<Resource> removeDeltaResources = new ArrayList<Resource>();

			if (deltaContainer != null) {
				Iterator<Resource> currentResourceItr = currentContainer
						.getResourcesIterator();
				HashMap<String, Resource> deltaResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> deltaUpdatedResourceItr = deltaContainer
						.getResourcesIterator();

				while (deltaUpdatedResourceItr.hasNext()) {
					Resource deltaResource = deltaUpdatedResourceItr.next();
					deltaResourceHashMap.put(
							getHashMapNameFromResource(deltaResource),
							deltaResource);
				}

				while (currentResourceItr.hasNext()) {
					Resource currentResource = currentResourceItr.next();
					Resource deltaResource = deltaResourceHashMap
							.get(getHashMapNameFromResource(currentResource));
					// A matched delta resource replaces the current one and is also taken out of
					// the delta updated container, so it is not reported again under updated.
					if (deltaResource != null) {
						removeDeltaResources.add(deltaResource);
						removeCurrentResources.add(currentResource);
						addCurrentResources.add(deltaResource);
					}
				}

				for (Resource r : removeDeltaResources) {
					deltaContainer.removeResource(r);
				}

				for (Resource r : removeCurrentResources) {
					currentContainer.removeResource(r);
				}

				for (Resource r : addCurrentResources) {
					currentContainer.addResource(r);
				}

				// A delta updated container whose resources were all absorbed here is dropped from
				// the map, so mergeUpdatedContainers skips it.
				if (!deltaContainer.getResourcesIterator().hasNext()) {
					deltaUpdatedContainerHashMap.remove(deltaContainer
							.getName());
				}
			}
			newContainers.add(currentContainer);
		}

		return newContainers;
	}

	/**
	 * Builds the matching key; for example, name MEMBER1 with IBM i type X gives "MEMBER1 X",
	 * while a null or empty type gives just "MEMBER1".
	 */
	protected String getHashMapNameFromResource(Resource resource) {
		String name = resource.getName();
		String type = resource.getIbmiType();
		if (type != null && !type.equals("")) {
			name = name + " " + type;
		}
		return name;
	}
}
