/*
 * JavaBean pairing a feature name with the index name it maps to; it can be filled through the
 * no-argument constructor and setters, which leaves both fields null until they are set.
 */
package com.ibm.supa.uima.index;

/**
 * JavaBean class to hold Feature name -> Index name mapping
 */
public class Mapping {

  private String feature;
  private String indexName;

  public Mapping() {
    // No-arg constructor
  }

  public Mapping(String feature, String indexName) {
    this.feature = feature;
    this.indexName = indexName;
  }

  public String getFeature() {
    return feature;
  }

  public void setFeature(String feature) {
    this.feature = feature;
  }

  public String getIndexName() {
    return indexName;
  }

  public void setIndexName(String indexName) {
    this.indexName = indexName;
  }


}
