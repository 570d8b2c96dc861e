package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The tax-code rule the "ssn" action of the server's stand-in answers with (the app's tax-code
 * screen shows its result). Expected codes worked out by hand from the official rule.
 */
public class SsnRuleTest {

    /**
     * Rossi Mario, M, 1980-01-01, Roma (H501): RSS + MRA (2 consonants, then a vowel) + 80 + A + 01 + H501.
     * Check: odd positions R,S,R,8,A,1,5,1 = 8+12+8+19+1+0+13+0 = 61; even S,M,A,0,0,H,0 = 18+12+0+0+0+7+0 = 37;
     * 98 mod 26 = 20 = U.
     */
    @Test
    public void manBornInRome() {
        assertEquals("RSSMRA80A01H501U", TaxCode.compute("Rossi", "Mario", "1980-01-01", "M", "H501"));
    }

    /**
     * Bo Francesca, F, 1975-08-15, Milano (F205): BOX (padded with X) + FNC (1st, 3rd, 4th of 6 consonants)
     * + 75 + M (August) + 55 (15 + 40) + F205. Check: odd B,X,N,7,M,5,2,5 = 0+25+20+17+18+13+5+13 = 111;
     * even O,F,C,5,5,F,0 = 14+5+2+5+5+5+0 = 36; 147 mod 26 = 17 = R.
     */
    @Test
    public void womanWithShortSurnameAndManyConsonants() {
        assertEquals("BOXFNC75M55F205R", TaxCode.compute("Bo", "Francesca", "1975-08-15", "F", "F205"));
    }

    @Test
    public void badInputIsRefusedWithAMessage() {
        try {
            TaxCode.compute("Rossi", "Mario", "1980-02-30", "M", "H501");
            fail("a date that does not exist must be refused");
        } catch (IllegalArgumentException e) {
            assertEquals("Data di nascita non valida", e.getMessage());
        }
    }
}
