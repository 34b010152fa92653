package alrinia.mobileToken.data.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.security.devices.SecureElement;

public class CardDao {
	private SecureElement storage;
	private List<Card> cards;
	private Set<String> cardNames;

	/**
	 * Instantiates <code>CardDao</code> object using <code>SecurePreference</code> as underlying
	 * storage handler and based on position attribute imported tokens which are loaded by
	 * <code>SecurePreference</code> get added into <code>Card</code> object.
	 *
	 * @param importedTokens list of imported tokens
	 */
	public CardDao(List<Token> importedTokens) {
		this.storage = SecurePreference.getInstance();
		this.cards = new ArrayList<>();
		this.cardNames = new TreeSet<>();
		seedStorage(importedTokens); // card name and position storage seeding
		if (importedTokens == null) {
			return;
		}
		for (Token importedToken: importedTokens) {
			addToken(importedToken);
		}
	}

	public CardDao(SecureElement storage) {
		this.storage = storage;
	}

	/**
	 * Add token into related card based on {@code importedToken} card name using <code>cardNameOf</code>
	 * method and if there isn't in the card list, new instance of {@code Card} object will be created from
	 * imported token. In this way Card position gets imported by having related card record in storage.
	 *
	 * @param importedToken the token will be added to the related {@code Card} object
	 */
	private void addToken(Token importedToken) {
		String cardName = cardNameOf(importedToken);
		if (!containsCard(cardName)) {
			storage.restoreSecretKey();
			storage.setStoreName("MT-CARDS");
			byte[] position = storage.loadKeyData(cardName);
			Card card = new Card(cardName, Integer.parseInt(new String(position)));
			card.addToken(importedToken);
			cards.add(card);
			cardNames.add(cardName);
		} else {
			Card card = cards.get(indexOfCard(cardName));
			card.addToken(importedToken);
		}
	}

	/**
	 * Get allocated card name for specific {@code token} object by truncating
	 * the last three characters of its name.
	 *
	 * @param token target token
	 *
	 * @return card name allocated for {@code token}
	 */
	private static String cardNameOf(Token token) {
		return token.getDetails().getName().substring(0, token.getDetails().getName().length() - 3);
	}

	private void seedStorage(List<Token> importedTokens) {
		storage.restoreSecretKey();
		storage.setStoreName("MT-CARDS");
		List<String> storedNames = storage.listKeyNames();
		if (importedTokens != null) {
			for (Token importedToken: importedTokens) {
				// only a card not stored yet gets seeded, once for both its passes, so stored positions stay
				String cardName = cardNameOf(importedToken);
				if (!storedNames.contains(cardName)) {
					storage.importKey(cardName, String.valueOf(0));
					storedNames.add(cardName);
				}

			}
		}
	}

	/**
	 * Determine this {@code Card} object has a card named with value equals to {@code name} or not.
	 *
	 * @param name value of new card name
	 *
	 * @return true if {@code Card} contains card named {@code name}, false otherwise
	 */
	private boolean containsCard(String name) {
		return cardNames.contains(name);
	}

	private int indexOfCard(String name) {
		if (containsCard(name)) {
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).getName().equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	public List<Card> getCards() {
		return cards;
	}

	public Card getCard(int index) {
		return cards.get(index);
	}

	/**
	 * Store the position of each card as its index in the given list
	 * */
	public void saveCards(List<Card> cards) {
		this.storage.restoreSecretKey();
		this.storage.setStoreName("MT-CARDS");
		for(int i = 0; i < cards.size(); i++) {
			this.storage.importKey(cards.get(i).getName(), String.valueOf(i));
		}
	}
	
	//add new card
	public boolean addCard(String cardName) {
		this.storage.restoreSecretKey();
		this.storage.setStoreName("MT-CARDS");
		List<String> cardNames = this.storage.listKeyNames();
		int maxPosOfNameStored = -1;
		//find max position of the stored cards
		for(String name : cardNames) {
			byte[] nameByteArr = this.storage.loadKeyData(name);
			int posInt = Integer.parseInt(new String(nameByteArr));
			if(posInt > maxPosOfNameStored) {
				maxPosOfNameStored = posInt;
			}
		}
		this.storage.importKey("" + cardName, String.valueOf(maxPosOfNameStored + 1));
		return true;
	}

	public int getCardCount() {
		return this.cards.size();
	}

	//delete a card
	public boolean removeCard(String cardName) {
		this.storage.setStoreName("MT-CARDS");
		 return this.storage.deleteKey("" + cardName);
	}

	public List<Card> loadCards() {
		this.storage.restoreSecretKey();
		this.storage.setStoreName("MT-CARDS");
		List<String> cardNames = this.storage.listKeyNames();
		List<Card> cards = new ArrayList<>();
		for(String name : cardNames) {
			byte[] nameByteArr = this.storage.loadKeyData(name);
			int posInt = Integer.parseInt(new String(nameByteArr));
			cards.add(new Card(name, posInt));
		}
		return cards;
	}

	public boolean isEmpty() {
			return cards.isEmpty();
	}
}
