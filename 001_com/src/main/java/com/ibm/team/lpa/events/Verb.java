/*
 * Builds verbs as resources whose URI is a fixed namespace plus the local name. A verb may link to
 * a parent verb, forming a chain that isTypeOf walks.
 */
package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.ResourceContent;
import com.ibm.team.lpa.util.Assert;

import java.text.MessageFormat;

/**
 * Represents a basic operation performed by {@link IEventSource}.
 */
public class Verb
	extends ResourceContent
	implements IVerb {
	protected final IVerb _parent;
	
	protected Verb(final String localName, final String label) {
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/" + Assert.notEmpty(localName, "localName"), Assert.notEmpty(label, "label"), IVerbHandle.TYPE);
		_parent = null;	
	}

	protected Verb(final String localName, final String label, final IVerb parent) {
		super("http://galbenia.net/xmlns/foundation/lpa/1.0/" + Assert.notEmpty(localName, "localName"), Assert.notEmpty(label, "label"), IVerbHandle.TYPE);
		_parent = Assert.notNull(parent, "parent");
	}
	
	@Override
	public IVerb getParent() {
		return _parent;
	}

	@Override
	public boolean isTypeOf(final IVerbHandle verb) {
		// Matches this verb first, then each ancestor until a verb with no parent ends the loop,
		// so a verb whose parent's parent is X counts as a type of X.
		if (equals(verb)) return true;
		for (IVerb parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent.equals(verb)) return true;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("{0} [{1}]", getLabel(), getUri());
	}
}
