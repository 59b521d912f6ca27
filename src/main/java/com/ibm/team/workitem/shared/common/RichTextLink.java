/*
 * A plain data holder with public offset, length, URI and web URI fields.
 */
package com.ibm.team.workitem.shared.common;

public class RichTextLink {

		
		public int offset;
		
		public int length;
		
		public String uri;
		
		public String weburi;
	
}
