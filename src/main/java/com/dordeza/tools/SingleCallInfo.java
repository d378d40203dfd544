package com.dordeza.tools;

/**
 * One call history row: name, number, time, length, call type and how many times it was called.
 */
public class SingleCallInfo {
	public String callName = null;
	public String callNumber = null;
	public long calltimestamp = 0;
	public long calltimelength = 0;
	public int ctype = 0;
	public int calldistinctnum = 0;
}
