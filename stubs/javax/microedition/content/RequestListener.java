/*
 * Stand-in for JSR 211's RequestListener: the device's content handler registry is not served by
 * any package registry, so stubs/ holds a small one that runs inside MicroEmulator.
 */
package javax.microedition.content;

public interface RequestListener {
  void invocationRequestNotify(ContentHandlerServer handler);
}
