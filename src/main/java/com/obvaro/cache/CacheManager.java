/*
 * Persists objects with Java serialization, reads them back and deletes them, in files named by
 * appending fileName directly to Configure.getCachePath(). Failures are printed and swallowed, so
 * a read failure or a missing file shows up only as a null result.
 */
package com.obvaro.cache;

import com.obvaro.util.Configure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheManager
{
	public static void writeObject(Object object, String fileName)
	{
		File file = new File(Configure.getCachePath()+fileName);
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file)))
		{
			// The object graph must be Serializable; otherwise writing throws an IOException,
			// which is caught below.
			os.writeObject(object);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static Object readObject(String fileName)
	{
		Object object = null;
		try
		{
			File file = new File(Configure.getCachePath()+fileName);
			if(file.exists())
			{
				try (FileInputStream in = new FileInputStream(file); ObjectInputStream is = new ObjectInputStream(in))
				{
					object = is.readObject();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return object;
	}
	
	public static void deleteObject(String fileName)
	{
		File file = new File(Configure.getCachePath()+fileName);
		if(file.exists())
		{
			file.delete();
		}
	}
}
