package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;
import com.ibm.team.workitem.rcp.core.internal.csv.URILink;
import com.ibm.team.workitem.rcp.core.internal.csv.UnresolvedLink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Attribute mapper that copies the link sources into the {@link UnresolvedLink} list.
 */
public class LinkMapper extends AttributeMapper {

	private final IEndPointDescriptor fDescriptor;

	/**
	 * Constructs an attribute mapper for links.
	 * @param descriptor The descriptor describing relationship between work items.
	 * @param attributeMapping The attribute mapping that describes how work items should be mapped.
	 * @param attributeTypeMapping The attribute type mapping that describes how work items should be mapped.
	 */
	public LinkMapper(IEndPointDescriptor descriptor, AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
		fDescriptor = descriptor;
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData data, boolean isUpdate, LocalizationContext localization, IProgressMonitor monitor) throws TeamRepositoryException {
		String linksValue = data.getString(getAttributeMapping().getSourceId());
		// A present but empty value adds an empty link for this descriptor. A missing value (null)
		// adds nothing.
		if (linksValue != null && linksValue.length() == 0) {
			data.links.add(UnresolvedLink.createEmpty(fDescriptor));
		} else if (linksValue != null) {
			// Work item references are whitespace-separated tokens. Only tokens starting with "#"
			// are kept, so "#12 foo #40" queues the ids "12" and "40".
			if (fDescriptor.getReferencedItemType() == IWorkItem.ITEM_TYPE) {
				StringTokenizer tokenizer = new StringTokenizer(linksValue);
				while (tokenizer.hasMoreElements()) {
					String token = getItemId(tokenizer.nextToken());
					if (token != null) {
						data.links.add(UnresolvedLink.create(token, fDescriptor));
					}
				}
			} else {
				// Other endpoint types take one URL per line. Blank lines, and lines that are not
				// a valid URL or cannot be converted to a URI, are skipped without notice.
				BufferedReader reader = new BufferedReader(new StringReader(linksValue));
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						if (line.length() != 0) {
							try {
								URL url = new URL(line);
								data.uriLinks.add(URILink.create(url.toURI(), fDescriptor));
							} catch (MalformedURLException e) {
								// Not a URL
							} catch (URISyntaxException e) {
								// Not a URI
							}
						}
					}
				} catch (IOException e) {
				}
			}
		}
		// Links are only queued on the report data for later resolution, so there is never a
		// message to return.
		return null;
	}

	/**
	 * Returns the text after a leading "#", or null when there is none. A lone "#" yields an empty
	 * id.
	 */
	private String getItemId(String value) {
		if (value != null && value.startsWith("#")) { //$NON-NLS-1$
			value = value.substring(1);
			return value;
		}
		return null;
	}

}
