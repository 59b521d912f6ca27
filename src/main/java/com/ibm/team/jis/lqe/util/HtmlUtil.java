package com.ibm.team.jis.lqe.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Search HTML tags in the given content
 */
public class HtmlUtil {

    /**
     * @param content The HTML content in which we hope to find the element
     * @param element The specified HTML element of interest
     * @param index The instance of the element to search for
     * @return The position where the specified element occurs for the specified instance
     */
    public static int findElement(String content, String element, int index)
    {
      // Each pass resumes one past the previous hit, so index 0 gives the first occurrence and
      // index 2 the third; -1 once a pass finds nothing.
      int ptr = -1;
      for (int i=0;i<=index;i++)
      {
        // The match is by prefix, so element "a" also matches "<abbr".
        ptr = content.indexOf("<"+element,ptr+1);
        if (ptr<0)
          break;
      }
      return ptr;
    }

    /**
     * @param content The HTML content in which we hope to find the element
     * @param element The specified HTML element of interest
     * @param index The instance of the element to search for
     * @return A map including all of the attributes of the specified HTML element for the specified instance
     */
    public static Map<String, String> getAllAttributes(String content, String element, int index)
    {
      int left = findElement(content,element,index);
      // Null when the requested instance is not found.
      if (left>0)
      {
        Map<String, String> attr = new HashMap<String, String>();
    	 
        int right = content.indexOf(">",left);
        String elem = content.substring(left,right);
        int delpos;
        // Splits on single spaces only; the leading "<element" token has no '=' and is skipped.
        StringTokenizer st = new StringTokenizer(elem," ");
        while(st.hasMoreTokens()) {
          String namevalue = st.nextToken();
          delpos = namevalue.indexOf('=');
          if (delpos>0) {
            String name = namevalue.substring(0,delpos);
            // Drops the '=' and opening quote, plus the last character: for name="x" delpos is 4
            // and substring(6,7) gives x.
            String value = namevalue.substring(delpos+2,namevalue.length()-1);
            // Handles a token such as name="x"/ whose last character is not the quote: the first
            // cut leaves x" and this strips the quote.
            if (value.charAt(value.length()-1) == '"') {
              value = value.substring(0,value.length()-1);
            }
            attr.put(name,value);
          }
        }
        return attr;
      }
      return null;
    }

    /**
     * @param content The HTML content in which we hope to find the element
     * @param element The specified HTML element of interest
     * @param attr The specified attribute needed
     * @return the specified attribute of the first occurring instance of the specified HTML element type
     */
    public static String getSpecificAttribute(String content, String element, String attr)
    {
      int left = content.indexOf("<"+element);
      if (left>=0)
      {
        int right = content.indexOf(">",left);
        String elem = content.substring(left,right);
        int pos;
        // Skips the attribute name, '=' and opening quote; the value runs to the next quote. For
        // href="a.html" pos lands on 'a'.
        pos = elem.indexOf(attr)+attr.length()+2;
        right = elem.indexOf("\"",pos);
        return elem.substring(pos,right);
      }
      return null;
    }

    /**
     * @param content The HTML content which we hope to search
     * @param element The specified HTML element of interest
     * @param index The instance of the element to search for
     * @return A section of the content from the start tag to the end tag of the specified instance
     * of the specified HTML element. Null if the specified instance doesn't exist.
     */
    public static String getSubtree(String content, String element, int index)
    {
      int left=0, right;
      int ctr=0;
      while((left = (content.indexOf("<"+element)))>0)
      {
        // Skips "</", the name and '>': for element "p" with "</p>" at 10, right is 14, just past
        // '>'.
        right = content.indexOf("</"+element)+element.length()+3;
        if (ctr<index)
        {
          // Each skipped instance cuts the content after its end tag, so the next pass finds the
          // following instance.
          content = content.substring(right+1);
          ctr++;
          continue;
        }
        if (right>0)
        {
          // The returned section includes both the start and end tags.
          return content.substring(left,right);
        }
        break;
      }
      return null;
    }
}
