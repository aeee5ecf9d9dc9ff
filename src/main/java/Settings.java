/*
 * Keeps integer options by name in a static table that is filled from the record store on the
 * first getInt or putInt. The table is written back only when save runs, so putInt changes stay in
 * memory until then. Record 1 holds a count followed by that many name and value pairs, in the
 * layout both load and save use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
* The options, kept by name in the record store "oilrig.setup"
*/

public class Settings
{

	public static Hashtable values;

	// Read the saved options
	public static void load()
	{
		// The table is replaced before reading, so an empty store or a failed read leaves it
		// empty, and getInt then returns its defaults.
		values = new Hashtable();
		try
		{
			RecordStore store = RecordStore.openRecordStore("oilrig.setup", true);
			if (store.getNumRecords() != 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int count = in.readInt(); count > 0; count--)
					values.put(in.readUTF(), new Integer(in.readInt()));
			}
			store.closeRecordStore();
		}
		catch (Exception e) {}
	}

	public static int getInt(String name, int defaultValue)
	{
		if (values == null) load();
		Integer value = (Integer) values.get(name);
		return (value == null) ? defaultValue : value.intValue();
	}

	public static void putInt(String name, int value)
	{
		if (values == null) load();
		values.put(name, new Integer(value));
	}

	// Write all options into the first record
	public static void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements(); )
			{
				String name = (String) e.nextElement();
				out.writeUTF(name);
				out.writeInt(((Integer) values.get(name)).intValue());
			}
			byte[] buffer = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("oilrig.setup", true);
			// The first save adds the store's first record, which gets ID 1; later saves overwrite
			// that record.
			if (store.getNumRecords() == 0) store.addRecord(buffer, 0, buffer.length);
			else store.setRecord(1, buffer, 0, buffer.length);
			store.closeRecordStore();
		}
		catch (Exception e) {}
	}

}
