/*
 * Part of the search server's stand-in (stubs/server), not the real server: the Italian tax code
 * (codice fiscale) that its "ssn" action answers, computed by the official rule (D.M. 23/12/1976):
 * 3 letters of the surname, 3 of the first name, year, month letter, day (+40 for women),
 * the birthplace's cadastral code and the check letter. Homocody variants are not produced.
 */
package stubserver;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

public final class TaxCode {

    private static final String MONTHS = "ABCDEHLMPRST";
    // Values of the characters in odd positions (1st, 3rd, ...), for 0-9 and A-Z alike.
    private static final int[] ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

    private TaxCode() {
    }

    /**
     * @param date  birth date, yyyy-MM-dd
     * @param sex   "M" or "F"
     * @param place cadastral code of the birthplace (a city's, or Z... for a foreign country)
     * @throws IllegalArgumentException with the message the app shows, on a bad input
     */
    public static String compute(String lastname, String firstname, String date, String sex, String place) {
        String last = letters(lastname), first = letters(firstname);
        if (last.isEmpty()) throw new IllegalArgumentException("Cognome mancante o non valido");
        if (first.isEmpty()) throw new IllegalArgumentException("Nome mancante o non valido");
        if (!"M".equalsIgnoreCase(sex) && !"F".equalsIgnoreCase(sex)) throw new IllegalArgumentException("Sesso non valido");
        LocalDate birth;
        try {
            birth = LocalDate.parse(date == null ? "" : date.trim());
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Data di nascita non valida");
        }
        if (birth.isAfter(LocalDate.now())) throw new IllegalArgumentException("Data di nascita non valida");
        if (place == null || !place.trim().toUpperCase().matches("[A-Z][0-9]{3}")) throw new IllegalArgumentException("Luogo di nascita non trovato");

        StringBuilder code = new StringBuilder();
        code.append(threeOf(last, false)).append(threeOf(first, true));
        code.append(String.format("%02d", birth.getYear() % 100));
        code.append(MONTHS.charAt(birth.getMonthValue() - 1));
        code.append(String.format("%02d", birth.getDayOfMonth() + ("F".equalsIgnoreCase(sex) ? 40 : 0)));
        code.append(place.trim().toUpperCase());
        return code.append(check(code)).toString();
    }

    /** Upper-case letters only, accents dropped ("D'Angelo" gives "DANGELO"). */
    static String letters(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).toUpperCase().replaceAll("[^A-Z]", "");
    }

    /** Consonants then vowels then X; a first name with 4+ consonants takes the 1st, 3rd and 4th. */
    static String threeOf(String s, boolean firstName) {
        StringBuilder cons = new StringBuilder(), vow = new StringBuilder();
        for (char c : s.toCharArray()) (("AEIOU".indexOf(c) >= 0) ? vow : cons).append(c);
        if (firstName && cons.length() >= 4) return "" + cons.charAt(0) + cons.charAt(2) + cons.charAt(3);
        return (cons.toString() + vow + "XXX").substring(0, 3);
    }

    static char check(CharSequence first15) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = first15.charAt(i);
            int v = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += (i % 2 == 0) ? ODD[v] : v;
        }
        return (char) ('A' + sum % 26);
    }
}
