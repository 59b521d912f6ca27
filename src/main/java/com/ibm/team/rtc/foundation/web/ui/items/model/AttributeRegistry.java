/*
 * Indexes item types and their attributes, and tracks which attributes depend on which. The
 * constructor registers one node per attribute id, then adds dependency edges from each dependent
 * attribute's profile. fringeFor returns the requested attributes that have no dependency inside
 * the request. buildInitProfile expands a profile until it names, at every nesting level, all
 * attributes the named ones depend on.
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
	
	private final JSMap<ResolvedItemType> fItemTypes;
	
	/**
	 * addAttribute asserts that an attribute id is not added twice to the same type.
	 */
	public static class ResolvedItemType extends DojoObject implements IMappable {

		private final String fIdentifier;
		private final JSMap<Attribute> fAttributes;
		
		public ResolvedItemType(String identifier) {
			this.fIdentifier = identifier;
			this.fAttributes = new JSMap<Attribute>();
		}
		
		public void addAttribute(Attribute attribute) {
			assert !this.fAttributes.contains(attribute.getAttrId());
			this.fAttributes.put(attribute.getAttrId(), attribute);
		}

		@Override
		public String getIdentifier() {
			return this.fIdentifier;
		}
		
		public Attribute[] getAttributes() {
			return this.fAttributes.values();
		}
	}
	
	private static class Node extends DojoObject implements IMappable {
		/**
		 * These arrays are final references but grow through JSArrays.push. Each edge is pushed in
		 * both directions.
		 */
		private final Node[] fDependsOn;
		private final Node[] fIsDependedBy;
		private final Attribute fAttribute;
		
		/*package*/ Node(Attribute attribute) {
			this.fAttribute = attribute;
			this.fDependsOn = new Node[0];
			this.fIsDependedBy = new Node[0];
		}
		
		public String getIdentifier() {
			return this.fAttribute.getAttrId();
		}
	}
	
	private final JSMap<Node> fNodeRegistry = new JSMap<Node>();
	
	public AttributeRegistry(ResolvedItemType[] itemTypes) {
		this.fItemTypes = new JSMap<ResolvedItemType>();
		for (ResolvedItemType itemType : itemTypes) {
			this.fItemTypes.put(itemType.getIdentifier(), itemType);
		}
		
		// An attribute id shared by several item types gets a single node, and the last one
		// registered replaces earlier ones. If either attribute is a ClientSideAttribute,
		// construction throws instead.
		for (ResolvedItemType itemType : this.fItemTypes.values()) {
			for (Attribute attribute : itemType.getAttributes()) {
				Node attrNode = new Node(attribute);
				Node otherNode = this.fNodeRegistry.get(attrNode.getIdentifier());
				if (otherNode != null) {
					if ((otherNode.fAttribute instanceof ClientSideAttribute) || (attrNode.fAttribute instanceof ClientSideAttribute)) {
						throw new RuntimeException("CLIENT SIDE ATTRIBUTE IDs MUST BE *UNIQUE*");
					}
				}
				this.fNodeRegistry.put(attrNode.getIdentifier(),attrNode);
			}
		}
		// Edges are added in a second pass, so that every id already resolves through the
		// registry.
		for (ResolvedItemType itemType : this.fItemTypes.values()) {
			for (Attribute attribute : itemType.getAttributes()) {
				if (attribute instanceof IAttributeDependent) {
					Node node = this.fNodeRegistry.get(attribute.getAttrId());
					Profile dependentProfile = ((IAttributeDependent) attribute).getDependentAttributes(); 
					addProfileRecursive(node, dependentProfile);
				}
			}
		}
		
	}

	/**
	 * Nested sub-profiles add edges from the same node, not from the attribute that nests them.
	 * For example, a profile {a: {b}} makes the node depend directly on both a and b.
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
		return this.fNodeRegistry.get(attrId);
	}

	public Attribute getAttribute(String attrId) {
		return this.getNode(attrId).fAttribute;
	}

	public Profile buildInitProfile(Profile p) {
		// Expansion runs on what p.doClone() returns, not on p.
		Profile result = p.doClone(); 
		doBuildInitProfile(result);
		return result;
	}
	
	public interface IAttributeFilter extends IJSFunction {
		public boolean include(Attribute attribute);
	}
	
	/**
	 * Returns only the first layer. If a depends on b and both are requested, the result is [b].
	 * Duplicate requests collapse in the set.
	 */
	public Attribute[] fringeFor(Attribute[] attributes) {
		TypedJSSet<Node> requestedNodes = new TypedJSSet<AttributeRegistry.Node>();
		for (Attribute attr : attributes) {
			requestedNodes.add(this.fNodeRegistry.get(attr.getAttrId()));
		}
		return this.buildLayers(requestedNodes, true)[0];
	}
		
	/**
	 * Layers nodes topologically. A node's count is the number of its dependencies in the set,
	 * repeated edges included. Decrements along fIsDependedBy repeat the same way, so the counts
	 * still reach zero.
	 */
	private Attribute[][] buildLayers(TypedJSSet<Node> includedNodes, boolean stopAtFirstLevel) {
		TypedJSMap<Node, Integer> dependenciesCount = new TypedJSMap<Node, Integer>();
		for (String identifier : includedNodes.keys()) {
			Node node = this.fNodeRegistry.get(identifier);
			int cnt = 0;
			for (Node other : node.fDependsOn) {
				if (includedNodes.contains(other)) {
					cnt++;
				}
			}
			dependenciesCount.put(node, cnt);
		}
		Attribute[][] result = JSArrays.create();
		int remainingNodes = includedNodes.keys().length;
		while (remainingNodes > 0) {
			Node[] chosen = JSArrays.create();
			// A layer takes only the nodes whose count is zero at the start of the round. Nodes
			// freed by this round's removals wait for the next round.
			for (String identifier : dependenciesCount.keys()) {
				if (dependenciesCount.get(identifier) == 0) {
					JSArrays.push(chosen, this.fNodeRegistry.get(identifier));
				}
			}
			for (Node node : chosen) {
				dependenciesCount.remove(node);
				for (Node other : node.fIsDependedBy) {
					if (includedNodes.contains(other)) {
						dependenciesCount.put(other, dependenciesCount.get(other) -1);
					}
				}
			}
			Attribute[] level =JSArrays.create();
			for (Node node : chosen) {
				JSArrays.push(level, node.fAttribute);
			}
			JSArrays.push(result, level);
			
			remainingNodes = remainingNodes - chosen.length;
			if (stopAtFirstLevel) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Works through this profile's entries as a queue. A dependent attribute queues each of its
	 * dependents, or, if a dependent is already done, merges that dependent's sub-profile into the
	 * done entry. Example: {a}, where a depends on {b}, marks a done and queues b, then marks b
	 * done, giving {a, b}.
	 */
	private void doBuildInitProfile(Profile p) {
		JSMap<Profile> toDo = p.getData();
		JSMap<Profile> done = new JSMap<Profile>();
		
		while (toDo.keys().length > 0) {
			String inAttr = toDo.keys()[0];
			Profile inAttrProfile = toDo.get(inAttr);
			toDo.remove(inAttr);
			
			Attribute attribute = this.getAttribute(inAttr);
			if (attribute instanceof IAttributeDependent) {
				Profile dependentProfile = ((IAttributeDependent) attribute).getDependentAttributes();
				JSMap<Profile> dependentProfileData = dependentProfile.getData();
				for (String dependentAttr : dependentProfileData.keys()) {
					if (done.contains(dependentAttr)) {
						Profile profile = done.get(dependentAttr);
						if (profile != null) {
							done.put(dependentAttr, profile.mixin(dependentProfileData.get(dependentAttr)));
						} else {
							done.put(dependentAttr, dependentProfileData.get(dependentAttr));
						}
					} else {
						toDo.put(dependentAttr, dependentProfileData.get(dependentAttr));
					}
				}
			}
			done.put(inAttr, inAttrProfile);
		}
		// The expanded map replaces the profile's data, and then each non-null sub-profile is
		// expanded the same way.
		p.setData(done);
		for (String attr : done.keys()) {
			Profile subProfile = done.get(attr);
			if (subProfile != null) {
				doBuildInitProfile(subProfile);
			}
		}
	}
	
	

}
