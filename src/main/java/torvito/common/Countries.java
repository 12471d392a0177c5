package torvito.common;

/**
 * ISO 3166 country codes and their international dialling codes, index-aligned.
 */
public class Countries {

    public static final String[] codes = {
            "AE", "AR", "AT", "AU", "BD", "BE", "BG", "BH", "BN", "BR", "CA", "CH", "CL", "CN", "CO", "CZ",
            "DE", "DK", "EG", "ES", "FI", "FR", "GB", "GR", "HK", "HU", "ID", "IE", "IL", "IN", "IT", "JO",
            "JP", "KE", "KH", "KR", "KW", "LA", "LK", "MA", "MM", "MO", "MX", "MY", "NG", "NL", "NO", "NP",
            "NZ", "OM", "PE", "PH", "PK", "PL", "PT", "QA", "RO", "RU", "SA", "SE", "SG", "TH", "TR", "TW",
            "UA", "US", "VE", "VN", "ZA"
    };

    public static final String[] dialCodes = {
            "971", "54", "43", "61", "880", "32", "359", "973", "673", "55", "1", "41", "56", "86", "57", "420",
            "49", "45", "20", "34", "358", "33", "44", "30", "852", "36", "62", "353", "972", "91", "39", "962",
            "81", "254", "855", "82", "965", "856", "94", "212", "95", "853", "52", "60", "234", "31", "47", "977",
            "64", "968", "51", "63", "92", "48", "351", "974", "40", "7", "966", "46", "65", "66", "90", "886",
            "380", "1", "58", "84", "27"
    };

    /**
     * Position of the country code (any case) in codes and dialCodes, or -1.
     */
    public static int indexOf(String countryCode) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(countryCode)) {
                return i;
            }
        }
        return -1;
    }
}
