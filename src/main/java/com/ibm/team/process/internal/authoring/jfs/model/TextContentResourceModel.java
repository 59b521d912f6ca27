/*
 * Uses a single shared TextContentBuilder as the root builder for parsing text content.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

public class TextContentResourceModel extends AbstractModel {

  private static final TextContentBuilder textContentBuilder = new TextContentBuilder();

  @Override
  public AbstractElementBuilder getRootBuilder() {
    return textContentBuilder;
  }

}
