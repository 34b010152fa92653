/*
 * Four independent password checks, each returning a boolean; a null input throws in every one.
 */
package alrinia.mobileToken.util;

public class CustomPasswordValidator {
    /**
     * True when lowercasing changes the string, so "aB1" passes while "ab1" and "123" fail.
     */
    public static boolean hasUpperCase(String inputString) {
        return !inputString.equals(inputString.toLowerCase());
    }

    public static boolean containsDigit(String inputString) {
        return inputString.matches(".*\\d+.*");
    }

    /**
     * Length above 7 means at least 8 characters.
     */
    public static boolean hasMinLength(String inputString) {
        return inputString.length() > 7;
    }

    public static boolean containsSpecialChar(String inputString) {
        String[] specialChars = new String[]{"@", "#", "$", "%", "+", "=", "_", "*", "?"};
        for (String specialChar : specialChars)
        {
            if (inputString.contains(specialChar))
                return true;
        }
        return false;
    }
}
