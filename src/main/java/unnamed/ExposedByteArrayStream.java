package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * <p>The byte array stream that the records are written into.</p>
 *
 */
public class ExposedByteArrayStream extends ByteArrayOutputStream {
}
