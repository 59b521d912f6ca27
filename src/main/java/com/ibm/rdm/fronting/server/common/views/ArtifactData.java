/*
 * Serializable holder for an artifact's entity tag, its content as a string and an optional Jena
 * model, with two shared sentinel instances that stand for a gone or missing artifact.
 */
package com.ibm.rdm.fronting.server.common.views;

import com.hp.hpl.jena.rdf.model.Model;

import java.io.Serializable;

public class ArtifactData implements Serializable {
	/**
	 * Shared singletons that callers can test by identity; their setters throw, so the shared
	 * state never changes.
	 */
	public static final ArtifactData GONE = new ArtifactGone();
	public static final ArtifactData NOT_FOUND = new ArtifactNotFound();
	
	private static final long serialVersionUID = 846026192297393042L;
	/**
	 * All three fields stay null until set, and the string constructor fills only the object.
	 */
	private String etag;
	private String object;
	private Model model;
	
	public ArtifactData() {
	}
	
	public ArtifactData(final String object) {
		this.object = object;
	}
	
	public String getEtag() {
		return etag;
	}
	public void setEtag(String etag) {
		this.etag = etag;
	}
	public String getObject() {
		return object;
	}
	public void setObject(String object) {
		this.object = object;
	}
	
	public Model getModelObject() {
		return model;
	}

	public void setModelObject(Model object) {
		this.model = object;
	}

	/**
	 * Reports the fixed text GONE for both etag and object and no model; every setter throws a
	 * RuntimeException.
	 */
	public static final class ArtifactGone extends ArtifactData {

		private static final long serialVersionUID = 3046606672268132544L;

		@Override
		public String getEtag() {
			return "GONE";
		}

		@Override
		public String getObject() {
			return "GONE";
		}

		@Override
		public Model getModelObject() {
			return null;
		}

		@Override
		public void setEtag(String etag) {
			throw new RuntimeException("Invalid operation on type ArtifactGone");
		}

		@Override
		public void setObject(String object) {
			throw new RuntimeException("Invalid operation on type ArtifactGone");
		}

		@Override
		public void setModelObject(Model model) {
			throw new RuntimeException("Invalid operation on type ArtifactGone");
		}
		
	};
	/**
	 * Behaves like ArtifactGone but reports NOT_FOUND for both etag and object.
	 */
	public static final class ArtifactNotFound extends ArtifactData {

		private static final long serialVersionUID = -74740362213656055L;

		@Override
		public String getEtag() {
			return "NOT_FOUND";
		}

		@Override
		public String getObject() {
			return "NOT_FOUND";
		}

		@Override
		public Model getModelObject() {
			return null;
		}

		@Override
		public void setEtag(String etag) {
			throw new RuntimeException("Invalid operation on type ArtifactNotFound");
		}

		@Override
		public void setObject(String object) {
			throw new RuntimeException("Invalid operation on type ArtifactNotFound");
		}

		@Override
		public void setModelObject(Model model) {
			throw new RuntimeException("Invalid operation on type ArtifactNotFound");
		}
		
	};
}
