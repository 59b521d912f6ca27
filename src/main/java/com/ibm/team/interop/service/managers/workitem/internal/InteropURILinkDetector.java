package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.foundation.common.URILinkDetector;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class used to detect URI links in some content.  When parsing the
 * content, it also removes the matching URIs from the content.
 *
 */
 public class InteropURILinkDetector
 {
  /**
   * Re-declares getPattern as public so that detectLinks can reuse the base detector's URI
   * pattern.
   */
  private static class PublicURILinkDetector extends URILinkDetector {
    @Override
    public Pattern getPattern()
    {
      return super.getPattern();
    }
  }

   /**
    * Factory method for generating InteropPatterns based on a String
    * @param content The content to search for embedded URI links
    * @return The InteropURILinkDetector containing any embedded URI links
    *         and the remaining content
    */
  public static InteropURILinkDetector detectLinks( String content )
  {
    final InteropURILinkDetector results = new InteropURILinkDetector();
    // Null or empty content returns a result with no URIs and with the stripped content left null,
    // not empty.
    if ( content == null || content.length() == 0 )
    {
      return results;
    }

    StringBuilder contentWithUrisRemoved = new StringBuilder();
    int rewritePosition = 0;

    // "&nbsp;" entities are dropped before matching, so the returned content lacks them even when
    // no URI is found.
    content = content.replaceAll("&nbsp;", "");
    final Pattern pattern = new PublicURILinkDetector().getPattern();
    Matcher matcher = pattern.matcher( content );
    while ( matcher.find() )
    {
      final String href = matcher.group();
      if ( href != null )
      {
        // remember this URI
        results.addUriLink( href );

        // remove it from the content
        int offset = matcher.start();
        int end = matcher.end();
        contentWithUrisRemoved.append(content.substring(rewritePosition,offset));
        rewritePosition = end;
      }
    }

    // rewritePosition stays 0 when nothing matched, and then the whole content is kept.
    if (rewritePosition == 0) {
      results.setContentWithUrisRemoved( content );
    } else {
      contentWithUrisRemoved.append(content.substring(rewritePosition));
      results.setContentWithUrisRemoved( contentWithUrisRemoved.toString() );
    }

    return results;
  }

  /**
   * @return True if the content contains URI links; False otherwise
   */
  public boolean containsUris()
  {
    return ! fUris.isEmpty();
  }

  /**
   * @return The set of URI links detected in the content
   */
  public Set<String> getUris()
  {
    return fUris;
  }

  /**
   * @return The content stripped of Uris
   */
  public String getContentWithUrisRemoved()
  {
    return fContentWithUrisRemoved;
  }

  private void addUriLink( final String uri )
  {
    fUris.add( uri );
  }

  private void setContentWithUrisRemoved( final String contentWithUrisRemoved )
  {
    fContentWithUrisRemoved = contentWithUrisRemoved;
  }

  private InteropURILinkDetector()
  {
    super();
  }

  /**
   * A TreeSet collapses duplicate URIs and keeps them sorted, not in text order. getUris hands out
   * this set itself.
   */
  private Set<String> fUris = new TreeSet<String>();
  private String fContentWithUrisRemoved;
 };
