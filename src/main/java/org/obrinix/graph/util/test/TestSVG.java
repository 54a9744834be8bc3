/*
 * Builds a four-node directed graph with a loop through Sync, Task0 and Task1 and an edge back to
 * Start. It then prints the graph's DOT source and writes the rendered SVG to a file.
 */
package org.obrinix.graph.util.test;

import java.io.File;

import org.obrinix.graph.util.Graph;
import org.obrinix.graph.util.GraphNode;
import org.obrinix.graph.util.GraphStartNode;
import org.obrinix.graph.util.Transition;

public class TestSVG {

	public static void main(String[] args) {
		TestSVG app = new TestSVG();
		app.start();
	}

	private void writeSVGToFile(Graph graph, String fileName) {
		File file = new File(fileName);
		System.out.print(graph.getDotSource());
		// The DOT text is printed first; a fresh getDotSource result then goes through getGraph,
		// and writeGraphToFile stores that result in the file.
		graph.writeGraphToFile(graph.getGraph(graph.getDotSource()), file);
	}
	
	private void start() {
		Graph gv = new Graph();
		
		// Nodes and flows are added between startGraph and endGraph.
		gv.startGraph();
		
		
		GraphNode startNode = new GraphStartNode("Start", "Start");
		GraphNode syncNode = new GraphNode("Sync", "Sync");		
		GraphNode taskNode = new GraphNode("Task0", "Task0");
		GraphNode taskNode2 = new GraphNode("Task1", "Task1");
		gv.addNode(startNode);
		gv.addNode(taskNode);
		gv.addNode(taskNode2);
		gv.addNode(syncNode);
		
		// Each transition names its endpoints with the same strings given to the node constructors
		// above.
		gv.addFlow(new Transition("Start", "Sync"));
		gv.addFlow(new Transition("Sync", "Start"));
		gv.addFlow(new Transition("Sync", "Task0"));
		gv.addFlow(new Transition("Task0", "Task1"));
		gv.addFlow(new Transition("Task1", "Sync"));
		
		gv.endGraph();
		
		
		
		
		
		writeSVGToFile(gv, "C:/tmp/outNoColor.svg");
		
		

	}

}
