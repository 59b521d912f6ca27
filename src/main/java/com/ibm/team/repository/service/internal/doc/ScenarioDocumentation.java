package com.ibm.team.repository.service.internal.doc;

/**
 * One usage scenario document that a bundle contributes: what an architecture document holds (id,
 * title, summary, HTML body and script modules), and the bundle and folder that the resources the
 * body refers to are read from.
 */
public class ScenarioDocumentation extends ArchitectureDocumentation {

	private String bundleName;
	private String relativePath;

	/**
	 * @return the symbolic name of the contributing bundle
	 */
	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	/**
	 * @return the folder, in the contributing bundle, that the resources the body refers to are relative to
	 */
	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
}
