package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.serialize.internal.APPDeserializer;
import com.ibm.team.repository.common.serialize.internal.JSONDeserializer;
import com.ibm.team.repository.common.serialize.internal.UriSerializer;
import com.ibm.team.repository.common.serialize.internal.XMLDeserializer;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.util.NLS;

import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The replacement for {@link IDeserializer}, its methods work based on EObjects instead of strings.
 * 
 */

public interface IDeserializer2 {
    /**
     * The factory for obtaining deserializers from the repository implementation
     */
    public interface Factory {
        /**
         * Determine whether this factory can produce an instance of IDeserializer2 for a particular MediaType
         * 
         * @param type  The MediaType requested
         * @return true if an instance will be returned by this factory for the provided MediaType
         */
        public boolean isSupportedMediaType(MediaType type);
        
        /**
         * Return a newly created {@link IDeserializer2} instance for the given mediaType.
         * 
         * @param mType            The MediaType to deserialize
         * @param uriSerializer    An {@link IURISerializer} to convert URIs back to appropriate objects; if null a default
         *                         implementation is used
         * @return                 An instance of an IDeserializer2 that can deserialize in the given mediaType
         * @throws UnsupportedOperationException if the mediaType is not supported by the Factory
         */
        public IDeserializer2 newInstance(MediaType mType, IURISerializer uriSerializer);
    }
    
    
    /**
     * Default factory. A null uriSerializer is replaced by a new UriSerializer on each call, so
     * nothing is shared between the deserializers it returns.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public IDeserializer2 newInstance(MediaType mType, IURISerializer uriSerializer) {
            if (uriSerializer == null) {
                uriSerializer = new UriSerializer();
            }
            if (mType == MediaType.XML) {
                return new XMLDeserializer(mType, uriSerializer);
            } else if ((mType == MediaType.JSON) || (mType == MediaType.TEXT_PLAIN) || (mType == MediaType.ANY)) {
                return new JSONDeserializer(mType, uriSerializer);
            } else if (mType == MediaType.APP) {
                return new APPDeserializer(mType, uriSerializer);
            } else {
                // Any other media type, including null, ends up here and throws
                // UnsupportedOperationException with a localized message that names the type.
                String msg = NLS.bind(Messages.getServerString("IDeserializer2.UnknownMediaType"), mType);//$NON-NLS-1$
                throw new UnsupportedOperationException(msg);
            }
        }

        @Override
        public boolean isSupportedMediaType(MediaType type) {
            // A null type is answered false before the list lookup.
            if (type == null) {
                return false;
            }
            return getSupportedMediaTypes().contains(type);
        }

        /**
         * Get the list of supported media types
         * @return a {@link List} of {@link MediaType}s supported by this Factory
         */
        public List<MediaType> getSupportedMediaTypes() {
            // A new fixed-size list is built on every call. Callers cannot add to or remove from
            // it.
            return Arrays.asList(new MediaType[] {MediaType.XML, MediaType.JSON, MediaType.TEXT_PLAIN, MediaType.ANY});
        }
    };

    /**
     * Deserializes the passed in serialized string into the representative object graph. Each deserialized record (IFoo and IFooBar)
     * are fully resolved within this server.
     * 
     * @param eObject
     * @param serialized The serialized string containing the representative object graph
     * 
     * @return Result containing the object graph representing the serialized string
     * @throws SerializeException thrown for problems in the data or during deserializing
     */
    public Object deserialize(EObject eObject, Reader serialized) throws SerializeException;
    
    /**
     * @return the {@link MediaType} of the
     *         serialized data which this deserializer reads.
     */
    public MediaType getMediaType();

    /**
     * Deserializes the passed in serialized string into the representative object graph. Each deserialized record (IFoo and IFooBar)
     * are fully resolved within this server.
     * 
     * @param serialized The serialized string containing the representative object graph
     * @param classLookup A way to look up client side classes loaders for deserialized exceptions (will be null for deserialize on server)
     * @param stackAdjuster  method call to adjust stack traces to filter out infrastructure on server or mark client side stack traces on client; null for default behavior
     * @return Result containing the object graph representing the serialized string
     * @throws SerializeException thrown for problems in the data or during deserializing
     * 
     */
    public Throwable deserializeException(Reader serialized, ClassLoader classLookup, IStackAdjuster stackAdjuster) throws SerializeException;
    
    /**
     * Item variants of deserialize. Like the other methods here, they signal bad data with
     * SerializeException.
     */
    public IItem deserializeWorkingCopy(IItem old, Reader serialized) throws SerializeException;
    public IItem deserializeNewItem(IItemType type, Reader serialized) throws SerializeException;
    public IItem deserializeItem(Reader serialized) throws SerializeException;
    public List<IItem> deserializeItems(Reader serialized) throws SerializeException;

    /**
     * Deserializes a single {@link IVirtual}; use {@link #deserializeVirtual(IVirtualType, Reader)} to supply the expected type.
     * 
     * @param serialized    the serialized virtual
     * 
     * @return the deserialized IVirtual
     * @throws SerializeException
     */
    public IVirtual deserializeVirtual(Reader serialized) throws SerializeException;
    /**
     * Same as the single-argument form, but the caller supplies the expected virtual type.
     */
    public IVirtual deserializeVirtual(IVirtualType template, Reader serialized) throws SerializeException;

    /**
     * List forms of the two virtual methods above, with and without an expected type.
     */
    public List<IVirtual> deserializeVirtuals(Reader serialized) throws SerializeException;
    public List<IVirtual> deserializeVirtuals(IVirtualType template, Reader serialized) throws SerializeException;

    
}
