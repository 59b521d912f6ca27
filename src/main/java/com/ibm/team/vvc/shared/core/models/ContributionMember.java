/*
 * Models one contribution inside a configuration: the URI of the contributed configuration, an
 * order string and a hidden flag, each field tagged with an RDF property URI. Every constructor
 * ends up in the three-argument one, which also gives the instance its own URI fragment. Equality
 * and hashing use the configuration URI and order (equality also uses the hidden flag) but never
 * the URI. Sorting uses only the order string.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.UriResource;

import java.util.UUID;

public class ContributionMember extends AbstractModel implements Comparable<ContributionMember>, UriResource
{
    @RdfPersistentUri("http://open-services.net/ns/config#configuration")
    private String configurationUri;

    @RdfPersistent("http://open-services.net/ns/config#contributionOrder")
    private String contributionOrder;
    
    @RdfPersistent("http://open-services.net/ns/core#hidden")
    private boolean hidden = false;
    
    /**
     * Every other constructor delegates here, so each instance, copies included, gets its own
     * random fragment appended to whatever URI the base model reports at this point.
     */
    public ContributionMember(String configurationUri, String order, boolean hidden)
    {
        this.configurationUri = configurationUri;
        this.contributionOrder = order;
        this.hidden = hidden;
        
        // We create an artificial URI for the item to ensure that they are all unique.
        setUri(getUri() + '#'+UUID.randomUUID().toString());
    }
    
    /**
     * Copies the configuration URI, order and hidden flag, but not the URI. The delegated
     * constructor appends a fresh random fragment, so the copy equals the source yet has a
     * different URI.
     */
    public ContributionMember(ContributionMember member) 
    {
        this(member.configurationUri, member.contributionOrder, member.hidden);
    }
    
    public ContributionMember(String configurationUri, String order)
    {
        this(configurationUri, order, false);
    }
    
    /**
     * Leaves the configuration URI and order null and hidden false, so such a member sorts after
     * any member that has an order.
     */
    public ContributionMember()
    {
        this(null, null);
    }

    public void setConfigurationUri(String configurationUri)
    {
        this.configurationUri = configurationUri;
    }

    public String getConfigurationUri()
    {
        return this.configurationUri;
    }
    
    public void setContributionOrder(String order)
    {
        this.contributionOrder = order;
    }
    
    public String getContributionOrder()
    {
        return this.contributionOrder;
    }
    
    public boolean isHidden()
    {
        return hidden;
    }
    
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
    
    @Override
    public int hashCode()
    {
        // Sums the hashes of whichever of the configuration URI and order are non-null. Hidden is
        // left out, which still keeps equal objects at equal hashes because equals checks these
        // fields and more. Two members that differ only in hidden share a hash.
        int hashCode = 0;
        
        if (configurationUri != null)
        {
            hashCode += configurationUri.hashCode();
        }
        
        if (contributionOrder != null)
        {
            hashCode += contributionOrder.hashCode();
        }
        
        return hashCode;
    }
    
    @Override
    public boolean equals(Object other)
    {
        // The URI is not compared, so members with different random fragments but the same
        // configuration, order and hidden flag are equal.
        if (other instanceof ContributionMember)
        {
            ContributionMember otherContribution = (ContributionMember) other;
            
            if (!nullableStringEquals(this.configurationUri, otherContribution.configurationUri))
            {
                return false;
            }
            
            if (!nullableStringEquals(this.contributionOrder, otherContribution.contributionOrder))
            {
                return false;
            }
            
            if (this.hidden != otherContribution.hidden)
            {
                return false;
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Two nulls count as equal, a null against a non-null does not, and otherwise String.equals
     * decides.
     */
    private boolean nullableStringEquals(String value1, String value2)
    {
        if (value1 == null)
        {
            if (value2 == null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return value1.equals(value2);
        }
    }
    
    @Override
    public String toString() 
    {
        return new StringBuilder("Contribution(")
            .append(this.getUri())
            .append(", ")
            .append(this.configurationUri)
            .append(", ")
            .append(this.contributionOrder)
            .append(", ")
            .append(this.hidden)
            .append(")")
            .toString();
    }

    public int compareTo(ContributionMember other)
    {
        // Orders by String.compareTo, which is lexicographic, so an order of "10" sorts before
        // "9". A null order sorts after any non-null one, and two nulls compare equal.
        if (this.contributionOrder == null)
        {
            return (other.contributionOrder == null) ? 0 : 1;
        }
        else
        {
            return (other.contributionOrder == null) ? -1 : this.contributionOrder.compareTo(other.contributionOrder);
        }
    }

    public String getRdfTypeForLoad()
    {
        // Don't allow RDF to set the type on this class.  We
        // always know how to call it.
        return null;
    }
}
