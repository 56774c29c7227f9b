package com.bradezo.monster.maker;

/**
 * One part's entry in the lock lists kept as JSON in preferences. The field names are the JSON
 * keys.
 */
public class PartItem {
	String name;
	String state;

	public PartItem(String name, String state) {
		this.name = name;
		this.state = state;
	}

	/**
	 * The lock state, "lock" or "unlock".
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
