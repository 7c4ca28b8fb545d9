/*
 * Stand-in for JSR 211's ActionNameMap: the actions of a content handler, their display names
 * (paired by index) and the locale of those names.
 */
package javax.microedition.content;

public class ActionNameMap {
  private final String[] actions;
  private final String[] actionnames;
  private final String locale;

  public ActionNameMap(String[] actions, String[] actionnames, String locale) {
    this.actions = actions;
    this.actionnames = actionnames;
    this.locale = locale;
  }

  public int size() {
    return actions.length;
  }

  public String getAction(int index) {
    return actions[index];
  }

  public String getActionName(int index) {
    return actionnames[index];
  }

  public String getLocale() {
    return locale;
  }
}
