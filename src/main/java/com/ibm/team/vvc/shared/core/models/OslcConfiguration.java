/*
 * Holds the properties of a configuration resource as fields tagged with RDF property URIs: types,
 * title, description, tags, mutability, component, inline contribution members, accepts and
 * acceptedBy links, previous baselines, derivedFrom and baselineOfStream. The constructor seeds
 * the type list with the Configuration type, and getRdfTypeForLoad reports that same type.
 * Accessors pass list references straight through without copying. As a result, a caller that
 * changes a returned or supplied list changes this model's state.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfLower;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentInlineCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentStringCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfUriCollection;
import com.ibm.team.vvc.shared.common.rdf.UriResource;
import com.ibm.team.vvc.shared.common.util.XmlLiteral;

import java.util.ArrayList;
import java.util.List;

public class OslcConfiguration extends AbstractModel implements UriResource {

    /**
     * Begins holding only the Configuration type added by the constructor. setTypes swaps in the
     * whole list, so a replacement list without that entry drops it.
     */
    @RdfUriCollection("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
    private List<String> types = new ArrayList<String>();
    
    /**
     * Title and description start as literals rather than null. Each setter also builds a new
     * literal, so the getters' null branch is reached only if the field is nulled by some other
     * route.
     */
    @RdfPersistent("http://purl.org/dc/terms/title")
    private XmlLiteral title = new XmlLiteral("", false); 
    
    @RdfPersistent("http://purl.org/dc/terms/description")
    private XmlLiteral description = new XmlLiteral("", false);
    
    @RdfPersistentStringCollection("http://purl.org/dc/terms/subject")
    @RdfLower
    private List<String> tags = new ArrayList<String>();
    
    @RdfPersistent("http://open-services.net/ns/config#mutable")
    private boolean mutable;
    
    @RdfPersistentUri("http://open-services.net/ns/config#component")
    private String component;
    
    /**
     * Members are held inline as ContributionMember objects, not as URIs. Because
     * ContributionMember.equals ignores the URI, list calls such as contains or remove match
     * members by configuration, order and hidden flag alone.
     */
    @RdfPersistentInlineCollection(property = "http://open-services.net/ns/config#contribution", contentType = ContributionMember.class)
    private List<ContributionMember> contributionMembers = new ArrayList<ContributionMember>();
 
    @RdfUriCollection("http://open-services.net/ns/config#accepts")
    private List<String> accepts   = new ArrayList<String>();

    @RdfUriCollection("http://open-services.net/ns/config#acceptedBy")
    private List<String> acceptedBy = new ArrayList<String>();
    
    @RdfPersistentUriCollection("http://open-services.net/ns/config#previousBaseline")
    private List<String> previousBaselines = new ArrayList<String>();
    
    @RdfPersistentUri("http://open-services.net/ns/config#derivedFrom")
    private String derivedFrom;
    
    @RdfPersistentUri("http://open-services.net/ns/config#baselineOfStream")
    private String baselineOfStream;

    public OslcConfiguration()
    {
        types.add("http://open-services.net/ns/config#Configuration");
    }
    
    public List<String> getTypes()
    {
        return types;
    }

    public void setTypes(List<String> types)
    {
        this.types = types;
    }

    public String getTitle() 
    {
        // Returns the stored literal in unescaped form; the result is null only when the field
        // itself is null.
        return this.title == null ? null : this.title.getUnescapedString();
    }

    public void setTitle(String title) 
    {
        // Builds a new literal on every call with false as the second argument, the same as the
        // field initialisers, so the previous literal object is replaced rather than changed.
        this.title = new XmlLiteral(title, false);
    }

    public String getDescription() 
    {
        return this.description == null ? null : this.description.getUnescapedString();
    }

    public void setDescription(String description) 
    {
        this.description = new XmlLiteral(description, false);
    }

    public boolean isMutable()
    {
        return this.mutable;
    }
    
    public void setMutable(boolean mutable)
    {
        this.mutable = mutable;
    }
    
    public String getComponent()
    {
        return this.component;
    }
    
    public void setComponent(String component)
    {
        this.component = component;
    }
    
    public List<ContributionMember> getContributionMembers() 
    {
        return this.contributionMembers;
    }

    /**
     * Stores the caller's list itself; passing null replaces the initial empty list with null, and
     * getContributionMembers then returns null.
     */
    public void setContributionMembers(List<ContributionMember> contributions) 
    {
        this.contributionMembers = contributions;
    }
    
    public List<String> getAccepts()
    {
        return this.accepts;
    }

    public void setAccepts(List<String> accepts)
    {
        this.accepts = accepts;
    }

    public List<String> getAcceptedBy()
    {
        return this.acceptedBy;
    }

    public void setAcceptedBy(List<String> acceptedBy)
    {
        this.acceptedBy = acceptedBy;
    }

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }
    
    public List<String> getTags()
    {
        return this.tags;
    }
    
    public List<String> getPreviousBaselines()
    {
        return previousBaselines;
    }
    
    public void setPreviousBaselines(List<String> previousBaselines)
    {
        // Like the other list setters, this keeps the caller's reference, so later changes the
        // caller makes to that list show up here.
        this.previousBaselines = previousBaselines;
    }
    
    public void setBaselineOfStream(String streamUri)
    {
        this.baselineOfStream = streamUri;
    }
    
    public String getBaselineOfStream()
    {
        return this.baselineOfStream;
    }
    
    public void setDerivedFrom(String derivedFrom)
    {
        this.derivedFrom = derivedFrom;
    }
    
    public String getDerivedFrom()
    {
        return this.derivedFrom;
    }
    
    /**
     * Matches the entry the constructor puts in the type list, whereas ContributionMember returns
     * null here.
     */
    public String getRdfTypeForLoad()
    {
        // RDF type used when loading this resource.
        return "http://open-services.net/ns/config#Configuration";
    }

}
