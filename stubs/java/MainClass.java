/**
 * Stand-in for the user's program that the mod is loaded into: prints each arg it gets on its own
 * line, in brackets so that spaces and empty args show.
 */
public class MainClass {
  public static void main(String[] args) {
    for (final String arg : args) {
      System.out.println("[" + arg + "]");
    }
  }
}
