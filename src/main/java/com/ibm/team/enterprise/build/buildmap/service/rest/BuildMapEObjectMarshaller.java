package com.ibm.team.enterprise.build.buildmap.service.rest;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.internal.marshal.util.XMLConstructionUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EObjectMarshaller with a stylesheet processing instruction after the XML header and with
 * inline marshalling of item-valued single references. The instruction points at buildmap3.xsl
 * under the repository URI given to the constructor.
 */
public class BuildMapEObjectMarshaller extends EObjectMarshaller {

    protected String repoUri;
    private static final String XML_STYLESHEET_FORMAT = "<?xml-stylesheet type=\"text/xsl\" href=\"%s\"?>"; //$NON-NLS-1$
    private static final String BUILDMAP3_XSL_RELATIVE_PATH = "enterprise_buildmap/buildmap3.xsl"; //$NON-NLS-1$

    public BuildMapEObjectMarshaller(String repoUri) {
        super();
        this.repoUri = repoUri;
    }

    @Override
    protected void writeXMLHeader(Writer writer, Charset encoding) throws MarshallingException {

        // The base XML declaration must come first, since the stylesheet instruction has to follow
        // it.
        super.writeXMLHeader(writer, encoding);
        try {
            writer.write(String.format(XML_STYLESHEET_FORMAT, getXSLUri()));
            XMLConstructionUtil.writeNewLineCharacter(writer);
        } catch (IOException e) {
            // Wrapping the IOException lets the serializer's MarshallingException handler send it
            // as an HTTP error.
            throw new MarshallingException(e);
        }
    }

    /**
     * Joins repoUri and the relative path with exactly one slash: a repoUri of "r" and one of "r/"
     * both give "r/enterprise_buildmap/buildmap3.xsl".
     */
    protected String getXSLUri() {
        if (!repoUri.endsWith("/")) { //$NON-NLS-1$
            return new StringBuilder(repoUri).append("/").append(BUILDMAP3_XSL_RELATIVE_PATH).toString(); //$NON-NLS-1$
        }
        return new StringBuilder(repoUri).append(BUILDMAP3_XSL_RELATIVE_PATH).toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void marshalSingleValuedReference(EObject object, EReference reference, Writer writer, Map uriToPrefixMap, Map<String, String> context, int indent)
            throws MarshallingException {
        // Only set references whose value is a full item are written inline, like the workspace
        // and component items that the REST service's readItem fetches. Unset references and plain
        // handles keep the base behaviour.
        if (object.eIsSet(reference) && object.eGet(reference) instanceof IItem) {
            String referenceTypeName = getQualifiedEClassName(ItemUtil.getTargetClassIfFacade(reference), uriToPrefixMap);
            XMLConstructionUtil.writeNewLineWithTabCharacters(writer, indent);
            // Writes the referenced item as a nested element named by getReferenceName and typed
            // by the reference's target class.
            marshalContainedObjectToOutputStreamUsingWriter((EObject) object.eGet(reference), //value
                    getReferenceName((EObject) object.eGet(reference), reference), //Tag name
                    writer, referenceTypeName, uriToPrefixMap, context, indent);
        } else {
            super.marshalSingleValuedReference(object, reference, writer, uriToPrefixMap, context, indent);
        }
    }

}
