/*
 * Builds enumeration values for a dimension, sends them to the server through the inherited create
 * call, and formats them as one-line text. The overload that takes an EnumerationValue reads the
 * neighbour's URI and passes it to the string overload. The string overload checks the title and
 * sets only the fields that are given non-null.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

import java.math.BigInteger;

public class EnumerationValueClient extends AbstractVvcClient<EnumerationValue> {
	
	public EnumerationValueClient(IRequestExecutor executor){
		super(executor, EnumerationValue.class);
	}

	/**
	 * A null oneGreaterThan passes a null URI on, so the new value gets no one-greater-than link.
	 */
	public EnumerationValue create(String title, String dimensionUri, EnumerationValue oneGreaterThan, BigInteger maxValueOfNextLesserDimension) {
		String oneGreaterThanUri = (oneGreaterThan == null) ? null : oneGreaterThan.getUri();
		return this.create(title, dimensionUri, oneGreaterThanUri, maxValueOfNextLesserDimension);
	}

	public EnumerationValue create(String title, String dimensionUri, String oneGreaterThanUri, BigInteger maxValueOfNextLesserDimension) {
		// Only the title is required; dimension, max value and the one-greater-than URI are left
		// unset when they are null.
		if(title == null) {
			throw new IllegalArgumentException("title is null");
		}
		EnumerationValue value = new EnumerationValue();
		value.setTitle(title);
		
		if(dimensionUri != null) {
			value.setDimension(dimensionUri);
		}
		if(maxValueOfNextLesserDimension != null) {
			value.setMaxIntValueOfNextLesserDimension(maxValueOfNextLesserDimension);
		}
		if(oneGreaterThanUri != null) {
			value.setOneGreaterThan(oneGreaterThanUri);
			
		}
		
		// The method returns the same instance it handed to the inherited create call, not a
		// separate copy.
		this.create(value);
		return value;
	}
	
	@Override
	public String toString(EnumerationValue enumValue) {
		// Prefers the enumeration form of the max value and falls back to the integer form only
		// when the enumeration form is null.
		Object maxValueOfNextLesserDimension = enumValue.getMaxEnumValueOfNextLesserDimension() == null ? enumValue.getMaxIntValueOfNextLesserDimension() : enumValue.getMaxEnumValueOfNextLesserDimension();
		
		return String.format("enum value %s %s, dimension %s, one greater than %s, max value of next lesser dimension %s",
				this.toStringTitle(enumValue.getTitle()), this.toStringUri(enumValue.getUri()), this.toStringUri(enumValue.getDimension()), this.toStringUri(enumValue.getOneGreaterThan()), this.toString(maxValueOfNextLesserDimension));
	}
	
}
