/*
 * An enumeration value on a dimension, identified by its URI string. compare handles equality and
 * NIL itself and passes other pairs to the space's tree-based ordering. title and
 * maxValueOfNextLesserDim are filled in by Initializer.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.net.URI;
import java.net.URISyntaxException;

 public class EnumValue extends DimValue {
	 private final VvcUri uri;
	 public String title;
	 /**
	  * Largest value of the next lesser dimension, as read by Initializer; it may be an EnumValue
	  * or an IntValue.
	  */
	 public DimValue maxValueOfNextLesserDim;

	 public EnumValue(String name, Dim dimension) {
		 super(dimension);

		 uri = new VvcUri(name);
	 }

	 public String getValue() {
		 return uri.toString();
	 }

	 public String toString() {
		 return new StringBuilder().append(getClass().getSimpleName()).append(" : ").append(uri).toString();
	 }

	 public ORDERING compare(DimValue otherDimValue, ConfSpace space) {
		 if (this.equals(otherDimValue)) {
			 return ORDERING.EQUAL;
		 } else if (this.equals(DimValue.NIL)) {
			 return ORDERING.GREATER;
		 } else if (otherDimValue.equals(DimValue.NIL)) {
			 return ORDERING.LESSER;
		 }

		 // otherDimValue must be an EnumValue here; an IntValue fails the cast.
		 return space.compareUsingOrderingVectors(this, (EnumValue) otherDimValue);
	 }

	 public String getUri() {
		 return uri.toString();
	 }

	 public URI asUri() {
		 try {
			 return new URI(getValue());
		 } catch (URISyntaxException e) {
			 // The trailing null is returned only if propagate returns normally.
			 ServerRuntimeException.propagate(e);
		 }
		 return null;
	 }
 }
