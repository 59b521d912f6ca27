package com.ibm.team.repository.service.internal.doc;

import java.util.Collections;
import java.util.List;

/**
 * One usage scenario document that a bundle contributes: its id, title, summary and HTML
 * body, and the script modules it uses.
 */
public class ScenarioDocumentation {

	private String id;
	private String title;
	private String summary;
	private String body;
	private List<String> jsModuleIds = Collections.emptyList();
	private String bundleName;
	private String relativePath;

	/**
	 * @return the id the document is looked up by
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the HTML body of the document
	 */
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the ids of the script modules the document uses
	 */
	public List<String> getJsModuleIds() {
		return jsModuleIds;
	}

	public void setJsModuleIds(List<String> jsModuleIds) {
		this.jsModuleIds = jsModuleIds;
	}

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

	@Override
	public String toString() {
		return id;
	}
}
