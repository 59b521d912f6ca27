package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblem;
import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblemCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;

/**
 * Annotation model of an Ant snippet that holds one AntSnippetProblemAnnotation for each problem of
 * the last parse. At the end of each parse the annotations of the previous parse are replaced in one
 * change, so listeners see the new set at once.
 */
public class AntSnippetAnnotationModel extends AnnotationModel implements ISnippetProblemCollector {

	/**
	 * Problems of the parse under way.
	 */
	private final List<ISnippetProblem> fCollected = new ArrayList<ISnippetProblem>();

	public void beginReporting() {
		synchronized (fCollected) {
			fCollected.clear();
		}
	}

	public void report(ISnippetProblem problem) {
		synchronized (fCollected) {
			fCollected.add(problem);
		}
	}

	public void endReporting() {
		Map<Annotation, Position> added = new HashMap<Annotation, Position>();
		synchronized (fCollected) {
			for (ISnippetProblem problem : fCollected) {
				added.put(new AntSnippetProblemAnnotation(problem), new Position(problem.getOffset(), problem.getLength()));
			}
			fCollected.clear();
		}
		List<AntSnippetProblemAnnotation> removed = getSnippetAnnotations();
		replaceAnnotations(removed.toArray(new Annotation[removed.size()]), added);
	}

	/**
	 * @return the annotations of the problems of the last parse.
	 */
	public List<AntSnippetProblemAnnotation> getSnippetAnnotations() {
		List<AntSnippetProblemAnnotation> result = new ArrayList<AntSnippetProblemAnnotation>();
		Iterator<?> iter = getAnnotationIterator();
		while (iter.hasNext()) {
			Object annotation = iter.next();
			if (annotation instanceof AntSnippetProblemAnnotation) {
				result.add((AntSnippetProblemAnnotation) annotation);
			}
		}
		return result;
	}
}
