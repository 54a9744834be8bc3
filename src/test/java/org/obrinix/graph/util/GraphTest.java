/*
 * Tests Graph through the TestSVG demo and by feeding dot a broken source; both need the dot
 * program installed.
 */
package org.obrinix.graph.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.obrinix.graph.util.test.TestSVG;

class GraphTest {

	// surefire runs in target/, so TestSVG writes target/C:/tmp/outNoColor.svg
	@Test
	void testSvgRendersTheProcessGraph() throws Exception {
		// The expected graph has Start as an ellipse, Sync, Task0 and Task1 as polygons, and five
		// edges.
		TestSVG.main(new String[0]);
		String svg = new String(Files.readAllBytes(Paths.get("C:/tmp/outNoColor.svg")), "UTF-8");
		// Splitting on "<g id=" gives one chunk per group, so each node must appear in exactly one
		// node chunk, with its shape.
		String[] groups = svg.split("<g id=");
		for (String node : new String[] { "Start", "Sync", "Task0", "Task1" }) {
			String shape = node.equals("Start") ? "<ellipse" : "<polygon";
			assertEquals(1, Arrays.stream(groups)
					.filter(g -> g.contains("class=\"node\"") && g.contains("<title>" + node + "</title>")
							&& g.contains(shape))
					.count(), node);
		}
		// The number of edge groups is the number of split pieces minus one.
		assertEquals(5, svg.split("class=\"edge\"").length - 1);
	}

	@Test
	void dotRejectingTheSourceThrowsUnchecked() {
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new Graph().getGraph("digraph G { \"a\" -> }"));
		// The message carries dot's stderr through the IOException wrapped by getGraph.
		assertTrue(e.getMessage().contains("syntax error"), e.getMessage());
	}

}
