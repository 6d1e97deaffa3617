/*
 * Calls Util.separateArgs directly with space, newline and carriage-return delimiters, a backslash
 * escape and both quote kinds, and checks the lists and exception messages it gives.
 */
package rege.rege.misc.javaprogargoverride;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The splitting rules of {@link Util#separateArgs}, with the mod's delimiters, escape and quotes.
 */
class UtilTest {
  /**
   * Each quote maps to whether the escape works inside it: backslashes stay text in single quotes
   * but escape in double quotes.
   */
  private static final Map<Character, Boolean> QUOTES = Map.of('\'', false, '"', true);

  private static List<String> split(String src) {
    return Util.separateArgs(src, List.of(' ', '\n', '\r'), '\\', QUOTES);
  }

  private static String failure(String src) {
    return assertThrows(IllegalArgumentException.class, () -> split(src)).getMessage();
  }

  @Test
  void emptyDelimitersAreRefusedEvenForEmptySource() {
    final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> Util.separateArgs("", List.of(), '\\', QUOTES));
    assertEquals("at least one delimiter required", e.getMessage());
  }

  @Test
  void delimitersNeverMakeEmptyArgs() {
    assertEquals(List.of("a", "b"), split("  a \n\r b "));
    assertEquals(List.of(), split(""));
  }

  @Test
  void escapesMakeQuotesAndDelimitersText() {
    assertEquals(List.of("'a", "b c", "\"d"), split("\\'a b\\ c \\\"d"));
  }

  @Test
  void onlyTrueQuotesHonourTheEscape() {
    assertEquals(List.of("C:\\dir", "say \"hi\"", "it's"), split("'C:\\dir' \"say \\\"hi\\\"\" \"it's\""));
  }

  @Test
  void unclosedQuoteIsReportedBeforeTrailingEscape() {
    assertEquals("unexpected escape at the end", failure("a\\"));
    // Here the text also ends in an escape, yet the unclosed double quote at index 2 is what gets
    // reported.
    assertEquals("quote at index 2 not closed", failure("x \"y\\"));
  }
}
