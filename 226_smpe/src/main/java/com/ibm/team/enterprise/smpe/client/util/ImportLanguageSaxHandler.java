/*
 * Builds imported-language objects from SAX events for the language XML. startElement creates an
 * object per recognised element and links it under its current parent: language into the shared
 * list, project and property into the language's project properties, and translator into the
 * language. Option, parameter, libraries and resource go into the current translator, and
 * resources inside libraries go to that library instead. Fields hold the current object at each
 * level, and boolean flags mark which element is open so characters can route text to it;
 * endElement clears most of them again. A child seen without its parent raises a SAXException
 * naming the missing element, and unrecognised element names are ignored.
 */
package com.ibm.team.enterprise.smpe.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.ILanguageLibrary;
import com.ibm.team.enterprise.smpe.common.ILanguageOption;
import com.ibm.team.enterprise.smpe.common.ILanguageParameter;
import com.ibm.team.enterprise.smpe.common.ILanguageResource;
import com.ibm.team.enterprise.smpe.common.ILanguageTranslator;
import com.ibm.team.enterprise.smpe.internal.client.packaging.ImportedLanguage;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageLibrary;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageOption;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageParameter;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageResource;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageTranslator;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingProjectProperties;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements a SAX handler class to parse the zPackaging language XML file to get 
 * a List of imported languages.
 */

class ImportLanguageSaxHandler extends DefaultHandler
{
    /**
     * @param imports list that receives the parsed languages
     * @param dbg
     */
    public ImportLanguageSaxHandler(List<IImportedLanguage> imports, IDebugger dbg)
    {
        this.dbg = dbg;
        simpleName = getClass().getSimpleName();
        // The list is owned by the caller, and languages are appended to it as their start tags
        // arrive.
        this.imports = imports;
        
        if (dbg.isDebug()) 
        {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * (non Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String, String, Attributes)
     */
    @Override
    public final void startElement(String uri, 
                                   String localName,
                                   String qName, 
                                   Attributes attributes) throws SAXException
    {
        if (dbg.isDebug())
        {
            Debug.start(dbg, simpleName, new MethodName() {}.getName());
        }

        // Names are compared with the qualified name exactly as written, so a prefixed tag such as
        // x:language matches no branch and is ignored.
        if (qName.equals(LANGUAGE))
        {
            // The language is added to the output on its start tag, before any children are seen.
            // Its later children attach through languageImport, which endElement never clears.
            languageImport = new ImportedLanguage();
            languageImport.setLanguageDescription(attributes.getValue("description")); //$NON-NLS-1$
            languageImport.setLanguageFolderAdditional(attributes.getValue("folderAdditional")); //$NON-NLS-1$
            languageImport.setLanguageFolderPrimary(attributes.getValue("folderPrimary")); //$NON-NLS-1$
            languageImport.setLanguageId(attributes.getValue("id")); //$NON-NLS-1$
            languageImport.setLanguageName(attributes.getValue("name")); //$NON-NLS-1$
            languageImport.setLanguagePatternAdditional(attributes.getValue("patternAdditional")); //$NON-NLS-1$
            languageImport.setLanguagePatternPrimary(attributes.getValue("patternPrimary")); //$NON-NLS-1$
            languageImport.setLanguagePrefix(attributes.getValue("prefix")); //$NON-NLS-1$
            languageImport.setLanguageSize(IPackagingVariables.LanguageSize.get(attributes.getValue("size"))); //$NON-NLS-1$
            languageImport.setLanguageType(Itemtype.get(attributes.getValue("type"))); //$NON-NLS-1$
            languageImport.setLanguageZFolderName(attributes.getValue("zFolderName")); //$NON-NLS-1$
            imports.add(languageImport);
        }
        else if (qName.equals(PROJECT))
        {
            // A project before any language is rejected, and the message names the missing
            // language element.
            if (!Verification.isNonNull(languageImport))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, LANGUAGE));
            }
            
            languageImport.setProjectName(attributes.getValue("name")); //$NON-NLS-1$
            // Each project element installs a fresh properties object, replacing any set by an
            // earlier project in the same language. Property elements write their text into this
            // object.
            languageImport.setProjectProperties(new PackagingProjectProperties());
        }
        else if (qName.equals(PROPERTY))
        {
            if (!Verification.isNonNull(languageImport))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, LANGUAGE));
            }
            
            // A property that arrives while getProjectProperties() returns null is rejected as
            // lacking a project.
            if (!Verification.isNonNull(languageImport.getProjectProperties()))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, PROJECT));
            }
            
            // Only these seven name values set a flag, and the flag tells characters where the
            // next text goes. A property with any other name, or none, is accepted, but its text
            // is dropped because characters has no branch for it.
            if ("password".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyPassword = true;
            }
            
            if ("productDescription".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyProductDescription = true;
            }
            
            if ("productId".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyProductId = true;
            }

            if ("productName".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyProductName = true;
            }

            if ("projectArea".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyProjectArea = true;
            }
            
            if ("repositoryAddress".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyRepositoryAddress = true;
            }
            
            if ("userId".equals(attributes.getValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                openPropertyUserId = true;
            }
        }
        else if (qName.equals(TRANSLATOR))
        {
            if (!Verification.isNonNull(languageImport))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, LANGUAGE));
            }
            // This translator becomes the parent for option, parameter, resource and libraries
            // elements until its end tag clears it.
            languageTranslator = new LanguageTranslator();
            languageTranslator.setName(attributes.getValue("name")); //$NON-NLS-1$
            languageImport.getTranslators().add(languageTranslator);
        }
        else if (qName.equals(OPTION))
        {
            if (!Verification.isNonNull(languageTranslator))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, TRANSLATOR));
            }
            // The flag stays set until the end tag, so characters writes this element's text as
            // the option name.
            openOption = true;
            languageOption = new LanguageOption();
            // Boolean.parseBoolean yields true only for the text true in any letter case. A
            // missing attribute gives null and so false.
            languageOption.setEnabled(Boolean.parseBoolean(attributes.getValue("enabled"))); //$NON-NLS-1$
            languageOption.setState(Boolean.parseBoolean(attributes.getValue("state"))); //$NON-NLS-1$
            // The option joins the translator's list on its start tag, before its name text is
            // known.
            languageTranslator.getOptions().add(languageOption);
        }
        else if (qName.equals(PARAMETER))
        {
            if (!Verification.isNonNull(languageTranslator))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, TRANSLATOR));
            }
            openParameter = true;
            languageParameter = new LanguageParameter();
            languageParameter.setName(attributes.getValue("name")); //$NON-NLS-1$
            languageTranslator.getParameters().add(languageParameter);
        }
        else if (qName.equals(RESOURCE))
        {
            if (!Verification.isNonNull(languageTranslator))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, TRANSLATOR));
            }
            openResource = true;
            languageResource = new LanguageResource();
            languageResource.setName(attributes.getValue("name")); //$NON-NLS-1$
            languageResource.setzFolder(Boolean.parseBoolean(attributes.getValue("zFolder"))); //$NON-NLS-1$
            // A resource inside libraries goes to that library, and elsewhere it goes straight to
            // the translator. For example, translator > libraries > resource adds to the library,
            // while translator > resource adds to the translator.
            if (openLibraries)
            {
                languageLibrary.getResources().add(languageResource);
            }
            else
            {
                languageTranslator.getResources().add(languageResource);
            }
        }
        else if (qName.equals(LIBRARIES))
        {
            if (!Verification.isNonNull(languageTranslator))
            {
                throw new SAXException(NLS.bind(Messages.PKG_LANGUAGE_IMPORT_MISSING_ELEMENT, TRANSLATOR));
            }
            // While set, this flag routes each following resource element to this library until
            // the libraries end tag.
            openLibraries = true;
            languageLibrary = new LanguageLibrary();
            languageLibrary.setName(attributes.getValue("name")); //$NON-NLS-1$
            languageTranslator.getLibraries().add(languageLibrary);
        }

        if (dbg.isDebug()) 
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }

    }

    /**
     * (non Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
     */
    @Override
    public final void endElement(String uri, 
                                 String localName, 
                                 String qName) throws SAXException
    {
        if (dbg.isDebug())
        {
            Debug.start(dbg, simpleName, new MethodName() {}.getName());
        }

        if (qName.equals(TRANSLATOR))
        {
            // Clearing the translator makes any later option, parameter, resource or libraries
            // element fail until another translator starts.
            languageTranslator = null;
        }
        else if (qName.equals(OPTION))
        {
            openOption = false;
            languageOption = null;
        }
        else if (qName.equals(PARAMETER))
        {
            openParameter = false;
            languageParameter = null;
        }
        else if (qName.equals(RESOURCE))
        {
            openResource = false;
            languageResource = null;
        }
        else if (qName.equals(LIBRARIES))
        {
            // Resources after this point attach to the translator again rather than to the closed
            // library.
            openLibraries = false;
            languageLibrary = null;
        }

        if (dbg.isDebug()) 
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * (non Javadoc)
     * 
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public final void characters(char[] ch, 
                                 int start, 
                                 int length) throws SAXException
    {
        if (dbg.isDebug())
        {
            Debug.start(dbg, simpleName, new MethodName() {}.getName());
        }
        
        // Branch order sets precedence: option, parameter and resource are checked before any
        // property flag, and only the first set flag receives the text.
        if (openOption)
        {
            // The call's characters from start to start+length-1 are copied. For example, start 4
            // and length 3 copies ch[4], ch[5] and ch[6].
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            // The name is set from the characters delivered in this call, replacing any value set
            // by an earlier call while the option is open.
            languageOption.setName(sb.toString());
        }
        else if (openParameter)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            // The same copy is used for a parameter, but the text becomes its value rather than
            // its name.
            languageParameter.setValue(sb.toString());
        }
        else if (openResource)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageResource.setValue(sb.toString());
        }
        else if (openPropertyPassword)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setPasswordString(sb.toString());
            // Property flags are cleared after the first text, unlike the option, parameter and
            // resource flags, which wait for their end tags; endElement has no branch for
            // property.
            openPropertyPassword = false;
        }
        else if (openPropertyProductDescription)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setProductDescription(sb.toString());
            openPropertyProductDescription = false;
        }
        else if (openPropertyProductId)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setProductId(sb.toString());
            openPropertyProductId = false;
        }
        else if (openPropertyProductName)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setProductName(sb.toString());
            openPropertyProductName = false;
        }
        else if (openPropertyProjectArea)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setProjectArea(sb.toString());
            openPropertyProjectArea = false;
        }
        else if (openPropertyRepositoryAddress)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setRepositoryAddress(sb.toString());
            openPropertyRepositoryAddress = false;
        }
        else if (openPropertyUserId)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = start; i < (start + length); i++)
            {
                sb.append(ch[i]);
            }
            languageImport.getProjectProperties().setUserId(sb.toString());
            openPropertyUserId = false;
        }

        if (dbg.isDebug()) 
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    private final IDebugger dbg;
    private final String    simpleName;

    /**
     * Each is set by the matching start tag and cleared by its end tag, so characters knows which
     * object owns the text in between.
     */
    private boolean openOption = false;
    private boolean openLibraries = false;
    private boolean openParameter = false;
    private boolean openResource = false;

    /**
     * Each is set by a property start tag with that name and cleared by the first characters call
     * that follows.
     */
    private boolean openPropertyPassword = false;
    private boolean openPropertyProductDescription = false;
    private boolean openPropertyProductId = false;
    private boolean openPropertyProductName = false;
    private boolean openPropertyProjectArea = false;
    private boolean openPropertyRepositoryAddress = false;
    private boolean openPropertyUserId = false;

    /**
     * These hold the current object at each nesting level. Translator, option, parameter, resource
     * and library are nulled at their end tags; the language is not.
     */
    private IImportedLanguage languageImport;
    private ILanguageOption languageOption;
    private ILanguageLibrary languageLibrary;
    private ILanguageParameter languageParameter;
    private ILanguageResource languageResource;
    private ILanguageTranslator languageTranslator;

    /**
     * This is the same list instance the caller passed in, and the handler only appends to it.
     */
    private final List<IImportedLanguage> imports;
    
    /**
     * Element names that startElement and endElement compare against qName.
     */
    private static final String LANGUAGE   = "language"; //$NON-NLS-1$
    private static final String LIBRARIES  = "libraries"; //$NON-NLS-1$
    private static final String OPTION     = "option"; //$NON-NLS-1$
    private static final String PARAMETER  = "parameter"; //$NON-NLS-1$
    private static final String PROJECT    = "project"; //$NON-NLS-1$
    private static final String PROPERTY   = "property"; //$NON-NLS-1$
    private static final String RESOURCE   = "resource"; //$NON-NLS-1$
    private static final String TRANSLATOR = "translator"; //$NON-NLS-1$
}
