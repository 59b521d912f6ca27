/*
 * Holds a registered item type's identifier plus its short id, resolver and writer, which
 * same-package code sets after construction. Equality compares identifier references rather than
 * string contents, and hashing uses the identifier's string hash, which agrees with that equality.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

/**
 * Encapsulates the information of an extension registry item type.
 *
 */
public class ItemType {

	private final String fIdentifier;
	
	private String fShortId;
	
	private IItemResolver<?> fItemResolver;
	
	private IItemWriter<?> fItemWriter;
	
	public ItemType(String identifier) {
    fIdentifier = identifier;
  }

	/**
	 * Package-private, so only code in this package can attach the resolver that read and write
	 * requests use.
	 */
	void setItemResolver(IItemResolver<?> itemResolver) {
	  fItemResolver = itemResolver;
  }

	public IItemResolver<?> getItemResolver() {
	  return fItemResolver;
	}

	void setItemWriter(IItemWriter<?> itemWriter) {
		fItemWriter = itemWriter;
	}

	public IItemWriter<?> getItemWriter() {
		return fItemWriter;
	}

	void setShortId(String shortId) {
	  // Once a non-null short id is set, any further call throws IllegalStateException.
	  if (fShortId != null) throw new IllegalStateException();
		fShortId = shortId;
  }

	String getShortId() {
		return fShortId;
	}

	public String getIdentifier() {
    return fIdentifier;
  }
	
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ItemType))
			return false;
		// identifiers are compared by reference
		if (((ItemType)obj).fIdentifier == this.fIdentifier)
			return true;
		return false;
	}
	
	public int hashCode() {
		// Identifiers equal by reference are the same string and so have the same hash, keeping
		// hashing consistent with equals.
		return fIdentifier.hashCode();
	}

	public String toString() {
	  return String.format("itemType <<%s>>", getIdentifier());
	}
}
