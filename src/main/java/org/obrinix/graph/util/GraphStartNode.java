/*
 * Only getShape differs from GraphNode, so Graph writes shape=ellipse for this node.
 */
package org.obrinix.graph.util;

/**
 * The start node of a Graph, drawn as an ellipse as SvgParser expects of start and end nodes.
 */
public class GraphStartNode extends GraphNode {

	public GraphStartNode(String name, String label)
	{
		super(name, label);
	}
	
	public String getShape() {
		return "ellipse";
	}
	
}
