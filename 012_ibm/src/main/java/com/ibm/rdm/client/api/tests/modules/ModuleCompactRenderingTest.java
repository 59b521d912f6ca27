/*
 * Regression acceptance test that builds a module, then checks compact renderings for the module,
 * for the artifact bound by its first child binding, and for that binding's own URL. Each check
 * follows a decorate call on the same URL. Expected titles join an artifact identifier and ": "
 * with either the module id or text pulled from the binding's primary-text HTML through getName.
 * The steps share the module and binding across stages, so they must keep their order.
 */
package com.ibm.rdm.client.api.tests.modules;

import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.AcceptanceTestCategory;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@AcceptanceTest
public class ModuleCompactRenderingTest extends ModuleServiceTestCase
{
    public ModuleCompactRenderingTest(String name)
    {
        super(name);
    }
    
    @AcceptanceTestCategory("Regression")
    public void testModuleCompactRendering() throws Exception
    {
        // The module is fetched again straight after creation, before any decoration or rendering
        // check runs on its URL.
        Module module = this.modules.createModuleLayout1InTestModel(m.getProject(1), m.getNextModuleId());
        this.modules.getModule(module.getUrl(), module.getId());
        
        artifactCompactRendering.decorateArtifactForCompactRendering(module.getUrl());
        
        String expectedTitle = artifactCompactRendering.getArtifactIdentifier(module.getUrl()) + ": " + module.getId();
        String expectedDescription = module.getId();
        String expectedIcon = "richtext.gif";
        
        artifactCompactRendering.checkCompactRendering("module", false, module.getUrl(), expectedTitle, expectedIcon, 
        		new String[] {expectedDescription, "Comments (7)", "Link From (1):", "Link To (3):"});
        
        // The first child of the module root is taken as the binding whose id the later lookup
        // expects to end in "_r1".
        String binding1LinkUrl = module.getRoot().getChildren().get(0).getUrl();
        
        Binding binding1 = modules.getModuleArtifact(binding1LinkUrl, module.getId() + "_r1");

        artifactCompactRendering.decorateArtifactForCompactRendering(binding1.getBoundArtifact());
        
        String primaryTextAttrDef = this.m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.PrimaryText);
        // The primary-text attribute value is parsed as XML so that getName can read its visible
        // text for the expected title.
        Document pt = XMLUtil.parse(new StringReader(binding1.getAttribute(primaryTextAttrDef).getAttrValue()));
        String primaryText1 = getName(pt);
        // use this artifacts exact url, so we don't have to set a context base url
        expectedTitle = artifactCompactRendering.getArtifactIdentifier(binding1.getBoundArtifact()) + ": " + primaryText1;
        expectedDescription = module.getId() + "_r1";
        expectedIcon = "richtext.gif";
        artifactCompactRendering.checkCompactRendering( "binding1", false, binding1.getUrl(), expectedTitle, expectedIcon,
        		new String[] {expectedDescription, "Comments (7)", "Link From (1):", "Link To (3):"});
        
        // get a compact rendering of artifact using it's binding URL 
		artifactCompactRendering.decorateArtifactForCompactRendering2(binding1.getUrl());
		
		// to get the expected title, have to bring back doc again
        pt = XMLUtil.parse(new StringReader(binding1.getAttribute(primaryTextAttrDef).getAttrValue()));
        // The text is read again from the binding's primary-text attribute after the binding URL
        // has been decorated, so the title reflects the document as it stands now.
        primaryText1 = getName(pt);
        // use binding URL directly
		expectedTitle = artifactCompactRendering.getArtifactIdentifier(binding1.getUrl()) + ": " + primaryText1;
		expectedDescription = module.getId() + "_r1";
        expectedIcon = "richtext.gif";
        artifactCompactRendering.checkCompactRendering( "binding2", false, binding1.getUrl(), "When used in",null, expectedTitle, expectedIcon,
        		new String[] {expectedDescription, "Tag1", "Tag2", "Tag3", "Comments (7)", "Link From (1):", "Link To (3):"});

        
        // use binding URL directly
		expectedTitle = artifactCompactRendering.getArtifactIdentifier(binding1.getUrl()) + ": " + module.getId() + "_r1";
		expectedDescription = module.getId() + "_r1";
        expectedIcon = "richtext.gif";
        // Title and icon are passed as null here, and the expected fragments differ from the
        // earlier checks on the same binding URL.
        artifactCompactRendering.checkCompactRendering( "binding3", false, binding1.getUrl(), null, "When used in", null, null,
        		new String[] {"Tag1","Tag2","!Tag3","Comments (3)", "!Link From", "Link To (2):"});
    }
 
    /**
     * Joins the text nodes that are not inside script or style elements, in document order. It
     * stops only after the node that brings the length to 45 or more, so the result can run longer
     * than 45. For example, nodes of 6 and 50 characters give 56 characters. No text nodes give
     * "".
     */
    public static String getName(Node descriptionHTML) {
        NodeList nl = XPathParser.findNodes("//text()[not(ancestor::script)][not(ancestor::style)]", descriptionHTML);
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < nl.getLength(); i++) {
            name.append(nl.item(i).getTextContent());
            if (name.length() >= 45)
                break;
        }
        return name.toString();
    }
	
}
