/*
 * These JUnit tests feed SvgParser small hand-built SVGs laid out like Graphviz output and check
 * the decorated text by substring. A recording IProcessInfo stub hands out ids in lookup order and
 * answers states and subprocesses from maps keyed by step name, so an expected id such as 2
 * follows from node order. Cases cover the process and instance views, recolouring fills across
 * style forms, attribute filtering, empty titles, overlapping labels and width growth.
 */
package org.obrinix.graph.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SvgParserTest {

	/**
	 * Shapes start with white fill and black stroke, so any change in the output comes from the
	 * parser.
	 */
	private static final String BOX = "<polygon style=\"fill:white;stroke:black;\" points=\"0,0\"/>";
	private static final String ELLIPSE = "<ellipse style=\"fill:white;stroke:black;\" cx=\"0\" cy=\"0\"/>";

	// Graphviz's older SVG layout, as SvgParser reads it
	private static String svg(String width, String... nodes) {
		// A non-node edge group always follows the nodes inside the graph group.
		return "<svg width=\"" + width + "\" xmlns=\"http://www.w3.org/2000/svg\""
				+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\"><g class=\"graph\">"
				+ String.join("", nodes) + "<g class=\"edge\"><path d=\"M0,0\"/></g></g></svg>";
	}

	private static String node(String title, String shape, String y, String label) {
		// The placeholder href "x" lets tests see the link replaced; the title is the step name
		// and the text is its label.
		return "<g id=\"n\" class=\"node\"><title>" + title + "</title><a xlink:href=\"x\">" + shape
				+ "<text text-anchor=\"middle\" x=\"10\" y=\"" + y
				+ "\" style=\"font-size:14.00pt;\">" + label + "</text></a></g>";
	}

	private static String labelY(String svg, String label) {
		// The label goes into the regex unescaped, so it must not contain regex metacharacters.
		Matcher m = Pattern.compile("y=\"([^\"]*)\"[^>]*>" + label + "</text>").matcher(svg);
		assertTrue(m.find(), label);
		return m.group(1);
	}

	/** Step ids follow the order of lookups, from 1; a step named *start* is the start step, state 1. */
	private static class Info implements IProcessInfo {
		/**
		 * Records the order of getStepInfo calls; its size after each add is that step's id, so
		 * the n-th lookup gets id n.
		 */
		final List<String> lookedUp = new ArrayList<String>();
		final Map<String, Integer> states = new HashMap<String, Integer>();
		final Map<String, SubProcessInfo> subProcesses = new HashMap<String, SubProcessInfo>();

		public StepInfo getStepInfo(String stepName) {
			lookedUp.add(stepName);
			return new StepInfo(String.valueOf(lookedUp.size()), stepName, 1, stepName.contains("start"));
		}

		public int getExecutionStateInstanceService(String stepId, long processInstanceId) {
			// A step not put in states reads as TRANSITION_MISSING.
			return states.getOrDefault(stepId, TRANSITION_MISSING);
		}

		public SubProcessInfo getSubProcessInfo(String stepId) {
			return subProcesses.get(stepId);
		}
	}

	@Test
	void processViewDecoratesEachStep() throws Exception {
		Info info = new Info();
		info.subProcesses.put("org.obrinix.step_v_1", new SubProcessInfo(42, "Sub"));
		String out = new SvgParser(7, svg("100pt",
				node("org.obrinix.start_v_1", ELLIPSE, "20", "org.obrinix.start_v_1"),
				node("org.obrinix.step_v_1", BOX, "50", "org.obrinix.step_v_1")), info)
				.createProcessSvgString();

		// In the process view a width of 100pt grows by 70 to 170pt.
		assertTrue(out.contains("width=\"170pt\""));
		assertFalse(out.contains("href=\"x\""));
		assertTrue(out.contains("<g id=\"org.obrinix.step_v_1\" class=\"node\">"));
		// The start step is looked up first and gets id 1, so this step gets id 2. The expected
		// label is the short name step, with Step as its title.
		assertTrue(out.contains("style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, 2);\">step</text>"));
		// The process view paints the start ellipse red and leaves the step box white.
		assertTrue(out.contains("<ellipse style=\"fill:red;stroke:black;\""));
		assertTrue(out.contains("<polygon style=\"fill:white;stroke:black;\""));
		// The subprocess label sits 10 below the step label, so y is 50 + 10 = 60.0. Its click
		// passes subprocess 42 and step id 2.
		assertTrue(out.contains("<text style=\"font-size:6.00pt;font-style:italic;\" text-anchor=\"middle\" x=\"10\""
				+ " y=\"60.0\" onclick=\"showSubProcess(evt, 42, 2);\" title=\"SubProcess\">Sub</text>"));
		assertTrue(out.contains("<script type=\"text/javascript\">"));
		assertTrue(out.contains("top.showDetailSubProcess('',processId);"));
	}

	@Test
	void instanceViewColoursEachStepByState() throws Exception {
		Info info = new Info();
		info.states.put("done", IProcessInfo.TRANSITION_DONE);
		info.states.put("active", IProcessInfo.TRANSITION_ACTIVE);
		info.states.put("warning", IProcessInfo.TRANSITION_WARNING);
		info.states.put("faulted", IProcessInfo.TRANSITION_FAULTED);
		// the start step is not marked faulted with an instance, and MISSING leaves it as it is
		String out = new SvgParser(7, 3, svg("100pt", node("done", BOX, "1", "done"),
				node("active", BOX, "2", "active"), node("warning", BOX, "3", "warning"),
				node("faulted", BOX, "4", "faulted"), node("start", ELLIPSE, "5", "start")), info)
				.createProcessInstanceSvgString();

		// In the instance view every node's link becomes a javascript:void(0) href.
		String anchor = "</title><a xlink:href=\"javascript:void(0)\">";
		// Each state maps to a fill: done #99FF99, active #FFFF99, warning #FFA500 and faulted
		// red.
		assertTrue(out.contains("done" + anchor + "<polygon style=\"fill:#99FF99;stroke:black;\""));
		assertTrue(out.contains("active" + anchor + "<polygon style=\"fill:#FFFF99;stroke:black;\""));
		assertTrue(out.contains("warning" + anchor + "<polygon style=\"fill:#FFA500;stroke:black;\""));
		assertTrue(out.contains("faulted" + anchor + "<polygon style=\"fill:red;stroke:black;\""));
		assertTrue(out.contains("start" + anchor + "<ellipse style=\"fill:white;stroke:black;\""));
		assertTrue(out.contains("top.showListSubProcess(stepId);"));
	}

	@Test
	void polygonWithPathsGetsFillAndStroke() throws Exception {
		Info info = new Info();
		info.states.put("split", IProcessInfo.TRANSITION_FAULTED);
		String out = new SvgParser(7, 3, svg("100pt", node("split", BOX
				+ "<path style=\"fill:white;stroke:black;\" d=\"M0,0\"/>", "1", "split")), info)
				.createProcessInstanceSvgString();

		// The polygon gets red fill and red stroke, while the path after it gets red fill and
		// keeps its black stroke.
		assertTrue(out.contains("<polygon style=\"fill:red;stroke:red;\""));
		assertTrue(out.contains("<path style=\"fill:red;stroke:black;\""));
	}

	@Test
	void colourWorksWithoutTrailingSemicolonOrStyle() throws Exception {
		Info info = new Info();
		info.states.put("last", IProcessInfo.TRANSITION_FAULTED);
		info.states.put("plain", IProcessInfo.TRANSITION_FAULTED);
		info.states.put("nofill", IProcessInfo.TRANSITION_FAULTED);
		String out = new SvgParser(7, 3, svg("100pt",
				node("last", "<polygon style=\"fill:white;stroke:black\" points=\"0,0\"/>"
						+ "<path style=\"stroke:black;fill:white\" d=\"M0,0\"/>", "1", "last"),
				node("plain", "<ellipse fill=\"white\" stroke=\"black\" cx=\"0\" cy=\"0\"/>", "2", "plain"),
				node("nofill", "<polygon style=\"stroke:black\" points=\"0,0\"/>", "3", "nofill")), info)
				.createProcessInstanceSvgString();

		// The fill is replaced in place whether or not a semicolon follows it, and wherever it
		// sits in the style.
		assertTrue(out.contains("<polygon style=\"fill:red;stroke:red\""));
		assertTrue(out.contains("<path style=\"stroke:black;fill:red\""));
		// Fill given as a fill= attribute rather than in a style is rewritten too.
		assertTrue(out.contains("<ellipse fill=\"red\" stroke=\"black\""));
		// With no fill in the style, fill:red; is appended after the existing declarations.
		assertTrue(out.contains("<polygon style=\"stroke:black;fill:red;\""));
	}

	@Test
	void filterMatchesTheAttributeExactly() throws Exception {
		SvgParser parser = new SvgParser(7, svg("100pt", node("a", BOX, "1", "a"),
				node("b", BOX, "2", "b")), new Info());

		// Both node groups match exactly; the prefix "nod" or an XPath that matches nothing gives
		// an empty list.
		assertEquals(2, parser.getFilteredSourceBeanAttributeAsList("//svg:g/svg:g", "class", "node").size());
		assertTrue(parser.getFilteredSourceBeanAttributeAsList("//svg:g/svg:g", "class", "nod").isEmpty());
		assertTrue(parser.getFilteredSourceBeanAttributeAsList("//svg:circle", "class", "node").isEmpty());
	}

	@Test
	void emptyTitleTakesTheLabelAsStepName() throws Exception {
		Info info = new Info();
		String out = new SvgParser(7, svg("100pt", node("", BOX, "1", "notify")), info)
				.createProcessSvgString();

		// With an empty title, the label notify is the only name looked up, and it also becomes
		// the group id.
		assertEquals(Arrays.asList("notify"), info.lookedUp);
		assertTrue(out.contains("<g id=\"notify\" class=\"node\">"));
	}

	@Test
	void labelsSharingAYMoveZeroUpThenDown() throws Exception {
		String out = new SvgParser(7, svg("100pt", node("a", BOX, "50", "a"),
				node("b", BOX, "50", "b"), node("c", BOX, "50", "c"), node("d", BOX, "80", "d")),
				new Info()).createProcessSvgString();

		// Three labels share y 50, so the first stays, the second moves up 6 to 44.0 and the third
		// moves down 6 to 56.0. The lone d keeps its original text 80.
		assertEquals("50.0", labelY(out, "a"));
		assertEquals("44.0", labelY(out, "b"));
		assertEquals("56.0", labelY(out, "c"));
		assertEquals("80", labelY(out, "d"));
	}

	@Test
	void widthInInchesGrowsByTwo() throws Exception {
		String out = new SvgParser(7, svg("3.5in", node("a", BOX, "1", "a")), new Info())
				.createProcessSvgString();

		// A width in inches grows by 2 rather than 70, so 3.5in becomes 5.5in.
		assertTrue(out.contains("width=\"5.5in\""));
	}

}
