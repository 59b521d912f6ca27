/*
 * Pulls ClearQuest record type names out of external type names, unique id strings and URIs.
 * Callers share one stateless instance through the static getter. The URI method converts to an
 * ASCII string and delegates to the unique-id method. That method decodes the id and then tries
 * four forms in a fixed order: attachment, "CQ:repo/cq-record:" prefix, user, and finally the
 * generic colon-and-slash form.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.net.URI;
import java.net.URLDecoder;
import java.text.MessageFormat;

/**
 * Class used for parsing repositories info
 */
public class CQRepositoryInfoParser {

  private static CQRepositoryInfoParser singleton = new CQRepositoryInfoParser();
  private static final int UNIQUE_ID_700_PREFIX_LENGTH = CQInteropConstants.uniqueId700Prefix.length();

  private CQRepositoryInfoParser() {
  }

  public static CQRepositoryInfoParser getCQRepositoryInfoParser() {
    return singleton;
  }

  public String deriveCQRecordTypeNameFromExternalTypeName(String externalTypeName) throws InteropException {
    // Despite its name, this finds the last dot, so "com.ibm.rational.clearquest.Defect" yields
    // "Defect".
    int indexOfThirdLastDot = externalTypeName.lastIndexOf('.');
    if (indexOfThirdLastDot != -1) {
      return externalTypeName.substring(indexOfThirdLastDot + 1);
    } else {
      throw new InteropException(MessageFormat.format(
          Messages.getString("CQRepositoryInfoParser.ERROR_TYPE_NAME_MISSING_A_DOT"), //$NON-NLS-1$
          externalTypeName));
    }
  }

  public String deriveCQRecordTypeNameFromUniqueId(String uniqueId, String attachmentFieldName) throws InteropException {
    String decodedUniqueId = null;
    try {
      // Decoding first lets percent-encoded slashes and colons count in the searches below.
      decodedUniqueId = URLDecoder.decode(uniqueId, CQInteropConstants.UTF8);
    } catch (Exception e) {
      throw new InteropException(e);
    }
    // Errors raised in this block, such as a bad substring range, are rethrown with the
    // malformed-id message and the original as cause.
    try {

      // Splitting on "/" must give exactly five parts, meaning four slashes with no trailing empty
      // segment. The field name may appear anywhere in the id.
      if ((attachmentFieldName != null) && decodedUniqueId.contains(attachmentFieldName)
          && ((decodedUniqueId.split(CQInteropConstants.CATEGORY_PATH_SEPARATOR)).length == 5)) {
        return CQInteropConstants.ATTACHMENT_TYPE_NAME;
      }

      if (decodedUniqueId.startsWith(CQInteropConstants.uniqueId700Prefix)) {
        // The search starts after the prefix, so a slash inside the prefix itself is not taken as
        // the end of the type name.
        int indexOfFirstSlash = decodedUniqueId.indexOf('/', UNIQUE_ID_700_PREFIX_LENGTH);
        if (indexOfFirstSlash != -1) {
          return decodedUniqueId.substring(UNIQUE_ID_700_PREFIX_LENGTH, indexOfFirstSlash);
        } else {
          throw new InteropException(MessageFormat.format(
              Messages.getString("CQRepositoryInfoParser.ERROR_TYPE_NAME_MISSING_A_SLASH"), //$NON-NLS-1$
              decodedUniqueId));
        }
      }

      if (decodedUniqueId.contains(CQInteropConstants.userUniqueIdPrefix)) {

        return CQInteropConstants.USER_TYPE_NAME;

      }

      int indexOfFirstSlash = decodedUniqueId.indexOf('/');
      // In "CQ:cq.repo.cq-record:Defect/33" the second colon precedes "Defect" and the first slash
      // follows it, giving "Defect". If the slash comes before that colon, substring throws and
      // the malformed-id error is raised.
      int indexOfSecondColon = decodedUniqueId.indexOf(':', decodedUniqueId.indexOf(':') + 1);

      if ((indexOfFirstSlash != -1) && (indexOfSecondColon != -1)) {
        return decodedUniqueId.substring(indexOfSecondColon + 1, indexOfFirstSlash);
      } else {
        throw new InteropException(MessageFormat.format(
            Messages.getString("CQRepositoryInfoParser.ERROR_TYPE_NAME_MISSING_A_SLASH_OR_COLON"), //$NON-NLS-1$
            decodedUniqueId));
      }
    } catch (Exception ex) {
      throw new InteropException(MessageFormat.format(
          Messages.getString("CQRepositoryInfoParser.ERROR_TYPE_NAME_MALFORMED_IN_SOME_WAY"), //$NON-NLS-1$
          decodedUniqueId), ex);
    }
  }

  public String deriveCQRecordTypeNameFromURI(URI uri, String attachmentFieldName) throws InteropException {
    // toASCIIString percent-encodes non-ASCII characters, which the decode step then reverses.
    return deriveCQRecordTypeNameFromUniqueId(uri.toASCIIString(), attachmentFieldName);
  }

}
