/*
 * Stand-in for JSR 211's ContentHandlerException, thrown by the stand-in registry in stubs/.
 */
package javax.microedition.content;

import java.io.IOException;

public class ContentHandlerException extends IOException {
  public ContentHandlerException(String reason) {
    super(reason);
  }
}
