package m2;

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
	public String a() {
		return state;
	}

	public void b(String state) {
		this.state = state;
	}
}
