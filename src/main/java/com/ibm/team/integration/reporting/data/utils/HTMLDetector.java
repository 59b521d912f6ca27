package com.ibm.team.integration.reporting.data.utils;

import java.util.HashSet;
import java.util.Set;

public class HTMLDetector {
  /**
   * Tag names are compared in upper case against this list.
   */
  static final String allTags[] = {
		"A", "ADDRESS", "APPLET", "AREA", "B", "BASE", "BASEFONT", "BIG",
		"BLOCKQUOTE", "BODY", "BR", "CAPTION", "CENTER", "CITE", "CODE",
		"DD", "DFN", "DIR", "DIV", "DL", "DT", "EM", "FONT", "FORM",
		"FRAME", "FRAMESET", "H1", "H2", "H3", "H4", "H5", "H6", "HEAD",
		"HR", "HTML", "I", "IMG", "INPUT", "ISINDEX", "KBD", "LI",
		"LINK", "MAP", "MENU", "META", "NOBR", "NOFRAMES", "OBJECT", "OL",
		"OPTION", "P", "PARAM", "PRE", "SAMP", "SCRIPT", "SELECT",
		"SMALL", "SPAN", "STRIKE", "S", "STRONG", "STYLE", "SUB", "SUP",
		"TABLE", "TD", "TEXTAREA", "TH", "TITLE", "TR", "TT", "U", "UL",
		"VAR"
  };
  
  static Set<String> tagTable = null;
  
  public static Set<String> getTags() {
	  if (tagTable==null) {
		  tagTable = new HashSet<String>();
		  for (int i=0;i<allTags.length;i++) {
			tagTable.add(allTags[i]);    
		  }
	  }
	  return tagTable;
  }
  
  /**
   * True if the text holds a listed tag name after '<' (closed by '>', by "/>" or by valid
   * attributes), an HTML comment, or "&nbsp;". Text without any '<' returns false at once, even if
   * it contains "&nbsp;".
   */
  public static boolean isHTMLText(String text) {
		if (text.indexOf('<')<0) {
			return false;
		}
		char[] chars = text.toCharArray();
		for (int i=0; i< chars.length;i++) {
			if (chars[i]=='<') {
				// Characters after '<' such as '/' are skipped until a letter, so "</b>" is read
				// as tag "b". Whitespace ends the candidate, so "a < b" is not a tag.
				for (int tagStart=i+1;tagStart<chars.length;tagStart++) {
					//TAG must start with letter
					if (Character.isLetter(chars[tagStart])) {
						StringBuffer tag = new StringBuffer();
						tag.append(chars[tagStart]);
						for (int tagPos=tagStart+1;tagPos<chars.length;tagPos++) {
							if (Character.isLetterOrDigit(chars[tagPos])) {
								tag.append(chars[tagPos]);
							} else {
								if (chars[tagPos]=='>') {
									// An unknown name closed by '>' ends the whole check with
									// false, and later tags are not examined.
									if (isValidTag(tag)) {
										return true;
									}
									//It is not valid tag 
									return false;
								} else if (chars[tagPos]=='/') {
									// A valid name before '/' keeps scanning, so "<br/>" reaches
									// '>' with tag "br" and returns true.
									if (!isValidTag(tag)) {
										return false;
									}										
								} else if (Character.isWhitespace(chars[tagPos])) {
									if (isValidTag(tag)) {
										if (checkProperties(chars, tagPos)) {
											return true;
										}
									} else {
										return false;
									}
									break;
								}							
							}
						}
					} else {
						if (chars[tagStart]=='!') {
							if (isHtmlComment(chars, tagStart)) {
								return true;
							}
						} else if (Character.isWhitespace(chars[tagStart])){
							break;
						}
					}
				}
				//Not valid tag		
			} else {
				if ((chars[i]=='&')&&(isHtmlSpace(chars, i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isValidTag(StringBuffer tag) {		
		return getTags().contains(tag.toString().toUpperCase());
	}
	

	/**
	 * Check if property is valid. 
	 * @param chars array
	 * @param i position to start search
	 * @return position of the last character of property or -1 if not valid
	 */
	protected static int isValidProperty(char[] chars, int i) {
		//property name with ns prefix
		i = isValidPropertyName(chars, i);
		// Returns the index of the property's last character. For `a="x" >` from 0 it returns 4
		// (closing quote); for `a=x>` it returns 2.
		if (i<0) {
			return -1;
		}
		i = skipWhilteSpaces(chars, i);
		if (chars[i]=='=') {			
			//point to first of a value		
			i++;	
			i = skipWhilteSpaces(chars, i);	
			for (int j=i;j<chars.length;j++) {
				if (chars[j]=='"') {
					//string value, value may contain any of symbols
					j++;
					for (int k=j;k<chars.length;k++) {
						if (chars[k]=='"') {
							//END OF PROPERTY
							return k;
						}							
					}						
				} else {
					for (int k=j;k<chars.length;k++) {
						//no quotes, no spaces
						if (Character.isWhitespace(chars[k]) 
								|| ('/' == chars[k])|| ('>' == chars[k])) {
							return k-1;
						}
					}						
				}
			}			
		} else {
			// A bare attribute such as "checked>" is accepted and ends just before the '/' or '>'.
			if (chars[i]=='/' || chars[i]=='>') {
				return i-1;
			}
		}
		return -1;
	}
	
	protected static int skipWhilteSpaces(char[] chars, int i) {
		for (int j=i;j<chars.length;j++) {
			if (!Character.isWhitespace(chars[j])) {
				return j;
			} 
		}
		// If only whitespace remains, i is returned unchanged.
		return i;
	}

	protected static int isValidPropertyName(char[] chars, int i) {
		for (int j=i;j<chars.length;j++) {
			if (!Character.isLetterOrDigit(chars[j])) {
				if (chars[j]==':') {
					continue;
				} else {
					// Returns the index just past the name, with ':' allowed for prefixes like
					// "xml:lang". It returns -1 if the name is empty or runs to the end of the
					// text.
					return (j>i)?j:-1;
				}
			} 
		}
		return -1;
	}
	
	/**
	 * Check if after tag we have valid properties
	 * @param chars
	 * @param k
	 * @return <b>true</b> if the properties are valid and the tag is closed, <b>false</b>
	 * otherwise 
	 */
	public static boolean checkProperties(char[] chars, int k) {
		// k is the whitespace after a valid tag name. This is true only when '>' follows zero or
		// more valid attributes; '/' is skipped and any other character fails.
		for (int i=k;i<chars.length;i++) {
			if (Character.isLetter(chars[i])) {	
				//has property?
				i = isValidProperty(chars, i);
				if (i<0) {
					return false;
				} else {
					i++;
				}
			} 
			if ((i>0)&&(i<chars.length)) {
				if (!Character.isWhitespace(chars[i])) {
					if (chars[i]=='>') {
						return true;
					} else if (chars[i]=='/') {
						//Possible ending tag
						continue;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if the current position is point to html 
	 * &amp;nbsp;
	 * @param chars array
	 * @param k current position
	 * @return <b>true</b> is point to &amp;nbsp represent, <b>false</b>
	 * otherwise
	 */
	public static boolean isHtmlSpace(char [] chars, int k) {
		// k+5 must be a valid index so all six characters of "&nbsp;" fit.
		if (k+5<chars.length) {
			//skip the '&' symbol
			k++;
			if ((chars[k]=='n')&&(chars[k+1]=='b')&&(chars[k+2]=='s')
					&&(chars[k+3]=='p')&&(chars[k+4]==';')) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isHtmlComment(char [] chars, int k) {
		if (k+3<chars.length) {
			if ((chars[k]=='!')&&(chars[k+1]=='-')&&(chars[k+2]=='-')) {
				// The search starts past the opening dashes, so "<!-->" does not count as closed,
				// while "<!---->" does.
				for (int pos = k+3; pos < chars.length; pos++)
				{
					if (pos + 2 >= chars.length)
					{
						return false;
					}
					if ((chars[pos] == '-')&&(chars[pos + 1] == '-') && (chars[pos + 2] == '>'))
					{
						return true;
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}



	

}
