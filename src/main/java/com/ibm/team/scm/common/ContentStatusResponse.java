package com.ibm.team.scm.common;

/**
 * The state of a versionable's content on the server, as IVersionedContentManager.getContentStatus
 * returns it, one for each versionable asked about.
 * <p>
 * Its members (the status, an IVersionedContentService.ContentStatus that travels as the ordinal of its
 * constant, and the date and contributor of a deletion) are left out with the code that builds and reads
 * them until the order of those constants is known.
 */
public class ContentStatusResponse {
}
