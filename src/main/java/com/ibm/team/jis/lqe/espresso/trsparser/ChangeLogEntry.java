/*
 * Holds one change log event (its kind, changed resource URI, numeric order and event identifier)
 * and defines how events are ordered and matched. Order is a BigInteger compared numerically,
 * while identity rests on the identifier: equals checks only identifiers, and compareTo returns 0
 * only when both order and identifier agree. InOrder sorts newest first for the change log walk,
 * and EMPTY_LOG_ENTRY stands for a start before any event.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Set;

/**
 * A comparable change log entry.
 */
public class ChangeLogEntry implements Serializable, Comparable<ChangeLogEntry> {
	private static final long serialVersionUID = 1L;

	/**
	 * Reverses the natural order, putting higher orders first. Equal orders with different
	 * identifiers give -1, so their relative place depends on which is passed first.
	 */
	public static final class InOrder implements Comparator<ChangeLogEntry> {
		
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(ChangeLogEntry o1, ChangeLogEntry o2) {
			int result = o2.getOrder().compareTo(o1.getOrder());
			
			if (result == 0)
				return o2.getIdentifier().equals(o1.getIdentifier()) ? 0 : -1;
			else
				return result;
		}
	}
	
	public static ChangeLogEntry create(ChangeKind kind, String resourceURI, BigInteger order, String id) {
		return new ChangeLogEntry(kind, resourceURI, order, id);
	}
	
	/**
	 * Parses the order string as a BigInteger, so a non-numeric order throws
	 * NumberFormatException; the kind comes from the RDF types, and a null resource gives a null
	 * changed URI.
	 */
	public static ChangeLogEntry create(Set<Resource> types, Resource resource, String order, String identifier) {
        return new ChangeLogEntry(getKind(types), resource != null ? resource.getURI() : null, new BigInteger(order), identifier);
    }

	private final ChangeKind fKind;
	private final String fResourceURI;
	private final BigInteger fOrder;
	private final String fIdentifier;

	/**
	 * An order of -1 places it below any event with a non-negative order; its identifier is the
	 * RDF.nil URI, which the cut-off lookup also maps to this entry.
	 */
	public static final ChangeLogEntry EMPTY_LOG_ENTRY = create(ChangeKind.MODIFICATION, null, BigInteger.valueOf(-1), RDF.nil.getURI());
	
	protected ChangeLogEntry(ChangeKind kind, String resourceURI, BigInteger order, String identifier) {
		fKind = kind;
		fResourceURI = resourceURI;
		fOrder = order;
		fIdentifier = identifier;
	}

	public String getChangedURI() {
		return fResourceURI;
	}

	/**
	 * Creates a resource for the stored URI in the given model, or returns null when the entry has
	 * no changed resource.
	 */
	public Resource getChanged(Model inModel) {
		return fResourceURI != null ? inModel.createResource(fResourceURI) : null;
	}
	
	/**
     * Return the kind of change.
     * 
     * @return one of creation, modification or deletion
     */
    public ChangeKind getKind() {
        return fKind;
    }

    /**
     * Return the order
     * 
     * @return sequence number for ordering change events, possibly <code>null</code>
     */
    public BigInteger getOrder() {
        return fOrder;
    }

    /**
     * Return the identifier
     * 
     * @return the identifier for the change log entry, possibly <code>null</code>
     */
    public String getIdentifier() {
        return fIdentifier;
    }

    /**
     * TRS 1.0 types are checked before 2.0, and within each, creation before deletion before
     * modification, so a set with several types gets the first match; null when types are null or
     * none match.
     */
    protected static ChangeKind getKind(Set<Resource> types) {
        if (types == null)
            return null;

        if (types.contains(ITRS_1_0_Vocabulary.CREATION_RESOURCE))
            return ChangeKind.CREATION;
        else if (types.contains(ITRS_1_0_Vocabulary.DELETION_RESOURCE))
            return ChangeKind.DELETION;
        else if (types.contains(ITRS_1_0_Vocabulary.MODIFICATION_RESOURCE))
            return ChangeKind.MODIFICATION;
        
        if (types.contains(ITRS_2_0_Vocabulary.CREATION_RESOURCE))
            return ChangeKind.CREATION;
        else if (types.contains(ITRS_2_0_Vocabulary.DELETION_RESOURCE))
            return ChangeKind.DELETION;
        else if (types.contains(ITRS_2_0_Vocabulary.MODIFICATION_RESOURCE))
            return ChangeKind.MODIFICATION;

        return null;
    }

    /*
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ChangeLogEntry change) {
        // This entry counts as less than null, which lets the change log walk take its first older
        // entry as the rollback candidate.
        if (change == null)
            return -1;
        int result = getOrder().compareTo(change.getOrder());
        // Example: orders 7 and 7 with identifiers a and b give -1 both ways, so equal orders with
        // different identifiers never count as the same event.
        if (result == 0) {
            // compare identifiers to ensure idempotency
            return fIdentifier.equals(change.fIdentifier) ? 0 : -1;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
    	// Equality uses the identifier only, ignoring kind, order and URI.
    	return obj instanceof ChangeLogEntry && fIdentifier.equals(((ChangeLogEntry)obj).fIdentifier);
    }
    
    @Override
    public String toString() {
    	StringBuilder value = new StringBuilder();
    	
    	value.append("{Kind="); 
    	// A null kind, as getKind gives for unmatched types, prints as UNKNOWN.
    	if (fKind == ChangeKind.CREATION)
    		value.append("CREATION");
    	else if (fKind == ChangeKind.MODIFICATION)
    		value.append("MODIFICATION");
    	else if (fKind == ChangeKind.DELETION)
    		value.append("DELETION");
    	else
    		value.append("UNKNOWN");
    	// toString is called on the identifier and order, so both are expected to be non-null
    	// here.
    	value.append("; Identifier="); value.append(fIdentifier.toString());
    	value.append("; Order="); value.append(fOrder.toString());
    	value.append("; Changed="); value.append(fResourceURI);
    	value.append("}");
    	
    	return value.toString();
    }

}
