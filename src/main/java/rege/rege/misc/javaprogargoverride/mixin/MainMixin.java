/*
 * Replaces the program's main arguments on entry with arguments taken from a system property. If
 * the property is unset, the original array is returned. By default its text is split shell-style.
 * When the type property is "exec", the text is run as a command that gets the original arguments,
 * escaped, on standard input, and its standard output is split into the new arguments. Both paths
 * use the same delimiters, backslash escape and quote rules.
 */
package rege.rege.misc.javaprogargoverride.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import rege.rege.misc.javaprogargoverride.Util;

/**
 * Main mix-in class that modifies the args passed into the main method.
 */
@Mixin(targets = "MainClass")
public abstract class MainMixin
{
  
  /**
   * Runs at the head of main and replaces its first String[] local, the args parameter, with the
   * returned array.
   */
  @ModifyVariable
  (
    method = "main([Ljava/lang/String;)V",
    remap = false,
    at = @At("HEAD"),
    ordinal = 0
  )
  private static String[] injected(String[] args) throws IOException, InterruptedException
  {
    final String RAW_ARGS = System.getProperty(Util.class.getName() + ".overridingArgs");
    // Without the override property the program keeps its original arguments unchanged.
    if (RAW_ARGS == null) return args;
    
    final String TYPE_STR = System.getProperty(Util.class.getName() + ".overridingArgsType");
    
    /**
     * 0 if it's a string of args.
     * 1 if it's a command to be fed the args through STDIN and read back through STDOUT.
     */
    byte type = 0;
    
    // Any other type value, including an absent one, keeps the plain split of case 0.
    if ("exec".equals(TYPE_STR)) type = 1;
    
    ArrayList<String> argsList = null;
    
    switch (type)
    {
      // simple args string case
      case 0:
      {
        // delimiters are line feeds, carriage returns and spaces
        final ArrayList<Character> delimiters = new ArrayList<>(3);
        delimiters.add('\n');
        delimiters.add('\r');
        delimiters.add(' ');
        
        final HashMap<Character, Boolean> quotes = new HashMap<>(2);
        // Single quotes keep backslashes literal, so a path such as C:\dir passes through, while
        // double quotes still honour escapes.
        quotes.put('\'', false);
        quotes.put('"', true);
       
        // escape character is backslash
        // single quote does not permit escape characters inside
        // double quotes permit escape character inside
        argsList = Util.separateArgs(RAW_ARGS, delimiters, '\\', quotes);
        
        break;
      }
      
      // external command case
      case 1:
      {
        final ArrayList<Character> delimiters = new ArrayList<>(3);
        delimiters.add('\n');
        delimiters.add('\r');
        delimiters.add(' ');
        
        final HashMap<Character, Boolean> quotes = new HashMap<>(2);
        quotes.put('\'', false);
        quotes.put('"', true);
        
       
        // The property text is read as the command and its own arguments, split by the same rules
        // as case 0.
        final ArrayList<String> cmd = Util.separateArgs(RAW_ARGS, delimiters, '\\', quotes);
        final ProcessBuilder pb = new ProcessBuilder(cmd);
        final Process process = pb.start();
        final OutputStream STDIN = process.getOutputStream();
        final InputStream STDOUT = process.getInputStream();
        try (STDIN; STDOUT; final InputStream STDERR = process.getErrorStream())
        {
          
          boolean firstPassed = false;
          
          for (final String i : args)
          {
            if (firstPassed)
              STDIN.write(' ');
            
            // An empty argument is written as two single quotes, since separateArgs keeps an empty
            // quoted pair as an empty argument.
            if (i.isEmpty()) {
              STDIN.write('\'');
              STDIN.write('\'');
            } else {
              for (final byte j : i.getBytes(Charset.defaultCharset()))
              {
                // Backslash, space and both quote bytes are escaped, so splitting the written text
                // again gives back the original argument.
                if (    j == '\\'
                     || j == ' '
                     || j == '\''
                     || j == '"'
                   ) {
                  
                  // escape char
                  STDIN.write('\\');
                  
                  // escaped char
                  STDIN.write(j);
                } else if (    j == '\n'
                            || j == '\r'
                          ) {
                  
                  // Line breaks are wrapped in single quotes, where they count as ordinary
                  // characters rather than delimiters.
                  STDIN.write('\'');
                  STDIN.write(j);
                  STDIN.write('\'');
                } else {
                  STDIN.write(j);
                }
              }
            }
            
            firstPassed = true;
          }
          
          // Closing standard input ends the command's input, so it can finish and its output
          // reaches end of stream.
          STDIN.close();
          
          int ach; // a char
          final ArrayList<Byte> oab = new ArrayList<>(); // output array byte
          
          // read returns 0 to 255, and values of 128 or more are shifted into the signed byte
          // range, so 200 becomes -56.
          while ((ach = STDOUT.read()) != -1)
            oab.add((byte) (ach < 128 ? ach : ach - 256));
          
          final byte[] ba = new byte[oab.size()];
          int index = 0;
          
          for (final Byte i : oab)
          {
            ba[index] = i;
            ++index;
          }
          
          
          // The collected output is decoded with the default charset and split by the same rules
          // into the new argument list.
          argsList = Util.separateArgs(new String(ba, 0, ba.length, Charset.defaultCharset()), delimiters, '\\', quotes);
        }
        finally
        {
          // Waits for the command to exit even when writing or reading failed; its exit status is
          // not checked.
          process.waitFor();
        }
        
        break;
      }
    }
    
    // Copies the list into the String array that main expects.
    String[] sa = new String[argsList.size()];
    int index = 0;
    
    for (final String i : argsList)
    {
      sa[index] = i;
      ++index;
    }
    
    return sa;
  }
}
