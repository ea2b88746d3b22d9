/*
 * Plain bean pairing a day number with a traffic amount, set and read through its accessors.
 */
package com.fenvatec.ksbao.bean;

public class Traffic {

	private int dateDay;
	private double trafficMany;
	
	public Traffic() {
		super();
	}
	public int getDateDay() {
		return dateDay;
	}
	public void setDateDay(int dateDay) {
		this.dateDay = dateDay;
	}
	public double getTrafficMany() {
		return trafficMany;
	}
	public void setTrafficMany(double trafficMany) {
		this.trafficMany = trafficMany;
	}
	
}
