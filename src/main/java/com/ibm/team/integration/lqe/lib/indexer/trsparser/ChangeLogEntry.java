/*
 * Holds one TRS change event in final fields: its kind, changed resource URI, order number and
 * event identifier. equals compares identifiers only. Both compareTo and InOrder order by order
 * number, and a tie compares as 0 only for the same identifier, otherwise -1. EMPTY_LOG_ENTRY,
 * with order -1 and the nil identifier, stands for a log not yet processed.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_2_0_Vocabulary;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Set;

public class ChangeLogEntry implements Serializable, Comparable<ChangeLogEntry>
{
	private static final long serialVersionUID = 1L;
	final private ChangeKind fKind;
	final private String fResourceURI;
	final private BigInteger fOrder;
	final private String fIdentifier;
	
	/**
	 * Descending, so the newest entry sorts first. Equal orders with different identifiers give -1
	 * whichever argument comes first.
	 */
	public static final class InOrder implements Comparator<ChangeLogEntry>
	{
		// Compare in the reverse order of 'order'
		//
		// Entries with the same order but a different identifier
		// are never considered equal
		//
		public int compare(ChangeLogEntry o1, ChangeLogEntry o2)
		{
			int result = o2.getOrder().compareTo(o1.getOrder());
			if (result == 0)
			{
				result = o2.getIdentifier().equals(o1.getIdentifier()) ? 0 : -1;
			}
			return result;
		}
	}

	/**
	 * Has no changed resource, and its order of -1 ranks below any entry with a non-negative
	 * order. findChangeLogEntryForCutoffEvent returns this same object for a nil cutoff.
	 */
	public static final ChangeLogEntry EMPTY_LOG_ENTRY = create(ChangeKind.MODIFICATION, null, BigInteger.valueOf(-1), RDF.nil.getURI());
	
	public static ChangeLogEntry create(ChangeKind kind, String resourceURI, BigInteger order, String id)
	{
		return new ChangeLogEntry(kind, resourceURI, order, id);
	}
	/**
	 * order is parsed as a decimal BigInteger, so a non-numeric string throws
	 * NumberFormatException. A null resource leaves the changed URI null.
	 */
	public static ChangeLogEntry create(Set<Resource> types, Resource resource, 
											String order, String identifier)
	{
		return new ChangeLogEntry(getKind(types), (resource != null) ? resource.getURI() : null, new BigInteger(order), identifier);
	}
	
	protected ChangeLogEntry(ChangeKind kind, String resourceURI, BigInteger order, String identifier)
	{
		fKind = kind;
		fResourceURI = resourceURI;
		fOrder = order;
		fIdentifier = identifier;
	}
	
	public String getChangedURI()
	{
		return fResourceURI;
	}
	
	public Resource getChanged(Model inModel)
	{
		return fResourceURI != null ? inModel.createResource(fResourceURI) : null;
	}
	
	public ChangeKind getKind()
	{
		return fKind;
	}
	
	public BigInteger getOrder()
	{
		return fOrder;
	}
	
	public String getIdentifier()
	{
		return fIdentifier;
	}
	
	/**
	 * TRS 1.0 types are tested before 2.0 ones, each in the order creation, deletion,
	 * modification, so a set holding both creation and deletion types yields CREATION. Returns
	 * null when types is null or matches none.
	 */
	protected static ChangeKind getKind(Set<Resource> types)
	{
		if (types == null)
		{
			return null;
		}

		if (types.contains(ITRS_1_0_Vocabulary.CREATION_RESOURCE))
			return ChangeKind.CREATION;
		if (types.contains(ITRS_1_0_Vocabulary.DELETION_RESOURCE))
			return ChangeKind.DELETION;
		if (types.contains(ITRS_1_0_Vocabulary.MODIFICATION_RESOURCE))
			return ChangeKind.MODIFICATION;
		
		if (types.contains(ITRS_2_0_Vocabulary.CREATION_RESOURCE))
			return ChangeKind.CREATION;
		if (types.contains(ITRS_2_0_Vocabulary.DELETION_RESOURCE))
			return ChangeKind.DELETION;
		if (types.contains(ITRS_2_0_Vocabulary.MODIFICATION_RESOURCE))
			return ChangeKind.MODIFICATION;
		
		return null;
	}
	
	/**
	 * Ascending by order, unlike InOrder. A null argument gives -1.
	 */
	public int compareTo(ChangeLogEntry change)
	{
		if (change == null)
			return -1;
		
		int result = getOrder().compareTo(change.getOrder());
		if (result == 0)
		{
			result = this.fIdentifier.equals(change.fIdentifier) ? 0 : -1;
		}
		
		return result;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof ChangeLogEntry && fIdentifier.equals(((ChangeLogEntry)obj).fIdentifier))
			return true;
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuilder value = new StringBuilder();
		value.append("{Kind=");
		if (fKind == ChangeKind.CREATION)
		{
			value.append("CREATION");
		}
		else if (fKind == ChangeKind.MODIFICATION)
		{
			value.append("MODIFICATION");
		}
		else if (fKind == ChangeKind.DELETION)
		{
			value.append("DELETION");
		}
		else
		{
			// Covers the null kind that getKind returns for unrecognised types.
			value.append("UNKNOWN");
		}
		value.append("; Identifier=");
		value.append(fIdentifier.toString());
		value.append("; Order=");
		value.append(fOrder.toString());
		value.append("; Changed=");
		value.append(fResourceURI);
		value.append("}");
		return value.toString();
	}
}
