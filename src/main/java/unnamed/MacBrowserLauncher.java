/*
 * Mac browser strategy: URLs open through MRJFileUtils, and a custom program is launched with the
 * system open command.
 */
package unnamed;

import com.apple.mrj.MRJFileUtils;

import java.io.IOException;

final class MacBrowserLauncher extends BrowserStrategy
   {
     @Override
     public final void openUri(String s)
     {
       try {
         if ((s.startsWith("file://")) && (s.indexOf(' ') != -1)) {
           int l = s.length();
           StringBuffer sb = new StringBuffer(l + 3);
           for (int i = 0; i < l; i++) {
             char c = s.charAt(i);
             if (c == ' ')
               sb.append("%20");
             else
               sb.append(c);
           }
           s = sb.toString();
         }

         MRJFileUtils.openURL(s);
       }
       catch (IOException localIOException) {
       }
     }

     @Override
     final void execCommand(String[] command) {
       String path = command[1];
       if (path.startsWith("file://"))
         path = path.substring(7);
       ProcessRunner runner = new ProcessRunner(new String[] { "open", "-a", command[0], path });
       runner.start();
     }
   }
