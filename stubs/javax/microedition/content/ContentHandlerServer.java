/*
 * Stand-in for JSR 211's ContentHandlerServer: one application's registration in the stand-in
 * Registry in stubs/, with the requests queued for it and the listener told of them.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {
  String[] types;
  String[] suffixes;
  String[] actions;
  ActionNameMap[] actionnames;
  String id;
  String appName;
  String version;
  private RequestListener listener;
  private final Vector requests = new Vector();

  ContentHandlerServer() {}

  public String getID() { return id; }
  public String getAppName() { return appName; }
  public String getVersion() { return version; }
  /** The registering suite is unsigned. */
  public String getAuthority() { return null; }

  public int getSuffixCount() { return suffixes.length; }
  public String getSuffix(int index) { return suffixes[index]; }
  public int getTypeCount() { return types.length; }
  public String getType(int index) { return types[index]; }
  public int getActionCount() { return actions.length; }
  public String getAction(int index) { return actions[index]; }
  public int getActionNameMapCount() { return actionnames.length; }
  public ActionNameMap getActionNameMap(int index) { return actionnames[index]; }

  public boolean hasAction(String action) { return has(actions, action); }
  public boolean hasSuffix(String suffix) { return has(suffixes, suffix); }
  public boolean hasType(String type) { return has(types, type); }

  private static boolean has(String[] values, String value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(value))
        return true;
    }
    return false;
  }

  public void setListener(RequestListener listener) {
    this.listener = listener;
  }

  /** Queues a request sent by Registry.invoke and tells the listener. */
  void request(Invocation invocation) {
    requests.addElement(invocation);
    if (listener != null)
      listener.invocationRequestNotify(this);
  }

  /**
   * Takes the oldest queued request, or null when none is queued. The Viewer asks without
   * waiting, so this stand-in never waits.
   */
  public synchronized Invocation getRequest(boolean wait) {
    if (requests.isEmpty())
      return null;
    Invocation invocation = (Invocation) requests.firstElement();
    requests.removeElementAt(0);
    return invocation;
  }

  /**
   * Ends a request. The invoking application runs beside the handler, so the handler never has
   * to exit: the answer is always false.
   */
  public boolean finish(Invocation invocation, int status) {
    return false;
  }
}
