/*
 * Holds seventeen float values: eight weightData slots and eight frequencyData slots, each
 * numbered 1 to 8, plus one ActionData value. Each field has its own getter and setter. There is
 * no array or loop, so changing the number of slots means adding fields and accessor pairs by
 * hand. Every value starts at 0.0f, and the setters store whatever float they receive, NaN and
 * infinities included, without rounding or range checks.
 */
package com.eldatia.activity.bean;

public class SumData {
	private float weightData1;
	private float weightData2;
	private float weightData3;
	private float weightData4;
	private float weightData5;
	private float weightData6;
	private float weightData7;
	private float weightData8;
	/**
	 * weightDataN and frequencyDataN share the index range 1 to 8, but nothing in the class ties a
	 * weight slot to the frequency slot with the same number.
	 */
	private float frequencyData1;
	private float frequencyData2;
	private float frequencyData3;
	private float frequencyData4;
	private float frequencyData5;
	private float frequencyData6;
	private float frequencyData7;
	private float frequencyData8;
	/**
	 * The field name starts with a capital, so field-based access sees ActionData, while
	 * java.beans.Introspector derives the property name actionData from getActionData and
	 * setActionData.
	 */
	private float ActionData;
	public float getWeightData1() {
		return weightData1;
	}
	public void setWeightData1(float weightData1) {
		this.weightData1 = weightData1;
	}
	public float getWeightData2() {
		return weightData2;
	}
	public void setWeightData2(float weightData2) {
		this.weightData2 = weightData2;
	}
	public float getWeightData3() {
		return weightData3;
	}
	public void setWeightData3(float weightData3) {
		this.weightData3 = weightData3;
	}
	public float getWeightData4() {
		return weightData4;
	}
	public void setWeightData4(float weightData4) {
		this.weightData4 = weightData4;
	}
	public float getWeightData5() {
		return weightData5;
	}
	public void setWeightData5(float weightData5) {
		this.weightData5 = weightData5;
	}
	public float getWeightData6() {
		return weightData6;
	}
	public void setWeightData6(float weightData6) {
		this.weightData6 = weightData6;
	}
	public float getWeightData7() {
		return weightData7;
	}
	public void setWeightData7(float weightData7) {
		this.weightData7 = weightData7;
	}
	public float getWeightData8() {
		return weightData8;
	}
	public void setWeightData8(float weightData8) {
		this.weightData8 = weightData8;
	}
	public float getFrequencyData1() {
		return frequencyData1;
	}
	public void setFrequencyData1(float frequencyData1) {
		this.frequencyData1 = frequencyData1;
	}
	public float getFrequencyData2() {
		return frequencyData2;
	}
	public void setFrequencyData2(float frequencyData2) {
		this.frequencyData2 = frequencyData2;
	}
	public float getFrequencyData3() {
		return frequencyData3;
	}
	public void setFrequencyData3(float frequencyData3) {
		this.frequencyData3 = frequencyData3;
	}
	public float getFrequencyData4() {
		return frequencyData4;
	}
	public void setFrequencyData4(float frequencyData4) {
		this.frequencyData4 = frequencyData4;
	}
	public float getFrequencyData5() {
		return frequencyData5;
	}
	public void setFrequencyData5(float frequencyData5) {
		this.frequencyData5 = frequencyData5;
	}
	public float getFrequencyData6() {
		return frequencyData6;
	}
	public void setFrequencyData6(float frequencyData6) {
		this.frequencyData6 = frequencyData6;
	}
	public float getFrequencyData7() {
		return frequencyData7;
	}
	public void setFrequencyData7(float frequencyData7) {
		this.frequencyData7 = frequencyData7;
	}
	public float getFrequencyData8() {
		return frequencyData8;
	}
	public void setFrequencyData8(float frequencyData8) {
		this.frequencyData8 = frequencyData8;
	}
	public float getActionData() {
		return ActionData;
	}
	public void setActionData(float actionData) {
		// The parameter is the lower-case actionData, so the unqualified ActionData on the left
		// names the field without needing this.
		ActionData = actionData;
	}
}
