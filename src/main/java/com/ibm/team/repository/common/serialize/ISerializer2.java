package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.internal.APPSerializer;
import com.ibm.team.repository.common.serialize.internal.JSONSerializer;
import com.ibm.team.repository.common.serialize.internal.UriSerializer;
import com.ibm.team.repository.common.serialize.internal.XMLSerializer;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * The replacement for {@link ISerializer}, type specific serailizations are specified per media type
 * 
 * Instances are obtained through {@link ISerializer2.Factory#newInstance(MediaType, String, boolean, IURISerializer)}.
 * 
 */
public interface ISerializer2 {
    
    /**
     * The factory for obtaining serializers from the repository implementation
     */
    public interface Factory {
        /**
         * Return a newly created {@link ISerializer2} instance for the given mediaType.
         *
         * @param mType            The MediaType to serialize
         * @param prefix           The String to prepend into the URLs contained within the content
         * @param shouldIndent     Identifies the content should be formated with new lines and indents for easy reading
         * @param uriSerializer    An {@link IURISerializer} to convert objects and services from a instance to a URI; if null a default
         *                         implementation is used
         * @return                 An instance of an ISerializer2 that can serialize into the passed MediaType
         * @throws UnsupportedOperationException if the mediaType is not support by the Factory
         */
        public ISerializer2 newInstance(MediaType mType, String prefix, boolean shouldIndent, IURISerializer uriSerializer);
    }
    
    
    /**
     * Default factory. The parameter that the Factory javadoc calls prefix is named repoUri here
     * and passed to each serializer unchanged. A null uriSerializer is replaced by a new
     * UriSerializer on each call.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public ISerializer2 newInstance(MediaType mType, String repoUri, boolean shouldIndent, IURISerializer uriSerializer) {
            if (uriSerializer == null) {
                uriSerializer = new UriSerializer();
            }
            if (mType == MediaType.XML) {
                return new XMLSerializer(mType, repoUri, shouldIndent, uriSerializer);
            } else if ((mType == MediaType.JSON) || (mType == MediaType.TEXT_PLAIN) || (mType == MediaType.ANY)) {//defaulting to json for ANY
                return new JSONSerializer(mType, repoUri, shouldIndent, uriSerializer);
            } else if (mType == MediaType.APP) {
                return new APPSerializer(mType, repoUri, shouldIndent, uriSerializer);
            } else {
               // Any other media type, including null, throws UnsupportedOperationException with a
               // localized message that names the type.
               String msg = NLS.bind(Messages.getServerString("ISerializer2.UnknownMediaType"), mType);//$NON-NLS-1$
               throw new UnsupportedOperationException(msg);
            }
        }
    };
    
    
    
    /**
     * Overloads are chosen at compile time. The declared type of the argument, not its runtime
     * class, decides which serialize variant runs. Use serializeList when a list's element types
     * are only known at runtime.
     */
    public void serialize(EObject eObject, Writer writer) throws TeamRepositoryException, IOException;
    
    /**
     * Serializes
     * @param item     IItem to serialize
     * @param writer   Destination for the serialized data, must be already opened
     */
    public void serialize(IItem item, Writer writer) throws TeamRepositoryException, IOException;
    
    /**
     * Serializes the supplied IVirtual
     * @param virtual
     * @param writer
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void serialize(IVirtual virtual, Writer writer)throws TeamRepositoryException, IOException;
    
    /**
     * Serializes a list of IItems to the writer.
     * @param items 
     * @param writer
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void serialize(List<IItem> items, Writer writer)throws TeamRepositoryException, IOException;

    /**
     * Serializes a list of IVirtuals to the writer.
     * @param virtuals
     * @param writer
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void serializeVirtuals(List<IVirtual> virtuals, Writer writer)throws TeamRepositoryException, IOException;

    /**
     * Serialize a generic list of objects, items are dynamically resolved to items or virtuals
     * @param list
     * @param writer
     * @throws TeamRepositoryException
     * @throws IOException
     */
    public void serializeList(List list, Writer writer)throws TeamRepositoryException, IOException;

    
	/**
	 * Serializes throwable information to the writer.
	 * 
	 * @param cause       the cause of the exception
	 * @param exceptionID if this exception has an identifier, it is expected to be included in the message
	 * @param serialized  destination for the serialized data, must be already opened.
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
    public void serializeException(Throwable cause, Integer exceptionID, Writer serialized) throws TeamRepositoryException, java.io.IOException;
	
    /**
     * @return  The prefix that is being used for serialization
     */
    public String getRepoUri();
    
    /**
     * 
     * @return  The serializers MediaType
     */
    public MediaType getMediaType();
    
    public boolean format();
}
