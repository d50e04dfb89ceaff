package zaltator;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/*
This applet starts a native shell command (.sh or .exe) that launches LocalEye
*/

public class ZaltaTor extends JApplet {

    
    public void launchLocalEye(){
      try{ 
      // the launcher executables are only looked up next to a local codebase
      if (!"file".equalsIgnoreCase(getCodeBase().getProtocol())) {
        return;
      }
      // search the path of the ZaltaTor executable
      String codeBase = java.net.URLDecoder.decode(getCodeBase().toString().replace("+", "%2B"), "UTF-8");
      String altCodeBase = codeBase;
      String os = System.getProperty("os.name").toLowerCase();
      if( os.contains("win")){
        // Removing "file:/" turns a codebase like "file:/C:/cd/" into "C:/cd/"; Windows has only
        // one location, so the alternative equals the primary.
        codeBase = codeBase.replace("file:/", "");
        codeBase = codeBase.concat("Viewer-Windows/ZaltaTor.exe");
        altCodeBase = codeBase;
      }
      else if( os.contains("linux")){
        // first try to find the file on ViewCDLinux...
        codeBase = codeBase.replace("file:", "");
        // Removing only "file:" keeps the leading slash, so "file:/media/cd/" becomes
        // "/media/cd/".
        codeBase = codeBase.concat("ViewCDLinuxExpertMode.sh");

        // ... else it could be on ApriCDLinux
        altCodeBase = altCodeBase.replace("file:", "");
        altCodeBase = altCodeBase.concat("ApriCDLinuxExpertMode.sh");
      }
      else if( os.contains("mac")){
              // first try to find the file on ViewCDMacOSX...
        codeBase = codeBase.replace("file:", "");
        codeBase = codeBase.concat("ViewCDMacOSXExpertMode.command");

        // ... else it could be on ApriCDMacOSX
        altCodeBase = altCodeBase.replace("file:", "");
        altCodeBase = altCodeBase.concat("ApriCDMacOSXExpertMode.command");
      }
      
      final String sCommand = codeBase;
      final String sAltCommand = altCodeBase;
      System.out.println(sCommand);

      // execute
      AccessController.doPrivileged(new PrivilegedAction() {
        @Override
        public Object run() {
            String finalCommand = sCommand;
            // The alternative is used whenever the primary file is missing, without checking that
            // it exists; exec then fails and the dialog shows why.
            File file = new File(sCommand);
            if (!file.exists()) {
                // take the altCommand
                finalCommand = sAltCommand;
            }
            try {
                file = new File(finalCommand);
                file.setExecutable(true, false);
                // The array form passes the path as one argument, so spaces in the directory do
                // not split it.
                Runtime.getRuntime().exec(new String[] { finalCommand });
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }
            return null;
        }
      });
    } catch( Exception ex){
      JOptionPane.showMessageDialog(null, ex.getMessage());
    }
    }   
  @Override
  public void init() {
    // Launching from init runs the command once, when the applet loads.
    launchLocalEye();
  }
}
