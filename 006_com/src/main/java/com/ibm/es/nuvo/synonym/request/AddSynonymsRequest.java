/*
 * Configuration request that writes the synonym groups it was built with into one collection's
 * synonym index. process opens a writer for the collection id, adds the groups in list order and
 * returns null.
 */
package com.ibm.es.nuvo.synonym.request;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.ConfigurationRequest;
import com.ibm.es.nuvo.synonym.factory.SynonymGroup;
import com.ibm.es.nuvo.synonym.index.SynonymIndexWriter;

import java.util.Iterator;
import java.util.List;

/**
 * Request that adds synonym groups to the synonym index
 */
public class AddSynonymsRequest implements ConfigurationRequest {

  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  /**
   * Kept by reference, not copied. It must be non-null when process runs; an empty list opens and
   * closes the writer without adding anything.
   */
  List<SynonymGroup> synonymGroups = null;

  public AddSynonymsRequest(List<SynonymGroup> aSynonymGroups) {
    synonymGroups = aSynonymGroups;
  }

  /**
   * This is the request processing
   * 
   * @param collectionId
   * @throws ExtendedException
   */
  public ConfigurationRequest process(String collectionId)
      throws ExtendedException {
    SynonymIndexWriter writer = SynonymIndexWriter.open(collectionId);

    try {
      for (Iterator<SynonymGroup> synonymIt = synonymGroups.iterator(); synonymIt
          .hasNext();) {
        SynonymGroup curGroup = synonymIt.next();
        writer.add(curGroup);
      }
    } finally {
      // Runs even when an add throws, so the writer is never left open.
      writer.close();
    }

    return null;
  }
}
