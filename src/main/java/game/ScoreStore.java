/*
 * Stores integer scores in an MIDP record store, each as one four-byte int in its own record.
 * Score index i lives at record ID i+1 because record IDs start at 1. resetScores creates the
 * records; readScore and saveScore read and overwrite them. Every exception is caught and ignored,
 * so a failed read returns 0.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore
{
	RecordStore store = null;
	private String recordName = "GAMESCORE";

	public ScoreStore()
	{
		try
		{
			store = RecordStore.openRecordStore(recordName, true);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Adds new records instead of replacing old ones, so calling it on a store that already holds
	 * records puts the new ones after them.
	 */
	public final void resetScores(int scores)
	{
		int[] scoreValues = new int[scores];

		for (int i = 0; i < scoreValues.length; ++i)
		{
			scoreValues[i] = 0;
		}

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < scoreValues.length; i++)
			{
				dos.writeInt(scoreValues[i]);
				dos.flush();

				byte[] data = baos.toByteArray();
				store.addRecord(data, 0, data.length);
				baos.reset();
			}

			baos.close();
			dos.close();
		}
		catch (Exception e)
		{
		}
	}

	public final int readScore(int indexOffset)
	{
		int record = 0;

		try
		{
			// Only the first four bytes of this buffer are read, as one int.
			byte data[] = new byte[50];
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			store.getRecord(1 + indexOffset, data, 0);

			record = dis.readInt();

			bais.reset();
			bais.close();
			dis.close();
		}
		catch (Exception e)
		{
		}

		return (record);
	}

	public final void saveScore(int value, int recordId)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(value);
			dos.flush();

			byte[] data = baos.toByteArray();

			// setRecord needs the record to exist already, so resetScores must have created it; if
			// it is missing, the exception is ignored and nothing is saved.
			store.setRecord(1 + recordId, data, 0, data.length);

			baos.reset();
			baos.close();
			dos.close();
		}
		catch (Exception e)
		{
		}
	}
}
