/*
 * Typed view over a plain object. Each @Inline field access becomes an index into the object using
 * a constant from OslcScmConstants or JazzScmConstants, and @ImplementationRequires loads both
 * classes so those constants exist at run time.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.Inline;

@ImplementationRequires({"com.ibm.team.scm.web.oslcScm.OslcScmConstants", "com.ibm.team.scm.web.oslcScm.JazzScmConstants"})
public class OslcScmObjectVersion extends DojoObject
{
	@Inline("#{expression}[OslcScmConstants.DC_DESCRIPTION]")
	public String description;

	@Inline("#{expression}[OslcScmConstants.DC_MODIFIED]")
	public String modified;

	@Inline("#{expression}[OslcScmConstants.DC_NAME]")
	public String name;

	@Inline("#{expression}[OslcScmConstants.DC_TITLE]")
	public String title;

	@Inline("#{expression}[OslcScmConstants.DC_TYPE]")
	public String type;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_ITEM_ID]")
	public String itemId;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_ITEM_TYPE]")
	public String itemType;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_PATHNAME]")
	public String pathname;

    // Owner, visibility and visibility process area are typed as this same class, so nested
    // objects are read the same way, for example version.owner.title.
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_OWNER]")
    public OslcScmObjectVersion owner;

    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_VISIBILITY]")
    public OslcScmObjectVersion visibility;
    
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_VISIBILITY_KIND]")
    public String visibilityKind;
    
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_VISIBILITY_PROCESS_AREA]")
    public OslcScmObjectVersion visibilityProcessArea;

    // Reads the "rdf:resource" key, the reference to the resource this object describes.
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_URI]")
    public String uri;
}
