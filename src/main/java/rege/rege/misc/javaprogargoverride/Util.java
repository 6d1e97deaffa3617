package rege.rege.misc.javaprogargoverride;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Contains utility methods.
 */
public abstract class Util {
  
  /**
   * Separate arguments from the {@link String} {@code src}. Arguments are
   * separated where any of the {@link Character} in {@code delimiters} are
   * present; consecutive delimiters are treated as one. If {@code delimiters}
   * is empty, an {@link IllegalArgumentException} is thrown.
   *
   * Delimiters can be escaped or quoted. Escape characters escape the character
   * that follows them in the {@link String}. An unescaped quote character
   * followed by further characters and the same unescaped quote character marks
   * the characters in between as part of one argument. On the other hand, an
   * escaped quote character is regarded as a normal character, and is not
   * processed as a quote.
   *
   * With regard to quotes, according to the {@link Map} {@code quotes}, inside
   * quotes that map to {@code true} the escape character still escapes the
   * following character. Inside quotes that map to {@code false} the escape
   * character is treated like any other character, which allows Windows paths
   * to be written with unescaped backslashes.
   *
   * The returned arguments are in the same order as they appeared in
   * {@code src}. The arguments are returned in an {@code ArrayList}, each slot
   * a {@link String}, with quotes and escapes removed.
   *
   * @param src        The raw arguments to split.
   * @param delimiters The characters where there is a cut in the arguments.
   * @param escapeChar The escape character, if any.
   * @param quotes     The quote characters. Entries mapping to {@code true}
   *                   allow escape characters in the quotes, as described
   *                   above.
   *
   * @return An {@code ArrayList} containing the separated arguments.
   */
  public static ArrayList<String> separateArgs(String src, Collection<Character> delimiters, Character escapeChar, Map<Character, Boolean> quotes) throws IllegalArgumentException {
    
    // Checked before scanning, so even an empty src fails here; with delimiters, an empty src
    // yields an empty list.
    if (delimiters.isEmpty())
      throw new IllegalArgumentException("at least one delimiter required");
    
    final ArrayList<String> RES = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    boolean escaped = false;
    Character quote = null;
    int index = 0;
    int mostRecentQuoteIndex = 0;
    
    // Starting true means leading delimiters add no empty argument, e.g. "  a" gives ["a"].
    boolean delimited = true;
    
    for (char i : src.toCharArray()) {
      
      // The escape checks come before the quote checks, so an escaped quote or delimiter is kept
      // as a plain character.
      if (escaped) {
        
        // escaped
        
        sb.append(i);
        escaped = false;
      }
      
      else if (escapeChar != null && i == escapeChar) {
        
        // escapeChar encountered
        
        if (quote == null || (quote != null && quotes.get(quote))) {
          
          // no quote or escapes preserved in quotes
          
          escaped = true;
          
          // escaped chars shouldn't be treated as delimiters
          delimited = false;
        }
        
        else {
          
          // when escape characters shouldn't be treated as escape characters
          
          sb.append(i);
        }
      }
      
      else if (quote == null && quotes.containsKey(i)) {
        
        // opened a quote that's not open before
        
        quote = i;
        // Kept only for the unclosed-quote message. Opening a quote clears delimited, so an empty
        // pair like '' still yields an empty argument at the next delimiter or at the end.
        mostRecentQuoteIndex = index;
        
        // quotes shouldn't be treated as delimiters
        delimited = false;
      }
      
      // quote is open unless a closing quote is encountered
      else if (quote != null && i == quote) {
        
        // closed quote
        
        quote = null;
      }
      
      else if (delimiters.contains(i) && quote == null) {
        
        // end of the current argument
        
        if (!delimited) {
          
          // only stores the substring when the previous char isn't a delimiter,
          // unquoted, unescaped or not
          
          RES.add(sb.toString());
          // A fresh builder starts the next argument. "a  b" gives ["a", "b"], since the second
          // space finds delimited already true.
          sb = new StringBuilder();
        }
        
        // it's still delimited in case further chars are delimiters
        // but preceding delimiters are ignored
        delimited = true;
      }
      
      // any other char
      else {
        
        // append valid character and revert to non-delimited state
        sb.append(i);
        // This branch also takes delimiters inside a quote and the other quote character while a
        // quote is open, so both are kept as text.
        delimited = false;
      }
      
      ++index;
    }
    
    // An unclosed quote is reported before a dangling escape, e.g. "'abc" fails naming index 0.
    if (quote != null)
      throw new IllegalArgumentException("quote at index " + mostRecentQuoteIndex + " not closed");
    
    // an escape character still waiting for a character to escape
    if (escaped)
      throw new IllegalArgumentException("unexpected escape at the end");
    
    // A trailing delimiter has already flushed the last argument; adding here too would append an
    // empty one.
    if (!delimited) {
      
      // add the final substring
      RES.add(sb.toString());
    }
    
    return RES;
  }
}
