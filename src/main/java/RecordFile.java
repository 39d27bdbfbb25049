import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//One saved record in a record store: input reads the saved record, output collects a new one that close() saves
public final class RecordFile
{
	public DataInputStream input;
	public DataOutputStream output;
	private ByteArrayOutputStream bytes;
	private RecordStore store;
	
	public RecordFile(String storeName)
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			// Only record 1 is ever read. A new, empty store leaves input null, so exists() is
			// false.
			if (store.getNumRecords() > 0)
				input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		}
		catch (Exception e) {}
		output = new DataOutputStream(bytes = new ByteArrayOutputStream());
	}
	
	public final boolean exists()
	{
		return input != null;
	}
	
	//writes what output collected, if anything, as the one record and closes the store
	public final void close() throws Exception
	{
		byte[] data = bytes.toByteArray();
		// If nothing was written, the saved record is left as it was.
		if (data.length > 0)
		{
			// Record 1 is overwritten once it exists. In an empty store, addRecord creates it.
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
	}
	
}
