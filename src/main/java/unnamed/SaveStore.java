/*
 * Saves and loads one SaveRecord per record store, naming the store from three profile strings and
 * recordNumber. Both methods open the store through openStore, use record 1 only, and close it in
 * finally. Failures are printed and become null on load or a skipped write on save. The field
 * order written by saveRecord must match the order loadRecord reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore
{
    /**
     * Returns null when opening throws, and both callers check for that before use. A null or
     * empty profile3 becomes "00", so those two inputs name the same store. For example, profiles
     * "a", "b", null and recordNumber 2 give "dcnab002".
     */
    private static RecordStore openStore(final String profile1, final String profile2, String profile3, final String profile4, int recordNumber)
    {
        RecordStore store = null;
    	try
    	{
    		if (null == profile3 || profile3.length() == 0)
    		{
    			profile3 = "00";
    		}
    		if (null != profile4)
    		{
    			int i = profile4.length();
    		}
    		StringBuffer buffer = new StringBuffer();
    		buffer.append("dcn").append(profile1).append(profile2).append(profile3).append(recordNumber);
    		// The first boolean asks for the store to be created when it doesn't exist yet, so the
    		// first save for a new profile still has a store to write to.
    		store = RecordStore.openRecordStore(buffer.toString(), true, 1, true);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        return store;
    }
    
    public static SaveRecord loadRecord(final String profile1, final String profile2, final String profile3, final String profile4, int recordNumber)
    {
        RecordStore store = openStore(profile1, profile2, profile3, profile4, recordNumber);
        if(null == store)
        {
            return null;
        }
        try
        {
            // An empty store means nothing was saved. Returning here still closes the store in
            // finally.
            if(store.getNumRecords() == 0)
            {
            	return null;
            }
            byte[] recordData = null;
            recordData = new byte[store.getRecordSize(1)];
            int nativeSize;
            nativeSize = store.getRecord(1, recordData, 0);
            ByteArrayInputStream inputStream;
            inputStream = new ByteArrayInputStream(recordData, 0, nativeSize);
            DataInputStream dataInput = new DataInputStream(inputStream);
            SaveRecord record;
            record = new SaveRecord();
            record.version = dataInput.readInt();
            // The body is read only when version is below recordNumber and the record is longer
            // than the 4-byte version, which matches the condition saveRecord writes under. With
            // recordNumber 3, a version of 3 gives a record holding only version.
            if(record.version < recordNumber && recordData.length > 4)
            {
                record.score = dataInput.readInt();
                record.name = dataInput.readUTF();
                record.tag = dataInput.readUTF();
                record.note = dataInput.readUTF();
                record.level = dataInput.readInt();
                record.title = dataInput.readUTF();
                record.text = dataInput.readUTF();                
                record.flag = dataInput.readBoolean();
                record.count = dataInput.readInt();                
                record.stamp = dataInput.readLong();
            }
            inputStream.close();
            dataInput.close();
            return record;
        } catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        } finally
        {
            try
            {
                store.closeRecordStore();
            } catch(Exception closeException)
            {
                closeException.printStackTrace();
            }
        }
    }
    public static void saveRecord(final SaveRecord record, final String profile1, final String profile2, final String profile3, final String profile4, int recordNumber)
    {
        RecordStore store = openStore(profile1, profile2, profile3, profile4, recordNumber);
        if(null == store)
        {
            return;
        }
        try
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeInt(record.version);
            // This is the same test loadRecord applies. A null string field makes writeUTF throw a
            // NullPointerException, which is caught below, so nothing is stored.
            if(record.version < recordNumber)
            {
                dataOutputStream.writeInt(record.score);
                dataOutputStream.writeUTF(record.name);
                dataOutputStream.writeUTF(record.tag);
                dataOutputStream.writeUTF(record.note);
                dataOutputStream.writeInt(record.level);
                dataOutputStream.writeUTF(record.title);
                dataOutputStream.writeUTF(record.text);
                dataOutputStream.writeBoolean(record.flag);
                dataOutputStream.writeInt(record.count);
                dataOutputStream.writeLong(record.stamp);
            }
            byte[] data = outputStream.toByteArray();
            // The first save adds record 1 and later saves overwrite it, so this code only ever
            // uses record 1.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
        } catch(Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            try
            {
            	store.closeRecordStore();
            } catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            } catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
        }
    }

		
}
