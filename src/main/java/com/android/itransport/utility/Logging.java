package com.android.itransport.utility;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Logging
{
	public static int AmountVervoertjesReceived = 0;
	public static int AmountVervoertjesSent = 0;
	public static int AmountHandheldResponseSent = 0;
	public static int AmountGpsLocationsSent = 0;
	public static int AmountPushMessagesReceived = 0;
	
	
	/**
	 * While this flag is set, AddLog drops its message instead of waiting, and LogOutput returns
	 * an empty string. Both methods are synchronized, so threads check and set it in turn.
	 */
	private static boolean logListLock = false;
	private static boolean logListLoopRunning = false;

	
	/**
	 * Insertion order makes the first key the oldest entry. Two logs in the same millisecond share
	 * a Date key, so the second replaces the first's text.
	 */
	private static Map<Date, String> logList = new LinkedHashMap<Date, String>();
	

	public static synchronized void AddLog(String tag, String msgToLog)
	{

		Date LogMoment = new Date();
		String logMessage = "[" + tag + "] " + msgToLog;
		if (logListLock == false)
		{
			logListLock = true;
			if (logListLoopRunning == false)
			{
				logList.put(LogMoment, logMessage);
				
				//Controleren of de list 30 items bevat
				//Zo ja, dan het eerste record verwijderen
				if (logList.size() == 30)
				{
					// Removing the oldest entry right after the 30th put leaves 29 entries once
					// AddLog returns.
					Set<Map.Entry<Date, String>> mapValues = logList.entrySet();
					int maplength = mapValues.size();

					Map.Entry[] entries = new Map.Entry[maplength];
					mapValues.toArray(entries);
					logList.remove(entries[0].getKey());
				}
			}
			logListLock = false;
		}

	}

	public static synchronized String LogOutput()
	{
		String output = "";

		if (logListLock == false)
		{
			logListLock = true;
			if (logList.isEmpty() == false)
			{
				logListLoopRunning = true;
				for (Date logEntryDate : logList.keySet())
				{
					// Fields are not zero-padded: 9:05:03 prints as [9:5:3].
					output += "[" + Integer.toString(logEntryDate.getHours()) + ":" + Integer.toString(logEntryDate.getMinutes()) + ":"
							+ Integer.toString(logEntryDate.getSeconds()) + "]"
							+ logList.get(logEntryDate) + "\n";
				}

				logListLoopRunning = false;
			}
			logListLock = false;
		}
		return output;
	}

	public static void AppendLog(Context context, String text)
	{
		File path = context.getExternalFilesDir(null);

		//Bepaal bestandsnaam
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so one is added for the calendar month. There is one file
		// per day, appended to across runs.
		String filename = "itransport-" + Integer.toString(now.get(Calendar.DAY_OF_MONTH)) + "-" + Integer.toString(now.get(Calendar.MONTH) + 1) + "-" + Integer.toString(now.get(Calendar.YEAR)) + ".log";

		File logfile = new File(path, filename);

		if (!logfile.exists())
		{
			try
			{
				logfile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		//BufferedWriter for performance, true to set append to file flag; closed also when a write fails
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logfile, true)))
		{
			buf.append(text);
			buf.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
