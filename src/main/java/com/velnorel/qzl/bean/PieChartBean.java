/*
 * One pie-chart slice: color, value and optional label are fixed at construction, and only
 * percentage has a setter. The two-argument constructor leaves the label null. Percentage stays 0
 * until it is set, because nothing here derives it from the value.
 */
package com.velnorel.qzl.bean;

public class PieChartBean {

	private int pieColor;
	private float pieValue;
	private float percentage;
	private String pieString;
	
	public float getPercentage() {
	    return percentage;
	}
	public void setPercentage(float percentage) {
	    this.percentage = percentage;
	}
	public PieChartBean(int pieColor,float pieValue){
		this.pieColor = pieColor;
		this.pieValue = pieValue;
	}
	public PieChartBean(int pieColor,float pieValue,String pieString){

	    this.pieColor = pieColor;
	    this.pieValue = pieValue;
	    this.pieString = pieString;
	}
	public int getPieColor(){
		return pieColor;
	}
	public float getPieValue(){
		return pieValue;
	}
	public String getPieString(){
	    return pieString;
	}
	

}
