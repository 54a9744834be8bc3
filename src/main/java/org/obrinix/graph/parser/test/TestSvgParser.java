/*
 * This command-line demo reads the SVG as UTF-8 and runs SvgParser twice. It uses a stub
 * IProcessInfo that answers every lookup by the step's position in STEPS.
 */
package org.obrinix.graph.parser.test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.obrinix.graph.parser.IProcessInfo;
import org.obrinix.graph.parser.StepInfo;
import org.obrinix.graph.parser.SubProcessInfo;
import org.obrinix.graph.parser.SvgParser;

/**
 * Decorates the SVG file named by the first argument (e.g. examples/process.svg) and prints the
 * process view, then the instance view.
 */
public class TestSvgParser {

	// the steps of examples/process.svg; notify has an empty title, so its label names it
	private static final List<String> STEPS = Arrays.asList("org.obrinix.start_v_1",
			"org.obrinix.approve_v_2", "notify", "org.obrinix.end_v_1");
	/**
	 * STATES is indexed in step order: start is done, approve active, notify warning and end
	 * missing. A name absent from STEPS gives index -1, which is outside the array.
	 */
	private static final int[] STATES = { IProcessInfo.TRANSITION_DONE,
			IProcessInfo.TRANSITION_ACTIVE, IProcessInfo.TRANSITION_WARNING,
			IProcessInfo.TRANSITION_MISSING };

	public static void main(String[] args) throws Exception {
		String svg = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
		IProcessInfo info = new IProcessInfo() {
			public StepInfo getStepInfo(String stepName) {
				// The id is the step's 1-based position in STEPS as text, so approve gets "2".
				// Only the first step is flagged as the start.
				return new StepInfo(String.valueOf(STEPS.indexOf(stepName) + 1), stepName, 1,
						STEPS.indexOf(stepName) == 0);
			}

			public int getExecutionStateInstanceService(String stepId, long processInstanceId) {
				// stepId is looked up among the STEPS names, not among the numeric ids made by
				// getStepInfo.
				return STATES[STEPS.indexOf(stepId)];
			}

			public SubProcessInfo getSubProcessInfo(String stepId) {
				// Only approve, at index 1, has a subprocess (id 42, label Review); every other
				// step gets null.
				return STEPS.indexOf(stepId) == 1 ? new SubProcessInfo(42, "Review") : null;
			}
		};
		// Process id 1 is used for both views; the instance view also passes instance id 100,
		// which this stub ignores.
		System.out.println(new SvgParser(1, svg, info).createProcessSvgString());
		System.out.println(new SvgParser(1, 100, svg, info).createProcessInstanceSvgString());
	}

}
