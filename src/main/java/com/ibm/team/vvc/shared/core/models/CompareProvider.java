/*
 * Describes one compare provider: its title, whether it offers web functionality, the web URIs for
 * comparing and merging, a flag for a separate merge provider, an ordering number and its own URI.
 * All state is annotated for RDF persistence and reached through plain accessors. Construction
 * defers to Embeddable.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class CompareProvider extends Embeddable {
	
	@RdfPersistent(value="http://purl.org/dc/terms/title")
	private String title;

	@RdfPersistent(value="http://galbenia.net/ns/vvc#canProvideWebFunctionality")
	private boolean canProvideWebFunctionality;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#compareWebUri")
	private String providerCompareWebUri;

    /**
     * Persisted under the separate-merge-web-URI property, and false unless it is set.
     */
    @RdfPersistent(value="http://galbenia.net/ns/vvc#hasSeparateMergeWebUri")
    private boolean hasSeparateMergeProvider = false;
	
    @RdfPersistentUri("http://galbenia.net/ns/vvc#mergeWebUri")
    private String providerMergeWebUri;
    
    /**
     * Starts at 0 when never set, and getOrdering returns the stored value unchanged.
     */
    @RdfPersistent(value="http://galbenia.net/ns/vvc#compareProviderOrdering")
	private int ordering = 0;

    @RdfPersistentUri("http://galbenia.net/ns/vvc#compareProviderUri")
    private String uri;
    
    
	/**
	 * Passes false to the Embeddable constructor, so callers that want genId true must use the
	 * other constructor.
	 */
	public CompareProvider(){
		this(false);
	}
	
	/**
	 * Forwards genId to Embeddable, and this class adds no further initialization.
	 */
	public CompareProvider(boolean genId){
		super(genId);
	}
	
	public boolean canProvideWebFunctionality() {
		return canProvideWebFunctionality;
	}
	
	public void setCanProvideWebFunctionality(boolean canProvideWebFunctionality) {
		this.canProvideWebFunctionality = canProvideWebFunctionality;
	}
	
	public String getProviderCompareWebUri() {
		return providerCompareWebUri;
	}
	
	public void setProviderCompareWebUri(String compareWebUri) {
		this.providerCompareWebUri = compareWebUri;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getUri() {
        return uri;
    }
    
    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getProviderMergeWebUri() {
        return providerMergeWebUri;
    }

    public void setProviderMergeWebUri(String providerMergeWebUri) {
        this.providerMergeWebUri = providerMergeWebUri;
    }

    public boolean hasSeparateMergeProvider() {
        return hasSeparateMergeProvider;
    }

    public void setHasSeparateMergeProvider(boolean hasSeparateMergeProvider) {
        this.hasSeparateMergeProvider = hasSeparateMergeProvider;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
