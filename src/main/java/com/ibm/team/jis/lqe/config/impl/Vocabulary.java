/*
 * Describes one vocabulary by namespace URI, with a title, an optional local file path and a
 * prefix. Its RDF model is stored as a named model in the index dataset, named by that URI.
 * updateFromRemoteModel and updateFromLocalModel both fetch a model and store it through
 * updateModel, which first tags it with a provider statement. updateTitleFromModel reads the
 * stored model back to refresh the title. Equality and hash code use the four descriptive fields,
 * not the dataset provider.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class Vocabulary implements IVocabulary {
    
    private final IDatasetProvider _indexDatasetProvider;
    
    private final String _uri;
    
    private String _title;
    
    private String _localPath;
    
    private String _prefix;
    
    public Vocabulary(String uri, String title, String localPath, String prefix, IDatasetProvider indexDatasetProvider) throws URISyntaxException {
        // An invalid URI throws URISyntaxException before the provider is checked, so a bad URI is
        // reported even when the provider is also null.
        ModelUtil.validateNamespaceUri(uri);
        
        if (indexDatasetProvider == null) {
            throw new IllegalArgumentException("indexDatasetProvider must not be null");
        }
        
        this._indexDatasetProvider = indexDatasetProvider;
        this._uri = uri;
        this._title = title;
        this._localPath = localPath;
        this._prefix = prefix;
    }

    public String getLocalPath() {
        return this._localPath;
    }
    
    public String getPrefix() {
        return this._prefix;
    }
    
    /**
     * Prefix and title feed equals and hashCode; changing them after the object is placed in a
     * hash-based collection leaves it filed under the old hash.
     */
    public void setPrefix(String prefix) {
        this._prefix = prefix;
    }
    
    public String getTitle() {
        return this._title;
    }
    
    public void setTitle(String title) {
        this._title = title;
    }
    
    public String getUri() {
        return this._uri;
    }

    public Model getModel() throws DatasetProviderException {
        // The URI is the only key into the dataset, so two Vocabulary objects with the same URI
        // share one stored model.
        return this._indexDatasetProvider.getNamedModel(getUri());
    }
    
    public boolean hasModel() throws DatasetProviderException {
        return this._indexDatasetProvider.containsNamedModel(getUri());
    }
    
    public void removeModel() throws DatasetProviderException {
        this._indexDatasetProvider.deleteNamedModel(getUri());
    }
    
    public void updateModel(Model model) throws DatasetProviderException {
        // Adds a statement to the caller's model itself: the vocabulary URI as subject, the
        // provider property as predicate and Constants.LQE_VOCAB_PROVIDER as object. The tagged
        // model then replaces the named model.
        model.add(model.createResource(getUri()), model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER);
        this._indexDatasetProvider.setNamedModel(getUri(), model);
    }
    
    public void updateTitleFromModel() throws DatasetProviderException {
        final Model model = this._indexDatasetProvider.getNamedModel(getUri());
        // A null or empty stored model leaves the title unchanged, and so does a model in which
        // ModelUtil finds no title for this URI.
        if (model != null && !model.isEmpty()) {
            final String vocabularyTitle = ModelUtil.getVocabularyTitle(model, getUri());
            if (vocabularyTitle != null) {
                setTitle(vocabularyTitle);
            }
        }
    }
    
    public void updateFromRemoteModel() throws DatasetProviderException, ClientProtocolException, IOException {
        try {
            updateModel(ModelUtil.getRemoteModel(getUri()));
        } catch (URISyntaxException e) {
            // URISyntaxException is wrapped as ClientProtocolException, so callers handle remote
            // failures through the declared HTTP and I/O exceptions only.
            throw new ClientProtocolException(e);
        }
    }
    
    public void updateFromLocalModel() throws IOException, DatasetProviderException {
        String localPath = getLocalPath();
        // Only vocabularies built with a local path can be loaded this way; the others fail at
        // once without touching the dataset.
        if (localPath == null) {
            throw new IllegalStateException("NamespaceEntity is not a local resource");
        }
        Model model = ModelUtil.getLocalModel(localPath, this._uri);
        updateModel(model);
    }
    
    @Override
    public int hashCode() {
        // Classic 31-multiplier hash in which a null field adds 0. Example: with only the URI set,
        // whose hash is u, the result is 31+u, then times 31 three times, giving (31+u)*29791 in
        // wrapping int arithmetic.
        final int prime = 31;
        int result = 1;
        result = prime * result + this._uri.hashCode();
        result = prime * result + ((this._title == null) ? 0 : this._title.hashCode());
        result = prime * result + ((this._localPath == null) ? 0 : this._localPath.hashCode());
        result = prime * result + ((this._prefix == null) ? 0 : this._prefix.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Compares the URI, title, local path and prefix in turn, treating two nulls as equal.
        // These are the same fields hashCode uses, so equal objects hash alike. A subclass
        // instance also passes this instanceof check.
        if (o instanceof Vocabulary) {
            if (this._uri == null) {
                if (((Vocabulary)o).getUri() != null) {
                    return false;
                }
            } else if (! this._uri.equals(((Vocabulary)o).getUri())) {
                return false;
            }
            
            if (this._title == null) {
                if (((Vocabulary)o).getTitle() != null) {
                    return false;
                }
            } else if (! this._title.equals(((Vocabulary)o).getTitle())) {
                return false;
            }
            
            if (this._localPath == null) {
                if (((Vocabulary)o).getLocalPath() != null) {
                    return false;
                }
            } else if (! this._localPath.equals(((Vocabulary)o).getLocalPath())) {
                return false;
            }
            
            if (this._prefix == null) {
                if (((Vocabulary)o).getPrefix() != null) {
                    return false;
                }
            } else if (!this._prefix.equals(((Vocabulary)o).getPrefix())) {
                return false;
            }
            
            return true;
        }

        return false;
    }
    
}
