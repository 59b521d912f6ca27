/*
 * An integer value on a dimension, such as a time order position, held as a BigInteger. compare
 * ranks it below NIL and otherwise compares it numerically against another IntValue.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;

import java.math.BigInteger;

 public class IntValue extends DimValue {

	 private final BigInteger value;

	 public IntValue(BigInteger value, Dim dimension) {
		 super(dimension);
		 this.value = value;
	 }

	 public BigInteger getValue() {
		 return value;
	 }

	 public String toString() {
		 return new StringBuilder().append(getClass().getSimpleName()).append(" : ").append(value).toString();
	 }

	 public ORDERING compare(DimValue otherDimValue, ConfSpace space) {
		 if (otherDimValue.equals(EnumValue.NIL)) {
			 return ORDERING.LESSER;
		 }

		 // otherDimValue must be NIL or an IntValue; anything else fails the cast.
		 IntValue otherIntValue = (IntValue) otherDimValue;
		 if (otherIntValue.value.equals(this.value)) {
			 return ORDERING.EQUAL;
		 } else if (otherIntValue.value.compareTo(this.value) > 0) {
			 return ORDERING.GREATER;
		 }
		 return ORDERING.LESSER;
	 }
 }
