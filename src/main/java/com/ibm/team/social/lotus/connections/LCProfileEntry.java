/*
 * Builds a profile entry. When the content holds an xhtml vcard span, it stores that span as JSON
 * and derives a local time, a time zone name and a country name from it.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LCProfileEntry extends LCProfileBase {

	public LCProfileEntry(XmlNode entry, XmlNamespaceManager nsmng)
			throws Exception {
		super(entry, nsmng, "profile"); //$NON-NLS-1$

		XmlNode node = entry.selectSingleNode("atom:content", nsmng); //$NON-NLS-1$
		if (node != null) {
			// Queries inside the content use this manager instead of nsmng.
			XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(null);
			XmlNode vCard = node.selectSingleNode(".//xhtml:span[@class='vcard']", nsmgr); //$NON-NLS-1$
			if(vCard != null)
			{
				String json = XML2JSONTranslator.xmlToJSON(vCard);
				addProperty("vCard", json); //$NON-NLS-1$
	
				// -------------------------------------------------------------
				// Process any extended data found within the vCard.
				
				// Local Time
				XmlNode tzDiv = vCard.selectSingleNode("xhtml:div[@class='tz']", nsmgr); //$NON-NLS-1$
				if (tzDiv != null) {
					if(!JTextUtil.IsNullOrEmpty(tzDiv.getInnerText())) {
						// An unrecognised zone ID yields GMT rather than null.
						TimeZone contributorTz = TimeZone.getTimeZone(tzDiv.getInnerText());
						if (contributorTz != null) {
							long currentTimeMillis = System.currentTimeMillis();
							int contributorOffset = contributorTz.getOffset(currentTimeMillis);
							// The zone's offset at this instant, daylight saving included, is
							// added to the current time. An offset of 3600000 moves it one hour
							// ahead.
							Date now = new Date(currentTimeMillis+contributorOffset);
							addProperty("localTime", DateFormat.getInstance().format(now)); //$NON-NLS-1$
							addProperty("timeZone", contributorTz.getDisplayName()); //$NON-NLS-1$
						}
					}
				}
	
				// Country
				XmlNode countryCodeDiv = vCard.selectSingleNode("xhtml:div[@class='adr work postal']/xhtml:div[@class='x-country-code']", nsmgr);  //$NON-NLS-1$
				if (countryCodeDiv != null) {
					if(!JTextUtil.IsNullOrEmpty(countryCodeDiv.getInnerText())) {
						// Scans the available locales for the first whose country code equals the
						// text exactly, case included. It stores that locale's country name in the
						// default locale; no match adds nothing.
						Locale[] locales = Locale.getAvailableLocales();
						if(locales != null) {
							for(int i = 0; i < locales.length; i++) {
								Locale locale = locales[i];
								if(countryCodeDiv.getInnerText().equals(locale.getCountry())) {
									addProperty("country", locale.getDisplayCountry()); //$NON-NLS-1$
									break;
								}
							}
						}
					}
				}
			}
		}
	}
}
