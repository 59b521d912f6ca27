/*
 * Represents a dimension and hands out a shared instance per URI. This lets code compare
 * dimensions with ==, as ConfSpace does against the three predefined ones.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.google.common.collect.Maps;

import java.util.Map;

 public class Dim extends CachedResource {

	 public static Dim timeOrder;
	 public static Dim purpose;
	 public static Dim changeSet;
	 static Map<String, Dim> predefinedDims = Maps.newHashMap();

	 public static Dim create(final String id) {
		 assert id != null;
		 // Predefined dimensions are registered during Initializer.init; before that, this lookup
		 // finds nothing for them.
		 final Dim predefined = predefinedDims.get(id);
		 if (predefined != null) {
			 return predefined;
		 }
		 final Dim newDim = new Dim(id);
		 // Reuses an equal dimension already placed in any cached space; otherwise the fresh
		 // instance is returned without being registered anywhere.
		 for (ConfSpace space : MetadataModel.instance.spaces.values()) {
			 for (Dim d : space.dimensions) {
				 if (d.equals(newDim)) {
					 return d;
				 }
			 }
		 }

		 return newDim;
	 }

	 Dim(String uri) {
		 super(uri);
	 }
 }
