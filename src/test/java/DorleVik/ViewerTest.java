package DorleVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the Viewer from Viewer.jad in MicroEmulator's Headless host, presses its commands as the
 * host does and reads what its form shows.
 */
public class ViewerTest {
  /**
   * Text of the form on the very first start, kept because only that start registers dynamically;
   * later starts find the handler already registered.
   */
  private static String firstStart;

  @BeforeClass
  public static void startEmulator() throws Exception {
    Headless.main(new String[]{"--appclassloader", "system", "--impl",
        "org.microemu.cldc.file.FileSystem", new File("Viewer.jad").toURI().toString()});
    shown(Form.class);
    firstStart = text();
  }

  /** Each test starts with the Viewer on screen, registered. */
  @Before
  public void showViewer() throws Exception {
    // After an Exit in an earlier test the host shows its launcher List, so the Viewer is started
    // again from there.
    if (shown(Displayable.class) instanceof List)
      startFromLauncher();
    // Registering in every test restores a registration a previous test removed. Registry.register
    // makes a fresh server, so requests still queued on the old one are dropped.
    register();
  }

  private static DisplayAccess display() {
    MIDletAccess midlet = MIDletBridge.getMIDletAccess();
    // Null while no MIDlet runs, as between Exit and the next start; shown keeps polling through
    // that.
    return midlet == null ? null : midlet.getDisplayAccess();
  }

  /** Waits for the host to show a screen of the given kind. */
  private static Displayable shown(Class kind) throws InterruptedException {
    // At most 100 polls of 50 ms, about 5 seconds; on timeout it returns whatever is current and
    // leaves the failure to the caller's assertions.
    for (int i = 0; i < 100 && (display() == null || !kind.isInstance(display().getCurrent())); i++)
      Thread.sleep(50);
    return display().getCurrent();
  }

  private static void startFromLauncher() throws InterruptedException {
    // Selecting on the launcher List starts the chosen entry, as the host does when a user picks
    // it.
    display().commandAction(List.SELECT_COMMAND, display().getCurrent());
    shown(Form.class);
  }

  private static String text() {
    return text((Form) display().getCurrent());
  }

  private static String text(Form f) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < f.size(); i++)
      sb.append(((StringItem) f.get(i)).getText()).append('|');
    return sb.toString();
  }

  private static void press(String label) {
    // Captured before the search so the command goes to the screen whose commands were listed.
    Displayable current = display().getCurrent();
    for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
      CommandUI c = (CommandUI) e.nextElement();
      if (c.getCommand().getLabel().equals(label)) {
        display().commandAction(c.getCommand(), current);
        return;
      }
    }
    throw new AssertionError("No command " + label);
  }

  /** Presses Register and waits for its thread to report. */
  private static void register() throws InterruptedException {
    Form f = (Form) display().getCurrent();
    // Registration writes its items from another thread, so the loop waits until four more items
    // appear or about 5 seconds pass, then checks the last one.
    int before = f.size();
    press("Register");
    for (int i = 0; i < 100 && f.size() < before + 4; i++)
      Thread.sleep(50);
    assertTrue(text(), text().endsWith("Registration ok.|"));
  }

  private static void send(String url) throws Exception {
    Registry.getRegistry("invoker").invoke(new Invocation(url));
  }

  private static void writeFile(String name, String content) throws Exception {
    Path root = Files.createDirectories(Paths.get(System.getProperty("user.home"),
        ".microemulator", "filesystem"));
    // Overwrites any file of that name left by an earlier run.
    Files.write(root.resolve(name), content.getBytes("US-ASCII"));
  }

  @Test
  public void startRegistersDynamicallyThenFindsTheHandler() throws Exception {
    assertEquals("ViewerMidlet", display().getCurrent().getTitle());
    assertTrue(firstStart, firstStart.contains("Doing dynamic registration.|ID: DorleVik.Viewer|"
        + "Type: text/plain|Suffix: .txt|Registration ok.|\nHandler listener set. \n"));
    press("Exit");
    shown(List.class);
    startFromLauncher();
    String second = text();
    assertTrue(second, second.contains("Getting handler for class DorleVik.Viewer|\n...Got|"
        + "\nHandler listener set. \n"));
    // Shows the second start reused the stored registration instead of registering again.
    assertFalse(second, second.contains("dynamic registration"));
  }

  @Test
  public void testRegisterShowsTheRegistration() {
    press("Test Register");
    String s = text();
    for (String line : new String[]{"ID : DorleVik.Viewer\n", "AppName : Viewer\n",
        "Version : 1.0\n", "Authority : null\n", "1 suffixes: \n|.txt|", "1 types: \n|text/plain|",
        "1 actions:\n|open|", "1 ActionNameMaps \n", " -Action at index 0 is open\n",
        "   -ActionName is Open\n", "   -Locale is en-US\n", "\nHas open action: true|",
        "\nHas suffix .txt: true|", "\nHas type text/plain: true|"})
      assertTrue(line + " in " + s, s.contains(line));
  }

  @Test
  public void unregisterThenRegisterKeepsRequestsComing() throws Exception {
    press("Unregister");
    assertEquals("Performing unregister...\n|Succesfully unregistered|", text());
    press("Unregister");
    // The second Unregister fails because Registry.unregister returns false once nothing is stored
    // under the class name.
    assertEquals("Performing unregister...\n|Unregister failed, try to register|"
        + "then Unregister again|", text());
    register();
    writeFile("again.txt", "still here");
    send("file:///again.txt");
    assertTrue(text(), text().contains("still here"));
  }

  @Test
  public void showsAFile() throws Exception {
    writeFile("note.txt", "hello file");
    send("file:///note.txt");
    assertTrue(text(), text().contains("Getting invoc request|...Got \n|\n------------------|"
        + "\nInvocation received|\nDETAILS OF INVOCATION:|\ngetAction : open|"
        + "\ngetURL : file:///note.txt|\nCONTENTS OF THE FILE:|\n------------------\n|"
        + "hello file|\n------------------|\nRead ok.|\nConnection closed.|"));
  }

  @Test
  public void showsAWebPage() throws Exception {
    // Port 0 lets the system pick a free port, which is read back to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/page.txt", exchange -> {
      byte[] body = "hello http".getBytes("US-ASCII");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.txt";
      send(url);
      assertTrue(text(), text().contains("\ngetURL : " + url + "|\nCONTENTS OF THE FILE:|"
          + "\n------------------\n|hello http|\n------------------|\nRead ok.|\nConnection closed.|"));
    } finally {
      // Stopping with no delay ensures no server outlives the test, even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void unreadableUrlShowsTheException() throws Exception {
    send("file:///missing.txt");
    // A missing file shows the exception on the form instead of ending the MIDlet.
    assertTrue(text(), text().contains("|\nException while reading data from Invocation "));
  }

  @Test
  public void exitFinishesTheHeldRequest() throws Exception {
    writeFile("held.txt", "held");
    send("file:///held.txt");
    // Kept because after Exit the current screen is the launcher List, yet this form still holds
    // what the Viewer wrote while finishing.
    Form viewer = (Form) display().getCurrent();
    press("Exit");
    assertTrue(shown(List.class) instanceof List);
    String s = text(viewer);
    assertTrue(s, s.endsWith("Finishing invocation.|MIDlet does not need to exit.|"));
  }
}
