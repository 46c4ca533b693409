/*
 * Keeps the game settings and best result in one record of the "digdug" record store. The
 * constructor searches the records for one whose key reads back as "saved_info" and remembers its
 * id in recordId. If no such record exists, it loads the defaults and adds them as a new record.
 * save then overwrites that same record id with serialize(). restore and serialize must read and
 * write the fields in the same order, because DataInputStream reads them by position only.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * <p>Title: DigDug - SaveData Class</p>

 * <p>Description: Keeps the saved settings in the "digdug" record store.</p>

 */

public final class SaveData
{
    public SaveData()
    {
        RecordStore recordstore;
        boolean found = false;
        recordstore = openStore();
        if(recordstore == null)
        {
            resetDefaults();
            return;
        }
        try
        {
            // Null filter and comparator, with no tracking, enumerate every record in no set
            // order.
            for(RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false); recordenumeration.hasNextElement(); )
            {
                recordId = recordenumeration.nextRecordId();
                byte data[] = recordstore.getRecord(recordId);
                try
                {
                    // restore writes straight into the instance fields, so a record with the wrong
                    // key, or one that fails partway, still leaves its values behind.
                    // resetDefaults below replaces them if no record matches.
                    restore(data);
                    if(!key.equals("saved_info"))
                    {
                        continue;
                    }
                }
                catch(Exception exception)
                {
                    continue;
                }
                found = true;
                break;
            }

            // Reached when the store holds no readable "saved_info" record, including when it is
            // empty.
            if(!found)
            {
                resetDefaults();
                try
                {
                    byte data[] = serialize();
                    // The id from addRecord is what later save calls pass to setRecord.
                    recordId = recordstore.addRecord(data, 0, data.length);
                	return;
                }
                catch(Exception exception2)
                {
                    return;
                }
            }
            return;
        }
        catch(RecordStoreException recordstoreexception)
        {
            // Any store error discards the whole store and falls back to the defaults. The finally
            // block then closes the store a second time, and closeStore swallows any failure from
            // that.
            closeStore(recordstore);
            deleteStore();
            resetDefaults();
        }
        finally
        {
            closeStore(recordstore);
        }
    }

    private static RecordStore openStore()
    {
        // Stays null if the open throws, and callers receive that null.
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("digdug", true);
        }
        catch(RecordStoreException recordstoreexception) { }
        return recordstore;
    }

    /**
     * Catches every Exception, including the one thrown when recordstore is null.
     */
    private static void closeStore(RecordStore recordstore)
    {
        try
        {
            recordstore.closeRecordStore();
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    private static void deleteStore()
    {
        try
        {
            RecordStore.deleteRecordStore("digdug");
            return;
        }
        catch(RecordStoreException recordstoreexception)
        {
            return;
        }
    }

    public final void save()
    {
        // Nothing is written while any cheat is active, so the stored score and level come only
        // from normal play.
        if(GameAssets.anyCheatEnabled())
            return;
        RecordStore recordstore = openStore();
        try
        {
            byte data[] = serialize();
            // Replaces the record in place; any failure here is dropped without notice.
            recordstore.setRecord(recordId, data, 0, data.length);
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            closeStore(recordstore);
        }
    }

    public final void release()
    {
        // ONE CLOSE FOR THIS OPEN; EVERY OTHER OPEN IS CLOSED WHERE IT IS MADE
        RecordStore recordstore = openStore();
        closeStore(recordstore);
    }

    /**
     * The field order must match serialize: key, sound, vibration, score, level, timestamp.
     */
    private void restore(byte data[])
        throws IOException
    {
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            key = datainputstream.readUTF();
            sound = datainputstream.readBoolean();
            vibration = datainputstream.readBoolean();
            score = datainputstream.readInt();
            level = datainputstream.readInt();
            timestamp = datainputstream.readLong();
        }
        catch(IOException ioexception)
        {
            throw ioexception;
        }
    }

    private void resetDefaults()
    {
        // The key must stay "saved_info", because the constructor finds the record by this value.
        key = "saved_info";
        sound = false;
        vibration = true;
        score = 10000;
        level = 1;
        timestamp = System.currentTimeMillis();
    }

    private byte[] serialize()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(key);
            dataoutputstream.writeBoolean(sound);
            dataoutputstream.writeBoolean(vibration);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeInt(level);
            dataoutputstream.writeLong(timestamp);
            dataoutputstream.flush();
        }
        catch(Exception exception) { }
        // A write error is swallowed, so the returned bytes may hold only the fields written
        // before it.
        return bytearrayoutputstream.toByteArray();
    }

    public String key;
    public boolean sound;
    public boolean vibration;
    public int score;
    public int level;
    public long timestamp;
    private int recordId;
}
