/*
 * Declares the lookups a process view needs: step details by step name, the execution state of a
 * step within one process instance, and any subprocess linked to a step.
 */
package org.obrinix.graph.parser;

public interface IProcessInfo {
	/**
	 * Stati degli Step
	 */
	public  final int TRANSITION_MISSING = -1;
	public  final int TRANSITION_DONE = -2;
	public  final int TRANSITION_ACTIVE = -3;
	public  final int TRANSITION_WARNING = -4;
	public  final int TRANSITION_FAULTED = -5;
	
	public abstract StepInfo getStepInfo(String stepName);
	
	public abstract int getExecutionStateInstanceService(String stepId, long processInstanceId);
		
	public abstract SubProcessInfo getSubProcessInfo(String stepId);
}
