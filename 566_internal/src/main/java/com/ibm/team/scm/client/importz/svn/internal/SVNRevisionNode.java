package com.ibm.team.scm.client.importz.svn.internal;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A revision node. Holds a list of paths nodes changed at this revision.
 */
public class SVNRevisionNode extends SVNNode {
	public static final String REVISION_NUMBER_PROPERTY = "Revision-number";
	
	public static final String SVN_LOG_PROPERTY = "svn:log";
	public static final String SVN_AUTHOR_PROPERTY = "svn:author";
	public static final String SVN_DATE_PROPERTY = "svn:date";

	/**
	 * Dates are parsed by fixed character offsets in parseDate, not with this pattern.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-ddThh:mm:ss.ccccccZ";


	/**
	 * The change set nodes, in insertion order.
	 */
	private List<SVNFileNode> nodes;
	
	private Date date;
	
	private long id = -1;
	
	public SVNRevisionNode(Map<String,String> properties) {
		super(properties);
	}

	/**
	 * Adds the node to this change set.
	 */
	public void add(SVNFileNode node) {
		if (nodes==null) {
			// The list is created lazily, so getNodes returns null until a node is added.
			nodes=new ArrayList<SVNFileNode>();
		}
		nodes.add(node);
		node.setRevision(this);
	}

	/**
	 * Dump the content in a verbose manner
	 */
	public void dump(PrintStream out) {
	
		super.dump(out);
		
		if (nodes!=null) {
			out.println("Nodes:");
			for (SVNFileNode n : nodes) {
				n.dump(out);
			}
		}
	}
	
	public String getIdString() {
		return get(REVISION_NUMBER_PROPERTY);
	}

	/**
	 * @return the unique id of this change set as a long.
	 */
	public long getIntId() {
		// -1 marks the id as not yet parsed. A missing or non-numeric revision number throws
		// NumberFormatException.
		if (id < 0) {
			id =  Long.parseLong(getIdString());
		}
		return id;
	}

	/**
	 * @return the timestamp of this change set in milliseconds.
	 */
	public long getTimestamp() {
		return getDate().getTime();
	}
  
  /**
  * @return the date of this revision change set, as parsed from the svn:date property.
  */
	public Date getDate() {
		if (date == null) {
			String dateString = get(SVN_DATE_PROPERTY);
			date = parseDate(dateString);
		}
		return date;
	}

	public static Date parseDate(String dateString) {
		// The string must have at least 26 characters. For example, "2010-03-04T05:06:07.123456Z"
		// gives 2010, month index 2, 05:06:07 GMT and 123 ms.
		String year = dateString.substring(0,4);
		String month = dateString.substring(5,7);
		String day = dateString.substring(8,10);
		String hour = dateString.substring(11,13);
		String minute = dateString.substring(14,16);
		String second = dateString.substring(17,19);
		String micro = dateString.substring(20,26);
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		try {
			calendar.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
			// Overwrites the milliseconds left over from the current time. Microseconds are
			// truncated, so 123456 becomes 123.
			calendar.set(Calendar.MILLISECOND, Integer.parseInt(micro)/1000);
		} catch (NumberFormatException e) {
			 throw e;
		}
		Date date = calendar.getTime();
		return date;
	}
	
	/**
	 * Returns the string representation of the given date
	 */
	public static String toSVNDateString(final Date date) {
		return date.toString();
	}

	public String getComment() {
		return get(SVN_LOG_PROPERTY);
	}

	public String getAuthor() {
		return get(SVN_AUTHOR_PROPERTY);
	}

	/**
	 * The list of nodes in this revision
	 */
	public List<SVNFileNode> getNodes() {
		return nodes;
	}
}
