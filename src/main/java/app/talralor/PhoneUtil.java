package app.talralor;

/**
 * Checks of what a player types: a mainland mobile number and an 18-digit resident ID number.
 */
public class PhoneUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CHECK_CHARS = "10X98765432";

    /**
     * Eleven digits, "1" then 3 to 9.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string, so 13812345678 passes while 12812345678, or a number
        // with +86 or spaces, fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * Seventeen digits and the ISO 7064 MOD 11-2 check character (a digit or X).
     */
    public static boolean isIdCardNumber(String id) {
        // A lowercase x is accepted and upper-cased for the comparison.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The remainder picks the check character: 0 gives 1 and 2 gives X.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CHARS.charAt(sum % 11);
    }
}
