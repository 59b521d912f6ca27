package com.ibm.team.reports.cognos.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A node of the Cognos content tree that holds other nodes (the content root, a folder, a
 * package). Each node gets an id of its own when it is made, unique in this server, so that the
 * flat item list written by toString can name children by reference.
 */
public abstract class ReportContainer implements IReportContainer {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final int id = NEXT_ID.incrementAndGet();
	private String name;
	private boolean hidden;
	private boolean disabled;
	private final List<IReportElement> children = new ArrayList<IReportElement>();

	public ReportContainer() {
		super();
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setHidden(boolean state) {
		this.hidden = state;
	}

	public void setDisabled(boolean state) {
		this.disabled = state;
	}

	public boolean addChild(IReportElement elem) {
		if (elem == null || children.contains(elem)) {
			return false;
		}
		return children.add(elem);
	}

	public boolean removeChild(IReportElement elem) {
		return children.remove(elem);
	}

	/**
	 * Iterates over the children as they stand when it is called, so children may be added or
	 * removed while it runs (pruning removes them this way).
	 */
	public Iterator<IReportElement> iterator() {
		return Collections.unmodifiableList(new ArrayList<IReportElement>(children)).iterator();
	}

	/**
	 * This node as one item of a data store's item list: its id, name and type, and its
	 * children by reference to their ids.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{id:'").append(id).append("',");
		sb.append("name:'").append(quote(name)).append("',");
		sb.append("type:'").append(quote(getType())).append("',");
		sb.append("children:[");
		boolean first = true;
		for (IReportElement child : children) {
			if (!first) {
				sb.append(",");
			}
			first = false;
			sb.append("{_reference:'").append(child.getID()).append("'}");
		}
		sb.append("]}");
		return sb.toString();
	}

	private static String quote(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
