/*
 * Stand-in for JSR 211's Invocation: a request to "open" a URL, sent through the stand-in
 * Registry in stubs/. The handler opens the URL with MicroEmulator's Connector.
 */
package javax.microedition.content;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public class Invocation {
  public static final int OK = 5;

  private final String url;

  public Invocation(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public String getAction() {
    return "open";
  }

  public Connection open(boolean timeouts) throws IOException {
    return Connector.open(url, Connector.READ, timeouts);
  }
}
