/*
 * Caches one configuration space: its ordered dimensions, one tree per chain of ordered
 * enumeration values, and a multimap from enumeration values to the configurations whose points
 * use them. The dimensions list checks ordering on each add, and compareUsingOrderingVectors
 * orders two enumeration values by their positions in the trees.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Tree.Node;
import com.ibm.team.vvc.server.core.util.Util;

import java.util.ArrayList;
import java.util.List;

 public class ConfSpace extends CachedResource {

	 /**
	  * Only add is overridden. Time order must come first, purpose second and change set third;
	  * other dimensions are checked only against the time-order rule. For example, adding purpose
	  * to an empty list fails both the first rule and the size check.
	  */
	 @SuppressWarnings("serial")
	 public List<Dim> dimensions = new ArrayList<Dim>(4) {
		 @Override
		 public boolean add(Dim d) {
			 final String msg = "Dimension order problem encountered.";
			 if (isEmpty()) {
				 Util._assert(d == Dim.timeOrder, msg);
			 }
			 if (d == Dim.timeOrder) {
				 Util._assert(isEmpty(), msg);
			 }
			 if (d == Dim.purpose) {
				 Util._assert(size() == 1, msg);
				 Util._assert(get(0) == Dim.timeOrder, msg);
			 }
			 if (d == Dim.changeSet) {
				 Util._assert(size() == 2, msg);
				 Util._assert(get(1) == Dim.purpose, msg);
			 }
			 return super.add(d);
		 }
	 };

	 public String title;
	 public String description;
	 public String dependencyConceptUri;
	 public String securityContext;

	 final public List<Tree<EnumValue>> orderedDimValues = new ArrayList<Tree<EnumValue>>(4);
	 final public Multimap<EnumValue, Conf> enumValuesToConfs = ArrayListMultimap.create();

	 ConfSpace(String uri) {
		 super(uri);
	 }

	 public ORDERING compareUsingOrderingVectors(EnumValue v1, EnumValue v2) {
		 // The first tree that holds both values on one branch decides. If they share a tree only
		 // as siblings or cousins, the search moves on to the next tree.
		 for (Tree<EnumValue> tree : orderedDimValues) {
			 final Node<EnumValue> n1 = tree.find(v1);
			 if (n1 == null)
				 continue;
			 final Node<EnumValue> n2 = tree.find(v2);
			 if (n2 == null)
				 continue;
			 if (n1 == n2)
				 return ORDERING.EQUAL;
			 if (n1.hasAnsector(n2))
				 return ORDERING.LESSER;
			 if (n2.hasAnsector(n1))
				 return ORDERING.GREATER;
		 }

		 // Reached when no tree relates the two values.
		 return ORDERING.UNORDERED;
	 }
 }
