/*
 * Holds three OutputState slots, first, second and third, which callers set and read one at a
 * time.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.sequence;

import com.zennolor.asc.cse.lch.welleza.data.OutputState;

public class OutputStateHolder {

	/**
	 * All three slots are null until reset or a setter runs; reset sets each to
	 * OutputState.UNKNOWN, so call it first if readers cannot handle null.
	 */
	private OutputState first;
	private OutputState second;
	private OutputState third;
	
	public OutputState getThird() {
		return third;
	}
	public OutputState getSecond() {
		return second;
	}
	public OutputState getFirst() {
		return first;
	}
	
	public void reset() {
		first = OutputState.UNKNOWN;
		second = OutputState.UNKNOWN;
		third = OutputState.UNKNOWN;
	}
	
	public void setThird(OutputState third) {
		this.third = third;
	}
	public void setSecond(OutputState second) {
		this.second = second;
	}
	public void setFirst(OutputState first) {
		this.first = first;
	}
	
	
}
