/*
 * Holds a DOT node's id and label; subclasses override getShape, which Graph.addNode writes
 * verbatim as the shape.
 */
package org.obrinix.graph.util;

/**
 * A process step of a Graph, drawn as a box.
 */
public class GraphNode {

	private String name;
	private String label;
	
	public GraphNode(String name, String label)
	{
		super();
		this.name = name;
		this.label = label;
	}
	
	public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public String getShape() {
		return "box";
	}
	
}
