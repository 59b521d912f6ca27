package com.ibm.team.interop.service;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This abstract implementation is intended to be sub-classed by clients to add
 * specialized behavior. There is no requirement to sub-class this
 * implementation; you may define your own implementation that directly
 * implements <code>IInteropExternalManager</code>.
 */
public abstract class AbstractInteropExternalManager extends AbstractInteropRepositoryManager {
	/**
	 * Returns descriptors for the types of objects that may be found or
	 * created in the external repository specified by the given external
	 * repository connection.
	 * @param externalConnection the connection to the external repository
	 * @return descriptors for supported types of objects
	 */
	public ITypeInfoDTO[] getSupportedTypeInfo(IExternalRepositoryConnection externalConnection) {
		// The default reports no types at all: it returns null rather than an empty array, so
		// callers must handle null.
		return null;
	}
	
	/**
	 * Indicates whether the given type of external object may be created in the
	 * external repository.
	 * @param typeName type name of object
	 * @return <code>true</code> if creation is allowed; <code>false</code>
	 *     otherwise
	 */
	public boolean canCreateObject(String typeName) {
        // By default every type may be created. Subclasses override this to restrict creation.
        return true;
	}
	
	/**
	 * Indicates whether <code>syncRule</code> applies to the external object
	 * <code>uri</code>, given its state from the last sync.
	 * @param syncRule the synchronization rule
	 * @param uri the URI of some external object
	 * @param lastState the state of the external object from the last sync, or
	 *     <code>null</code> if the object has not yet been synced
	 * @return <code>true</code> if the sync rule should apply to
	 *     <code>uri</code>; <code>false</code> otherwise
	 */
	public boolean syncRuleApplies(ISyncRule syncRule, URI uri, Map<String, ?> lastState) {
		// By default every sync rule applies to every external object, whether or not a previous
		// state exists.
		return true;
	}
	
	/**
	 * Encodes the given external object reference.
	 * @param uri external object reference to encode
	 * @return encoded reference
	 */
	public static String encodeReference(URI uri) {
		// The ASCII form escapes any non-ASCII characters. A parsed URI cannot hold raw
		// whitespace, so the space-separated collection encoding and the whitespace split in
		// decodeReferences give back the same references.
		return uri.toASCIIString();
	}
	
	/**
	 * Decodes the given external object reference.
	 * @param uriString encoded external object reference
	 * @return decoded reference
	 */
	public static URI decodeReference(String uriString) {
		// Singleton mode throws on null, empty or multi-reference input, so the list here always
		// has exactly one element. A missing message key makes UNKNOWN_PROPERTY '!key!' rather
		// than null.
		return decodeReferences(uriString, UNKNOWN_PROPERTY, true).get(0);
	}
	
	/**
	 * Encodes the given collection of external object references into a single
	 * string.
	 * @param uriCollection collection of external object references
	 * @return encoded form of given objects (single string)
	 */
	public static String encodeReferenceCollection(Collection<URI> uriCollection) {
		// A null collection fails here with a NullPointerException. An empty one encodes as the
		// empty string, which decodes back to an empty collection.
		if (uriCollection.size() == 0) {
			// shortcut trivial case
			return new String();
		} else {
            // compute set of distinct ids and total string length
            Set<String> uriSet = new TreeSet<String>();
            // Presizing hint only. Duplicates are counted too, so this is an upper bound. For
            // example, "b:x", "a:y", "b:x" gives 3+1+3+1+3 = 11, while the output "a:y b:x" is 7
            // characters.
            int length = 0;
            for (Iterator<URI> i = uriCollection.iterator(); i.hasNext();) {
                URI uri = i.next();
                String id = uri.toASCIIString();
                uriSet.add(id);
                if (length > 0)
                    ++length;
                length += (id.length());
            }
            
            // concatenate items with separating spaces
    		StringBuilder buf = new StringBuilder(length);
            // The TreeSet drops duplicates and sorts the strings. The same set of URIs therefore
            // always encodes to the same string, whatever the input order.
            for (Iterator<String> i = uriSet.iterator(); i.hasNext();) {
            	String id = i.next();
                if (buf.length() > 0)
                    buf.append(' ');
                buf.append(id);
            }
            return buf.toString();
		}
	}

	/**
	 * Decodes the given collection of external object references.
	 * @param uriStrings encoded collection of external object references
	 * @return decoded collection of external object references
	 */
	public static Collection<URI> decodeReferenceCollection(String uriStrings) {
		// Unlike decodeReference, empty or null input is allowed here and yields an empty list.
		return decodeReferences(uriStrings, UNKNOWN_PROPERTY, false);
	}
	
	/**
	 * Decodes an encoded collection of external object references or a single
	 * external object references.
	 * @param uriStrings encoded collection of external object references
	 * @param propertyName property name for exception messages
	 * @param singleton <code>true</code> if <code>uriStrings</code> is expected
	 *     to consist of a single object reference
	 * @return decoded instances
	 */
	public static List<URI> decodeReferences(String uriStrings, String propertyName, boolean singleton) {
        // This is checked before the input, so a bad property name is reported even for empty
        // input.
        if (propertyName == null || propertyName.length() == 0)
            throw new IllegalArgumentException("The propertyName argument must not be null or empty");
        // A null string and an empty string are treated alike. Singleton mode rejects both, and
        // collection mode returns a new, empty, mutable list.
        if (uriStrings == null || uriStrings.length() == 0) {
            if (singleton)
                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropExternalManager.EMPTY_EXTERNAL_REFERENCE_VALUE"), propertyName));
            return new ArrayList<URI>();
        } else {
            // split string to extract IDs
            String[] uris = uriStrings.split("\\s+");
            
            // check single value
            if (singleton && uris.length != 1)
                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropExternalManager.INVALID_SINGLE_EXTERNAL_REFERENCE_VALUE"), uriStrings, propertyName));

    		// instantiate referenced items
            List<URI> uriList = new ArrayList<URI>(uris.length);
            // Elements keep the order of the string and are not deduplicated here. Decoding does
            // not require the sorted form that encodeReferenceCollection writes.
            for (String uri : uris) {
            	try {
					uriList.add(new URI(uri));
				} catch (Exception e) {
	                // Any parse failure is reported as a RuntimeException that names the whole
	                // input string and the property, not the single bad token.
	                throw new RuntimeException(NLS.bind(Messages.getServerString("AbstractInteropExternalManager.INVALID_EXTERNAL_REFERENCE_PROPERTY_VALUE"), uriStrings, propertyName));
				}
            }
            return uriList;
        }
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// Implementation of Methods of IInteropExternalManager interface
	//
	////////////////////////////////////////////////////////////////////////////////

	public Map<String, ?> getState(URI uri, List<String> propertyNames, IExternalRepositoryConnection externalConnection) {
		return null;
	}

	public Map<String, ?> getState(URI uri, List<String> propertyNames, IExternalRepositoryConnection externalConnection, IProjectAreaHandle projectArea) {
		// Subclasses that override only the three-argument form also serve this overload; the
		// project area is ignored here.
		return getState(uri, propertyNames, externalConnection);
	}

	/**
	 * No-op by default, like resumeSynchronization below.
	 */
	public void suspendSynchronization(IProjectAreaHandle projectAreaHandle, IExternalRepositoryConnection externalConnection, String URL) {
		// do nothing by default
	}

	
	public void resumeSynchronization(IProjectAreaHandle projectAreaHandle, IExternalRepositoryConnection externalConnection, String URL) {
		// do nothing by default
	}

	public String getJazzServerCredentials(IExternalRepositoryConnection externalConnection) {
		// Nothing is returned by default.
		return null;
	}

	/**
	 * No-op by default. Subclasses that support linking in the external repository override it.
	 */
	public void createOslcLink(IExternalRepositoryConnection externalConnection, IItemHandle targetItemHandle, String jazzUrl, IProjectAreaHandle projectArea, URI uri) throws TeamRepositoryException {
	}

	public void syncRuleChanged(ISyncRule syncRule) {
		// do nothing by default
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Common
	//
	///////////////////////////////////////////////////////////////////////////////

	private static final String UNKNOWN_PROPERTY = Messages.getServerString("AbstractInteropManager.UNKNOWN_PROPERTY");
}
