package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.client.workingcopies.IProblem;
import com.ibm.team.process.internal.client.workingcopies.IProblemRequestor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;

/**
 * The annotation model of a process source editor. The model of the source reports the problems
 * it finds while it parses the document to this model (as its problem requestor), and each round
 * of reporting replaces the problem annotations of the round before; annotations from other
 * sources are kept.
 */
public class ProcessSourceExternalAnnotationModel extends AnnotationModel implements IProblemRequestor {

	public static final String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error"; //$NON-NLS-1$
	public static final String WARNING_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.warning"; //$NON-NLS-1$
	public static final String INFO_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.info"; //$NON-NLS-1$

	/** The problem annotations now in the model. */
	private final List<Annotation> fProblemAnnotations = new ArrayList<Annotation>();

	/** The problems of the round being reported, or null outside a round. */
	private List<IProblem> fReportedProblems;

	public void beginReporting() {
		synchronized (getLockObject()) {
			fReportedProblems = new ArrayList<IProblem>();
		}
	}

	/**
	 * Collects the problem; a problem reported outside a round is shown at once.
	 */
	public void acceptProblem(IProblem problem) {
		synchronized (getLockObject()) {
			if (fReportedProblems != null) {
				fReportedProblems.add(problem);
				return;
			}
		}
		List<IProblem> single = new ArrayList<IProblem>();
		single.add(problem);
		replaceProblems(single, false);
	}

	public void endReporting() {
		List<IProblem> problems;
		synchronized (getLockObject()) {
			problems = fReportedProblems;
			fReportedProblems = null;
		}
		if (problems != null) {
			replaceProblems(problems, true);
		}
	}

	private void replaceProblems(List<IProblem> problems, boolean removeOld) {
		Annotation[] toRemove;
		Map<Annotation, Position> toAdd = new HashMap<Annotation, Position>();
		synchronized (getLockObject()) {
			toRemove = removeOld ? fProblemAnnotations.toArray(new Annotation[fProblemAnnotations.size()]) : new Annotation[0];
			if (removeOld) {
				fProblemAnnotations.clear();
			}
			for (Iterator<IProblem> iter = problems.iterator(); iter.hasNext();) {
				IProblem problem = iter.next();
				String type = problem.isError() ? ERROR_ANNOTATION_TYPE : problem.isWarning() ? WARNING_ANNOTATION_TYPE : INFO_ANNOTATION_TYPE;
				Annotation annotation = new Annotation(type, false, problem.getMessage());
				fProblemAnnotations.add(annotation);
				toAdd.put(annotation, new Position(Math.max(0, problem.getOffset()), Math.max(0, problem.getLength())));
			}
		}
		replaceAnnotations(toRemove, toAdd);
	}
}
