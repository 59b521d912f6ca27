/*
 * Maps a "presentation" element whose type attribute is "structure" to a view model whose children
 * may be groups, practice element references or practice references.
 */
package com.ibm.team.process.internal.authoring.service.representations.storage;

import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

/**
 * The condition restricts this class to "presentation" elements whose type attribute equals
 * "structure".
 */
@Representation("presentation")
@RepresentationCondition(name = "type", namespace = @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"), type = RepresentationConditionType.ATTRIBUTE, value = "structure")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class StructureViewModelRepresentation extends ViewModelRepresentation {

	/**
	 * The children are of mixed types, so the array is untyped and its entries are instances of
	 * the three listed classes.
	 */
	@MixedElementList({ GroupModelRepresentation.class, 
		PracticeElementModelReferenceRepresentation.class, 
		PracticeModelReferenceRepresentation.class})
	@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
	public Object[] nodes;

	/**
	 * Setting type here writes "structure" on output, so the element matches the condition above
	 * when it is read back.
	 */
	public StructureViewModelRepresentation() {
		type = "structure";
	}
	
	
}
