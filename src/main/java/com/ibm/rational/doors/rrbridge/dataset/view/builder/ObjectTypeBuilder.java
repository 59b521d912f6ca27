/*
 * Wraps the ObjectType given at construction and changes it in place. getPojo returns that same
 * instance, so setters called after it still change a pojo that has already been handed out.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;

class ObjectTypeBuilder {

	private final ObjectType objectType;

	public ObjectTypeBuilder(ObjectType objectType) {
		this.objectType = objectType;
	}

	public void setItemId(String itemId) {
		objectType.setItemId(itemId);
	}

	public void setName(String name) {
		objectType.setName(name);
	}

	public void addCustomAttribute(ObjectType.CustomAttribute attribute) {
		objectType.getCustomAttribute().add(attribute);
	}

	public ObjectType getPojo() {
		return objectType;
	}
	
}
