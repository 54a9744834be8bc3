/*
 * Graph.addFlow writes from and to as quoted DOT ids; DOT matches them against node names and
 * creates a node for any undeclared name.
 */
package org.obrinix.graph.util;

/**
 * An edge of a Graph, from one node name to another.
 */
public class Transition {

	private String from;
	private String to;
	
	public Transition(String from, String to)
	{
		super();
		this.from = from;
		this.to = to;
	}
	
	public String getFrom() {
		return from;
	}
	public String getTo() {
		return to;
	}
	
}
