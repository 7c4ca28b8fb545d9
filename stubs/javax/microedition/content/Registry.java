/*
 * Stand-in for JSR 211's Registry, the device's content handler registry: it keeps the
 * registrations of the applications in the running emulator and sends them requests.
 */
package javax.microedition.content;

import java.util.Enumeration;
import java.util.Hashtable;

import org.microemu.MIDletBridge;

public class Registry {
  /** The servers registered now, by class name. */
  private static final Hashtable registered = new Hashtable();

  private Registry() {}

  public static Registry getRegistry(String classname) {
    return new Registry();
  }

  public ContentHandlerServer getServer(String classname) throws ContentHandlerException {
    ContentHandlerServer server = (ContentHandlerServer) registered.get(classname);
    if (server == null)
      throw new ContentHandlerException("No content handler registered for " + classname);
    return server;
  }

  public ContentHandlerServer register(String classname, String[] types,
      String[] suffixes, String[] actions, ActionNameMap[] actionnames, String ID,
      String[] accessAllowed) {
    // Registering again replaces the registration with a new server, which has no listener yet.
    ContentHandlerServer server = new ContentHandlerServer();
    server.types = types;
    server.suffixes = suffixes;
    server.actions = actions;
    server.actionnames = actionnames;
    server.id = ID;
    server.appName = MIDletBridge.getAppProperty("MIDlet-Name");
    server.version = MIDletBridge.getAppProperty("MIDlet-Version");
    registered.put(classname, server);
    return server;
  }

  public boolean unregister(String classname) {
    return registered.remove(classname) != null;
  }

  /**
   * Sends the request to the registered handler whose suffix ends its URL. The invoking
   * application never has to exit for it: the answer is always false.
   */
  public boolean invoke(Invocation invocation) throws ContentHandlerException {
    String url = invocation.getURL();
    for (Enumeration e = registered.elements(); e.hasMoreElements();) {
      ContentHandlerServer server = (ContentHandlerServer) e.nextElement();
      for (int i = 0; i < server.getSuffixCount(); i++) {
        if (url.endsWith(server.getSuffix(i))) {
          server.request(invocation);
          return false;
        }
      }
    }
    throw new ContentHandlerException("No content handler for " + url);
  }
}
