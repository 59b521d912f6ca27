package com.ibm.rational.doors.rrbridge.xml;

import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Identifier;
import com.ibm.xmlns.rrm._1.Title;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}title"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}identifier"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rrm/1.0/}about"/>
 *         &lt;element ref="{http://www.ibm.com/xmlns/rdm/rdf/}LinkType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title", "identifier", "about", "linkType" })
@XmlRootElement(name = "project", namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1")
public class Project
{

	/* All fields are required, matching the schema */
	@XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
	protected Title title;
	// The propOrder on this class names fields, not XML names. Renaming a field means changing
	// propOrder too, or building the JAXB context fails.
	@XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
	protected Identifier identifier;
	@XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/", required = true)
	protected String about;
	// The XML element is "LinkType" with a capital L, while propOrder refers to the field as
	// "linkType". The two names are set separately and must not be merged.
	@XmlElement(name = "LinkType", namespace = "http://www.ibm.com/xmlns/rdm/rdf/", required = true)
	protected List<LinkType> linkType;

	/**
	 * Gets the value of the title property.
	 * 
	 * @return possible object is {@link Title }
	 * 
	 */
	public Title getTitle()
	{
		return title;
	}

	/**
	 * Sets the value of the title property.
	 * 
	 * @param value
	 *            allowed object is {@link Title }
	 * 
	 */
	public void setTitle(Title value)
	{
		this.title = value;
	}

	/**
	 * Gets the value of the identifier property.
	 * 
	 * @return possible object is {@link Identifier }
	 * 
	 */
	public Identifier getIdentifier()
	{
		return identifier;
	}

	/**
	 * Sets the value of the identifier property.
	 * 
	 * @param value
	 *            allowed object is {@link Identifier }
	 * 
	 */
	public void setIdentifier(Identifier value)
	{
		this.identifier = value;
	}

	/**
	 * Gets the value of the about property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAbout()
	{
		return about;
	}

	/**
	 * Sets the value of the about property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAbout(String value)
	{
		this.about = value;
	}

	/**
	 * Gets the value of the linkType property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the linkType property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLinkType().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link LinkType }
	 * 
	 * 
	 */
	public List<LinkType> getLinkType()
	{
		// The list is created on first access, so reading the field directly can still give null.
		// The live list is returned without copying, so adding to it changes this object. No
		// setter exists, and replacing the list is only possible through the field.
		if (linkType == null)
		{
			linkType = new ArrayList<LinkType>();
		}
		return this.linkType;
	}

}
