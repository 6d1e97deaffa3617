/*
 * Runs the program in a child JVM for each test and checks what MainClass printed. start builds
 * the command from this JVM's own java binary and classpath, puts the test's -D options before the
 * launcher class and the program args after it, and returns the exit code with both output
 * streams. Stderr goes to a file in the temp directory, so the child cannot stall on a full error
 * pipe while stdout is read to its end.
 */
package rege.rege.misc.javaprogargoverride;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's jobs, each started as the README starts it: the stand-in launcher applies the mod to
 * {@code MainClass} in a new JVM, whose system properties end with it.
 */
class JobsTest {
  /**
   * The property key is Util's fully qualified name plus .overridingArgs, so moving or renaming
   * Util changes the option the child sees.
   */
  private static final String PROPERTY = "-D" + Util.class.getName() + ".overridingArgs=";
  private static final String TYPE = "-D" + Util.class.getName() + ".overridingArgsType=";

  @TempDir
  Path dir;

  /** What a started program printed, and how it ended. */
  private record Run(int exitCode, String out, String err) {
  }

  private Run start(List<String> options, String... args) throws Exception {
    final List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path")));
    command.addAll(options);
    command.add("stub.StubLauncher");
    command.addAll(List.of(args));
    final File err = dir.resolve("err").toFile();
    final Process process = new ProcessBuilder(command).redirectError(err).start();
    final String out = new String(process.getInputStream().readAllBytes());
    return new Run(process.waitFor(), out, Files.readString(err.toPath()));
  }

  @Test
  void argsPassThroughWhenNoPropertyIsSet() throws Exception {
    final Run run = start(List.of("-Dmixin.debug.verbose=true"), "a b", "", "c");
    assertEquals("[a b]\n[]\n[c]\n", run.out());
    assertTrue(run.err().contains("Mixing MainMixin from javaprogargoverride.mixins.json into MainClass"), run.err());
  }

  @Test
  void plainStringReplacesArgs() throws Exception {
    // The property text x 'y z' "q\"r" '' splits into x, y z, q"r and an empty arg, and the launch
    // arg given is dropped.
    final Run run = start(List.of(PROPERTY + "x 'y z' \"q\\\"r\" ''"), "given");
    assertEquals("[x]\n[y z]\n[q\"r]\n[]\n", run.out(), run.err());
  }

  @Test
  void execCommandFiltersEscapedArgs() throws Exception {
    // With type exec, tr uppercases the args, and quotes, a backslash, an empty arg and a newline
    // come back intact.
    final Run run = start(List.of(TYPE + "exec", PROPERTY + "tr a-z A-Z"),
        "a b", "", "it's \"q\"", "back\\slash", "x\ny");
    assertEquals("[A B]\n[]\n[IT'S \"Q\"]\n[BACK\\SLASH]\n[X\nY]\n", run.out(), run.err());
  }

  @Test
  void malformedOverrideStopsTheStart() throws Exception {
    // Index 2 is the single quote in x 'y; the failure comes before MainClass runs, so stdout
    // stays empty.
    final Run run = start(List.of(PROPERTY + "x 'y"), "given");
    assertNotEquals(0, run.exitCode());
    assertEquals("", run.out());
    assertTrue(run.err().contains("java.lang.IllegalArgumentException: quote at index 2 not closed"), run.err());
  }
}
