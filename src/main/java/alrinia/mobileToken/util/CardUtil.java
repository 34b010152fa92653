package alrinia.mobileToken.util;

import java.util.ArrayList;
import java.util.List;

public class CardUtil {
    /**
     * Returns four groups: characters 0-3, characters 4-5 plus "XX", "XXXX", then characters 12-15.
     * The input needs at least 16 characters or substring throws.
     */
    public static List<String> maskCardNumber(String cardNumber) {
        List<String> hiddenNumber = new ArrayList<>();
        hiddenNumber.add(cardNumber.substring(0, 4));
        hiddenNumber.add(cardNumber.substring(4, 6) + "XX");
        hiddenNumber.add("XXXX");
        hiddenNumber.add(cardNumber.substring(12, 16));

        return hiddenNumber;
    }
}
