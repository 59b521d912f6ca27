/*
 * Represents one vocabulary by its URI, title, optional local path and optional prefix, and can
 * hold an RDF model for it. The URI is validated once in the constructor and cannot change
 * afterwards. The model is absent at first and can be filled in three ways: passed in directly,
 * whereupon it is tagged with a provider statement; fetched from the URI; or read from the local
 * path. equals and hashCode compare only the four string fields, so loading or removing a model
 * never changes equality.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.FileUtils;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class BasicNamespace implements IVocabulary {
	private final String _uri;
	private String _title;
	private String _localPath;
	private String _prefix;
	private Model _model;
	
	public BasicNamespace(String uri, String title, String localPath, String prefix) throws URISyntaxException {
		// Validation runs before any field is set, so an invalid URI throws URISyntaxException and
		// no object is created.
		ModelUtil.validateNamespaceUri(uri);
		_uri = uri;
		_title = title;
		_localPath = localPath;
		_prefix = prefix;
	}

	@Override
	public Model getModel() throws DatasetProviderException {
		// Returns null until one of the update methods has set a model.
		return _model;
	}

	@Override
	public String getLocalPath() {
		return _localPath;
	}

	@Override
	public String getPrefix() {
		return _prefix;
	}

	@Override
	public void setPrefix(String prefix) {
		_prefix = prefix;
	}

	@Override
	public String getTitle() {
		return _title;
	}

	@Override
	public void setTitle(String title) {
		_title = title;
	}

	@Override
	public String getUri() {
		return _uri;
	}

	@Override
	public boolean hasModel() throws DatasetProviderException {
		return _model != null;
	}

	@Override
	public void removeModel() throws DatasetProviderException {
		_model = null;
	}

	@Override
	public void updateModel(final Model model) throws DatasetProviderException {
		// Mark the vocabulary resource as provided by LQE
		model.add(model.createResource(getUri()), model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER);
		
		// The caller's model was changed in place by the added statement and is now kept by
		// reference, so later edits by the caller show up here.
		_model = model;
	}

	@Override
	public void updateTitleFromModel() throws DatasetProviderException {
	}

	@Override
	public void updateFromRemoteModel() throws DatasetProviderException, ClientProtocolException, IOException {
		try {
			// The field is assigned only after the fetch returns, so a failed fetch leaves any
			// earlier model in place.
			_model = ModelUtil.getRemoteModel(getUri());
		} catch (URISyntaxException e) {
			// URISyntaxException is not in this method's throws clause, so it is wrapped in
			// ClientProtocolException instead.
			throw new ClientProtocolException(e);
		}
	}

	@Override
	public void updateFromLocalModel() throws IOException {
		String localPath = getLocalPath();
		if (localPath != null) {
			// Load from local file
			InputStream in = FileUtils.openResourceFileAsStream(localPath);
			// The field is replaced before reading starts, so if the read throws, an empty model
			// is left in its place.
			_model = ModelFactory.createDefaultModel();
			// Jena picks the syntax from the file extension, falling back to RDF/XML. For example,
			// "vocab.ttl" is read as Turtle, while a path with an unknown extension is read as
			// RDF/XML.
			_model.read(in, null, FileUtils.guessLang(localPath, "RDF/XML"));
		} else {
			// Vocabularies created without a local path can only be loaded through updateModel or
			// updateFromRemoteModel.
			throw new IllegalStateException("NamespaceEntity is not a local resource");
		}
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, with each null field contributing 0,
		// so objects that are equal get the same hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + _uri.hashCode();
		result = prime * result
				+ ((_title == null) ? 0 : _title.hashCode());
		result = prime * result
				+ ((_localPath == null) ? 0 : _localPath.hashCode());
		result = prime * result
				+ ((_prefix == null) ? 0 : _prefix.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object rhs) {
		if (this == rhs) return true;
		
		// A null rhs fails this instanceof test and returns false, and subclass instances are
		// compared field by field.
		if (rhs instanceof BasicNamespace) {
			if (_uri == null) {
				if (((BasicNamespace)rhs).getUri() != null) return false;
			} else if (!_uri.equals(((BasicNamespace)rhs).getUri())) return false;
			
			if (_title == null) {
				if (((BasicNamespace)rhs).getTitle() != null) return false;
			} else if (!_title.equals(((BasicNamespace)rhs).getTitle())) return false;
			
			if (_localPath == null) {
				if (((BasicNamespace)rhs).getLocalPath() != null) return false;
			} else if (!_localPath.equals(((BasicNamespace)rhs).getLocalPath())) return false;
			
			if (_prefix == null) {
				if (((BasicNamespace)rhs).getPrefix() != null) return false;
			} else if (!_prefix.equals(((BasicNamespace)rhs).getPrefix())) return false;
			
			return true;
		}
		
		return false;
	}


}
