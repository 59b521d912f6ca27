/*
 * Reads and writes IBM i translators as RDF/XML. Parsing first lets the shared translator parser
 * fill the common fields, then reads each IBM i property from child elements of the description
 * element. Writing mirrors this: it declares the IBM i namespace prefix on the RDF element and
 * adds one property element per IBM i field. Both directions cast to IBMiTranslator, so they
 * expect objects of that class, as newTranslator supplies.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.parsers;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi.IBMiSystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionParser;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.parsers.AbstractTranslatorParser;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parser for IBMi Translators
 * 
 *
 */
public class IBMiTranslatorParser extends AbstractTranslatorParser implements ISystemDefinitionParser 
{
    protected ITranslator newTranslator() {
        return new IBMiTranslator();
    }

    protected void parseTranslator(Element rdfDescriptionElement,
            ITranslator translator) {
        // The inherited parse fills the common translator fields; the steps below only set IBM i
        // fields on top of them.
        super.parseTranslator(rdfDescriptionElement, translator);
        
        IBMiTranslator ibmiTranslator = (IBMiTranslator)translator;  
        String attr = readAttributeFromChildElement(rdfDescriptionElement, IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG);
        // Each property is applied only when a value was read, so a missing element leaves the
        // current value, which on a new translator is null for strings, false for introspection
        // and SAME_AS_INPUT for the name kind.
        if (attr!=null){
            ibmiTranslator.setSearchPath(attr);
        }
        
        attr = readAttributeFromChildElement(rdfDescriptionElement, IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_TYPE_TAG);
        if (attr!=null){
            ibmiTranslator.setOutputType(attr);
        }
        
        attr = readAttributeFromChildElement(rdfDescriptionElement, IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_EXISTS_TAG);
        if (attr!=null) {
            ibmiTranslator.getCommandIfObjectExists().setCommand(attr);
        }
        
        attr = readAttributeFromChildElement(rdfDescriptionElement, IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_DOESNT_EXIST_TAG);
        if (attr!=null) {
            ibmiTranslator.getCommandIfObjectDoesntExist().setCommand(attr);
        }
        
        attr = readAttributeFromChildElement(rdfDescriptionElement, IBMiSystemDefinitionUtil.ITRANSLATOR_INTROSPECTION_TAG);
        if (attr!=null) {
            // Boolean.parseBoolean accepts "true" in any letter case and turns every other text
            // into false, so "yes" gives false.
            ibmiTranslator.setIntrospection(Boolean.parseBoolean(attr));
        }
        
		attr = readAttributeFromChildElement(rdfDescriptionElement,
				IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_KIND_TAG);
		// Blank or whitespace-only text is skipped; otherwise the text must match an enum constant
		// name exactly, since valueOf throws IllegalArgumentException for unknown names.
		if (attr != null && attr.trim().length() > 0) {
			ibmiTranslator
					.setOutputNameKind(ITranslator.OutputNameKind.valueOf(attr));

			// The output name is read only for kinds other than SAME_AS_INPUT, and a blank name is
			// skipped as well; with SAME_AS_INPUT any stored name element is ignored and
			// outputName stays as it was.
			if (ibmiTranslator.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
				attr = readAttributeFromChildElement(rdfDescriptionElement,
						IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_TAG);

				if (attr != null && attr.trim().length() > 0) {
					ibmiTranslator.setOutputName(attr);
				}
			}
		}
	}
	
	protected Element convertToRdfElement(Document doc,
			ISystemDefinition systemDefinition)
	{
		 Element rdfElement=  super.convertToRdfElement(doc, systemDefinition);
		 
		 /* Declare the IBM i translator namespace prefix on the RDF element */
         Attr attr = doc.createAttributeNS(SystemDefinitionUtil.XMLNS_NAMESPACE.getNamespace(),
                 new StringBuffer(SystemDefinitionUtil.XMLNS_NAMESPACE.getPrefix())
                            .append(":")
                            .append(IBMiSystemDefinitionUtil.ITRANSLATOR_NAMESPACE.getPrefix())
                            .toString());

         // The attribute's qualified name is the XMLNS prefix, a colon and the translator prefix,
         // and its value is the translator namespace.
         attr.setValue(IBMiSystemDefinitionUtil.ITRANSLATOR_NAMESPACE.getNamespace());
         rdfElement.setAttributeNode(attr);  

		return rdfElement;
	}
	
	protected void convertToSystemDefinitionXml(Element rdfDescriptionElement, Document doc,
			ISystemDefinition systemDefinition) {
	
		super.convertToSystemDefinitionXml(rdfDescriptionElement, doc,systemDefinition);
        
		IBMiTranslator ibmiTranslator=(IBMiTranslator)systemDefinition;
        
        // Every IBM i field is written whatever its value, with null strings passed through as
        // they are.
        createPropertyElementNS(rdfDescriptionElement, doc, IBMiSystemDefinitionUtil.ITRANSLATOR_SEARCH_PATH_TAG, ibmiTranslator.getSearchPath());
        createPropertyElementNS(rdfDescriptionElement, doc, IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_TYPE_TAG, ibmiTranslator.getOutputType());
        createPropertyElementNS(rdfDescriptionElement, doc, IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_EXISTS_TAG, ibmiTranslator.getCommandIfObjectExists().getCommand());
        createPropertyElementNS(rdfDescriptionElement, doc, IBMiSystemDefinitionUtil.ITRANSLATOR_COMMAND_OBJECT_DOESNT_EXIST_TAG, ibmiTranslator.getCommandIfObjectDoesntExist().getCommand());  
        // Introspection is written as "true" or "false", which parseBoolean maps back to the same
        // flag on reading.
        createPropertyElementNS(rdfDescriptionElement, doc, IBMiSystemDefinitionUtil.ITRANSLATOR_INTROSPECTION_TAG, String.valueOf(ibmiTranslator.isIntrospection()));
		// The enum's name() is written, which valueOf on reading turns back into the same
		// constant.
		createPropertyElementNS(rdfDescriptionElement, doc,
				IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_KIND_TAG,
				ibmiTranslator.getOutputNameKind().name());

		// The output name is written even when the kind is SAME_AS_INPUT, though parsing reads it
		// back only for other kinds.
		createPropertyElementNS(rdfDescriptionElement, doc,
				IBMiSystemDefinitionUtil.ITRANSLATOR_OUTPUT_NAME_TAG,
				ibmiTranslator.getOutputName());

	}

}
