package unnamed;

import java.io.File;
import java.nio.file.Files;

import org.microemu.app.Headless;

import core.CoreCanvas;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, with its files and
 * record stores under a temporary home.
 */
final class Host {

    static void start() throws Exception {
        // Each test class calls this. Once the MIDlet has built its canvas, the host is not
        // started a second time.
        if (CoreCanvas.canvas == null) {
            File home = Files.createTempDirectory("host").toFile();
            // Set before the host starts, so that its files and record stores go under the
            // temporary home.
            System.setProperty("user.home", home.getPath());
            Headless.main(new String[] { "--appclassloader", "system",
                    "--impl", "org.microemu.cldc.file.FileSystem", "--rms",
                    "file", "unnamed.MainMIDlet" });
        }
    }
}
