/*
 * Keeps the attributes of a set of item types as a dependency graph and answers questions on it.
 * The constructor makes one Node per attribute identifier and then, for each attribute that
 * declares dependent attributes through a Profile, links its node both ways to every attribute
 * named anywhere in that profile tree. fringeFor uses a layered topological pass over this graph,
 * and buildInitProfile expands a profile so it also names the attributes its attributes depend on.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojo.util.TypedJSSet;

public class AttributeRegistry extends DojoObject {
	
	public static class ResolvedItemType extends DojoObject implements IMappable {
		private final String fIdentifier;
		private final JSMap<Attribute> fAttributes;
		public ResolvedItemType(String identifier) {
			fIdentifier = identifier;
			fAttributes = new JSMap<Attribute>();
		}
		
		public void addAttribute(Attribute attribute) {
			// Attribute ids must be unique within one item type; the assertion checks this before
			// the entry is stored.
			assert ! fAttributes.contains(attribute.getAttrId());
			fAttributes.put(attribute.getAttrId(), attribute);
		}
		
		public String getIdentifier() { return fIdentifier; }
		public Attribute[] getAttributes() { return fAttributes.values(); }
	}
	
	/**
	 * Graph node for one attribute identifier; fDependsOn and fIsDependedBy start empty and are
	 * grown in place by the registry constructor, so each edge is stored on both ends.
	 */
	private static class Node extends DojoObject implements IMappable {
		private final Node[] fDependsOn;
		private final Attribute fAttribute;
		private final Node[] fIsDependedBy;
		
		Node(Attribute attribute) {
			fAttribute = attribute;
			fDependsOn = new Node[0];
			fIsDependedBy = new Node[0];
		}
		
		public String getIdentifier() { return fAttribute.getAttrId(); }
	}
	
	public interface IAttributeFilter extends IJSFunction {
		boolean include(Attribute attr);
	}
	
	private final JSMap<Node> fNodeRegistry;
	private final JSMap<ResolvedItemType> fItemTypes;
	
	public AttributeRegistry(ResolvedItemType[] itemTypes) {
		fNodeRegistry = new JSMap<Node>();
		fItemTypes = new JSMap<ResolvedItemType>();
		for (ResolvedItemType itemType : itemTypes) {
			fItemTypes.put(itemType.getIdentifier(), itemType);
		}
		// Get all the attributes of the types
		for (ResolvedItemType itemType : fItemTypes.values()) {
			for (Attribute attribute : itemType.getAttributes()) {
				Node attrNode = new Node(attribute);
				Node otherNode = fNodeRegistry.get(attrNode.getIdentifier());
				// The same id may appear in several item types, and the later node replaces the
				// earlier one, but a client-side attribute must not share its id with any other
				// attribute.
				if (otherNode != null && 
						(otherNode.fAttribute instanceof ClientSideAttribute ||
							attrNode.fAttribute instanceof ClientSideAttribute)) {
					throw new RuntimeException("CLIENT SIDE ATTRIBUTE IDs MUST BE *UNIQUE*"); //$NON-NLS-1$
				}
				fNodeRegistry.put(attrNode.getIdentifier(), attrNode);
			}
		}
		// Edges are added in a second pass so that every node exists before any dependency is
		// looked up.
		for (ResolvedItemType itemType : fItemTypes.values()) {
			for (Attribute attribute : itemType.getAttributes()) {
				if (attribute instanceof IAttributeDependent) {
					Node node = fNodeRegistry.get(attribute.getAttrId());
					Profile dependentProfile = ((IAttributeDependent) attribute).getDependentAttributes();
					addProfileRecursive(node, dependentProfile);
				}
			}
		}
	}
	
	/**
	 * Every attribute named in the profile, at any depth, becomes a direct dependency of node
	 * itself, not of the attribute whose sub-profile named it.
	 */
	private void addProfileRecursive(Node node, Profile dependentProfile) {
		JSMap<Profile> data = dependentProfile.getData();
		for (String attrId : data.keys()) {
			Node other = getNode(attrId);
			
			JSArrays.push(node.fDependsOn, other);
			JSArrays.push(other.fIsDependedBy, node);
			
			Profile subProfile = data.get(attrId);
			if (subProfile != null) {
				addProfileRecursive(node, subProfile);
			}
		}
	}
	
	private Node getNode(String attrId) {
		return fNodeRegistry.get(attrId);
	}
	
	public Attribute getAttribute(String attrId) {
		Node node = getNode(attrId);
		return node == null ? null : node.fAttribute;
	}
	
	/**
	 * doBuildInitProfile empties and replaces the data of the profile it is given, so it runs on
	 * the result of p.doClone() instead of on p.
	 */
	public Profile buildInitProfile(Profile p) {
		Profile result = p.doClone();
		doBuildInitProfile(result);
		return result;
	}

	/**
	 * Returns the requested attributes that depend on no other requested attribute; for A
	 * depending on B with both requested, the result is [B].
	 */
	public Attribute[] fringeFor(Attribute[] attributes) {
		TypedJSSet<Node> requestedNodes = new TypedJSSet<Node>();
		for (Attribute attr : attributes) {
			requestedNodes.add(fNodeRegistry.get(attr.getAttrId()));
		}
		return (buildLayers(requestedNodes, true))[0];
	}
	
	/**
	 * Layering: count each node's dependencies inside the set, then repeatedly take the nodes
	 * whose count is zero as one layer and lower the counts of their dependents that are in the
	 * set.
	 */
	private Attribute[][] buildLayers(TypedJSSet<Node> includedNodes, boolean stopAtFirstLevel)
	{
		TypedJSMap<Node, Integer> dependenciesCount = new TypedJSMap<Node, Integer>();
		for (String identifier : includedNodes.keys()) {
			final Node node = fNodeRegistry.get(identifier);
			int cnt = 0;
			for (Node other : node.fDependsOn) {
				if (includedNodes.contains(other)) {
					cnt ++;
				}
			}
			dependenciesCount.put(node, cnt);
		}
		
		Attribute[][] result = JSArrays.create();
		int remainingNodes = includedNodes.keys().length;
		while (remainingNodes > 0) {
			Node[] chosen = JSArrays.create();
			
			for (String identifier : dependenciesCount.keys()) {
				if (dependenciesCount.get(identifier) == 0) {
					JSArrays.push(chosen, fNodeRegistry.get(identifier));
				}
			}
			
			// Removal and decrement happen only after the whole layer is chosen, so nodes freed by
			// this layer land in the next one.
			for (Node node : chosen) {
				dependenciesCount.remove(node);
				for (Node other : node.fIsDependedBy) {
					if (includedNodes.contains(other)) {
						dependenciesCount.put(other, dependenciesCount.get(other) - 1);
					}
				}
			}
			
			Attribute[] level = JSArrays.create();
			for (Node node : chosen) {
				JSArrays.push(level, node.fAttribute);
			}
			JSArrays.push(result, level);
			remainingNodes -= chosen.length;
			// With stopAtFirstLevel only the first layer is built: the nodes with no dependency
			// inside the set.
			if (stopAtFirstLevel) {
				return result;
			}
		}
		return result;
	}
	
	private void doBuildInitProfile(Profile p) {
		JSMap<Profile> toDo = p.getData();
		JSMap<Profile> done = new JSMap<Profile>();

		while (toDo.keys().length > 0) {
			String inAttr = toDo.keys()[0];
			Profile inAttrProfile = toDo.get(inAttr);
			toDo.remove(inAttr);
			Attribute attribute = getAttribute(inAttr);
			if (attribute != null) {
				if (attribute instanceof IAttributeDependent) {
					Profile dependentProfile = ((IAttributeDependent) attribute).getDependentAttributes();
					JSMap<Profile> dependentProfileData = dependentProfile.getData();
					for (String dependentAttr : dependentProfileData.keys()) {
						// A dependency already done gets the new sub-profile mixed into its
						// existing one, or takes it as is when done holds null; one not yet done
						// is queued, replacing any entry already waiting under that id.
						if (done.contains(dependentAttr)) {
							Profile profile = done.get(dependentAttr);
							if (profile != null) {
								done.put(dependentAttr, profile.mixin(dependentProfileData.get(dependentAttr)));
							} else {
								// nothing to merge.
								done.put(dependentAttr, dependentProfileData.get(dependentAttr));
							}
						} else {
							toDo.put(dependentAttr, dependentProfileData.get(dependentAttr));
						}
					}
				}
				done.put(inAttr, inAttrProfile);
			}
		}		
		// Example: data {A: null}, where A depends on {B: null} and B is known with no
		// dependencies, gives done {A: null, B: null}.
		p.setData(done);

		// Process the sub profiles recursively.
		for (String attr : done.keys()) {
			Profile subProfile = done.get(attr);
			if (subProfile != null) {
				doBuildInitProfile(subProfile);
			}
		}
	}
}
