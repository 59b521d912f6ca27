/*
 * Holds one email template's id, name, description, subject, plain-text body and HTML body as a
 * client-side object, and converts to and from EmailTemplateDTO by copying those six fields one to
 * one. The two conversions mirror each other, so a template that goes through toDTO and back
 * through fromDTO keeps the same field values.
 */
package com.ibm.team.workitem.web.ui.internal.page.emailtemplates;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateDTO;

public class EmailTemplate extends DojoObject implements IMappable {

	private String fId;
	private String fName;
	private String fDescription;
	private String fSubject;
	private String fPlainTextBody;
	private String fHtmlBody;

	/**
	 * Copies the six fields as they are, without checks, so any field that is null in the DTO
	 * stays null here.
	 */
	public static EmailTemplate fromDTO(EmailTemplateDTO DTO) {
		EmailTemplate instance = new EmailTemplate();
		instance.fId = DTO.id;
		instance.fName = DTO.name;
		instance.fDescription = DTO.description;
		instance.fSubject = DTO.subject;
		instance.fPlainTextBody = DTO.plainTextBody;
		instance.fHtmlBody = DTO.htmlBody;
		return instance;
	}

	/**
	 * Builds a fresh DTO on each call, so changing the returned DTO leaves this template's fields
	 * as they were.
	 */
	public EmailTemplateDTO toDTO() {
		EmailTemplateDTO DTO = new EmailTemplateDTO();
		DTO.id = fId;
		DTO.name = fName;
		DTO.description = fDescription;
		DTO.subject = fSubject;
		DTO.plainTextBody = fPlainTextBody;
		DTO.htmlBody = fHtmlBody;
		return DTO;
	}

	/**
	 * Returns the same id as getId; this is the key this object gives through IMappable.
	 */
	@Override
	public String getIdentifier() {
		return fId;
	}

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public String getSubject() {
		return fSubject;
	}

	public void setSubject(String subject) {
		fSubject = subject;
	}

	public String getPlainTextBody() {
		return fPlainTextBody;
	}

	public void setPlainTextBody(String plainTextBody) {
		fPlainTextBody = plainTextBody;
	}

	public String getHtmlBody() {
		return fHtmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		fHtmlBody = htmlBody;
	}
}
