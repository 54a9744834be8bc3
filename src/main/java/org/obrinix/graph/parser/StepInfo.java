/*
 * Holds one step's id, display name, integer state and start-step flag; all four are set by the
 * constructor and each can be replaced through its own setter.
 */
package org.obrinix.graph.parser;

public class StepInfo {

	private String stepName;
	private String stepID;
	/**
	 * Any int is accepted, as no range is checked here.
	 */
	private int stepState;
	private boolean isStartStep;
	
	/**
	 * The id comes before the name here, so swapping these two String arguments still compiles.
	 */
	public StepInfo(String stepID, String stepName, int stepState, boolean isStartStep)
	{
		super();
		this.stepID = stepID;
		this.stepName = stepName;
		this.stepState = stepState;
		this.isStartStep = isStartStep;
	}
	
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	public String getStepID() {
		return stepID;
	}
	public void setStepID(String stepID) {
		this.stepID = stepID;
	}
	public int getStepState() {
		return stepState;
	}
	public void setStepState(int stepState) {
		this.stepState = stepState;
	}
	public boolean isStartStep() {
		return isStartStep;
	}
	public void setStartStep(boolean isStartStep) {
		this.isStartStep = isStartStep;
	}
	
}
