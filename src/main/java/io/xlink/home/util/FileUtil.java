/*
 * Prepares a cache directory and reads bundled assets: images, a key=value table and a brand table
 * that maps names to lists of integer codes. addFile sets the shared cachePath field, so code that
 * reads cachePath gets null until addFile has run. The parsers return whatever entries were read
 * before any exception, which is printed rather than thrown.
 */
package io.xlink.home.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import io.xlink.home.model.SmartHomeApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtil
{
	private static final String DISK_CACHE_PATH = "/SmartHome/";

	private static String appDataRoot;

	static public String cachePath;

	public static void addFile()
	{
		// External storage is used only when it is mounted; otherwise the path falls under the
		// app's internal cache directory.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			cachePath = Environment.getExternalStorageDirectory()
					+ DISK_CACHE_PATH;
		}
		else
		{
			cachePath = SmartHomeApplication.context.getCacheDir() + DISK_CACHE_PATH;
		}
		File file = new File(cachePath);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	public static Bitmap getImageFromAssetsFile(Context context,
			String fileName)
	{
		// Stays null when the asset cannot be opened, and BitmapFactory also yields null for data
		// it cannot decode.
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		InputStream is = null;
		try
		{
			is = am.open(fileName.trim());
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		return image;

	}

	public static HashMap<String, String> getAcList(Context contexts)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		try (InputStreamReader inputReader = new InputStreamReader(contexts
				.getResources().getAssets().open("db1.properties")))
		{
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
			{
				// A line without '=' makes a[1] throw, which ends the read with the earlier
				// entries kept; any text after a second '=' is dropped.
				String[] a = (line.split("="));
				map.put(a[0], a[1]);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return map;

	}

	public static HashMap<String, ArrayList<Integer>> getACtype(Context contexts)
	{
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		HashMap<String, ArrayList<Integer>> hashMap = new HashMap<String, ArrayList<Integer>>();
		ArrayList<String> listName = new ArrayList<String>();
		try
		{
			inputReader = new InputStreamReader(contexts.getResources()
					.getAssets().open("brand"));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
			{
				ArrayList<Integer> list = new ArrayList<Integer>();
				// Each line is name---spec, where spec is a comma list of numbers or lo-hi ranges
				// with hi excluded; for example, X---1,5-8 gives [1, 5, 6, 7].
				String[] a = line.split("---");
				String[] b = a[1].split(",");
				if (b.length == 1)
				{
					// With no comma, a lone range such as 3-6 gives [3, 4, 5].
					String[] c = a[1].split("-");
					if (c.length > 1)
					{
						for (int i = Integer.parseInt(c[0]); i < Integer
								.parseInt(c[1]); i++)
						{
							list.add(i);
						}
					}
					else
					{
						list.add(Integer.parseInt(a[1]));
					}

				}
				else
				{
					for (String item : b)
					{
						String[] c = item.split("-");
						if (c.length == 1)
						{
							list.add(Integer.parseInt(item));
						}
						else
						{
							for (int i = Integer.parseInt(c[0]); i < Integer
									.parseInt(c[1]); i++)
							{
								list.add(i);
							}
						}
					}
				}
				listName.add(a[0]);
				// A repeated name replaces the list from its earlier line.
				hashMap.put(a[0], list);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Both readers wrap the same asset stream, which is closed here whether or not parsing
			// succeeded.
			if (inputReader != null)
			{
				try
				{
					inputReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (bufReader != null)
			{
				try
				{
					bufReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return hashMap;
	}
}
