import javax.microedition.rms.RecordStore;

/**
 * Static score and name table kept in one 275-byte record: bytes 0-9 hold the encoded score, byte
 * 10 its checksum, then 11 names of 12 chars at 2 bytes each (11 + 264 = 275).
 */
public class HighScores
{

    // Number of slots used for writing out information
    public static final int slotCount = 11;
    
    // Whether record store could _not_ be opened (non-existant, unreadable, etc.)
    public static boolean storeMissing;

    // Player's score
    public static int score;

    // Each player's name (all padded to 12 characters)
    public static String names[];
        
    // Clear all scores and reload record (changes slot/scores arrays)
    public static void reset()
    {
        // Defaults are set first, so they stay in place whenever load() fails or finds no record.
        score = 0;
        names = new String[slotCount];
        for (int i=0; i<slotCount; i++) names[i] = "            ";

        // Attempt to load from record store
        load();
    }
    
    // Return player name without the padding
    public static String getName() { return names[10].trim(); }
    /**
     * Slot 10 holds the player's own name; only slots 0-9 form the top-ten list used by contains()
     * and add().
     */
    public static void setName(String name) { names[10] = padName(name); }
    private static void clearName() { names[10] = "            "; }

    // Pad the player name with spaces to 12 characters
    private static String padName(String name)
    {
        while (name.length() < 12) name += ' ';
        // Names of 12 or more chars come back unchanged, but save() writes only the first 12 chars
        // of each.
        return name;
    }
    // Return whether the given guy is in the top ten
    public static boolean contains(String name)
    {
        // Entries are stored padded, so the argument is padded the same way before comparing.
        name = padName(name);
        for (int i=0; i<10; i++)
        {
            if (name.compareTo(names[i]) == 0) return true;
        }
        
        // Entry not found, so guy not in top ten
        return false;
    }
    
    // Add entry
    public static void add(String name)
    {   	        
        // Padding here is idempotent with the padding done again inside contains().
        name = padName(name);

        // Don't bother if already in list
        if (contains(name)) return;
        
        // Grab next available slot
        int slot = 0;
        while ((slot < 10) && (names[slot].compareTo("            ") != 0)) slot++;

        // No free slot left
        if (slot == 10) return;

        // Set guy up
        names[slot] = name;
    }
        
    // Read slots/scores objects from record store
    public static boolean load()
    {
        storeMissing = false;

        // Attempt to open record store
        RecordStore store;
        try
        {
            // Passing true creates the store if absent, so storeMissing is set only when opening
            // itself throws.
            store = RecordStore.openRecordStore("Kiloo.oilrig.hs", true);
        }
        catch (Exception e)
        {
            // Could not be opened -- default would have already set in slots/scores
            storeMissing = true;
            return false;
        }

        // Only one record (the first one) if any
        int records = 0;
        try
        {
        	records = store.getNumRecords();
        }
        catch (Exception e)
        {
            return false;
        }
        if (records != 0)
        {
            // Open the record
            byte buffer[] = new byte[275];
            try
            {
                // RMS record IDs start at 1; a record longer than 275 bytes makes getRecord throw
                // and return false.
                store.getRecord(1, buffer, 0);
            }
            catch (Exception e)
            {
                return false;
            }
            
            // Check the checksum and invalidate score if it does not match
            if ((byte)(buffer[0]+buffer[1]+buffer[2]+buffer[3]+buffer[4]+buffer[5]+buffer[6]+buffer[7]+buffer[8]+buffer[9]) == buffer[10])
            {
            	// Each digit was stored multiplied by a fixed factor (see save), so integer
            	// division recovers it.
            	int s = buffer[0]/7;
                score = s * 1000000000;
                s = buffer[1]/10;
                score += s * 100000000;
                s = buffer[2]/9;
                score += s * 10000000;
                s = buffer[3]/7;
                score += s * 1000000;
                s = buffer[4]/3;
                score += s * 100000;
                s = buffer[5]/5;
                score += s * 10000;
                s = buffer[6]/7;
                score += s * 1000;
                s = buffer[7]/2;
                score += s * 100;
                s = buffer[8]/8;
                score += s * 10;
                s = buffer[9]/3;
                score += s;
            }
            else
            {
            	// A bad checksum drops only the score; names are still read below.
            	score = 0;
            }
            
            // Read the slot names
            try
            {
            	// Read rest of buffer
                int j = 11;
                for (int i=0; i<11; i++)
                {
                    StringBuffer data = new StringBuffer("            ");
                    for (int k=0; k<12; k++)
                    {
                        // Only the low byte is tested, so any char whose low byte is 0 loads as a
                        // space.
                        if (buffer[j] != 0)
                        {
                        	// Chars are stored low byte first, as written by save().
                        	data.setCharAt(k, (char) ((buffer[j] & 0xff) | ((buffer[j+1] & 0xff) << 8)));
                        }
                        else
                        {
                        	data.setCharAt(k, ' ');
                        }
                        j += 2;
                    }
                    names[i] = data.toString();
                }
                System.gc();
                
            }
            catch (Exception e) {}
        }

        // Close the store
        try
        {
        	store.closeRecordStore();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    // Save slots/scores objects into record store
    public static boolean save()
    {
        // Attempt to open record store
        RecordStore store;
        try
        {
            store = RecordStore.openRecordStore("Kiloo.oilrig.hs", true);
        }
        catch (Exception e)
        {
            // Could not be opened
            return false;
        }

        // Write slots/scores into buffer
        byte buffer[] = new byte[275];
        
        // 'Encode' score and verify
        int s = score;
        // Each decimal digit gets its own factor (7,10,9,7,3,5,7,2,8,3); e.g. score 1234 gives
        // bytes 6-9 = 7, 4, 24, 12. The largest product, 9*10 = 90, fits a byte.
        buffer[0] = (byte) ((s / 1000000000) * 7);
        s = s % 1000000000;
        buffer[1] = (byte) ((s / 100000000) * 10);
        s = s % 100000000;
        buffer[2] = (byte) ((s / 10000000) * 9);
        s = s % 10000000;
        buffer[3] = (byte) ((s / 1000000) * 7);
        s = s % 1000000;
        buffer[4] = (byte) ((s / 100000) * 3);
        s = s % 100000;
        buffer[5] = (byte) ((s / 10000) * 5);
        s = s % 10000;
        buffer[6] = (byte) ((s / 1000) * 7);
        s = s % 1000;
        buffer[7] = (byte) ((s / 100) * 2);
        s = s % 100;
        buffer[8] = (byte) ((s / 10) * 8 );
        buffer[9] = (byte) ((s % 10) * 3);
        // The checksum is the byte-truncated sum, so overflow wraps identically here and in
        // load(); for 1234 it is 47.
        buffer[10] = (byte) (buffer[0]+buffer[1]+buffer[2]+buffer[3]+buffer[4]+buffer[5]+buffer[6]+buffer[7]+buffer[8]+buffer[9]);

        // Write the slot names
    	int j = 11;
        for (int i=0; i<11; i++)
        {
            for (int k=0; k<12; k++)
            {
            	char data = names[i].charAt(k);
                // Each char is split into two bytes, low byte written first.
                byte upper = (byte) (0x000000ff & (data >> 8));
                buffer[j++] = (byte) (0x000000ff & data);
                buffer[j++] = upper;
            }
        }

        // Save the record
        int records = 0;
        try
        {
        	records = store.getNumRecords();
        }
        catch (Exception e)
        {
            return false;
        }
        // Only the case of exactly one record overwrites record 1; any other count appends a
        // record, while load() always reads record 1.
        if (records == 1)
        {
            try
            {
                // A record already exists, so overwrite it
                store.setRecord(1, buffer, 0, buffer.length);
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else
        {
            try
            {
                // No record exists, so add a new one (must be slot #1)
                store.addRecord(buffer, 0, buffer.length);
            }
            catch (Exception e)
            {
                return false;
            }
        }
        
        // Close the store
        try
        {
        	store.closeRecordStore();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
}
