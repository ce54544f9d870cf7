/*
 * Limits the import chooser to directories, so the user can navigate, and to files whose path ends
 * with the expected register file name, which is also the description shown.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class RegisterFileFilter extends FileFilter {
    @Override
    public final boolean accept(File file) {
        if (file.isDirectory()) return true;

        return file.toString().endsWith("MM3-WebAssistantRegister.txt"); //$NON-NLS-1$
    }

    @Override
    public final String getDescription() {
        return "MM3-WebAssistantRegister.txt"; //$NON-NLS-1$
    }

}
