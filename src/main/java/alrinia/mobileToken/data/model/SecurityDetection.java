package alrinia.mobileToken.data.model;

/**
 * A threat found by the security check: its name, and details when there are any.
 */
public class SecurityDetection {
	private String name;
	private String details;

	public SecurityDetection(String name, String details) {
		this.name = name;
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}
}
