/*
 * Attached page data: the wikiSource, wikiId and pageContent strings that previewAttachedPage
 * takes, plus an owner.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class AttachedPageDTO extends UIItemDTO {

    public String wikiSource;

    public String pageContent;

    public String wikiId;

    public String owner;
}
