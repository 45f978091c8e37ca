/*
 * Unit tests for three static helpers of functions, run without any activity. pattern_matcher
 * takes the text between a start marker and a delimiter, convertToReadable turns backslash-u
 * escapes into characters, and language looks up interface strings by key and language name.
 */
package obririx.instaseek;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionsTest {

    @Test
    public void patternMatcherTakesTheValueUpToTheDelimiterOrNothing() {
        String cookie = "sessionid=abc123; ds_user_id=101; csrftoken=xyz;";
        assertEquals("abc123", functions.pattern_matcher(cookie, "sessionid=", "sessionid=.*?;"));
        assertEquals("xyz", functions.pattern_matcher(cookie, "csrftoken=", "csrftoken=.*?;"));
        // Without a trailing semicolon the pattern cannot match, so the result is the empty
        // string, the same as for a key that is absent (next line).
        assertEquals("", functions.pattern_matcher("sessionid=abc123", "sessionid=", "sessionid=.*?;"));
        assertEquals("", functions.pattern_matcher(cookie, "mid=", "mid=.*?;"));
        // a closing quote before the opening one is passed over, as is the opening's own quote
        assertEquals("val", functions.pattern_matcher("say \"hi\" x=\"val\"", "x=\"", "\""));
    }

    @Test
    public void convertToReadableTurnsUnicodeEscapesIntoCharactersAndKeepsTheRest() {
        assertEquals("Fot\u00f3grafo \u2764 end", functions.convertToReadable("Fot\\u00f3grafo \\u2764 end"));
        assertEquals("no escapes", functions.convertToReadable("no escapes"));
    }

    @Test
    public void languageFallsBackWithTheKeyAndKeepsSpanishApart() {
        // An unknown key, or an unknown language such as a blank, gives the fixed Spanish message
        // followed by the key, while known keys differ by language.
        assertEquals("Problemas de traducci\u00f3n D: > txt_unknown", functions.language("txt_unknown", "ESPANOL"));
        assertEquals("Problemas de traducci\u00f3n D: > txt_ago", functions.language("txt_ago", " "));
        assertEquals("hace", functions.language("txt_ago", "ESPANOL"));
        assertEquals("ago", functions.language("txt_ago", "INGLES"));
        assertEquals("&#128229; Direct", functions.language("menu_direct", "INGLES"));
    }
}
