/*
 * Groups tokens under one card name together with its saved position, re-sorting the token list by
 * algorithm code each time a token is added.
 */
package alrinia.mobileToken.data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Card {
	private String name;
	private List<Token> tokens;
	private int position;

	public Card(String name, int position) {
		this.tokens = new ArrayList<>();
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public Token getToken(int index) {
		return tokens.get(index);
	}

	/**
	 * The comparator casts each holder's token to OathToken; after sorting, every token in the
	 * card is refreshed, not only the new one.
	 */
	void addToken(Token token) {
		tokens.add(token);
		// Sort token in each card by algorithmCode, ascending
		Collections.sort(tokens,
				(o1, o2) -> ((OathToken) o1.getHolder().getToken()).getAlgorithmCode()
						.compareTo(((OathToken) o2.getHolder().getToken()).getAlgorithmCode()));
		for (Token tmpToken : tokens) {
			tmpToken.refresh();
		}
	}

	public int getPosition() {
		return this.position;
	}

	public int getTokenCount() {
		return tokens.size();
	}

	/**
	 * Returns the card's own list, so changes made by callers affect this card.
	 */
	public List<Token> getTokens() {
		return this.tokens;
	}
}
