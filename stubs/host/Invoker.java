/*
 * Stand-in for the invoking application on the device (the host's part): opens MicroEmulator's
 * window with the given arguments, then sends each URL read from standard input, one a line, to
 * the content handler registry as an invocation.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public class Invoker {
  public static void main(String[] args) throws Exception {
    org.microemu.app.Main.main(args);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String url; (url = in.readLine()) != null;) {
      try {
        Registry.getRegistry(Invoker.class.getName()).invoke(new Invocation(url.trim()));
      } catch (Exception e) {
        System.out.println("Not sent: " + e);
      }
    }
  }
}
