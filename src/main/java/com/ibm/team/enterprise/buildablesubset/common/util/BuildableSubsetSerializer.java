/*
 * Builds an RDF/XML text form of a buildable subset by appending to a caller-supplied
 * StringBuilder, for two families of input types: the first-generation interfaces and the "2" DTO
 * interfaces. Each family has thin public entry points that pull out plain values and hand them to
 * shared private writers, so both families produce the same element layout. The dispatcher
 * serialize picks a writer by runtime type and is called back recursively for every file
 * description, criterion and child criterion, with the enclosing subset passed along so file
 * writers can look up its dynamic criteria. The two boolean flags travel unchanged through the
 * whole recursion. Output is built strictly in append order, so closing tags written at the end
 * rely on every nested writer having already finished.
 */
package com.ibm.team.enterprise.buildablesubset.common.util;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetWorkItemCriteria;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuildableSubsetSerializer implements Constants {

	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private BuildableSubsetSerializer() {}

	/**
	 * Replaces the five XML special characters with entity references so text can sit in element
	 * content or in the quoted rdf:about attribute; for example "a<b & 'c'" becomes "a&lt;b &amp;
	 * &apos;c&apos;". Null comes back as null, and string concatenation at the call sites then
	 * writes the four letters "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The input length is only a starting capacity; each entity makes the output longer than
		// the input.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The first-generation interfaces are tested before the "2" ones, so an object implementing
	 * both is written as first-generation. An object matching none of the eight types appends
	 * nothing. The parent is cast only when it belongs to the same family as the file description;
	 * otherwise null is passed, which turns off the dynamic-criteria skip in the file writer.
	 */
	public static void serialize(Object obj, Object parent, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		if (obj instanceof IBuildableSubset) {
			serializeSubset((IBuildableSubset)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		} else if (obj instanceof IBuildableFileDesc) {
			serializeBuildableFileDesc((IBuildableFileDesc)obj, parent instanceof IBuildableSubset ? (IBuildableSubset)parent : null, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		} else if (obj instanceof IBuildableSubsetWorkItemCriteria) {
			serializeCriterion((IBuildableSubsetWorkItemCriteria)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements);
		} else if (obj instanceof IBuildableSubsetSubsetCriteria) {
			serializeCriterion((IBuildableSubsetSubsetCriteria)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		} else if (obj instanceof IBuildableSubset2) {
			serializeSubset((IBuildableSubset2)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		} else if (obj instanceof IBuildableFileDesc2) {
			serializeBuildableFileDesc((IBuildableFileDesc2)obj, parent instanceof IBuildableSubset2 ? (IBuildableSubset2)parent : null, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		} else if (obj instanceof IBuildableSubsetWorkItemCriteria2) {
			serializeCriterion((IBuildableSubsetWorkItemCriteria2)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements);
		} else if (obj instanceof IBuildableSubsetSubsetCriteria2) {
			serializeCriterion((IBuildableSubsetSubsetCriteria2)obj, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		}
	}

	/**
	 * Convenience form that owns its own buffer; a null subset gives an empty string rather than
	 * an empty RDF document.
	 */
	public static String serializeSubset(IBuildableSubset subset, String repositoryLocation, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		if (subset != null) {
			StringBuilder buf = new StringBuilder(1000);
			serializeSubset(subset, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
			return buf.toString();
		}
		return "";
	}
	
	/**
	 * Same as the first-generation convenience form, for the DTO subset type.
	 */
	public static String serializeSubset(IBuildableSubset2 subset, String repositoryLocation, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		if (subset != null) {
			StringBuilder buf = new StringBuilder(1000);
			serializeSubset(subset, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
			return buf.toString();
		}
		return "";
	}

	/**
	 * First-generation path: the stored slug from getNewSlug becomes the id in the namespace,
	 * visibility uses the enum name, and the subset's properties are written.
	 */
	public static void serializeSubset(IBuildableSubset subset, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		if (subset != null) {
			String visibility = subset.getVisibility() == null ? null : subset.getVisibility().name();
			serializeSubset(subset, buf, repositoryLocation, subset.getNewSlug(), subset.getLabel(), subset.getDescription(), subset.getBuildDefinitionUUID(), subset.getWorkspaceUUID(), subset.getOwnerID(), visibility, subset.getBuildableFileDescs(),
					subset.getCriteria(), subset.getProperties(), ignoreDynamicallyResolvedElements, ignoreScmPath);
		}
	}
	
	/**
	 * DTO path: the slug is recomputed from the label and the build definition UUID, visibility
	 * uses getName, and null is passed for properties, so no property elements appear here, unlike
	 * serializeTransitoryFileList.
	 */
	public static void serializeSubset(IBuildableSubset2 subset, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		if (subset != null) {
			String slug = BuildableSubsetUtil.getSlug(subset.getLabel(), subset.getBuildDefinition().getItemId().getUuidValue());
			String buildDefinitionUUID = subset.getBuildDefinition() == null ? null : subset.getBuildDefinition().getItemId().getUuidValue();
			String workspaceUUID = subset.getWorkspace() == null ? null : subset.getWorkspace().getItemId().getUuidValue();
			String ownerID = subset.getOwner() == null ? null : subset.getOwner().getItemId().getUuidValue();
			String visibility = subset.getVisibility() == null ? null : subset.getVisibility().getName();
			serializeSubset(subset, buf, repositoryLocation, slug, subset.getLabel(), subset.getDescription(), buildDefinitionUUID, workspaceUUID, ownerID, visibility, subset.getBuildableFileDescs(),
					subset.getCriteria(), null, ignoreDynamicallyResolvedElements, ignoreScmPath);
		}
	}

	private static void serializeSubset(Object subset, StringBuilder buf, String repositoryLocation, String id, String label, String description, String buildDefinitionUUID, String workspaceUUID, String ownerID, String visibility,
			List<?> buildableFiles, List<?> criteria, Map<String, String> properties, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		// Joins the location and path with exactly one slash: both "repo" and "repo/" with id
		// "abc" give "repo/storage/team_enterprise_buildablesubset/abc". A null repositoryLocation
		// cannot be used, since endsWith is called on it.
		String buildableSubsetNamespace = (repositoryLocation.endsWith("/") ? repositoryLocation : repositoryLocation + "/") + "storage" + "/" + "team_enterprise_buildablesubset" + "/" + id;
		internalSerializeSubset(subset, buf, repositoryLocation, buildableSubsetNamespace, label, description, buildDefinitionUUID, workspaceUUID, ownerID, visibility, buildableFiles, criteria, properties, ignoreDynamicallyResolvedElements, ignoreScmPath);
	}

	/**
	 * Writes the fixed element order that readers see: root, the rdf:Description naming the
	 * namespace, label, description, the optional UUID, owner and visibility elements, then file
	 * descriptions, criteria and properties, and finally the closing tags. Both the subset writers
	 * and serializeTransitoryFileList share this body.
	 */
	private static void internalSerializeSubset(Object subset, StringBuilder buf, String repositoryLocation, String buildableSubsetNamespace, String label, String description, String buildDefinitionUUID, String workspaceUUID, String ownerID,
			String visibility, List<?> buildableFiles, List<?> criteria, Map<String, String> properties, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		buf.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ns1=\"http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/\">\n" + //$NON-NLS-1$
				"  <rdf:Description rdf:about=" ); //$NON-NLS-1$
		buf.append("\"" + escapeXml(buildableSubsetNamespace) + "\"" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("  <ns1:" + "label" + ">" + escapeXml(label) + "</ns1:" + "label" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			// The description is URL-encoded as UTF-8 rather than XML-escaped, so "a b&c" is
			// written as "a+b%26c" and a reader must URL-decode it. A null description gives an
			// empty element.
			buf.append("  <ns1:" + "description" + ">" + (description == null ? "" : URLEncoder.encode(description, "UTF-8")) + "</ns1:" + "description" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is one of the charsets every Java platform must support, so this raw fallback
			// is not expected to run.
			buf.append("  <ns1:" + "description" + ">" + (description == null ? "" : description) + "</ns1:" + "description" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// A null or empty UUID leaves the element out entirely, so a reader must treat an absent
		// element as "none". The same holds for the workspace and owner below.
		if (buildDefinitionUUID != null && !buildDefinitionUUID.isEmpty()) {
			buf.append("  <ns1:" + "buildDefinitionUUID" + ">" + buildDefinitionUUID + "</ns1:" + "buildDefinitionUUID" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (workspaceUUID != null && !workspaceUUID.isEmpty()) {
			buf.append("  <ns1:" + "workspaceUUID" + ">" + workspaceUUID + "</ns1:" + "workspaceUUID" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (ownerID != null && !ownerID.isEmpty()) {
			buf.append("  <ns1:" + "ownerId" + ">" + ownerID + "</ns1:" + "ownerId" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Visibility is only null-checked, so an empty string would still produce an empty
		// element.
		if (visibility != null) {
			buf.append("  <ns1:" + "visibility" + ">" + visibility + "</ns1:" + "visibility" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// File descriptions go before criteria, each through the dispatcher with this subset as
		// parent so the dynamic-criteria filter can see its criteria.
		if (buildableFiles != null) {
			for (Object bf : buildableFiles) {
				serialize(bf, subset, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
			}
		}
		if (criteria != null) {
			for (Object criterion : criteria) {
				serialize(criterion, subset, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
			}
		}
		// Each entry becomes one property element on its own line, with URL-encoded name and
		// value, in the map's iteration order.
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				buf.append("  <ns1:" + "property" + ">");
				buf.append("<ns1:" + "name" + ">");
				try {
					buf.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					buf.append(entry.getKey());
				}
				buf.append("</ns1:" + "name" + ">");
				buf.append("<ns1:" + "value" + ">");
				try {
					buf.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					buf.append(entry.getValue());
				}
				buf.append("</ns1:" + "value" + ">");
				buf.append("</ns1:" + "property" + ">\n");
			}
		}
		// Closes the description and the root opened at the start; every nested writer has already
		// appended its elements in between.
		buf.append("  </rdf:Description>\n </rdf:RDF>"); //$NON-NLS-1$
	}

	/**
	 * First-generation file descriptions already carry component and file item IDs as strings.
	 */
	public static void serializeBuildableFileDesc(IBuildableFileDesc bfd, IBuildableSubset subset, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		serializeBuildableFileDesc(buf, repositoryLocation, bfd.getComponentId(), bfd.getFileItemId(), bfd.getScmPath(),
				bfd.isAlwaysBuild(), bfd.getCriteriaReferences(), ignoreDynamicallyResolvedElements, ignoreScmPath, subset);
	}

	/**
	 * DTO file descriptions hold handles, so the component and file item UUID strings are read
	 * from their item IDs.
	 */
	public static void serializeBuildableFileDesc(IBuildableFileDesc2 bfd, IBuildableSubset2 subset, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		serializeBuildableFileDesc(buf, repositoryLocation, bfd.getComponent().getItemId().getUuidValue(), bfd.getFileItem().getItemId().getUuidValue(), bfd.getScmPath(),
				bfd.isAlwaysBuild(), bfd.getCriteriaReferences(), ignoreDynamicallyResolvedElements, ignoreScmPath, subset);
	}

	/**
	 * When dynamic elements are ignored, a file is dropped if each of its criteria references
	 * points at a dynamic criterion of the subset. A reference is cut at its first '/' to get the
	 * UUID. With references ["A/x", "B"] and dynamic criteria {A, B}, nothing at all is written,
	 * not even the fileDescRef lines; with dynamic {A} only, the file is written. Only the
	 * subset's own getCriteria list is scanned, so a UUID found only among child criteria does not
	 * count as dynamic.
	 */
	private static void serializeBuildableFileDesc(StringBuilder buf, String repositoryLocation, String componentId, String fileItemId,
			String scmPath, boolean alwaysBuild, List<String> criteriaReferences, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath, Object subset) {
		// Skip files referenced only by dynamic criteria
		if (ignoreDynamicallyResolvedElements && subset != null && !criteriaReferences.isEmpty()) {
			List<String> uuids = new ArrayList<String>();
			if (subset instanceof IBuildableSubset) {
				for (IBuildableSubsetCriteria criterion : ((IBuildableSubset) subset).getCriteria()) {
					if (criterion.isDynamic() && criterion.getUUID() != null) {
						uuids.add(criterion.getUUID().getUuidValue());
					}
				}
			} else if (subset instanceof IBuildableSubset2) {
				for (IBuildableSubsetCriteria2 criterion : ((IBuildableSubset2) subset).getCriteria()) {
					if (criterion.isDynamic() && criterion.getUUID() != null) {
						uuids.add(criterion.getUUID().getUuidValue());
					}
				}				
			}
			// Starts true and flips on the first reference whose UUID is not dynamic; the break
			// stops the scan there because one such reference is enough to keep the file.
			boolean allMatch = true;
			for (String ref : criteriaReferences) {
				String uuid = ref;
				int index = uuid.indexOf('/');
				if (index != -1) {
					uuid = uuid.substring(0, index);
				}
				if (!uuids.contains(uuid)) {
					allMatch = false;
					break;
				}
			}
			if (allMatch) {
				return;
			}
		}
		// The element body is a flat run of "_key=value" pairs, for example
		// "_alwaysBuild=true_componentId=C1_fileItemId=F1_scmPath=%2Fsrc%2Fa+b". The alwaysBuild
		// pair is written only when true, so its absence means false.
		buf.append("  <ns1:" + "fileDesc" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		if (alwaysBuild) {
			buf.append("_" + "alwaysBuild" + "="); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append(Boolean.toString(alwaysBuild));
		}
		buf.append("_" + "componentId" + "=" + componentId + "_" + "fileItemId" + "=" + fileItemId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The path is written only when wanted and non-empty, and is URL-encoded first, so "/src/a
		// b" becomes "%2Fsrc%2Fa+b". If encoding failed, the raw path would be kept.
		if (!ignoreScmPath && scmPath != null && !scmPath.isEmpty()) {
			try {
				scmPath = URLEncoder.encode(scmPath, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			buf.append("_" + "scmPath" + "=").append(scmPath); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buf.append("</ns1:" + "fileDesc" + ">" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// References follow as sibling fileDescRef elements after the fileDesc, written as given,
		// with empty strings skipped.
		for (String ref : criteriaReferences) {
			if (!ref.isEmpty()) {
				buf.append("  <ns1:" + "fileDescRef" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
				buf.append(ref);
				buf.append("</ns1:" + "fileDescRef" + ">" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * Unpacks a first-generation work item criterion for the shared writer.
	 */
	public static void serializeCriterion(IBuildableSubsetWorkItemCriteria criterion, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements) {
		serializeWorkItemCriterion(buf, repositoryLocation, criterion.getUUID(), criterion.isDynamic(), criterion.isIncludeChildren(), criterion.isIncludeImpacted(),
				criterion.getWorkItems(), criterion.getAdditionalWorkItems(), ignoreDynamicallyResolvedElements);
	}

	/**
	 * Unpacks a DTO work item criterion for the shared writer.
	 */
	public static void serializeCriterion(IBuildableSubsetWorkItemCriteria2 criterion, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements) {
		serializeWorkItemCriterion(buf, repositoryLocation, criterion.getUUID(), criterion.isDynamic(), criterion.isIncludeChildren(), criterion.isIncludeImpacted(),
				criterion.getWorkItems(), criterion.getAdditionalWorkItems(), ignoreDynamicallyResolvedElements);
	}

	/**
	 * Writes one criteria element of type workItem: UUID, the three flags as "true"/"false", then
	 * the work item lists. The UUID is dereferenced, so a criterion without one cannot be written.
	 * An empty workItems list leaves its element out.
	 */
	private static void serializeWorkItemCriterion(StringBuilder buf, String repositoryLocation, UUID uuid, boolean isDynamic, boolean isIncludeChildren, boolean isIncludeImpacted, List<Integer> workItems,
			List<Integer> additionalWorkItems, boolean ignoreDynamicallyResolvedElements) {
		buf.append("  <ns1:" + "criteria" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("    <ns1:" + "type" + ">" + "workItem" + "</ns1:" + "type" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "uuid" + ">" + uuid.getUuidValue() + "</ns1:" + "uuid" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "dynamic" + ">" + String.valueOf(isDynamic) + "</ns1:" + "dynamic" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "includeChildren" + ">" + String.valueOf(isIncludeChildren) + "</ns1:" + "includeChildren" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "includeImpacted" + ">" + String.valueOf(isIncludeImpacted) + "</ns1:" + "includeImpacted" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!workItems.isEmpty()) {
			buf.append("    <ns1:" + "workItems" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			// The first flag puts commas only between values, so [12, 7, 30] is written as
			// "12,7,30" with no leading or trailing comma.
			boolean first = true;
			for (Integer value : workItems) {
				if (!first) {
					buf.append(',');
				} else {
					first = false;
				}
				buf.append(value);
			}
			buf.append("</ns1:" + "workItems" + ">\n  "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// For example, a dynamic criterion still writes its extras when the flag is false, and a
		// static criterion writes them whatever the flag is.
		if (!additionalWorkItems.isEmpty() && (!isDynamic || !ignoreDynamicallyResolvedElements)) { // Additional work items of dynamic criteria are omitted when dynamically resolved elements are ignored
			buf.append("    <ns1:" + "extraWorkItems" + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean first = true;
			for (Integer value : additionalWorkItems) {
				if (!first) {
					buf.append(',');
				} else {
					first = false;
				}
				buf.append(value);
			}
			buf.append("</ns1:" + "extraWorkItems" + ">\n  "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buf.append("</ns1:" + "criteria" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unpacks a first-generation subset criterion; its getSubset value is what the children later
	 * receive as parent.
	 */
	public static void serializeCriterion(IBuildableSubsetSubsetCriteria criterion, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		serializeSubsetCriterion(buf, repositoryLocation, criterion.getUUID(), criterion.isDynamic(), criterion.getLabel(), criterion.getSlug(), criterion.getChildCriteria(), criterion.getSubset(), ignoreDynamicallyResolvedElements,
				ignoreScmPath);
	}

	/**
	 * Unpacks a DTO subset criterion in the same way.
	 */
	public static void serializeCriterion(IBuildableSubsetSubsetCriteria2 criterion, String repositoryLocation, StringBuilder buf, boolean ignoreDynamicallyResolvedElements, boolean ignoreScmPath) {
		serializeSubsetCriterion(buf, repositoryLocation, criterion.getUUID(), criterion.isDynamic(), criterion.getLabel(), criterion.getSlug(), criterion.getChildCriteria(), criterion.getSubset(), ignoreDynamicallyResolvedElements,
				ignoreScmPath);
	}

	/**
	 * Writes one criteria element of type subset with an escaped label and slug, then recurses
	 * into each child criterion through the dispatcher before closing. Because of this order the
	 * children are nested inside this element. The parent handed to the children is the
	 * criterion's own subset value, not the subset that contains the criterion.
	 */
	private static void serializeSubsetCriterion(StringBuilder buf, String repositoryLocation, UUID uuid, boolean isDynamic, String label, String slug, List<?> childCriteria, Object subset, boolean ignoreDynamicallyResolvedElements,
			boolean ignoreScmPath) {
		buf.append("  <ns1:" + "criteria" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("    <ns1:" + "type" + ">" + "subset" + "</ns1:" + "type" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "uuid" + ">" + uuid.getUuidValue() + "</ns1:" + "uuid" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "dynamic" + ">" + String.valueOf(isDynamic) + "</ns1:" + "dynamic" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "label" + ">" + escapeXml(label) + "</ns1:" + "label" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buf.append("    <ns1:" + "slug" + ">" + escapeXml(slug) + "</ns1:" + "slug" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (Object child : childCriteria) {
			serialize(child, subset, repositoryLocation, buf, ignoreDynamicallyResolvedElements, ignoreScmPath);
		}
		buf.append("</ns1:" + "criteria" + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Reuses the subset body with a caller-given id under the team_enterprise_transitory_filelist
	 * path, includes properties, and fixes the flags so files reached only through dynamic
	 * criteria are dropped and SCM paths are kept. A null subset returns an empty string, because
	 * nothing is appended to the new buffer.
	 */
	public static String serializeTransitoryFileList(IBuildableSubset2 subset, String subsetId, String repositoryLocation) {
		StringBuilder buf = new StringBuilder(1000);
		if (subset != null) {
			String buildDefinitionUUID = subset.getBuildDefinition() == null ? null : subset.getBuildDefinition().getItemId().getUuidValue();
			String workspaceUUID = subset.getWorkspace() == null ? null : subset.getWorkspace().getItemId().getUuidValue();
			String ownerID = subset.getOwner() == null ? null : subset.getOwner().getItemId().getUuidValue();
			String visibility = subset.getVisibility() == null ? null : subset.getVisibility().getName();
			String buildableSubsetNamespace = (repositoryLocation.endsWith("/") ? repositoryLocation : repositoryLocation + "/") + "storage" + "/" + "team_enterprise_transitory_filelist" + "/" + subsetId;
			internalSerializeSubset(subset, buf, repositoryLocation, buildableSubsetNamespace, subset.getLabel(), subset.getDescription(), buildDefinitionUUID, workspaceUUID, ownerID, visibility, subset.getBuildableFileDescs(),
					subset.getCriteria(), subset.getProperties(), true, false);
		}
		return buf.toString();
	}
}
