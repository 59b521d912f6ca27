/*
 * Holds one cached configuration: its metadata fields taken from query results, the point whose
 * dimension values place it in a space, and links from that point's enumeration values into the
 * space's value trees. linkToEnumValues needs point and space set and the space's trees already
 * built. It records each matching tree node and registers this configuration in the space's
 * value-to-configuration multimap, and unlinkFromEnumValues reverses both steps. Dependencies
 * start as a shared empty-list sentinel that addDependency replaces on first use.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Tree.Node;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.Point;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Conf extends CachedResource {

	/**
	 * Shared immutable empty list used as a sentinel; code compares dependencies to it by identity
	 * to tell that no list of its own exists yet.
	 */
	@SuppressWarnings("unchecked")
	private static List emptyList = Collections.emptyList();

	public static enum STATE {
		ALIVE, ARCHIVED, UNDER_CONSTRUCTION
	}

	public STATE state;
	public String securityContext;
	public String title;
	public String description;
	public VvcUri base;
	public boolean mutable;
	public String controlledBy;
	public String creator;
	public Date created;
	public Point point;
	public ConfSpace space;
	public List<Node<EnumValue>> enumValueNodes = new ArrayList<Node<EnumValue>>(
			4);
	public List<Conf> dependencies = emptyList;

	Conf(String uri) {
		super(uri);
	}

	/**
	 * Fields are copied one by one. enumValueNodes gets a new ArrayList, so clearing the copy's
	 * list leaves the source's intact. dependencies is copied only when the source owns a real
	 * list, so the sentinel stays shared.
	 */
	Conf(Conf otherConf) {
		super(otherConf.getUri());

		state = otherConf.state;
		title = otherConf.title;
		description = otherConf.description;
		base = otherConf.base;
		mutable = otherConf.mutable;
		controlledBy = otherConf.controlledBy;
		creator = otherConf.creator;
		created = otherConf.created;
		point = otherConf.point;
		space = otherConf.space;
		securityContext = otherConf.securityContext;

		enumValueNodes = new ArrayList<Node<EnumValue>>(otherConf.enumValueNodes);
		if (otherConf.dependencies != emptyList) {
			dependencies = new ArrayList<Conf>(otherConf.dependencies);
		}
	}

	@SuppressWarnings("unchecked")
	void linkToEnumValues() {
		// A URI value can match nodes in several trees; each match is recorded and registered, so
		// one configuration may sit under several enumeration values.
		for (Object value : point.getDimensionsAndValues().values()) {
			if (value instanceof URI) {
				// Probe value with no dimension; DimValue equality compares only the value string,
				// so the dimension does not matter here.
				final EnumValue ev = new EnumValue(value.toString(), null);
				for (final Tree<EnumValue> tree : space.orderedDimValues) {
					Node<EnumValue> cachedEnumValue = tree.find(ev);
					if (cachedEnumValue != null) {
						enumValueNodes.add(cachedEnumValue);
						space.enumValuesToConfs.put(cachedEnumValue.data, this);
					}
				}
			}
		}
	}
	
	void unlinkFromEnumValues() {
		for (Node<EnumValue> node : enumValueNodes) {
			// Multimap remove(key, value) drops this single key-value pair and leaves other
			// configurations registered under the same value.
			space.enumValuesToConfs.remove(node.data, this);
		}
		enumValueNodes.clear();
	}

	void addDependency(String uri) {
		// The sentinel is swapped out before the first add because the immutable empty list
		// rejects additions.
		if (dependencies == emptyList) {
			dependencies = new ArrayList<Conf>(4);
		}

		// URIs not found in the model are skipped without error, so the list holds only
		// configurations already cached.
		Conf depConf = MetadataModel.instance.getConf(uri);
		if (depConf != null) {
			dependencies.add(depConf);
		}
	}

	@Override
	public Conf clone() {
		return new Conf(this);
	}
	
	/**
	 * @return purpose dimension value of this configuration
	 */
	public String getPurposeValue() {
		return getValue("http://galbenia.net/ns/vvc/ootb#purpose");
	}

	/**
	 * @return change set dimension value of this configuration
	 */
	public String getChangeSetValue() {
		return getValue("http://galbenia.net/ns/vvc/ootb#changeSet");
	}
	
	/**
	 * @param dimension URI
	 * @return string value of the dimension; null if its value is not set
	 */
	public String getValue(String dimension) {
		// Returns the string form of whatever the point stores for the dimension; point must be
		// non-null.
		Object value = point.getDimensionsAndValues().get(dimension);
		return value == null ? null : value.toString();
	}
	
}
