/*
 * Builds and parses commit link URIs that carry a commit's data in a single query parameter.
 * GetCommitURL places the result of EncodeCommitData under the "value" parameter. Encoding puts
 * the non-null CommitInfo fields into a JSON object with one-letter keys, gzips its text,
 * Base64-encodes the bytes and passes the result through HTTPUtil.base64UrlEncode. GetCommitInfo
 * undoes these steps in reverse order, and GetCommitDataFromnURI first pulls the parameter out of
 * a URI. HasCommitLink uses that decoding to tell whether a work item's references already link
 * the same commit, and every method logs failures and returns false or null instead of throwing.
 */
package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;

/**
 * Utility for git resource URL management.
 */
public class GitResourceURLUtil
{
  private static final Log             _trace          = GitCommonPlugin.getComponentLogger();

  // these much match exactly commit link string i.e. rest service and application path for the CommitService
  public static String SERVICE_NAME = "com.ibm.team.git.internal.resources.IGitResourceRestService";
  public static String COMMIT_SERVICE = "commit"; //$NON-NLS-1$
  public static String URL_PARM = "value"; //$NON-NLS-1$

  /**
   * EncodeCommitData writes these one-letter keys and GetCommitInfo reads them back, which keeps
   * the JSON and the URL short. Renaming a key makes links built earlier decode that field as
   * null.
   */
  public static final String COMMIT_REPO_KEY = "k"; //$NON-NLS-1$
  public static final String COMMIT_SHA1 = "s"; //$NON-NLS-1$
  public static final String COMMIT_COMMENT = "c"; //$NON-NLS-1$
  public static final String COMMITTER_NAME = "n"; //$NON-NLS-1$
  public static final String COMMITTER_EMAIL = "e"; //$NON-NLS-1$
  public static final String COMMIT_DATE = "d"; //$NON-NLS-1$


  /**
   * Construct a commit URI
   * 
   * @param commitInfo
   * @return Commit URI string
   */
  public static String GetCommitURL(CommitInfo commitInfo)
  {
    // The result has the form <SERVICE_NAME>/commit?<query>, where UriUtil builds the query from
    // the single value parameter.
    return String.format("%s/%s?%s", SERVICE_NAME, COMMIT_SERVICE, UriUtil.queryString(getQueryMap(commitInfo)));
  }

  /**
   * A reference matches only when it is a URI reference, its comment equals the commit's comment,
   * and the SHA-1 decoded from its URI equals commitInfo's. Comparing comments first avoids
   * decoding most URIs. Any exception, including one from a null comment on commitInfo, is logged
   * and the method returns false.
   */
  public static boolean HasCommitLink(
    IWorkItemReferences references,
    CommitInfo commitInfo,
    IEndPointDescriptor endPoint
    ) 
  {
    try {
      List<IReference> rArtifacts = references.getReferences(endPoint);
      for ( IReference iReference : rArtifacts ) {
        if (iReference.isURIReference()) {
          if (commitInfo.getCommitComment().equals(iReference.getComment())) {
            CommitInfo cInfo = GetCommitDataFromnURI(((IURIReference)iReference).getURI());
            if ((cInfo != null) &&  (commitInfo.getCommitSha1().equals(cInfo.getCommitSha1())))
              return true;
          }
        }
      }
    } catch (Exception e) {
      _trace.error("GitResourceURLUtil.HasCommitLink(): exception", e); //$NON-NLS-1$
    }

    return false;
  }
  /**
   * Extract relevant commit data from the uri
   * 
   * @param commitURI
   * @return commit data, or null if the uri carries none
   */
  public static CommitInfo GetCommitDataFromnURI(URI commitURI)
  {

    // Returns null when the URI, its query or a non-empty value parameter is missing. If the
    // parameter repeats, only its first value is decoded.
    if (commitURI != null) {
      String query = commitURI.getQuery();
      if (query != null) {
        Map<String,List<String>> parms = HTTPUtil.getQueryMap(query);
        if (parms != null && parms.get(URL_PARM) != null && !parms.get(URL_PARM).isEmpty()) {
          String encodedCommitValue = parms.get(URL_PARM).get(0);
          if (encodedCommitValue != null) {
            return GetCommitInfo(encodedCommitValue);
          }
        }
      }
    }
    return null;
  }

  private static Map<String,String[]> getQueryMap(CommitInfo commitInfo)
  {
    // The single entry is held in an array because UriUtil.queryString takes String[] values.
    Map<String,String[]> parms = new HashMap<String,String[]>(1);
    parms.put(URL_PARM, new String[] {
      EncodeCommitData(commitInfo)
    });

    return parms;
  }

  /**
   * Json object from CommitInfo object then zip it and base64 encode it url safe.
   * 
   * @param commitInfo
   * @return base64 encoded string used for url parameter
   */
  public static String EncodeCommitData(CommitInfo commitInfo)
  {
    // Null fields are left out of the JSON entirely, so GetCommitInfo finds the key absent and
    // restores null for that field.
    JSONObject commit = new JSONObject();
    String eString = null;
    try {

      if (commitInfo.getRepositoryKey() != null) {
        commit.put(COMMIT_REPO_KEY, commitInfo.getRepositoryKey());
      }

      if (commitInfo.getCommitSha1() != null) {
        commit.put(COMMIT_SHA1, commitInfo.getCommitSha1());
      }

      if (commitInfo.getCommitterEmail() != null) {
        commit.put(COMMITTER_EMAIL, commitInfo.getCommitterEmail());
      }

      if (commitInfo.getCommitterName() != null) {
        commit.put(COMMITTER_NAME, commitInfo.getCommitterName());
      }

      if (commitInfo.getCommitComment() != null) {
        commit.put(COMMIT_COMMENT, commitInfo.getCommitComment());
      }

      if (commitInfo.getCreationDate() != null) {
        commit.put(COMMIT_DATE, commitInfo.getCreationDate());
      }

      // compressString returns the gzip bytes as an ISO-8859-1 string, where each char maps back
      // to exactly one byte. getBytes("ISO-8859-1") therefore recovers the compressed bytes
      // unchanged before Base64 encoding.
      eString = new String(Base64.encode(compressString(commit.toString()).getBytes("ISO-8859-1")), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      eString = HTTPUtil.base64UrlEncode(eString);
      return eString;
    } catch (Exception e) {
      _trace.error("GitResourceURLUtil.EncodeCommitData(): exception", e); //$NON-NLS-1$
    }

    // Only reached after an exception. getQueryMap would then store a null value for the
    // parameter.
    return null;
  }

  /**
   * Get CommitInfo object from encoded json string.
   * 
   * @param commitData
   * @return CommitInfo
   */
  public static CommitInfo GetCommitInfo(String commitData)
  {
    if (commitData != null) {
      try {
        // Reverses EncodeCommitData: undo the URL encoding, Base64-decode, gunzip, then parse the
        // JSON.
        commitData = HTTPUtil.base64UrlDecode(commitData);
        
        byte[] compressedString = Base64.decode(commitData.getBytes("UTF-8")); //$NON-NLS-1$
        JSONObject commitObj = JSONObject.parse(new StringReader(decompress(compressedString)));
        if (commitData == null)
          return null;
        // A value under one of these keys that is not a String raises ClassCastException, which is
        // caught below, so the method returns null.
        String key = commitObj.containsKey(COMMIT_REPO_KEY) ? (String) commitObj.get(COMMIT_REPO_KEY) : null;
        String sha1 = commitObj.containsKey(COMMIT_SHA1) ? (String) commitObj.get(COMMIT_SHA1) : null;
        String comment = commitObj.containsKey(COMMIT_COMMENT) ? (String) commitObj.get(COMMIT_COMMENT) : null;
        String name = commitObj.containsKey(COMMITTER_NAME) ? (String) commitObj.get(COMMITTER_NAME) : null;
        String email = commitObj.containsKey(COMMITTER_EMAIL) ? (String) commitObj.get(COMMITTER_EMAIL) : null;
        String date = commitObj.containsKey(COMMIT_DATE) ? (String) commitObj.get(COMMIT_DATE) : null;

        return new CommitInfo(key, sha1, comment, name, email, date);
      } catch (IOException e) {
        _trace.error("GitResourceURLUtil.GetCommitInfo(): IO Exception", e); //$NON-NLS-1$
      } catch (Exception ex) {
        _trace.error("GitResourceURLUtil.GetCommitInfo(): exception", ex); //$NON-NLS-1$
      }
    }
    return null;
  }


  /**
   * Compress a string using GZIP then return compressed string
   * 
   * @param str
   * @return compressed string
   * @throws IOException
   */
  public static String compressString(String str) throws IOException
  {
    // Null or empty input is returned as it is, without compression.
    if (str == null || str.length() == 0) {
      return str;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(out);
    gzip.write(str.getBytes());
    gzip.close();
    out.close();
    // ISO-8859-1 maps the byte values 0–255 one to one onto chars, so no compressed byte is lost
    // in the string.
    return out.toString("ISO-8859-1"); //$NON-NLS-1$
  }

  /**
   * Decompress a GZIP compressed string returning an uncompressed String
   * 
   * @param str
   * @return uncompressed String
   * @throws Exception
   */
  public static String decompress(byte[] str) throws Exception
  {
    // GetCommitInfo passes this null to a StringReader, which throws. That exception is caught
    // there, and GetCommitInfo returns null.
    if (str == null || str.length == 0) {
      return null;
    }
    GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(str));
    // Reading with ISO-8859-1 turns each decompressed byte into one char.
    Reader reader = new InputStreamReader(gis, "ISO-8859-1"); //$NON-NLS-1$
    StringWriter writer = new StringWriter();
    char[] buffer = new char[1024];
    int length = 0;
    // Reads in chunks of up to 1024 chars until read returns -1 at the end of the stream.
    while ((length = reader.read(buffer)) > 0) {
      writer.write(buffer, 0, length);
    }
    writer.close();
    reader.close();
    return writer.toString();
  }

}
