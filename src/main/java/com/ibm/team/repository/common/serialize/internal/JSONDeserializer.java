/*
 * Turns JSON text from a Reader into repository model objects: new items, filled working copies,
 * read-only items, virtuals, arbitrary EMF objects, and exceptions. Each entry point parses a
 * JSONObject or JSONArray, obtains or creates the target EObject, and lets deserializeObject walk
 * the EClass features, handing each matching JSON member to deserializeFeature. deserializeFeature
 * sends references to handles, virtuals, content or nested objects, and attributes to scalar
 * conversion. The "uri" member is resolved through the inherited _uriSerializer or Location, and
 * "etag" becomes a UUID. Error payloads are rewritten as marker-delimited text for
 * MarshallerUtil.decodeExceptions.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.nls.Messages;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.IStackAdjuster;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public class JSONDeserializer extends AbstractDeserializer
{
    /**
     * Member whose string value is a URI; it is resolved into an item handle, a type or a content
     * location, and is also stored as a virtual's location.
     */
    private static final String KEY_URI = "uri";
    /**
     * Member holding a UUID string; it becomes an item's state id when the handle carries none, or
     * a virtual's etag.
     */
    private static final String KEY_ETAG = "etag";

    /**
     * The URI serializer passed to the base class is what later turns "uri" members into item
     * handles and types.
     */
    public JSONDeserializer(HttpUtil.MediaType type, IURISerializer uriSerializer)
    {
        super(type, uriSerializer);
    }

    /**
     * Read an item from a reader, <em>containing a JSON representation</em>.
     * The item is created new from the given type and then filled from the JSON representation.
     * 
     * @param itemType is the type used to create the <em>new</em> object
     * @param reader is the reader, containing the JSON representation
     * @return the deserialized item
     * @throws SerializeException to indicate that the reader is corrupted
     */
    public IItem deserializeNewItem(IItemType itemType, Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");

        // Parsing happens before the item is created, so malformed JSON fails with
        // SerializeException and no item is built.
        JSONObject jsonObject = getObject(reader);

        // Identity comes from the fresh item of the given type, so no handle lookup or etag
        // handling runs on this path.
        Item item = (Item)itemType.createItem();
        item.initNew();

        // Immutable features are skipped inside deserializeObject, so only mutable features named
        // in the JSON are set.
        EObject itemObj = (EObject)item.getAdapter(EObject.class);
        deserializeObject(itemObj, jsonObject); // for each feature

        return item;
    }

    public IItem deserializeWorkingCopy(IItem item, Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");
        // The working copy is filled in place and the same instance is returned.
        if (!item.isWorkingCopy()) throw new IllegalArgumentException("referenced item must be a working copy");

        JSONObject jsonObject = getObject(reader);

        EObject itemObj = (EObject)item.getAdapter(EObject.class);
        // Only features named in the JSON change; every other feature keeps its working-copy
        // value.
        deserializeObject(itemObj, jsonObject); // for each feature

        return item;
    }

    public IItem deserializeItem(Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");

        JSONObject jsonObject = getObject(reader);

        // toItem takes the concrete class and id from the "uri" member, so an object without "uri"
        // fails with SerializeException.
        IItem item = toItem(jsonObject);

        return item;
    }

    public List<IItem> deserializeItems(Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");

        JSONArray jsonArray = null;
        try
        {
            // Any exception from the parser, checked or runtime, is wrapped into
            // SerializeException carrying the parser's message.
            jsonArray = JSONArray.parse(reader);
        }
        catch (Exception e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorArrayParse"), e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }

        // A single non-object member aborts the whole call and drops the items already built; an
        // empty array yields an empty list.
        ArrayList<IItem> items = new ArrayList<IItem>(jsonArray.size());
        for (Object obj : jsonArray)
        {
            if (!(obj instanceof JSONObject))
            {
                String msg = Messages.getServerString("JSONDeserializer.ErrorInvalidArrayMembers"); //$NON-NLS-1$
                throw new SerializeException(msg);
            }
            JSONObject jsonObj = (JSONObject)obj;
            items.add(toItem(jsonObj));
        }
        return items;
    }

    public IVirtual deserializeVirtual(Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");
        // A null type makes toVirtual resolve the type from each object's "uri".
        return deserializeVirtual(null, reader);
    }

    public IVirtual deserializeVirtual(IVirtualType type, Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");

        JSONObject jsonObject = getObject(reader);

        // A given type takes precedence; the "uri" is then used only as the stored location.
        IVirtual item = toVirtual(type, jsonObject);

        return item;
    }

    public List<IVirtual> deserializeVirtuals(Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");
        return deserializeVirtuals(null, reader);
    }

    public List<IVirtual> deserializeVirtuals(IVirtualType type, Reader reader) throws SerializeException
    {
        if (reader == null) throw new IllegalArgumentException("reader must not be null");

        JSONArray jsonArray = null;
        try
        {
            // Parse failures are wrapped as in deserializeItems, with a different message key.
            jsonArray = JSONArray.parse(reader);
        }
        catch (Exception e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorParsingArray"), e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }

        // Same member rules as deserializeItems: every element must be a JSON object.
        ArrayList<IVirtual> items = new ArrayList<IVirtual>(jsonArray.size());
        for (Object obj : jsonArray)
        {
            if (!(obj instanceof JSONObject))
            {
                String msg = Messages.getServerString("JSONDeserializer.ErrorInvalidArrayMembers"); //$NON-NLS-1$
                throw new SerializeException(msg);
            }
            JSONObject jsonObj = (JSONObject)obj;
            // With a null type each element resolves its own type, so one array can yield virtuals
            // of different types.
            items.add(toVirtual(type, jsonObj));
        }
        return items;
    }

    /**
     * Fills a caller-supplied EObject in place under the same feature rules as items and returns
     * that same object.
     */
    public Object deserialize(EObject object, Reader reader) throws SerializeException
    {
        JSONObject jsonObject = getObject(reader);
        deserializeObject(object, jsonObject);
        return object;
    }

    /**
     * Shared single-object parser; catching Exception keeps every parser failure inside
     * SerializeException for callers.
     */
    private static JSONObject getObject(Reader reader) throws SerializeException
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = JSONObject.parse(reader);
        }
        catch (Exception e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorObjectParsing"), e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }
        return jsonObject;
    }

    private IItem toItem(JSONObject jsonObject) throws SerializeException
    {
        // Class, id and state id are fixed before the features are read.
        Item item = getItem(jsonObject);

        EObject itemObj = (EObject)item.getAdapter(EObject.class);
        deserializeObject(itemObj, jsonObject);

        // makeImmutable and protect run last, after every feature has been set, so the returned
        // item is read-only.
        item.makeImmutable();
        item.protect();

        return item;
    }

    private IVirtual toVirtual(IVirtualType type, JSONObject jsonObject) throws SerializeException
    {
        if (type == null)
        {
            // A "uri" that names an item or a non-virtual type leaves type null and leads to the
            // error below.
            type = getVirtualType(jsonObject);
        }
        if (type == null)
        {
            String msg = Messages.getServerString("JSONDeserializer.ErrorMissingType"); //$NON-NLS-1$
            throw new SerializeException(msg);
        }

        IVirtual virtual = type.createVirtual();

        EObject virtualObj = (EObject)virtual.getAdapter(EObject.class);
        deserializeObject(virtualObj, jsonObject);

        // Location and etag live on VirtualImpl, not as features; the location is set even when
        // "uri" is absent, which leaves it null.
        VirtualImpl impl = (VirtualImpl)virtual.getAdapter(VirtualImpl.class);
        impl.setLocation((String)jsonObject.get(KEY_URI));
        // An etag that is present but not a valid UUID raises SerializeException here.
        UUID etag = getETag(jsonObject);
        if (etag != null)
        {
            impl.setEtag(etag.getUuidValue());
        }

        return virtual;
    }

    private Item getItem(JSONObject jsonObject) throws SerializeException
    {
        // Null when the object has no "uri" member.
        IItemHandle handle = getItemHandle(jsonObject);
        if (handle == null)
        {
            String msg = Messages.getServerString("JSONDeserializer.ErrorMissingHandle"); //$NON-NLS-1$
            throw new SerializeException(msg);
        }
        // The item type's namespace URI selects the registered EPackage, and its name selects the
        // EClass whose factory creates a blank instance.
        String namespaceURI = handle.getItemType().getNamespaceURI();
        String typeName = handle.getItemType().getName();
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
        EClass eClass = (EClass)ePackage.getEClassifier(typeName);
        EObject eObject = ePackage.getEFactoryInstance().create(eClass);

        Item item = (Item)eObject;
        // The id always comes from the handle; the state id comes from the handle when present,
        // otherwise from "etag", and stays null if neither exists.
        item.setItemId(handle.getItemId());
        if (handle.getStateId() != null)
        {
            item.setStateId(handle.getStateId());
        }
        else
        {
            // for others: ETag may define the stateId
            // on virtuals, the etag is part of the VirtualImpl model.
            item.setStateId(getETag(jsonObject));
        }

        return item;
    }

    private IItemHandle getItemHandle(JSONObject jsonObject) throws SerializeException
    {
        String locString = (String)jsonObject.get(KEY_URI);
        if (locString == null)
        {
            return null;
        }

        URI uri = null;
        try
        {
            uri = new URI(locString);
        }
        catch (URISyntaxException e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.InvalidLocationString"), locString, e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }

        // Callers such as deserializeReference treat a null result as "not an item" and try other
        // readings of the URI.
        return _uriSerializer.getItemHandle(uri);
    }

    private IVirtualType getVirtualType(JSONObject jsonObject) throws SerializeException
    {
        // Only virtual types are accepted; any other type yields null.
        IType type = getType(jsonObject);
        if (type != null && type instanceof IVirtualType)
        {
            return (IVirtualType)type;
        }
        return null;
    }

    /**
     * Same URI parsing as getItemHandle, but asks the serializer for a type instead of an item
     * handle.
     */
    private IType getType(JSONObject jsonObject) throws SerializeException
    {
        String locString = (String)jsonObject.get(KEY_URI);
        if (locString == null)
        {
            return null;
        }

        URI uri = null;
        try
        {
            uri = new URI(locString);
        }
        catch (URISyntaxException e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.InvalidLocationString"), locString, e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }

        return _uriSerializer.getType(uri);
    }

    /**
     * Third reading of "uri": a repository Location, which yields IContent only when it denotes
     * content and null otherwise.
     */
    private IContent toContent(JSONObject jsonObject) throws SerializeException
    {
        String locString = (String)jsonObject.get(KEY_URI);
        if (locString == null)
        {
            return null;
        }

        URI uri = null;
        Location loc = null;
        try
        {
            uri = new URI(locString);
        }
        catch (URISyntaxException e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.InvalidLocationString"), locString, e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }

        try
        {
            // A syntactically valid URI can still be rejected by Location; that failure is wrapped
            // with the URI in the message.
            loc = Location.location(uri);
        }
        catch (TeamRepositoryException e)
        {
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.InvalidLocationString"), uri, e.getMessage()); //$NON-NLS-1$
            throw new SerializeException(msg, e);
        }
        if (loc.isContent())
        {
            return loc.getContent();
        }

        return null;
    }

    private static UUID getETag(JSONObject jsonObject) throws SerializeException
    {
        if (jsonObject == null) throw new IllegalArgumentException("jsonObject must not be null");

        UUID etagUuid = null;
        String etag = (String)jsonObject.get(KEY_ETAG);
        if (etag != null)
        {
            try
            {
                // Failures from UUID.valueOf are reported as runtime exceptions and wrapped with
                // the member name.
                etagUuid = UUID.valueOf(etag);
            }
            catch (RuntimeException e)
            {
                String msg = NLS.bind(Messages.getServerString("JSONDeserializer.InvalidMemberSyntax"), KEY_ETAG, e.getMessage()); //$NON-NLS-1$
                throw new SerializeException(msg, e);
            }
        }
        return etagUuid;
    }

    @SuppressWarnings("unchecked")
	private void deserializeObject(EObject eObject, JSONObject jsonObj) throws SerializeException
    {
        // The feature list includes inherited features, so members for supertype features are read
        // too; JSON members matching no feature name are ignored.
        EClass eClass = eObject.eClass();
        // grab all the metadata
        List<EStructuralFeature> sfs = eClass.getEAllStructuralFeatures();
        for (EStructuralFeature sf : sfs)
        {
            // if the jsonObject contains a value for the feature
            // and it's not an "immutable" feature
            if (!jsonObj.containsKey(sf.getName()) || ItemUtil.isImmutableFeature(sf))
                continue;

            // A key present with a JSON null value gets null from deserializeFeature, so eSet
            // clears the feature rather than leaving it unchanged.
            Object jsonValue = jsonObj.get(sf.getName());

            Object itemValue = deserializeFeature(sf, jsonValue);

            // For a many-valued feature the List replaces the feature's contents, as eSet does for
            // EMF lists.
            eObject.eSet(sf, itemValue);
        }
    }

    @SuppressWarnings("unchecked")
	private Object deserializeFeature(EStructuralFeature sf, Object jsonValue) throws SerializeException
    {
        if (sf == null) throw new IllegalArgumentException("sf must not be null");

        // if the json node contains a value and it's not "null"...
        if (jsonValue == null)
        {
            // A null value returns null before any type checks, whatever the feature kind.
            return null;
        }

        String featureName = sf.getName();
        EClassifier featureType = sf.getEType();
        Object itemValue = null;
        // References need a JSON object, or an array of objects when many-valued; attributes need
        // scalars, or an array of scalars. Any mismatch raises SerializeException naming the
        // feature.
        if (sf instanceof EReference)
        {
            if (sf.isMany())
            {
                if (!(jsonValue instanceof JSONArray))
                {
                    String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorExpectedArray"), featureName); //$NON-NLS-1$
                    throw new SerializeException(msg);
                }
                JSONArray jsonArray = (JSONArray)jsonValue;
                itemValue = deserializeReferenceList(jsonArray, (EClass)featureType);
            }
            else
            {
                if (!(jsonValue instanceof JSONObject))
                {
                    String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorExpectedArray"), featureName); //$NON-NLS-1$
                    throw new SerializeException(msg);
                }
                // Reference types are EClasses, which deserializeReference needs to build nested
                // objects.
                itemValue = deserializeReference((JSONObject)jsonValue, (EClass)featureType);
            }
        }
        else if (sf instanceof EAttribute)
        {
            // Object values are rejected for attributes before multiplicity is checked.
            if (jsonValue instanceof JSONObject)
            {
                String msg = NLS.bind(Messages.getServerString("JSONDeserializer.UnexpectedObjectValue"), featureName); //$NON-NLS-1$
                throw new SerializeException(msg);
            }
            if (sf.isMany())
            {
                if (!(jsonValue instanceof JSONArray))
                {
                    String msg = NLS.bind(Messages.getServerString("JSONDeserializer.ErrorExpectedArray"), featureName); //$NON-NLS-1$
                    throw new SerializeException(msg);
                }
                JSONArray jsonArray = (JSONArray)jsonValue;
                itemValue = deserializeAttributeList(jsonArray, featureType);
            }
            else
            {
                // A single-valued attribute given an array reaches deserializeAttribute, matches
                // no scalar kind and raises UnexpectedPropertyValue.
                itemValue = deserializeAttribute(jsonValue, featureType);
            }
        }
        else
        {
            // Reached for features that are neither references nor attributes.
            String msg = NLS.bind(Messages.getServerString("JSONDeserializer.UnrecognizedFeature"), featureName); //$NON-NLS-1$
            throw new SerializeException(msg);
        }
        return itemValue;
    }

    private Object deserializeAttribute(Object object, EClassifier featureType) throws SerializeException
    {
        // The instance class may be a wrapper or a primitive class, so each check below accepts
        // both forms.
        Class<?> expectedType = featureType.getInstanceClass();

        // JSON booleans are accepted only for boolean features.
        if (object instanceof Boolean)
        {
            if (Boolean.class != expectedType && Boolean.TYPE != expectedType)
                throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer.UnsupportedBoolean"), object)); //$NON-NLS-1$
            return object;
        }
        else if (object instanceof String)
        {
            // Strings are tried in order: String, Object, enum literal by name, then a registered
            // IPrimitiveHandler that converts the text.
            if (String.class == expectedType)
                return object;
            else if (Object.class == expectedType)
                /* generic Object is possible */
                return object;
            else if (featureType instanceof EEnum)
            {
                EEnum eEnum = (EEnum)featureType;
                // Looks the literal up by its name and returns its Enumerator instance.
                return eEnum.getEEnumLiteral((String)object).getInstance();
            }
            else
            {
                IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(expectedType);
                if (null != primHandler)
                {
                    return primHandler.stringToObject((String)object);
                }
                else
                {
                    throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer.UnsupportedPrimitive"), object)); //$NON-NLS-1$
                }
            }
        }
        else if (object instanceof Number)
        {
            // Numbers are narrowed with Java's primitive conversions, which truncate silently: 300
            // for a byte feature gives 44 and 2.9 for an int gives 2. A char feature takes the
            // code of shortValue, so 65 gives 'A'.
            Number number = (Number)object;
            if (Byte.class == expectedType || Byte.TYPE == expectedType)
                return new Byte(number.byteValue());
            else if (Short.class == expectedType || Short.TYPE == expectedType)
                return new Short(number.shortValue());
            else if (Character.class == expectedType || Character.TYPE == expectedType)
                return new Character((char)number.shortValue());
            else if (Integer.class == expectedType || Integer.TYPE == expectedType)
                return new Integer(number.intValue());
            else if (Long.class == expectedType || Long.TYPE == expectedType)
                return new Long(number.longValue());
            else if (Float.class == expectedType || Float.TYPE == expectedType)
                return new Float(number.floatValue());
            else if (Double.class == expectedType || Double.TYPE == expectedType)
                return new Double(number.doubleValue());
            else
                throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer.UnsupportedNumber"), object)); //$NON-NLS-1$
        }
        else
        {
            // Also reached by null elements of an attribute list, since null matches no scalar
            // kind.
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer.UnexpectedPropertyValue"), object)); //$NON-NLS-1$
        }
    }

    @SuppressWarnings("unchecked")
	private List deserializeAttributeList(JSONArray attrList, EClassifier featureType) throws SerializeException
    {
        if (attrList == null) throw new IllegalArgumentException("attrs must not be null");
        if (featureType == null) throw new IllegalArgumentException("featureType must not be null");

        // Results keep the array order; nested objects and arrays are rejected, and null elements
        // fail in deserializeAttribute.
        ArrayList retVal = new ArrayList(attrList.size());
        for (Object attr : attrList)
        {
            if ((attr instanceof JSONObject) || (attr instanceof JSONArray))
            {
                throw new SerializeException(Messages.getServerString("JSONDeserializer.InvalidAttributeList")); //$NON-NLS-1$
            }
            retVal.add(deserializeAttribute(attr, featureType));
        }
        return retVal;
    }

    @SuppressWarnings("unchecked")
	private List deserializeReferenceList(JSONArray refList, EClass eClass) throws SerializeException
    {
        if (refList == null) throw new IllegalArgumentException("refList must not be null");
        if (eClass == null) throw new IllegalArgumentException("eClass must not be null");

        ArrayList refs = new ArrayList(refList.size());
        for (Object ref : refList)
        {
            // A null element also fails this check, because null is not an instance of JSONObject.
            if (!(ref instanceof JSONObject))
            {
                throw new SerializeException(Messages.getServerString("JSONDeserializer.InvalidReferenceList")); //$NON-NLS-1$
            }
            // Each element is resolved on its own, so one list can mix handles, virtuals, content
            // and nested objects.
            refs.add(deserializeReference((JSONObject)ref, eClass));
        }
        return refs;
    }

    @SuppressWarnings("unchecked")
	private Object deserializeReference(JSONObject jsonObj, EClass eClass) throws SerializeException
    {
        if (jsonObj == null) throw new IllegalArgumentException("jsonObj must not be null");
        if (eClass == null) throw new IllegalArgumentException("eClass must not be null");

        // Resolution order is item handle, then virtual, then content, then a nested object built
        // from the members; once "uri" names an item, the object's other members are ignored.
        IItemHandle handle = getItemHandle(jsonObj);
        if (handle != null)
        {
            return handle;
        }

        IVirtualType virtualType = getVirtualType(jsonObj);
        if (virtualType != null)
        {
            // toVirtual also stores this object's "uri" as the virtual's location and reads its
            // etag.
            return toVirtual(virtualType, jsonObj);
        }

        IContent content = toContent(jsonObj);
        if (content != null)
        {
            return content;
        }

        EObject newObj = null;
        EClass newClass = null;
        // Helper subtypes are created through their helper type, and the EClass is taken from the
        // created helper, so its features drive the loop below.
        if (RepositoryPackage.eINSTANCE.getHelper().isSuperTypeOf(eClass))
        {
            IHelperType helperType = ItemUtil.helperTypeFor(eClass);

            IHelper helper = helperType.createHelper();

            newObj = (EObject)helper.getAdapter(EObject.class);
            newClass = (EClass)helper.getAdapter(EClass.class);
        }
        else
        {
            // Other classes are instantiated directly from the factory of their own package.
            newObj = eClass.getEPackage().getEFactoryInstance().create(eClass);
            newClass = eClass;
        }
        // No version/etag value is deserialized for helpers here.

        // grab all the metadata
        List<EStructuralFeature> features = newClass.getEAllStructuralFeatures();
        for (EStructuralFeature feature : features)
        {
            // skip any fields that are not associated with jsonObj
            if (!jsonObj.containsKey(feature.getName()))
            {
                continue;
            }

            // Unlike deserializeObject, immutable features are not skipped here.
            Object jsonValue = jsonObj.get(feature.getName());

            // Null-valued members are skipped, leaving the new object's default values instead of
            // writing null.
            if (jsonValue != null)
            {
                Object itemValue = deserializeFeature(feature, jsonValue);

                newObj.eSet(feature, itemValue);
            }
        }

        return newObj;
    }

	@Override
	public Throwable deserializeException(Reader r, ClassLoader loader, IStackAdjuster adj)
			throws SerializeException {
		// Exceptions arrive as a JSON error object and are rebuilt through the marshaller's text
		// decoder.
		return deserializeErrorObj(r, loader, adj);
	}
	
    private static Throwable deserializeErrorObj(Reader reader, ClassLoader loader, IStackAdjuster adj) throws SerializeException
    {
        JSONObject jsonObject = getObject(reader);

        // Render the error object into the text form read by MarshallerUtil.decodeExceptions().
        StringWriter result = new StringWriter(1000);
        PrintWriter output = new PrintWriter(result, true);

        // A freshly generated UUID string serves as the delimiter, and it is written first so the
        // text starts with it.
        String marker = UUID.generate().getUuidValue();

        output.println(marker);

        // Writes the outermost exception and then, recursively, each nested cause.
        deserializeErrorObjException(marker, jsonObject, output);

        output.flush();
        result.flush();
        output.close();

        // The class loader and stack adjuster pass straight to the decoder, which builds the
        // Throwable from the text.
        return MarshallerUtil.decodeExceptions(result.toString(), loader, adj);
    }

    /**
     * Writes, per exception: a class name line; an optional '>' and message ending with the marker
     * line; a frame count line; one "class,method,file,line" line per frame; then "cause:" and the
     * nested exception. Example: {"errorClass":"java.io.IOException","errorMessage":"x"} gives
     * "java.io.IOException", then ">x" followed by the marker, then "0".
     */
    private static void deserializeErrorObjException(String marker, JSONObject obj, PrintWriter out)
    {
        // A missing class name falls back to RuntimeException's name; an explicit JSON null yields
        // null, which println writes as the text null.
        String className = getString(obj, "errorClass", RuntimeException.class.getName());
        out.println(className);

        String msg = getString(obj, "errorMessage", null);
        // Without a message no '>' is written and the line holds only the marker.
        if (msg != null)
        {
            out.print('>');
            out.print(msg);
        }
        out.println(marker);

        // getArray never returns null, so a missing or non-array trace writes a count of 0 and no
        // frame lines.
        JSONArray trace = getArray(obj, "errorTraceMarshall");
        out.println(trace.size());
        for (Object elem : trace)
        {
            JSONObject frame;
            // Non-object frames become an empty object, so every default applies:
            // "UnknownClassName,UnknownMethodName,UnknownFileName,0".
            if (elem instanceof JSONObject)
                frame = (JSONObject)elem;
            else
                frame = new JSONObject();
            out.print(getString(frame, "errorTraceClassName", "UnknownClassName"));
            out.print(",");
            out.print(getString(frame, "errorTraceMethodName", "UnknownMethodName"));
            out.print(",");
            out.print(getString(frame, "errorTraceFileName", "UnknownFileName"));
            out.print(",");
            // The line number is printed as a decimal long.
            out.print(getInteger(frame, "errorTraceLineNumber", 0));
            out.println();
        }

        Object child = obj.get("nestedError");
        // Only an object-valued nestedError adds a cause section; the recursion follows the
        // nesting depth.
        if (child != null && child instanceof JSONObject)
        {
            out.println("cause:");
            deserializeErrorObjException(marker, (JSONObject)child, out);
        }
    }

    /**
     * Non-string values such as numbers or booleans fall back to defaultValue rather than being
     * converted.
     */
    private static String getString(JSONObject obj, String key, String defaultValue)
    {
        Object value = obj.get(key);
        if (value == null)
        {
            // An explicit null value is returned as null; only a missing key yields the default.
            if (obj.containsKey(key)) return null;
            return defaultValue;
        }
        if (value instanceof String)
            return (String)value;
        return defaultValue;
    }

    // Returns a Long; null values and unparsable strings yield the default.
    private static Long getInteger(JSONObject obj, String key, long defaultValue)
    {
        Object value = obj.get(key);
        if (value == null)
            return defaultValue;
        // Fractional numbers are truncated, so 12.7 gives 12.
        if (value instanceof Number)
            return ((Number)value).longValue();

        if (value instanceof String)
            try { return Long.valueOf((String)value); } catch (NumberFormatException e) { return defaultValue; }

        return defaultValue;
    }

    /**
     * Callers can iterate the result directly, because a missing or non-array value yields a new
     * empty array.
     */
    private static JSONArray getArray(JSONObject obj, String key)
    {
        Object value = obj.get(key);
        if (value instanceof JSONArray)
            return (JSONArray)value;
        return new JSONArray();
    }
}
