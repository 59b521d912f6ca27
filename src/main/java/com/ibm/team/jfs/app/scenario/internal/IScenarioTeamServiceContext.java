/*
 * Reads a scenario id and name from the x-com-ibm-team-scenario header of a servlet request, or
 * builds them from the client address and User-Agent, and can write them back as a header value.
 * The request constructor fills the property map first, then reads the id and name fields from it,
 * so the end flag is kept only in the map. Implementations of the interface supply the current
 * Scenario.
 */
package com.ibm.team.jfs.app.scenario.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public interface IScenarioTeamServiceContext
{
	public static class Scenario
	{
		private static final String USER_AGENT = "User-Agent";
		private static final String SCENARIO_TRACKING_HEADER = "x-com-ibm-team-scenario";
		private static final String NO_USER_AGENT = "No User Agent";
		private static final String ID_PROPERTY = "id";
		private static final String NAME_PROPERTY = "name";
		private static final String END_PROPERTY = "end";
		private static final String NAME_UNKNOWN = "unknown";

		private final ConcurrentHashMap<String, String> props = new ConcurrentHashMap<String,String>(4, 0.75f, 2);
		private final String id;
		private final String name;
		
		public Scenario(HttpServletRequest request)
		{
			String header = request.getHeader(SCENARIO_TRACKING_HEADER);
			if (header != null)
			{
				try
				{
					// Header is a ';'-separated list of key=value pairs; a bare value is taken as the id
					String[] keyValuePairs = header.split(";"); //$NON-NLS-1$
					for (String keyValue : keyValuePairs)
					{
						String[] keyValueSplit = keyValue.split("="); //$NON-NLS-1$
						// Only the text between the first and second '=' is kept as the value,
						// URL-decoded and stripped of one leading and one trailing double quote;
						// for example name=%22My%20Run%22 stores My Run under name.
						if (keyValueSplit.length >= 2)
							props.put(keyValueSplit[0], URLDecoder.decode(keyValueSplit[1],"UTF-8").replaceAll("(^\"|\"$)", "").replaceAll("/\\+/g", " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						else
							props.put(ID_PROPERTY, keyValueSplit[0]);
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			// With no id from the header, the client address becomes the id, and the User-Agent,
			// or No User Agent, replaces any name parsed from the header.
			if (!props.containsKey(ID_PROPERTY))
			{
				String userAgent = request.getHeader(USER_AGENT);
				if (userAgent==null)
					userAgent = NO_USER_AGENT;
				props.put(ID_PROPERTY, request.getRemoteAddr());
				props.put(NAME_PROPERTY, userAgent);
			}
			id=props.get(ID_PROPERTY);
			name=props.get(NAME_PROPERTY);
		}
		
		public Scenario(String id, String name) {
			this.id=id;
			this.name=name;
			props.put(ID_PROPERTY, id);
			props.put(NAME_PROPERTY, name);
		}
		
		public String getId()
		{
			return id;
		}
		
		public String getName()
		{
			return name;
		}
		
		public boolean isStopMarkerPresent()
		{
			String endProperty = props.get(END_PROPERTY);
			// True only when the end pair's value is true, ignoring case; a missing or other value
			// gives false.
			return Boolean.parseBoolean(endProperty==null?Boolean.FALSE.toString():endProperty);
		}
		
		public String getHeaderName()
		{
			return SCENARIO_TRACKING_HEADER;
		}
		
		public String getHeaderValue() {
			String id = getId();
			if (id!=null)
			{
				String name = getName();
				if (name == null) name = NAME_UNKNOWN;
				try {
					// URLEncoder turns spaces into plus signs, so id abc with name My Run gives
					// abc;name=My+Run, which the request constructor decodes back to My Run.
					return id + ";" + "name="+URLEncoder.encode(name,"UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ 
				} catch (UnsupportedEncodingException e) {
				}
			}
			return null;
		}
		
		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
		
		@Override
		public int hashCode() {
			return super.hashCode();
		}
		
	}
	
	public Scenario getScenario();
	
}
