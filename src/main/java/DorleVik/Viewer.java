package DorleVik;

import java.io.InputStream;

import javax.microedition.content.ActionNameMap;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
*
* This class tests invocation of applications and how to receive them.
*
**/
public class Viewer
            extends MIDlet
            implements CommandListener, RequestListener
{

  /**
   * Holds the request being shown until it is finished; null means none is pending.
   */
  private Invocation invoc;  //The last Invocation Object.
  private ContentHandlerServer handler; //The server for this MIDlet
  private Registry registry;
  private Form f;      //Used to view screen
  private Command exitCommand;  //Exits the MIDlet
  private Command registerCommand; //Registers this MIDlet
  private Command testRegister; //Tests registration
  private Command unregisterCommand;   //Unregisters this MIDlet
  //Info
  private String CLASSNAME = this.getClass().getName();
  private String ID=null;
  private String HandlerType = null;
  private String HandlerSuffix=null;


  /**
  *
  * Called by handler to start/resumes the MIDlet.
  **/
  public void startApp(){
    Display.getDisplay(this).setCurrent(f);
  }


  /**
  *
  * Called by handler to exit
  *
  **/
  public void destroyApp(boolean unconditional){
    //Release resources, clean up.
    finish(Invocation.OK);
    // finish must run before handler is cleared, because finish calls handler.finish.
    handler = null;
    registry = null;
    invoc = null;
  }


  /**
  *
  * Called by handler to pause
  */
  public void pauseApp(){
    //just ignore
  }


  /**
  *
  * Gets from the jad file
  */
  public void getAppProperties(){
    try{
      ID = getAppProperty("ID");
      HandlerType = getAppProperty("HandlerType");
      HandlerSuffix = getAppProperty("HandlerSuffix");
    } catch(Exception e){f.append("Exception when getting properties from jad: "+e);}
  }


  /**
  *
  * Initializes registry if dynamic registration necessary.
  */
  public Viewer(){
    //set properties
    getAppProperties();
    
    //initialize commands
    exitCommand = new Command("Exit",Command.EXIT,0);
    testRegister = new Command("Test Register", Command.SCREEN,1);
    registerCommand = new Command("Register", Command.SCREEN, 3);
    unregisterCommand = new Command("Unregister", Command.SCREEN,4);
    
    //initialize display
    f = new Form("ViewerMidlet");
    f.addCommand(exitCommand);
    f.addCommand(registerCommand);
    f.addCommand(unregisterCommand);
    f.addCommand(testRegister);
    f.setCommandListener(this);
    f.append("ContentHandler Midlet");
    
    //1st Register: 
    //  If the Invocation Mechanism RI does not have a database, 
    //  dynamically register your class. If it has a database, this 
    //  step can just fail.
    f.append("\nGetting registry." );
    // The same CLASSNAME is used to get, register and unregister, so all of them refer to this
    // MIDlet's own registration.
    registry = Registry.getRegistry(CLASSNAME);
    f.append("\n...Got" );
    
    //2nd Get: Now this should work.
    try{
      f.append("\nGetting handler for class "+CLASSNAME);
      // getServer throws ContentHandlerException when no handler is registered for this class
      // name, which starts dynamic registration.
      handler = registry.getServer(CLASSNAME);
      f.append("\n...Got");
    } catch (ContentHandlerException che){
      //Handler was probably not found: do dynamic registration
      f.append( "\n...Failed: : "+che.toString()+
                "\nDoing dynamic registration." );
      doDynamicRegistration();
    }
    
    //Check: should be valid handler now, set listener
    if (handler!=null){
        handler.setListener(this);
        f.append("\nHandler listener set. \n" );
    }
  }


/**
*
*  Handle any and all command events
*/
  public void commandAction(Command c, Displayable d){
    //Command to exit
    if (c==exitCommand){
      destroyApp(false);
      notifyDestroyed();
    } 
    //Register Command
    else if (c==registerCommand){
      // Registration runs on its own thread, so commandAction returns without waiting for
      // registry.register.
      Thread t = new Thread(new RegisterEngine());
      t.start();
    }
    //Command for testing registration
    else if (c==testRegister){
      testRegistration();
    }
    //Command to unregister MIDlet
    else if (c==unregisterCommand){
      unregister();
    }
  }

/**
*
*  This is called by the invocationRequestNotify.
*  HandleInvocation displays the file sent to DorleVik via invocation.
*
*  This invocation method uses input streams to read the file sent via
*  invocation.
*/
void handleInvocation(Invocation i){
  InputStream is=null;
  HttpConnection httpCon=null;
  FileConnection fileCon=null;
  try{
    String url = i.getURL();

    // The URL prefix chooses the connection type; the close calls below test the same prefixes, so
    // each closes the connection that was opened.
    if (url.startsWith("file")){
      //for file connections:
      fileCon = (FileConnection)i.open(false);
      is = fileCon.openInputStream();
    }
    if (url.startsWith("http")){
      //for http connections;
      httpCon = (HttpConnection)i.open(false);
      is = httpCon.openInputStream();
    }
    //Display the contents of the file associated with the invocation
    f.append("\n------------------");
    f.append("\nInvocation received");
    f.append("\nDETAILS OF INVOCATION:");
    f.append("\ngetAction : "+i.getAction());
    f.append("\ngetURL : "+i.getURL());
    f.append("\nCONTENTS OF THE FILE:");
    f.append("\n------------------\n");
    
    StringBuffer sb = new StringBuffer();
    int ch;
    // Each byte becomes one char, so a character encoded in two bytes shows as two separate
    // characters.
    while (( (ch = is.read()) != -1) ){
      sb.append((char)ch);
    }
    f.append(sb.toString());
    sb.delete(0,sb.length());
    
    f.append("\n------------------");
    f.append("\nRead ok.");
    is.close();
    if (url.startsWith("file"))
      fileCon.close();
    if (url.startsWith("http"))
      httpCon.close();
    f.append("\nConnection closed.");
  } catch (Exception e){
    f.append("\nException while reading data from Invocation "+e.toString());
    try{
      if (is!=null) is.close();
    } catch (Exception ce){}
    try{
      if (fileCon!=null) fileCon.close();
      if (httpCon!=null) httpCon.close();
    } catch (Exception ce){}
  }
}

  /**
  *
  * This method is called when an Invocation is received.
  **/
  public void invocationRequestNotify(ContentHandlerServer h){
    try{
      //if a previous invocation has not been completed, then finish it
      if (invoc !=null)
        handler.finish(invoc,Invocation.OK);
        
      //get the invocation
      f.append("Getting invoc request");
      // With false the call does not wait; it returns null when no request is pending, hence the
      // null check below.
      invoc = handler.getRequest(false);
      f.append("...Got \n");
      if (invoc == null){
        f.append("Invocation was null.");
        return;
      } 
      else {
        // invoc is kept after display; it is finished by the next request, by finish(), or on
        // exit.
        handleInvocation(invoc);
      }
     }
     catch(Exception e){
       f.append( "Exception while completing invocRequestNotify:"+
                  e.toString());
     }
  }// end invocRequestNotify

  /**
  * Finishes an invocation
  *@param status completion status
  *@return true if invocation was finished
  **/
  boolean finish(int status){
    try{
      if (invoc == null)
        return false;

      f.append("Finishing invocation.");

      //Perform Finish
      boolean b = handler.finish(invoc, status);
      // Clearing invoc before destroyApp matters: destroyApp calls finish again, which then sees
      // null and returns false instead of finishing the same request twice or recursing without
      // end.
      invoc = null;
      // A true result from handler.finish means the platform requires this MIDlet to exit, so it
      // destroys itself and reports true.
      if (!b){
        f.append("MIDlet does not need to exit.");
        return false;
      } else {
          f.append("MIDlet Must exit");
          destroyApp(true);
          notifyDestroyed();
          return true;
      }//end else
    }//end try    
  catch (Exception ce) {
    f.append("Exception in finishing: "+ce.toString());
    return false;
  }    
}//end finish


  private void doDynamicRegistration(){

    //Dynamically register the MIDlet
    //FILL IN PROPERLY FOR REAL DYNAMIC REGISTRATION (Below are only examples!)

    f.append("ID: "+ID);
    f.append("Type: " + HandlerType);
    f.append("Suffix: " + HandlerSuffix);

    // Actions and their display names pair by index, so both arrays must have the same length;
    // "open" here must match the action passed to register.
    ActionNameMap nameMap =
      new ActionNameMap( new String[]{"open"},
                         new String[]{"Open"},
                         "en-US" );
    ActionNameMap[] nameMaps = new ActionNameMap[]{ nameMap };
                           
    try{
      // Type, suffix and ID come from the jad attributes read in the constructor.
      handler = registry.register(CLASSNAME,            //class name
                                  new String[]{HandlerType},        //type 
                                  new String[]{HandlerSuffix},      //suffix
                                  new String[]{"open"},        //action
                                  nameMaps,         //ActionNameMap
                                  ID,               //ID for jad property
                                  null);
      // Registering returns a new server, so the listener is set on it here.
      handler.setListener(this);
      f.append( "Registration ok." );
    } catch (Exception e){
      f.append(  "Registration failed: "+e.toString());
    }
  }


  private void testRegistration(){
    try{
      if (handler!=null){
              f.append("\nTESTING REGISTRATION");
              f.append(" \n \n");
              f.append("ID : "+handler.getID()+"\n");
              f.append("AppName : "+handler.getAppName()+"\n");
              f.append("Version : "+handler.getVersion()+"\n");
              f.append("Authority : "+handler.getAuthority()+"\n");
              // Each count is read before indexing, so indices run from 0 to count minus 1.
              int i = handler.getSuffixCount();
              String s = Integer.toString(i);
              f.append(s+" suffixes: \n");
              for (int j=0; j<i; j++){
                f.append(handler.getSuffix(j));
              }
              f.append("  \n");
              i = handler.getTypeCount();
              s = Integer.toString(i);
              f.append(s+" types: \n");
              for (int j=0; j<i; j++){
                f.append(handler.getType(j));
              }
              f.append("  \n");
              i = handler.getActionCount();
              s = Integer.toString(i);
              f.append(s+" actions:\n");
              for (int j=0; j<i; j++){
                f.append(handler.getAction(j));
              }
              i = handler.getActionNameMapCount();
              s = Integer.toString(i);
              f.append("  \n");
              f.append(s+" ActionNameMaps \n");
              for (int j=0; j<i; j++){
                ActionNameMap actionMap = handler.getActionNameMap(j);
                int i2 = actionMap.size();
                s = Integer.toString(i2);
                f.append("\nSize of map at index  " + j + " is " + s+"\n");
                for (int k = 0; k < i2; k++) {
                  String str = actionMap.getAction(k);
                  f.append(" -Action at index "+k+" is "+str+"\n");
                  str = actionMap.getActionName(k);
                  f.append("   -ActionName is "+str+"\n");
                  str = actionMap.getLocale();
                  f.append("   -Locale is "+str+"\n");
                }
              }
              f.append("\nHas open action: "+handler.hasAction("open"));
              f.append("\nHas suffix "+HandlerSuffix+": "+
                    handler.hasSuffix(HandlerSuffix));
              f.append("\nHas type "+HandlerType+": "+
                    handler.hasType(HandlerType));
      } else
        f.append("Could not test registration because handler (CHServer) was null.");
    }catch (Exception e){
      f.append("Exception: "+e.toString());
    }
  }
  
  
  private void unregister(){
    try{
      // Earlier output is cleared so that only the unregister result shows.
      f.deleteAll();
      f.append("Performing unregister...\n");
      // A false result means nothing was unregistered, so the message suggests registering first.
      boolean b = registry.unregister(CLASSNAME);
      if (b) 
        f.append("Succesfully unregistered");
      else {
        f.append("Unregister failed, try to register");
        f.append("then Unregister again");
      }
    } catch (Exception e){
      f.append("Exception: "+e.toString());
      f.append("Unregister failed, try to register");
      f.append("then Unregister again");
    }
  }


/** Inner class to handle registration*/
  class RegisterEngine implements Runnable  {
    public RegisterEngine() 	{}

    /* Performs the dynamic registration */
    public void run() {
                        doDynamicRegistration();
    }
  }
}
