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
        boolean flag = false;
        recordstore = openStore();
        if(recordstore == null)
        {
            resetDefaults();
            return;
        }
        try
        {
            for(RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false); recordenumeration.hasNextElement(); )
            {
                recordId = recordenumeration.nextRecordId();
                byte abyte0[] = recordstore.getRecord(recordId);
                try
                {
                    restore(abyte0);
                    if(!key.equals("saved_info"))
                    {
                        (new StringBuffer()).append(key).append(" != ").append("saved_info").toString();
                        continue;
                    }
                }
                catch(Exception exception)
                {
                    continue;
                }
                flag = true;
	            (new StringBuffer()).append("Loaded Record #").append(recordId).toString();
                break;
            }

            if(!flag)
            {
                resetDefaults();
                try
                {
                    byte abyte1[] = serialize();
                    recordId = recordstore.addRecord(abyte1, 0, abyte1.length);
	            (new StringBuffer()).append("Created record at ").append(recordId).toString();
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
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("digdug", true);
            (new StringBuffer()).append("RecordStore has ").append(recordstore.getNumRecords()).append(" records").toString();
        }
        catch(RecordStoreException recordstoreexception) { }
        return recordstore;
    }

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
        if(GameAssets.anyCheatEnabled())
            return;
        RecordStore recordstore = openStore();
        try
        {
            byte abyte0[] = serialize();
            recordstore.setRecord(recordId, abyte0, 0, abyte0.length);
            (new StringBuffer()).append(getClass().toString()).append(" was saved to #").append(recordId).toString();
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

    private void restore(byte abyte0[])
        throws IOException
    {
        try
        {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            key = datainputstream.readUTF();
            sound = datainputstream.readBoolean();
            music = datainputstream.readBoolean();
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
        key = "saved_info";
        sound = false;
        music = true;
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
            dataoutputstream.writeBoolean(music);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeInt(level);
            dataoutputstream.writeLong(timestamp);
            dataoutputstream.flush();
        }
        catch(Exception exception) { }
        return bytearrayoutputstream.toByteArray();
    }

    public String key;
    public boolean sound;
    public boolean music;
    public int score;
    public int level;
    public long timestamp;
    private int recordId;
}
