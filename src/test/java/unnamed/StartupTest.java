/*
 * Runs the program's start class in a separate JVM and checks what the user would see. The help
 * argument must print the usage line and option names, then exit with code 130. A first start on
 * an empty folder must write default URL and session filter files, which the in-process loaders
 * then read back with the expected rule counts and types.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Start-up jobs, run as the user runs them: the start class in its own process. */
public class StartupTest {
  /**
   * Uses the running JVM's java binary and class path so the child loads the same classes as the
   * test; stderr is merged into stdout and both go to log, so the log holds everything the child
   * prints in one stream.
   */
  static Process start(File log, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "mm3.WebAssistant"));
    cmd.addAll(List.of(args));
    return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
  }

  @Test
  public void helpPrintsUsageAndOptionsThenExits130() throws Exception {
    File log = File.createTempFile("help", ".txt");
    Process p = start(log, "help");
    // waitFor returns false if the child is still running after 60 seconds, so a hang fails here
    // instead of at exitValue, which throws on a live process.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(130, p.exitValue());
    String out = Files.readString(log.toPath(), StandardCharsets.ISO_8859_1);
    assertTrue(out.startsWith("java -jar MM3-WebAssistant.jar [options]"));
    assertTrue(out.contains("portPlain"));
    assertTrue(out.contains("URL: https://"));
  }

  @Test
  public void firstStartWritesDefaultFiltersThatLoadBack() throws Exception {
    File dir = Files.createTempDirectory("wa").toFile();
    File url = new File(dir, "config/filter/url/default.filter");
    File session = new File(dir, "config/filter/session/default.filter");
    Process p = start(new File(dir, "out.txt"), "path=" + dir, "workdir=" + dir);
    try {
      // Polls every 100 ms, at most 600 times (about 60 s), until both files are non-empty; the
      // extra 500 ms then lets the writing finish before the child is killed.
      for (int i = 0; i < 600 && !(url.length() > 0 && session.length() > 0); i++) {
        Thread.sleep(100);
      }
      Thread.sleep(500);
    } finally {
      // Killing in finally means the child never outlives the test, even when a sleep is
      // interrupted; waitFor makes sure it is gone before the files are read.
      p.destroyForcibly().waitFor();
    }
    assertTrue("url filter written", url.isFile());
    assertTrue("session filter written", session.isFile());

    // read back the way the next start does
    AppConfig.INSTANCE.dataDir = dir;
    // With dataDir at the temp folder, the relative filter folder resolves to the files the child
    // wrote.
    assertEquals(6, new UrlFilterList("config/filter/url/", "URL").loadUrls("default.filter").size());
    ArrayList rules = new ArrayList<>();
    new SessionFilterStore().loadFile(SessionFilterStore.sessionDir, "default.filter",
        "MM3-WebAssistant Filter-Session ", 2, rules);
    assertEquals(8, rules.size());
    // Entries 3, 4 and 5 must keep their distinct type values (2, 3, 6) through the write and the
    // read back.
    assertEquals(2, ((UrlRule2) rules.get(3)).type);
    assertEquals(3, ((UrlRule2) rules.get(4)).type);
    assertEquals(6, ((UrlRule2) rules.get(5)).type);
  }
}
