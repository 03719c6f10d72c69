package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import core.CoreCanvas;

/**
 * Singleton that reads and writes byte data either to the file system through FileConnection
 * (storage type 1) or to RMS record stores (storage type 2). Writing methods are synchronized on
 * the single instance.
 */
public final class StorageManager {
	private static StorageManager instance;
	public static String rootPath;
	private int chunkSize;
	private int freeSpace = 0;

	/**
	 * Picks the file root, falling back to the first listed root, and measures how much space a
	 * new record store offers. That figure becomes the chunk size used to split large records
	 * across stores.
	 */
	private StorageManager() {
		try {
			// search for directory
			rootPath = System
					.getProperty("fileconn.dir.photos");
			if (rootPath == null) {
				// get root
				rootPath = "file:///" + (String) FileSystemRegistry.listRoots()
						.nextElement();
			}
		} catch (SecurityException e) {
			// Without permission the root stays empty, so type 1 paths become just the name passed
			// in.
			rootPath = "";
		}

		if (freeSpace == 0) {
			RecordStore rms = null;
			try {
				// A temporary store is opened only to query its available size, then closed and
				// deleted again.
				rms = RecordStore.openRecordStore("TEST", true);

				chunkSize = rms.getSizeAvailable();

				freeSpace = chunkSize;
			} catch (RecordStoreException e) {
			} finally {
				try {
					// If opening failed, rms is null here and there is nothing to close.
					if (rms != null)
						rms.closeRecordStore();
					RecordStore.deleteRecordStore("TEST");
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	public static StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	/**
	 * Returns 0 on success, -1 for null data, -22 on any exception, or the new record id for a
	 * plain RMS add. For type 2 with fixLen a failure while storing the chunks also gives -22.
	 */
	public final synchronized int writeData(byte storageType, String type,
			byte[] data, String key, boolean fixLen, boolean updatePath) {
		if (data == null) {
			return -1;
		}

		int error = 0;
		FileConnection fc = null;
		RecordStore rms = null;

		StringBuffer buffer;
		try {
			switch (storageType) {
			case 1:
				buffer = new StringBuffer(rootPath);
				// Append the filename
				buffer.append(type);
				fc = (FileConnection) Connector.open(buffer.toString(),
						Connector.READ_WRITE);

				// check the file existence
				if (!fc.exists()) {
					fc.create();
				}

				// write the data
				if (fc.canWrite()) {
					OutputStream out;

					// Empty data opens at offset 0; otherwise the stream starts at the current
					// file size, so each call appends.
					if (data.length == 0) {
						out = fc.openOutputStream(0);
					} else {
						out = fc.openOutputStream(fc.fileSize());
					}

					out.write(data);

					out.flush();

					out.close();
				}
				break;
			case 2:
				if (fixLen) {
					writeRecords(data, type, key, updatePath);

				} else {
					rms = RecordStore.openRecordStore(type, true);
					// write record
					error = rms.addRecord(data, 0, data.length);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			error = -22;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}

				if (rms != null) {
					rms.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}

		return error;
	}

	/**
	 * Returns the size of an existing regular file, 0 if it is missing or a directory, and -1 if
	 * opening fails. storageType is not used.
	 */
	public final synchronized long getFileSize(byte storageType,
			String fileName) {
		long fileSize = -1;
		FileConnection fc = null;

		try {

			// get filename
			fc = (FileConnection) Connector.open(fileName,
					Connector.READ);

			// check file existence
			if (fc.exists() && !fc.isDirectory()) {
				fileSize = fc.fileSize();
			} else
				fileSize = 0;

		} catch (Exception e) {
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}

			} catch (Exception ex) {
			}
		}
		return fileSize;
	}

	/**
	 * Type 1 deletes the file at name if it exists; type 2 deletes the whole record store named
	 * name. Returns -22 on failure.
	 */
	public final synchronized int deleteData(byte storageType, String name) {
		FileConnection fc = null;
		int error = 0;

		try {

			// Delete the file if it exists
			if (1 == storageType) {
				fc = (FileConnection) Connector.open(name,
						Connector.READ_WRITE);
				if (fc.exists()) {
					fc.delete();
				}
			}
			// Delete the record store
			else if (2 == storageType) {
				RecordStore.deleteRecordStore(name);
			}
		} catch (Exception e) {
			error = -22;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}
			} catch (IOException ex) {
			}
		}

		return error;
	}

	/**
	 * Replaces the content of the file with data. Returns -22 if the platform check answers 0 or
	 * an exception occurs, in which case the data may already be written.
	 */
	public final synchronized int writeFile(String name, byte[] data) {
		if (data == null) {
			return -1;
		}

		int error = 0;
		FileConnection fc = null;
		OutputStream out = null;

		try {
			// get filename
			fc = (FileConnection) Connector.open(name,
					Connector.READ_WRITE);

			// check the file existence
			if (!fc.exists()) {
				fc.create();
			}

			// write the data
			if (fc.canWrite()) {
				fc.truncate(0);
				out = fc.openOutputStream();
				out.write(data);
				out.flush();
				if (0 == CoreCanvas.canvas.platform
						.checkPermission("javax.microedition.io.Connector.file.write")) {
					error = -22;
				}
			}
		} catch (SecurityException e) {
			// A SecurityException also shows a dialog with the given text before returning -22.
			Dialogs.dialog
					.show("Security Error!! Permissions are set to not allowed.\n To use this feature select quit and goto Options- Appliction access- Data access- Add and edit data- Select ask every time",
							"Continue", "Quit", CoreCanvas.canvas.getWidth() - 60,
							(byte) 3);

			error = -22;
		} catch (Exception e) {
			error = -22;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (fc != null) {
					fc.close();
				}
			} catch (IOException ex) {
			}
		}

		return error;
	}

	/**
	 * The store name is matched case-insensitively against the existing stores before it is
	 * opened. Returns null if no such store exists or reading fails.
	 */
	public final synchronized byte[] readRecord(String type,
			int recordPointer, boolean fixLen) {
		byte[] data = null;
		RecordStore rms = null;
		ByteArrayInputStream bais;
		DataInputStream dis;
		int lenAll = 0, startIndex = 0;
		boolean more = true;
		byte[] chunk;
		String storeName = type;
		String storeNames[] = RecordStore.listRecordStores();
		// no record stores exist at all
		if (storeNames == null) {
			return null;
		}
		boolean typeavailable = false;
		for (int k = 0; k < storeNames.length; k++) {
			if (type.equalsIgnoreCase(storeNames[k])) {
				typeavailable = true;
				break;
			}
		}

		if (typeavailable == false) {
			return null;
		}

		try {
			// A chained record holds: total length (first chunk only), a more flag, the chunk
			// length, the chunk bytes, and, if more is set, the UTF name of the next store. The
			// same recordPointer is read in every store of the chain.
			if (fixLen) {
				// each chunk names the store holding the next chunk
				while (more) {

					// Each pass closes the store of the pass before and opens the next. The last one is
					// closed in finally.
					if (rms != null)
						rms.closeRecordStore();
					rms = RecordStore.openRecordStore(storeName, false);
					bais = new ByteArrayInputStream(
							rms.getRecord(recordPointer));

					dis = new DataInputStream(bais);

					if (lenAll == 0) {
						lenAll = dis.readInt();
						data = new byte[lenAll];
					}

					more = dis.readBoolean();
					chunk = new byte[dis.readInt()];

					// A single read may return fewer bytes than requested; the copy still uses the
					// full chunk length.
					dis.read(chunk);
					System.arraycopy(chunk, 0, data, startIndex, chunk.length);
					if (more) {
						storeName = dis.readUTF();
						startIndex += chunk.length;
					}
				}
			} else {
				rms = RecordStore.openRecordStore(type, false);
				data = rms.getRecord(recordPointer);
			}
		} catch (IOException ex) {
			data = null;
		} catch (RecordStoreException ex) {
			data = null;
		} finally {
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
			} catch (RecordStoreException ex2) {
			}
		}

		return data;

	}

	/**
	 * Returns false when no store matches or when listing throws, for example when it returns
	 * null.
	 */
	public final synchronized boolean recordStoreExists(String storeName) {
		boolean found = false;

		try {
			String rmsNames[] = RecordStore.listRecordStores();
			int length = rmsNames.length;
			for (int i = 0; i < length; i++) {
				if (rmsNames[i].equalsIgnoreCase(storeName)) {
					return true;
				}
			}

		} catch (Exception ex) {
			found = false;
		}
		return found;
	}

	/**
	 * Returns null for a missing, empty, unreadable or directory file, or after any error. An
	 * OutOfMemoryError triggers a gc and also yields null.
	 */
	public final synchronized byte[] readFile(String name) {
		byte[] data = null;
		FileConnection fc = null;
		InputStream is = null;
		int fs;

		try {

			// get filename
			fc = (FileConnection) Connector.open(name,
					Connector.READ);

			// check the file existence and permissions
			if (fc.canRead() && !fc.isDirectory()) {
				// read data
				fs = (int) fc.fileSize();
				if (fs > 0) {
					is = fc.openInputStream();
					data = new byte[fs];
					// The buffer is read until it is full.
					new DataInputStream(is).readFully(data);

					is.close();
				}

			}

		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Throwable e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fc != null) {
					fc.close();
				}
			} catch (IOException ex) {
			}
		}

		return data;
	}

	public final synchronized boolean fileExists(String path) {
		boolean exists = true;

		if (path == null) {
			return false;
		}

		FileConnection fc = null;
		try {
			// get filename
			fc = (FileConnection) Connector.open(path,
					Connector.READ);

			// check the file existence
			exists = fc.exists();

		} catch (Exception e) {
			exists = false;
		} finally {
			try {
				if (fc != null) {
					fc.close();
				}

			} catch (IOException ex) {
			}
		}
		return exists;
	}

	/**
	 * Splits data into chunks of at most chunkSize. Chunk i goes to store storeName_i, and store 0
	 * is storeName itself. findOrCreateSlot decides between adding new chains (1) and overwriting
	 * an existing slot (2).
	 */
	private void writeRecords(byte[] data, String storeName, String keyName,
			boolean updatePath) throws Exception {
		try {
			RecordStore rms = null;
			int totallength = data.length;
			// Each chunk leaves 100 bytes of the measured size for its headers.
			int read_size = this.chunkSize - 100;
			int offset = 0;
			String chunkStoreName = storeName;
			boolean more = true;
			ByteArrayOutputStream baos = new ExposedByteArrayStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int type[] = new int[1];
			int rec_no = findOrCreateSlot(storeName, keyName, type, updatePath,
					totallength);
			int methodType = type[0];

			if (data.length < read_size) {
				read_size = data.length;
				more = false;
			}
			switch (methodType) {
			case 1:
				dos.writeInt(data.length);
				// Example: with chunkSize 1000 and 2500 bytes, lastChunk is 2, so chunks of 900,
				// 900 and 700 go to storeName, storeName_1 and storeName_2.
				int lastChunk = data.length / (this.chunkSize - 100);
				for (int i = 0; i <= lastChunk; i++) {
					if (i > 0) {
						chunkStoreName = (new StringBuffer()).append(storeName)
								.append("_").append(i).toString();
					}
					dos.writeBoolean(more);
					dos.writeInt(read_size);
					dos.write(data, offset, read_size);
					if (more) {
						dos.writeUTF((new StringBuffer()).append(storeName)
								.append("_").append(i + 1).toString());
					}
					rms = RecordStore.openRecordStore(chunkStoreName, true);
					// Every store of the chain holds its chunk under the id of the first one, which
					// readRecord reads in each of them.
					while (i > 0 && rms.getNextRecordID() < rec_no) {
						rms.addRecord(new byte[0], 0, 0);
					}
					rec_no = rms.addRecord(baos.toByteArray(), 0, baos.size());

					offset += read_size;
					totallength -= read_size;
					if (totallength < read_size) {
						read_size = totallength;
						totallength = 0;
						more = false;
					}
					// The length is written into baos only before the first chunk, so only the
					// first chunk carries it. This matches what readRecord expects.
					baos.reset();
					// dos is closed but still reused in later passes; the underlying byte stream
					// keeps accepting writes.
					dos.close();
					rms.closeRecordStore();
				}

				break;
			case 2:
				dos.writeInt(data.length);
				rms = RecordStore.openRecordStore(chunkStoreName, false);
				dos.writeBoolean(more);
				dos.writeInt(read_size);
				dos.write(data, 0, read_size);
				if (more) {
					dos.writeUTF((new StringBuffer()).append(chunkStoreName)
							.append("_").append(1).toString());
				}

				// Type 2 overwrites the existing record rec_no in the base store with the first
				// chunk.
				rms.setRecord(rec_no, baos.toByteArray(), 0, baos.toByteArray().length);

				totallength -= read_size;
				offset += read_size;
				// Chunks after the first also use chunkSize minus 100.
				int next_read_size = this.chunkSize - 100;
				int lastNextChunk = totallength / next_read_size;
				rms.closeRecordStore();
				if (more) {
					if (totallength < next_read_size) {
						next_read_size = totallength;
						more = false;
					}
					for (int i = 0; i <= lastNextChunk; i++) {
						baos = new ExposedByteArrayStream();
						dos = new DataOutputStream(baos);
						chunkStoreName = (new StringBuffer()).append(storeName)
								.append("_").append(i + 1).toString();
						dos.writeBoolean(more);
						dos.writeInt(next_read_size);
						dos.write(data, offset, next_read_size);
						if (more) {
							dos.writeUTF((new StringBuffer()).append(storeName)
									.append("_").append(i + 2).toString());
						}
						rms = RecordStore.openRecordStore(chunkStoreName, true);
						// The chunk replaces record rec_no, which readRecord reads in every store
						// of the chain.
						while (rms.getNextRecordID() <= rec_no) {
							rms.addRecord(new byte[0], 0, 0);
						}
						rms.setRecord(rec_no, baos.toByteArray(), 0, baos.size());

						offset += next_read_size;
						totallength -= next_read_size;
						if (totallength < next_read_size) {
							next_read_size = totallength;
							totallength = 0;
							more = false;
						}
						dos.close();
						baos.close();
						// Each pass starts new streams, so the dropped ones are not used again.
						baos = null;
						dos = null;
						rms.closeRecordStore();
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Replaces record recNo in an existing store. Returns -11 on failure. clean, option and bulk
	 * are not used.
	 */
	public final int updateRecord(String storeName, byte[] data, int recNo,
			boolean clean, String option, boolean bulk) {
		RecordStore rms = null;
		int error = 0;

		try {
			rms = RecordStore.openRecordStore(storeName, false);
			// write record
			rms.setRecord(recNo, data, 0, data.length);

		} catch (Exception e) {
			error = -11;
		} finally {
			try {

				if (null != rms) {
					rms.closeRecordStore();
				}
			} catch (RecordStoreException e) {
			}
		}

		return error;
	}

	/**
	 * Record 1 of the store is an index string of entries of the form name=recNo separated by ';'.
	 * The method returns the slot for keyName, and sets type[0] to 2 for an existing entry or
	 * 1 for a new one. The rewritten index is saved before returning, except when an existing
	 * entry is found.
	 */
	private int findOrCreateSlot(String storeName, String keyName,
			int[] type, boolean updatePath, int sizeNeeded) {
		int recNo = 0;
		byte[] data = null;
		RecordStore rms = null;

		String rmsContent = null;
		StringBuffer buffer = new StringBuffer();
		StringBuffer pathName = new StringBuffer();

		int remainingSpace = 0;
		try {
			rms = RecordStore.openRecordStore(storeName, true);

			// get the free space
			if (rms.getNumRecords() > 0) {
				data = rms.getRecord(1);
				// The free space is the chunk size minus what the store already uses, and is never
				// negative.
				remainingSpace = chunkSize - rms.getSize();
				if (remainingSpace <= 0) {
					remainingSpace = 0;
				}
			}

			if (data != null) {
				// get the record content from the byte
				rmsContent = new String(data, 0, data.length).trim();
				buffer.append(rmsContent);
				buffer.append(';');
			}

			/* check content in the record */
			if (rmsContent == null) {
				/* no record available */
				if (updatePath) {
					if (CoreCanvas.canvas.basePath == null) {
						CoreCanvas.canvas.currentPath = keyName;
					}
				}
				// The first entry gets record 2, because the index itself will become record 1.
				recNo = 2;
				type[0] = 1;
				buffer.append(keyName);
				buffer.append('=');
				buffer.append(recNo);
			} else {

				// check the key name
				if (updatePath) {
					// update current path

					if (CoreCanvas.canvas.basePath != null) {
						pathName.append(CoreCanvas.canvas.basePath);
						pathName.append('/');
						pathName.append(keyName);
						CoreCanvas.canvas.currentPath = pathName.toString();
					} else if (CoreCanvas.canvas.basePath == null) {
						CoreCanvas.canvas.currentPath = keyName;
					}
				}
				pathName.delete(0, pathName.length());
				pathName.append(keyName);
				pathName.append('=');
				String searchStr = pathName.toString();
				// The name must start an entry, so a name that ends with another name does not
				// match it.
				int index = (";" + rmsContent).indexOf(";" + searchStr);
				if (index != -1) {
					/* file found */
					String entryStr = null;

					if (rmsContent.indexOf(';') != -1) {
						int end = rmsContent.indexOf(';', index
								+ searchStr.length());
						if (-1 == end) {
							end = rmsContent.length();
						}
						entryStr = rmsContent.substring(index, end);
					} else
						entryStr = rmsContent;

					String allotedSlotStr = entryStr.substring(entryStr
							.lastIndexOf('=') + 1);

					if (allotedSlotStr.indexOf(';') != -1) {
						allotedSlotStr = allotedSlotStr.substring(0,
								allotedSlotStr.indexOf(';'));
					}

					// get the record number
					recNo = Integer.parseInt(allotedSlotStr);
					type[0] = 2;
					return recNo;
				} else {
					/* Add a new record */
					String firstSlotStr = null;

					// Only the value of the first entry is parsed here, which fails if that value
					// is not numeric.
					int fileNamePos = rmsContent.indexOf('=');

					if (rmsContent.indexOf(';') != -1) {
						firstSlotStr = rmsContent.substring(
								fileNamePos + 1, rmsContent.indexOf(';'));

					} else {
						firstSlotStr = rmsContent
								.substring(fileNamePos + 1);
					}

					int firstSlot = Integer
							.parseInt(firstSlotStr);

					/*
					 * the sync table drops its oldest records when the new
					 * data does not fit
					 */
					if (storeName.equalsIgnoreCase("synctable")) {
						// The new size is larger than the free space, so the oldest entries are
						// deleted until enough room is freed. The rebuilt index keeps only the
						// entries after the last deleted one.
						if (sizeNeeded > remainingSpace) {
							// delete the oldest records
							recNo = trimRecords(rms, rmsContent, sizeNeeded,
									remainingSpace);

							int startSearchIndex = rmsContent
									.indexOf("=" + recNo);
							String startIndexString = "" + recNo;
							searchStr = rmsContent.substring(startSearchIndex
									+ 1 + startIndexString.length());
							if (searchStr.startsWith(";")) {
								searchStr = searchStr.substring(searchStr
										.indexOf(";") + 1);
							}

							buffer.delete(0, buffer.length());

							if (searchStr.length() > 0) {
								buffer.append(searchStr);
								buffer.append(';');
							}
							buffer.append(keyName);
							buffer.append('=');
							// The new slot is numbered one past the highest slot in the old index,
							// which also counts the deleted entries.
							recNo = 1 + maxValueIndex(rmsContent, 1);
							buffer.append(recNo);
							type[0] = 1;
						} else {
							/* need to add a new record */
							recNo = 1 + maxValueIndex(rmsContent, 1);
							type[0] = 1;
							buffer.delete(0, buffer.length());
							buffer.append(rmsContent);
							buffer.append(';');
							buffer.append(keyName);
							buffer.append('=');
							buffer.append(recNo);
						}
					} else {
						/* need to add a new record */
						recNo = 1 + maxValueIndex(rmsContent, 1);
						type[0] = 1;
						buffer.delete(0, buffer.length());
						buffer.append(rmsContent);
						buffer.append(';');
						buffer.append(keyName);
						buffer.append('=');
						buffer.append(recNo);
					}
				}
			}
			/* write the records */
			ByteArrayOutputStream baos = new ExposedByteArrayStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.write(buffer.toString().getBytes());
			if (rmsContent == null) {
				// For a fresh store the return value becomes the id of the index record itself
				// (1), replacing the 2 chosen above.
				recNo = rms.addRecord(baos.toByteArray(), 0, baos.size());
			} else {
				rms.setRecord(1, baos.toByteArray(), 0, baos.size());
			}
			dos.close();
			baos.close();

		} catch (Exception e) {
		} finally {
			try {
				if (rms != null)
					rms.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		return recNo;
	}

	/**
	 * Returns the largest number after '=' across all ';'-separated entries, or -1 for none. which
	 * is not used.
	 */
	private static int maxValueIndex(String recordString, int which) {
		int max = -1;
		String[] allFileRec = CoreCanvas.split(recordString, ";");

		for (int i = 0; i < allFileRec.length; i++) {
			int val = Integer.parseInt(allFileRec[i].substring(allFileRec[i]
					.indexOf('=') + 1));
			if (val > max) {
				max = val;
			}
		}

		return max;
	}

	/**
	 * Deletes records in index order and adds their sizes to the current free space until it
	 * reaches sizeNeeded. Returns the id of the last deleted record, or -1 if the index is empty.
	 */
	private static int trimRecords(RecordStore rms, String rmsContent,
			int sizeNeeded, int currentSizeAv) {
		int freeSize = currentSizeAv;

		int recID = -1;
		String[] allFileRec = CoreCanvas.split(rmsContent, ";");

		try {
			for (int i = 0; i < allFileRec.length; i++) {
				String allotedSlotStr = allFileRec[i].substring(allFileRec[i]
						.lastIndexOf('=') + 1);
				recID = Integer.parseInt(allotedSlotStr);

				freeSize = freeSize + rms.getRecordSize(recID);

				rms.deleteRecord(recID);
				if (freeSize >= sizeNeeded) {
					break;
				}
			}
		} catch (Exception ex) {
		}
		return recID;
	}

	/**
	 * Looks up the entry starting with path followed by '=' in the index record, or takes the first
	 * entry when path is null. Returns its record number, or -1. It also sets the current path and
	 * the user name.
	 */
	public static int loadKeyIndex(String storeName, String path)
	{
		int key = -1;
		RecordStore rms = null;

		byte[] data = null;
		String rmsContent = null;
		StringBuffer buffer = new StringBuffer();
		StringBuffer searchBuffer = null;
		String matchStr = null;

		try 
		{
			rms = RecordStore.openRecordStore(storeName, true);

			if (rms.getNumRecords() > 0) 
			{
				data = rms.getRecord(1);				
			}

			if (data != null) {
				// get the record content from the byte

				rmsContent = new String(data, 0, data.length).trim();
			}

			if (rmsContent != null) {

				// get all the record details
				String[] allRec = CoreCanvas.split(rmsContent, ";");
				if (path != null) {
					searchBuffer = new StringBuffer(path);
					searchBuffer.append('=');

					String searchStr = searchBuffer.toString();

					for (int i = 0; i < allRec.length; i++) {
						if (allRec[i].startsWith(searchStr)) {
							matchStr = allRec[i];
							break;
						}
					}
				} else {
					matchStr = allRec[0];
				}

				if (matchStr != null) {
					String keyStr = matchStr.substring(matchStr.lastIndexOf('=') + 1);
					key = Integer.parseInt(keyStr);

					String entryPath = matchStr.substring(0, matchStr.indexOf('='));

					// Only stores other than synctable get the base path prefix, which may be the
					// text "null" when no base path is set.
					if (!storeName
							.equalsIgnoreCase("synctable")) {
						// prefix the base path
						buffer.append(CoreCanvas.canvas.basePath);
						buffer.append('/');
					}

					buffer.append(entryPath);
					// set the current path
					CoreCanvas.canvas.currentPath = buffer.toString();

					// Prepare the user name from the path
					if (entryPath.indexOf('@') != -1) {
						Session.userName = entryPath.substring(0, entryPath
								.indexOf('@'));
					} else if (entryPath.indexOf("#gm:") != -1) {
						Session.userName = entryPath.substring(0, entryPath
								.indexOf("#gm:"));
					} else {
						Session.userName = entryPath;
					}

				}
			}
		} catch (RecordStoreException e) {
		} finally {
			try {
				if (rms != null) {
					rms.closeRecordStore();
				}
			} catch (RecordStoreException e2) {
			}
		}
		return key;
	}

}
