/*
 * Collects the elements of a ReqIF exchange into maps keyed by identifier or reference, plus lists
 * for elements that have no key. Parsing code fills it through the add methods, and later code
 * reads it through getters that mostly return the live maps and lists. Several packages can be
 * combined into one with mergeReqIfPackages. The lookup methods at the end chain together: a
 * wrapped resource name leads to its wrapper spec object, that object leads to the specification
 * holding it, and that specification's long name leads to a matching asset folder.
 */
package com.ibm.rdm.fronting.server.common.reqif;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Representation of a REQIF package containing everything defined within a REQIF tag
 */
public class ReqIfPackage {
	/**
	 * The linked maps keep insertion order, so list getters and scans over types, spec objects,
	 * specifications and relation groups see elements in the order they were added; the plain hash
	 * maps below give no fixed order.
	 */
	private final LinkedHashMap<String, DataType>	dataTypes						= Maps.newLinkedHashMap();
	private final LinkedHashMap<String, SpecObjectType> specObjectTypes 				= Maps.newLinkedHashMap();
	private final ArrayList<LinkType>				linkTypes						= Lists.newArrayList();
	/**
	 * Declared as HashMap but built as a LinkedHashMap, so getSpecObjects and the spec object scan
	 * in getWrapperObjectForWrappedResourceViaPrimaryText follow insertion order.
	 */
	private final HashMap<String, SpecObject>		specObjects						= Maps.newLinkedHashMap();
	private final ArrayList<SpecRelation>			specRelations					= Lists.newArrayList();
	private final ArrayList<ReqIFView>				views							= Lists.newArrayList();
	private final HashMap<String, Specification>	specifications					= Maps.newLinkedHashMap();
	private final HashMap<String, RelationGroup>	relationGroups					= Maps.newLinkedHashMap();
	/**
	 * Keyed by attribute definition ref rather than by the extension's own identifier, which lets
	 * getAttrDefExtensionIdentifierFromSameAs return the key as the definition identifier.
	 */
	private final HashMap<String, AttributeDefinitionExtension>	attributeDefinitionExtension	= Maps.newHashMap();
	private final HashMap<String, DatatypeDefinitionExtension>	datatypeDefinitionExtension		= Maps.newHashMap();
	private final HashMap<String, SpecObjectTypeExtension>		specObjectTypeExtension			= Maps.newHashMap();
	private final HashMap<String, SpecObjectExtension>			specObjectExtension				= Maps.newHashMap();
	private final ArrayList<SpecObjectExtensionsExternalLinkSet>		specObjectExternalLinks			= Lists.newArrayList();
	private final HashMap<String, SpecRelationExtension>		specRelationExtension			= Maps.newHashMap();
	private final HashMap<String, LinkTypeExtension>				linkTypeExtension			    = Maps.newHashMap();
	private final HashMap<String, Folder>           folders = Maps.newHashMap();
	private final HashMap<String, Tag>           tags = Maps.newHashMap();
	private final ArrayList<TagAssociation>     tagAssociations = Lists.newArrayList();
	private final HashMap<String, WrappedResource>  wrappedResources = Maps.newHashMap();
	private final HashMap<String, CoreSpecObject>   coreSpecObjects = Maps.newHashMap();
	private final HashMap<String, Diagram>       diagrams = Maps.newHashMap();
	private final HashMap<String, DiagramImage>       diagramImages = Maps.newHashMap();
	private ApplicationInfoExtension applicationInformation;
	private ReqIFHeader header;
	private FolderHierarchy rootFolderHierarchy;

	/**
	 * The keyed add methods use put, so adding a second element with the same identifier silently
	 * replaces the first, while the list-based add methods keep duplicates.
	 */
	public void addDataType(DataType dataType) {
		dataTypes.put(dataType.getIdentifier(), dataType);
	}

	public void addSpecObjectType(SpecObjectType specObjectType) {
		specObjectTypes.put(specObjectType.getIdentifier(), specObjectType);
	}

	public void addLinkType(LinkType linkType) {
		linkTypes.add(linkType);
	}

	public void addSpecObject(SpecObject so) {
		specObjects.put(so.getIdentifier(), so);
	}

	public SpecObject getSpecObject(String specObjectIdentifier) {
		return specObjects.get(specObjectIdentifier);
	}

	public void addSpecRelation(SpecRelation sr) {
		specRelations.add(sr);
	}

	public void addSpecification(Specification specification) {
		specifications.put(specification.getIdentifier(), specification);
	}

	public void addView(ReqIFView v) {
		views.add(v);
	}

	public void addRelationGroup(RelationGroup rg) {
		relationGroups.put(rg.getIdentifier(), rg);
	}

	/**
	 * A second extension for an already known attribute definition is merged into the stored one
	 * instead of replacing it. Only matching, sameAs and the shared definition ref are copied, and
	 * only when non-null and non-empty. For example, if the stored entry has sameAs "x" and the
	 * new one has sameAs "" and matching "m", the entry keeps "x" and gains "m"; the new object
	 * itself is not stored.
	 */
	public void addAttributeDefinitionExtension(AttributeDefinitionExtension ad) {
		if(attributeDefinitionExtension.get(ad.getAttributeDefinitionRef()) ==  null) {
			attributeDefinitionExtension.put(ad.getAttributeDefinitionRef(), ad);
		} else {
			 AttributeDefinitionExtension existingDef = attributeDefinitionExtension.get(ad.getAttributeDefinitionRef());
			 if(ad.getMatching() != null && !ad.getMatching().equals("")) {
				 existingDef.setMatching(ad.getMatching());
			 }
			 if(ad.getSameAs() != null && !ad.getSameAs().equals("")) {
				 existingDef.setSameAs(ad.getSameAs());
			 }
			 if(ad.getSharedAttributeDefinitionRef() != null && !ad.getSharedAttributeDefinitionRef().equals("")) {
				existingDef.setSharedAttributeDefinitionRef(ad.getSharedAttributeDefinitionRef());
			}
			 attributeDefinitionExtension.put(existingDef.getAttributeDefinitionRef(), existingDef);
		}
	}

	public void addHeader(ReqIFHeader h) {
		header = h;
	}

	/**
	 * Returns a new list of the map values, so adding to or removing from it leaves the package
	 * unchanged, unlike the Map getters, which expose the live maps.
	 */
	public ArrayList<DataType> getDataTypes() {
		return new ArrayList<DataType>(dataTypes.values());
	}
	
	public HashMap<String, DataType> getDataTypesMap() {
		return dataTypes;
	}

	public ArrayList<SpecObjectType> getSpecObjectTypes() {
		return new ArrayList<SpecObjectType>(specObjectTypes.values());
	}
	
	public HashMap<String, SpecObjectType> getSpecObjectTypesMap() {
		return specObjectTypes;
	}

	/**
	 * Returns the live list; changes made by the caller change the package.
	 */
	public ArrayList<LinkType> getLinkTypes() {
		return linkTypes;
	}

	public ArrayList<SpecObject> getSpecObjects() {
		return new ArrayList<SpecObject>(specObjects.values());
	}
	
	public HashMap<String, SpecObject> getSpecObjectsMap() {
		return specObjects;
	}

	public ArrayList<SpecRelation> getSpecRelations() {
		return specRelations;
	}

	public ArrayList<ReqIFView> getViews() {
		return views;
	}

	public ArrayList<Specification> getSpecifications() {
		return new ArrayList<Specification>(specifications.values());
	}
	
	public HashMap<String, Specification> getSpecificationsMap() {
		return specifications;
	}

	public HashMap<String, RelationGroup> getRelationGroupsMap() {
		return relationGroups;
	}

	public HashMap<String, AttributeDefinitionExtension> getAttributeDefinitionExtension() {
		return attributeDefinitionExtension;
	}

	public HashMap<String, SpecObjectTypeExtension> getSpecObjectTypeExtension() {
		return specObjectTypeExtension;
	}
	
	/**
	 * Keyed by the spec type ref, so there is at most one extension per spec object type.
	 */
	public void addSpecObjectTypeExtension(SpecObjectTypeExtension ext) {
		specObjectTypeExtension.put(ext.getSpecTypeRef(), ext);
	}
	
	public HashMap<String, SpecObjectExtension> getSpecObjectExtension() {
		return specObjectExtension;
	}
	
	/**
	 * Keyed by the spec object ref; getWrapperObjectForWrappedResource scans these values.
	 */
	public void addSpecObjectExtension(SpecObjectExtension ext) {
		specObjectExtension.put(ext.getSpecObjectRef(), ext);
	}
	
	public void addSpecRelationExtension(SpecRelationExtension ext) {
		specRelationExtension.put(ext.getSpecRelationRef(), ext);
	}
	
	public HashMap<String, SpecRelationExtension> getSpecRelationExtension() {
		return specRelationExtension;
	}
	

	/**
	 * Replaces any earlier root hierarchy rather than adding a child to it.
	 */
	public void addChildFolder(FolderHierarchy rootFolderHierarchy) {
		this.rootFolderHierarchy = rootFolderHierarchy;
	}

	public HashMap<String, Folder> getFolder() {
		return folders;
	}

	public HashMap<String, Tag> getTags(){
		return tags;
	}

	public ArrayList<TagAssociation> getTagAssociations() {
		return tagAssociations;
	}

	public void addWrappedResource(WrappedResource wrappedResource) {
		wrappedResources.put(wrappedResource.getIdentifier(), wrappedResource);
	}

	public HashMap<String, WrappedResource> getWrappedResources() {
		return wrappedResources;
	}

	public void addFolder(Folder folder) {
		folders.put(folder.getIdentifier(), folder);
	}

	public void addTag(Tag tag) {
		tags.put(tag.getIdentifier(), tag);
	}

	public void addTagAssociation(TagAssociation tagAss) {
		tagAssociations.add(tagAss);
	}


	public void addDiagram(Diagram diagram)
	{
		diagrams.put(diagram.getIdentifier(), diagram);
	}

	public void addDiagramImage(DiagramImage diagramImage)
	{
		diagramImages.put(diagramImage.getIdentifier(), diagramImage);
	}

	public HashMap<String, Diagram> getDiagrams()
	{
		return diagrams;
	}

	public HashMap<String, DiagramImage> getDiagramImages()
	{
		return diagramImages;
	}

	public HashMap<String, CoreSpecObject> getCoreSpecObject() {
		return coreSpecObjects;
	}

	public void addCoreSpecObject(CoreSpecObject coreSpecObject) {
		coreSpecObjects.put(coreSpecObject.getIdentifier(), coreSpecObject);
	}

	public HashMap<String, LinkTypeExtension> getLinkTypeExtension() {
		return linkTypeExtension;
	}

	public void addLinkTypeExtension(LinkTypeExtension ext) {
		linkTypeExtension.put(ext.getSpecTypeRef(), ext);
	}

	public HashMap<String, DatatypeDefinitionExtension> getDatatypeExtension() {
		return datatypeDefinitionExtension;
	}

	public void addDatatypeDefinitionExtension(DatatypeDefinitionExtension ext) {
		datatypeDefinitionExtension.put(ext.getDatatypeDefinitionRef(), ext);
	}

	public ReqIFHeader getHeader() {
		return header;
	}

	public FolderHierarchy getRootFolderHierarchy() {
		return rootFolderHierarchy;
	}

	/**
	 * Later packages win whenever two share a key, because putAll overwrites; list contents are
	 * concatenated in package order. Attribute definition extensions are replaced whole here
	 * rather than field-merged as in addAttributeDefinitionExtension. Diagrams, diagram images,
	 * spec relation extensions and application information are not copied, so they stay empty or
	 * null in the result. The element objects are shared with the source packages, not duplicated.
	 * An empty list yields an empty package with a null header.
	 */
	public static ReqIfPackage mergeReqIfPackages(List<ReqIfPackage> reqIfPackageList) {
		ReqIfPackage newReqIfPackage = new ReqIfPackage();

		for (ReqIfPackage currentPackage : reqIfPackageList) {
			newReqIfPackage.dataTypes.putAll(currentPackage.dataTypes);
			newReqIfPackage.specObjects.putAll(currentPackage.specObjects);
			newReqIfPackage.specObjectTypes.putAll(currentPackage.specObjectTypes);
			newReqIfPackage.linkTypes.addAll(currentPackage.linkTypes);
			newReqIfPackage.specRelations.addAll(currentPackage.specRelations);
			newReqIfPackage.views.addAll(currentPackage.views);
			newReqIfPackage.specifications.putAll(currentPackage.specifications);
			newReqIfPackage.relationGroups.putAll(currentPackage.relationGroups);
			newReqIfPackage.attributeDefinitionExtension.putAll(currentPackage.attributeDefinitionExtension);
			newReqIfPackage.datatypeDefinitionExtension.putAll(currentPackage.datatypeDefinitionExtension);
			newReqIfPackage.specObjectTypeExtension.putAll(currentPackage.specObjectTypeExtension);
			newReqIfPackage.specObjectExtension.putAll(currentPackage.specObjectExtension);
			newReqIfPackage.linkTypeExtension.putAll(currentPackage.linkTypeExtension);
			newReqIfPackage.folders.putAll(currentPackage.folders);
			newReqIfPackage.tags.putAll(currentPackage.tags);
			newReqIfPackage.tagAssociations.addAll(currentPackage.tagAssociations);
			newReqIfPackage.wrappedResources.putAll(currentPackage.wrappedResources);
			newReqIfPackage.coreSpecObjects.putAll(currentPackage.coreSpecObjects);
			newReqIfPackage.specObjectExternalLinks.addAll(currentPackage.specObjectExternalLinks);

			// Header and root hierarchy come from the last package that has one; a later null does
			// not clear an earlier value.
			if(currentPackage.header != null) {
				newReqIfPackage.header = currentPackage.header;
			}

			if(currentPackage.rootFolderHierarchy != null) {
				newReqIfPackage.rootFolderHierarchy = currentPackage.rootFolderHierarchy;
			}

		}

		return newReqIfPackage;
	}

	public void addSpecObjectExternalLinks(SpecObjectExtensionsExternalLinkSet externalLinkSet) {
		specObjectExternalLinks.add(externalLinkSet);
	}

	public  ArrayList<SpecObjectExtensionsExternalLinkSet> getSpecObjectExternalLinks() {
		return specObjectExternalLinks;
	}

	public void addApplicationInfo(ApplicationInfoExtension applicationInformation) {
		this.applicationInformation = applicationInformation;
	}

	/**
	 * Retrieves the Object matching the passed identifier.  Can be passed any "folderable"
	 * object (Specification, SpecObject, CoreSpecObject)
	 * @param childSpecObID identifier of the folderable object
	 * @return Folderable object matching passed identifier
	 */
	public IFolderable getFolderableObject(String childSpecObID) {
		// Checks spec objects first, then core spec objects, then specifications, so if one
		// identifier is in more than one map, the spec object wins.
		IFolderable folderableObject = null;
		folderableObject = (IFolderable)getSpecObjectsMap().get(childSpecObID);
		if (folderableObject == null) {
			folderableObject = (IFolderable)getCoreSpecObject().get(childSpecObID);
		}
		if (folderableObject == null) {
			folderableObject = (IFolderable)getSpecificationsMap().get(childSpecObID);
		}

		return folderableObject;
	}

	/**
	 * This is a convenience function to get the parent folder of the passed
	 * identifier
	 * @param identifier identifier of the folderable object
	 * @return parent folder URI, or null if no folderable object matches
	 */
	public String getParentFolderForIdentifier(String identifier) {
		String parentFolder = null;
		IFolderable folderableObject = getFolderableObject(identifier);
		// Null can also be returned when an object is found but has no parent folder URI.
		if (folderableObject != null)
			parentFolder = folderableObject.getParentFolderUri();

		return parentFolder;
	}

	/**
	 * Returns the value or URI for the SpecObject with the passed SpecType
	 * Ref. Once a value is found, it will stop searching and return the value.
	 * If there is more than one, only the first one found will be returned.
	 *
	 * @param specObjectIdentifier identifier of the SpecObject
	 * @param typeIdentifier identifier of the type
	 * @return the value found for the type
	 */
	public String getSpecObjectValueForType(String specObjectIdentifier, String typeIdentifier) {
		String specObjectActualValue = null;
		// The identifier must name a stored spec object: an unknown one gives null here, and the
		// next call throws NullPointerException.
		SpecObject specObject = getSpecObject(specObjectIdentifier);
		specObjectActualValue = specObject.getSpecObjectValueForType(typeIdentifier);
		return specObjectActualValue;
	}

	/**
	 * This method will return the VALUE (or URI) for the attribute that has a SAMEAS
	 * value that matches passed in sameAsValue.  This 2 step process is used as the
	 * SpecObject contains references to the AttributeDefinitionExtension and the
	 * SAMEAS is found on this extension
	 *
	 * @param specObjectIdentifier identifier of the SpecObject
	 * @param attributeSameAsValue SAMEAS value of the attribute
	 * @return the attribute value
	 */
	public String getAttributeValueFromSameAs(String specObjectIdentifier, String attributeSameAsValue) {
		// When no extension has the given SAMEAS, a null definition identifier is passed on to the
		// spec object lookup.
		String attributeDefinition = getAttrDefExtensionIdentifierFromSameAs(attributeSameAsValue);
		String attributeValue = getSpecObjectValueForType(specObjectIdentifier, attributeDefinition);
		return attributeValue;
	}

	/**
	 * Fetches the AttributeDefinition Identifier from the AttributeDefinitionExtension with a SAMEAS
	 * matching the passed in sameAsValue
	 *
	 * @param sameAsValue SAMEAS value to match
	 * @return the AttributeDefinition identifier, or null if none matches
	 */
	public String getAttrDefExtensionIdentifierFromSameAs(String sameAsValue) {
		String attributeDefinitionIdentifier = null;
		String attributeDefinitionExtensionSameAs;

		// The extension map has no fixed iteration order, so when several extensions share the
		// same SAMEAS value, which key is returned is not determined. Entries without a SAMEAS are
		// skipped, and a null sameAsValue never matches.
		Iterator<Map.Entry<String, AttributeDefinitionExtension>> it = getAttributeDefinitionExtension().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, AttributeDefinitionExtension> pair = it.next();
			AttributeDefinitionExtension attrDefExtension = pair.getValue();
			attributeDefinitionExtensionSameAs = attrDefExtension.getSameAs();
			if(attributeDefinitionExtensionSameAs!=null){
				if(attributeDefinitionExtensionSameAs.equals(sameAsValue))
				{
					attributeDefinitionIdentifier = pair.getKey();
					break;
				}
			}
		}
		return attributeDefinitionIdentifier;
	}

	public ApplicationInfoExtension getApplicationInformation() {
		return applicationInformation;
	}
	
	/**
	 * True exactly when addApplicationInfo or setApplicationInformation has stored a non-null
	 * value; both setters have the same effect.
	 */
	public boolean hasApplicationInformation() {
		boolean hasAppInfo = false;
		if (this.applicationInformation != null) {
			hasAppInfo = true;
		}
		return hasAppInfo;
	}

	public void setApplicationInformation(ApplicationInfoExtension applicationInformation) {
		this.applicationInformation = applicationInformation;
	}

	/**
	 * Matches when the text after the last '/' of the folder description equals the specification
	 * name and the long name is that name followed by " artifacts". For example, description
	 * "a/b/Reqs" with long name "Reqs artifacts" matches "Reqs". A description without '/' gives
	 * lastIndexOf -1, so substring(0) compares the whole description.
	 */
	public boolean folderMatchesSpecification(Folder folder, String specificationName) {
		boolean match = false;
		String folderDesc = folder.getDescription();
		// A null description throws NullPointerException here; the long name is only read when the
		// description part already matches.
		String folderDescPart = folderDesc.substring(folderDesc.lastIndexOf('/')+1);
		if(folderDescPart.equals(specificationName) && folder.getLongName().equals(specificationName + " artifacts")) {
			match = true;
		}
		return match;
	}

	public Optional<String> getAssetFolderForSpecification(String specificationIdentifier) {
		Optional<String> assetFolderIdentifier = Optional.absent();
		// The identifier must name a stored specification; an unknown one leads to a
		// NullPointerException on the next line.
		Specification specification = specifications.get(specificationIdentifier);
		String specLongName = specification.getLongName();
		Set<Map.Entry<String, Folder>> set = folders.entrySet();
		Iterator<Map.Entry<String, Folder>> folderIterator = set.iterator();
		// Folders are in a hash map, so if more than one folder matches, which one is returned is
		// not determined.
		while(folderIterator.hasNext()) {
			Map.Entry<String, Folder> mapEntry = folderIterator.next();
			Folder folder = mapEntry.getValue();
			if(this.folderMatchesSpecification(folder, specLongName)) {
				assetFolderIdentifier = Optional.of(folder.getIdentifier());
				break;
			}
		}
		return assetFolderIdentifier;
	}

	public Optional<String> getSpecificationForSpecObject(String specObjectIdentifier) {
		Optional<String> specificationIdentifier = Optional.absent();
		Set<Map.Entry<String, Specification>> set = specifications.entrySet();
		Iterator<Map.Entry<String, Specification>> specIterator = set.iterator();
		// Specifications are scanned in insertion order, so when a spec object appears in several
		// specifications, the first one added is reported.
		while(specIterator.hasNext()) {
			Map.Entry<String, Specification> mapEntry = specIterator.next();
			Specification spec = mapEntry.getValue();
			if(spec.containsSpecObject(specObjectIdentifier)) {
				specificationIdentifier = Optional.of(spec.getIdentifier());
				break;
			}
		}
		return specificationIdentifier;
	}

	/**
	 * Three lookups in a row: wrapper spec object, then the specification containing it, then that
	 * specification's asset folder. If any step finds nothing, absent is returned.
	 */
	public Optional<String> getAssetFolderForWrappedResource(String wrappedResourceName, String primaryTextUrl) {
		Optional<String> assetFolderIdentifier = Optional.absent();
		Optional<String> wrapperObjectIdentifier = this.getWrapperObjectForWrappedResource(wrappedResourceName, primaryTextUrl);
		if(wrapperObjectIdentifier.isPresent()) {
			Optional<String> specificationIdentifier = this.getSpecificationForSpecObject(wrapperObjectIdentifier.get());
			if(specificationIdentifier.isPresent()) {
				assetFolderIdentifier = this.getAssetFolderForSpecification(specificationIdentifier.get());
			}
		}
		return assetFolderIdentifier;
	}

	/**
	 * Fallback used when no spec object extension names the wrapper. For each spec object, it
	 * reads the attribute whose extension SAMEAS equals primaryTextUrl and looks for the literal
	 * text src="name" in it; for name "img.png", it searches for src="img.png". Each spec object
	 * triggers a new scan of all attribute definition extensions.
	 */
	public Optional<String> getWrapperObjectForWrappedResourceViaPrimaryText(String wrappedResourceName, String primaryTextUrl) {
		Optional<String> specObjectIdentifier = Optional.absent();
		Set<Map.Entry<String, SpecObject>> set = specObjects.entrySet();
		Iterator<Map.Entry<String, SpecObject>> specIterator = set.iterator();
		while(specIterator.hasNext()) {
			Map.Entry<String, SpecObject> mapEntry = specIterator.next();
			SpecObject specObject = mapEntry.getValue();
			String attributeValue = getAttributeValueFromSameAs(specObject.getIdentifier(), primaryTextUrl);
			// The null check skips spec objects that have no value for the primary text attribute.
			if(attributeValue != null && attributeValue.contains("src=\"" + wrappedResourceName + "\"")) {
				specObjectIdentifier = Optional.of(specObject.getIdentifier());
				break;
			}
		}
		return specObjectIdentifier;
	}

	public Optional<String> getWrapperObjectForWrappedResource(String wrappedResourceName, String primaryTextUrl) {
		Optional<String> specObjectIdentifier = Optional.absent();
		Set<Map.Entry<String, SpecObjectExtension>> set = specObjectExtension.entrySet();
		Iterator<Map.Entry<String, SpecObjectExtension>> specIterator = set.iterator();
		while(specIterator.hasNext()) {
			Map.Entry<String, SpecObjectExtension> mapEntry = specIterator.next();
			SpecObjectExtension specObjectExtension = mapEntry.getValue();
			// Returns the wrapper ref stored on the extension, not the map key, so the result is
			// the wrapper spec object's identifier as the extension records it.
			String wrapperResourceRef = specObjectExtension.getWrapperResourceID();
			// Extensions without a wrapper ref are skipped before the wrapped resource ID is
			// compared.
			if(wrapperResourceRef !=null && !wrapperResourceRef.isEmpty() && specObjectExtension.getWrappedResourceID().equals(wrappedResourceName)) {
				specObjectIdentifier = Optional.of(wrapperResourceRef);
				break;
			}
		}
		// The slower primary text scan runs only when no extension gives a direct answer.
		if(!specObjectIdentifier.isPresent()) {
			specObjectIdentifier = this.getWrapperObjectForWrappedResourceViaPrimaryText(wrappedResourceName, primaryTextUrl);
		}
		return specObjectIdentifier;
	}

}
