/*
 * Base type for a value on one dimension, with subclasses for enumeration and integer values.
 * equals and hashCode use only getValue and ignore the dimension, so an enumeration value never
 * equals an integer value: one yields a String, the other a BigInteger.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;

import java.math.BigInteger;

 public abstract class DimValue {

	 /**
	  * Values used for omitted dimensions. NOW holds Long.MAX_VALUE, so it is at least as large as
	  * any long-range time order value.
	  */
	 public static final DimValue NIL = new EnumValue("NIL", null);
	 public static final DimValue NOW = new IntValue(BigInteger.valueOf(Long.MAX_VALUE), null);

	 public static DimValue getOmittedValue(Dim dimension) {
		 // The time order dimension gets NOW; every other dimension gets NIL.
		 return dimension.equals(Dim.timeOrder) ? NOW : NIL;
	 }

	 public final Dim dimension;

	 DimValue(Dim dimension) {
		 this.dimension = dimension;
	 }

	 abstract public Object getValue();

	 abstract public ORDERING compare(DimValue otherDimValue, ConfSpace space);

	 public String toString() {
		 return "DimValue: " + getValue();
	 }

	 public boolean equals(Object obj) {
		 if (obj instanceof DimValue) {
			 DimValue other = (DimValue) obj;
			 if (other.getValue().equals(this.getValue())) {
				 return true;
			 }
		 }
		 return false;
	 }

	 public int hashCode() {
		 return getValue().hashCode();
	 }
 }
