/*
 * Parsed settings model that sets parsing options through flags, exposes the root settings
 * element, forwards each query to it and can turn a settings element back into XML text. Parsing
 * uses getRootBuilder, which hands out a new settings builder, and createModelGenerator, which can
 * set a directive that the role builders read. With no root parsed, each query returns an empty
 * array, or null for the initialization.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.internal.common.InternalProcessCommon;
import com.ibm.team.process.internal.common.model.AbstractElementBuilder;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class M3ProcessSettingsModel extends AbstractModel {
    
    /**
     * Bit flags for the constructor: COMPLETE alone sets no directive, while
     * NO_PROCESS_CONFIGURATIONS makes role builders skip their children.
     */
    public static final int COMPLETE = 2;
    public static final int NO_PROCESS_CONFIGURATIONS = 4;
    
    private final int fFlags;

    public M3ProcessSettingsModel() {
        this(COMPLETE);
    }

    public M3ProcessSettingsModel(int flags) {
        fFlags = flags;
    }
    
    protected ModelGenerator createModelGenerator() {
        ModelGenerator generator = new ModelGenerator(this);
        // Tests a single bit, so flags combine; for example COMPLETE | NO_PROCESS_CONFIGURATIONS
        // is 6, and 6 & 4 is non-zero, so the directive is still set.
        if ((fFlags & NO_PROCESS_CONFIGURATIONS) != 0)
            generator.setDirective(ElementBuilderDirectives.ITERATION_STRUCTURE_ONLY, Boolean.TRUE);       
        
        return generator;
    }
    
    /**
     * Uses the first top-level child as the root, with an unchecked cast; returns null when the
     * model holds no children.
     */
    public M3ProcessSettingsElement getRoot() {
        List childElements = getChildElements();
        if (childElements.size() > 0)
            return (M3ProcessSettingsElement)childElements.get(0);
        else
            return null;
           
    }
    
    public M3RoleDefinition[] getRoles() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getRoles();
        } else {
            return new M3RoleDefinition[0];
        }
    }

    public M3Initialization getInitialization() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getInitialization();
        } else {
            return null;
        }
     }
    
    public M3DevelopmentLineConfiguration[] getDevelopmentLines() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getDevelopmentLines();
        } else {
            return new M3DevelopmentLineConfiguration[0];
        }
    }
  
    public M3RoleElement[] getRoleElements() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getRoleElements();
        } else {
            return new M3RoleElement[0];
        }
    }
    
    public M3ProcessConfiguration[] getStaticProcessConfigurations() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getStaticProcessConfigurations();
        } else {
            return new M3ProcessConfiguration[0];
        }
    }
    
    public M3RoleElement[] getStaticRoleElements() {
        M3ProcessSettingsElement root = getRoot();
        if (root != null) {
            return root.getStaticRoleElements();
        } else {
            return new M3RoleElement[0];
        }
    }
    

    /**
     * Creates an empty DOM document, builds the settings tree into it, declares the process
     * namespace on the root and serialises it with the inherited serializeDocument.
     */
    public static String toXMLData(M3ProcessSettingsElement settings) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.newDocument();
            Element root = settings.createElement(document);
            root.setAttribute("xmlns", "http://com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
            document.appendChild(root);
            return serializeDocument(document);
        } catch (ParserConfigurationException e) {
            InternalProcessCommon.log(e);
        } catch (ClassCastException e) {
            // A ClassCastException raised while building is rethrown as
            // UnsupportedOperationException instead of being logged.
            throw new UnsupportedOperationException();
        } catch (TransformerException e) {
            InternalProcessCommon.log(e);
        } catch (IOException e) {
            InternalProcessCommon.log(e);
        }
        // Null is returned after any logged parser, transformer or IO failure, so callers must
        // handle it.
        return null;
    }

    /**
     * A new builder on each call is needed because the settings builder uses up its one-time
     * sub-builders while parsing.
     */
    public AbstractElementBuilder getRootBuilder() {
        return new M3ProcessSettingsBuilder();
    }
    
}
