/*
 * Holds the progress of a long-running operation: its name, a status string, a running count and a
 * list of error messages. Callers update these through the setters, incrementOperationCount and
 * addOperationError, then call write to serialize them as one XML operation document. The five
 * constants name the expected status values, but the setters accept any string.
 */
package com.ibm.team.jrs.service.internal.util;

import com.ibm.team.jfs.app.xml.util.XmlWriter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressResource 
{
	public static final String UNKNOWN = "unknown";
	public static final String RUNNING = "running";
	public static final String PAUSED = "paused";
	public static final String COMPLETED = "completed";
	public static final String FAILED = "failed";

	/**
	 * Defaults: the status stays UNKNOWN unless the two-argument constructor is used, the count
	 * starts at 0 and the error list starts empty.
	 */
	private String operationName = UNKNOWN;
	private Long operationCount = new Long(0);
	private String operationStatus = UNKNOWN;
	private List<String> operationErrors = new ArrayList<String>();

	public ProgressResource(String name)
	{
		this.operationName = name;
	}

	public ProgressResource(String operationName, String operationStatus)
	{
		this.operationName = operationName;
		this.operationStatus = operationStatus;
	}

	public String getOperationName()
	{
		return this.operationName;
	}

	public void setOperationName(String operationName)
	{
		this.operationName = operationName;
	}

	public Long getOperationCount()
	{
		return this.operationCount;
	}

	public void incrementOperationCount()
	{
		// Unboxes the count, adds one and boxes it again; if setOperationCount was given null,
		// this throws a NullPointerException.
		this.operationCount++;
	}

	public void setOperationCount(Long operationCount)
	{
		this.operationCount = operationCount;
	}

	public String getOperationStatus()
	{
		return this.operationStatus;
	}

	public void setOperationStatus(String operationStatus)
	{
		this.operationStatus = operationStatus;
	}
	
	public List<String> getOperationErrors()
	{
		// Returns the live list, so a caller's changes to it appear in the next write;
		// setOperationErrors replaces the list entirely.
		return this.operationErrors;
	}

	public void addOperationError(String operationError)
	{
		this.operationErrors.add(operationError);
	}

	public void setOperationErrors(List<String> operationErrors) 
	{
		this.operationErrors = operationErrors;
	}

	/**
	 * Emits an operation element whose children are name, status, count and errors, all in one
	 * namespace. The errors element is always present and holds one error child per message, in
	 * list order. Any exception is swallowed, so a failure can leave partial XML on the stream
	 * with no sign to the caller.
	 */
	public final void write(OutputStream os) 
	{
		XmlWriter xml = null;

		try 
		{
			xml = new XmlWriter(os);

			xml.startDocument();
			xml.startElement("http://galbenia.net/xmlns/v0.6", "operation");
			xml.startElement("http://galbenia.net/xmlns/v0.6", "name");
			xml.characters(this.operationName);
			xml.endElement("http://galbenia.net/xmlns/v0.6",	"name");
			xml.startElement("http://galbenia.net/xmlns/v0.6", "status");
			xml.characters(this.operationStatus);
			xml.endElement("http://galbenia.net/xmlns/v0.6",	"status");
			xml.startElement("http://galbenia.net/xmlns/v0.6", "count");
			xml.characters(this.operationCount.toString());
			xml.endElement("http://galbenia.net/xmlns/v0.6",	"count");
			xml.startElement("http://galbenia.net/xmlns/v0.6", "errors");
			if(this.operationErrors.size()>0)
			{
				for (Iterator<String> iterator = this.operationErrors.iterator(); iterator.hasNext();) 
				{
					String error = iterator.next();
					xml.startElement("http://galbenia.net/xmlns/v0.6", "error");
					xml.characters(error);
					xml.endElement("http://galbenia.net/xmlns/v0.6",	"error");
				}
			}
			xml.endElement("http://galbenia.net/xmlns/v0.6",	"errors");
			xml.endElement("http://galbenia.net/xmlns/v0.6",	"operation");
			xml.endDocument();
		}
		catch (Exception e)
		{
			// Errors while writing the progress are ignored.
		}
	}
}
