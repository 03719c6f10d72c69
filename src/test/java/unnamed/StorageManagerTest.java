/*
 * Runs the storage manager against the emulator's file system and record stores and checks files,
 * plain and keyed records, large chunked records and error codes. Type 1 calls take file URLs
 * under rootPath and type 2 calls take record store names, and 0 marks success in most calls.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.FilePermission;
import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;

import core.CoreCanvas;

public class StorageManagerTest {

    private static StorageManager storage;

    @BeforeClass
    public static void startHost() throws Exception {
        // Host.start returns at once when the canvas already exists, so this class shares one host
        // with MainMIDletTest.
        Host.start();
        storage = StorageManager.getInstance();
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data);
    }

    @Test
    public void filesAreAppendedWrittenReadAndDeleted() {
        String url = StorageManager.rootPath + "notes.txt";
        assertEquals(0, storage.getFileSize((byte) 1, url));
        // Writing the same name twice appends: "abc" then "def" reads back as "abcdef", 6 bytes,
        // while writeFile below replaces the whole content.
        assertEquals(0, storage.writeData((byte) 1, "notes.txt", "abc".getBytes(), null, false, false));
        assertEquals(0, storage.writeData((byte) 1, "notes.txt", "def".getBytes(), null, false, false));
        assertEquals("abcdef", text(storage.readFile(url)));
        assertEquals(6, storage.getFileSize((byte) 1, url));
        assertEquals(0, storage.writeFile(url, "XY".getBytes()));
        assertEquals("XY", text(storage.readFile(url)));
        assertTrue(storage.fileExists(url));
        assertEquals(0, storage.deleteData((byte) 1, url));
        assertFalse(storage.fileExists(url));
    }

    @Test
    public void plainRecordsAreAddedReadUpdatedAndDeleted() {
        // Without a key each write adds a record and returns its id, so the second write gets id +
        // 1.
        int id = storage.writeData((byte) 2, "Plain", "one".getBytes(), "k", false, false);
        assertEquals(id + 1, storage.writeData((byte) 2, "Plain", "two".getBytes(), "k", false, false));
        assertEquals("one", text(storage.readRecord("Plain", id, false)));
        assertEquals(0, storage.updateRecord("Plain", "uno".getBytes(), id, false, null, false));
        assertEquals("uno", text(storage.readRecord("Plain", id, false)));
        // The lookup is expected to ignore case, so "pLAIN" finds the store named "Plain".
        assertTrue(storage.recordStoreExists("pLAIN"));
        assertEquals(0, storage.deleteData((byte) 2, "Plain"));
        assertFalse(storage.recordStoreExists("Plain"));
    }

    @Test
    public void keyedRecordsKeepTheirSlots() {
        // Keyed writes return 0 and give each new key its own slot from 2 on: ann 2, bob 3, cy 4;
        // rewriting ann keeps slot 2.
        assertEquals(0, storage.writeData((byte) 2, "users", "A1".getBytes(), "ann@mail", true, false));
        assertEquals(0, storage.writeData((byte) 2, "users", "B1".getBytes(), "bob#gm:7", true, false));
        assertEquals(0, storage.writeData((byte) 2, "users", "Cy".getBytes(), "cy", true, false));
        assertEquals(0, storage.writeData((byte) 2, "users", "A2".getBytes(), "ann@mail", true, false));

        // Loading a key also sets currentPath to basePath, "/" and the key, and Session.userName
        // to the key up to its first '@' or '#'.
        assertEquals(2, StorageManager.loadKeyIndex("users", "ann@mail"));
        assertEquals(CoreCanvas.canvas.basePath + "/ann@mail", CoreCanvas.canvas.currentPath);
        assertEquals("ann", Session.userName);
        assertEquals("A2", text(storage.readRecord("users", 2, true)));
        assertEquals(3, StorageManager.loadKeyIndex("users", "bob#gm:7"));
        assertEquals("bob", Session.userName);
        assertEquals("B1", text(storage.readRecord("users", 3, true)));
        assertEquals(4, StorageManager.loadKeyIndex("users", "cy"));
        assertEquals("cy", Session.userName);
        assertEquals("Cy", text(storage.readRecord("users", 4, true)));

        // A new key takes the next free slot, 5, and leaves slot 2 as it was.
        assertEquals(0, storage.writeData((byte) 2, "users", "N1".getBytes(), "nn@mail", true, false));
        assertEquals(5, StorageManager.loadKeyIndex("users", "nn@mail"));
        assertEquals("A2", text(storage.readRecord("users", 2, true)));
    }

    /**
     * The pattern differs per seed, so a chunk left over from an earlier write fails the array
     * comparison.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    @Test
    public void largeKeyedRecordsAreChainedAcrossStores() {
        // MicroEmulator's file record stores offer 1 MB each, so chunks hold 1 MB less 100 bytes.
        int chunk = 1048576 - 100;
        // This needs three chunks; the later writes shrink the record to two chunks and grow it
        // back to three in the same slot.
        byte[] three = bytes(2 * chunk + 400000, 1);
        assertEquals(0, storage.writeData((byte) 2, "big", three, "doc", true, false));
        assertEquals(2, StorageManager.loadKeyIndex("big", "doc"));
        assertArrayEquals(three, storage.readRecord("big", 2, true));

        byte[] two = bytes(chunk + 500000, 2);
        assertEquals(0, storage.writeData((byte) 2, "big", two, "doc", true, false));
        assertArrayEquals(two, storage.readRecord("big", 2, true));

        byte[] threeAgain = bytes(2 * chunk + 50, 3);
        assertEquals(0, storage.writeData((byte) 2, "big", threeAgain, "doc", true, false));
        assertArrayEquals(threeAgain, storage.readRecord("big", 2, true));

        // Deleting the second store of the chain, "big_2", is expected to make the whole record
        // unreadable.
        assertEquals(0, storage.deleteData((byte) 2, "big_2"));
        assertNull(storage.readRecord("big", 2, true));
    }

    @Test
    public void errorPathsReportFailure() {
        // Null data makes writes fail with -1; a missing store gives null on read, -11 on update
        // and -22 on delete.
        assertEquals(-1, storage.writeData((byte) 1, "none.txt", null, null, false, false));
        assertEquals(-1, storage.writeFile(StorageManager.rootPath + "none.txt", null));
        assertNull(storage.readRecord("missing", 1, false));
        assertEquals(-11, storage.updateRecord("missing", "x".getBytes(), 1, false, null, false));
        assertEquals(-22, storage.deleteData((byte) 2, "missing"));
        assertNull(storage.readFile(StorageManager.rootPath + "none.txt"));
    }

    @Test
    public void refusedFileWriteShowsSecurityDialog() {
        final String url = StorageManager.rootPath + "locked.txt";
        // Refuses only writes to locked.txt.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
                if (perm instanceof FilePermission && perm.getName().endsWith("locked.txt")
                        && perm.getActions().indexOf("write") != -1) {
                    throw new SecurityException(perm.toString());
                }
            }
        });
        try {
            assertEquals(-22, storage.writeFile(url, "x".getBytes()));
        } finally {
            // Reset in finally, so a failed assertion does not leave writes refused for later
            // tests.
            System.setSecurityManager(null);
        }
        // A refused write is expected to show the dialog; removing it afterwards stops it from
        // taking the keys in other tests.
        assertTrue(CoreCanvas.canvas.widgets.contains(Dialogs.dialog));
        CoreCanvas.canvas.widgets.removeElement(Dialogs.dialog);
    }
}
