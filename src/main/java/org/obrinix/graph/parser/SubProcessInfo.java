/*
 * Immutable pair of a subprocess id and display name that IProcessInfo.getSubProcessInfo returns
 * for a step, or null when the step has none.
 */
package org.obrinix.graph.parser;

/**
 * A step's SubProcess: SvgParser writes the id unquoted into showSubProcess(evt, id, stepId) and
 * shows the name as an italic label under the step.
 */
public class SubProcessInfo {

	private long id;
	private String name;
	
	public SubProcessInfo(long id, String name)
	{
		super();
		this.id = id;
		this.name = name;
	}
	
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
}
