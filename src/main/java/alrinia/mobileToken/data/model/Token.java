package alrinia.mobileToken.data.model;

/**
 * A token stored in the secure store. It is built from its stored value (for an
 * {@link OathToken} the imported message) and named by its store id, the card number followed by
 * "-01" (first pass) or "-02" (second pass).
 */
public abstract class Token {
	private String tokenId;
	private String name;

	Token(String tokenId) {
		this.tokenId = tokenId;
	}

	public abstract String generateCode();

	void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the store id of this token, e.g. "6037991234567890-01"
	 */
	public String getName() {
		return name;
	}

	public String getId() {
		return name;
	}

	public String getNumber() {
		return name;
	}

	// Callers read the token's details, account, holder and crypto module; this token is all of them.
	public Token getDetails() {
		return this;
	}

	public Token getInfo() {
		return this;
	}

	public Token getAccount() {
		return this;
	}

	public Token getHolder() {
		return this;
	}

	public Token getCryptoModule() {
		return this;
	}

	public Token getToken() {
		return this;
	}

	public Token getGenerator() {
		return this;
	}

	/**
	 * Called when the token's card changes; a token keeps no state derived from its card, so
	 * there is nothing to renew.
	 */
	void refresh() {
	}
}
