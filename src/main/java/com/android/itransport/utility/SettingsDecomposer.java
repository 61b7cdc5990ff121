/*
 * Parses one settings string of "Key=value;" pairs into fields that getters return later. A fresh
 * instance holds empty strings and zeros. setSettings reads the keys in a fixed order, and each
 * search starts where the previous value began, so the keys must appear in that order.
 * settingsFound reports whether FontSize was reached.
 */
package com.android.itransport.utility;

public class SettingsDecomposer
{
	
	
	private String pagerNumber ="";	
	private String dateBlock ="";
	private String function = "";
	private int retrieve0 = 0;
	private int retrieve1 = 0;
	private int retrieve2 = 0;
	private int retrieve3 = 0;
	private int sendGPS = 0;
	private int tasksShown = 0;	
	private int fontSize = 0;
    private boolean settingsFound = false;
	
	public SettingsDecomposer()
	{
		pagerNumber ="";
		dateBlock ="";
		function = "";
		retrieve0 = 0;
		retrieve1 = 0;
		retrieve2 = 0;
		retrieve3 = 0;
		sendGPS = 0;
		tasksShown = 0;
		fontSize = 0;
        settingsFound = false;
	}
	
	/**
	 * An empty string leaves every field as it was. For example, with "PagerNumber=12;…", findpos
	 * becomes 0 + 12 = 12 and endpos becomes 14, so pagerNumber is "12".
	 */
	public void setSettings(String Settings)
	{
        if(Settings.length() != 0)
        {


            //Bepalen character waar gesplits moet worden
            int findpos = 0;
            int endpos = 0;


            findpos  = Settings.indexOf("PagerNumber=", findpos) + "PagerNumber=".length();
            // Each value ends at the next ';'. If none follows, endpos is -1 and substring throws
            // StringIndexOutOfBoundsException.
            endpos = Settings.indexOf(";", findpos);
            pagerNumber = Settings.substring(findpos, endpos);

            findpos = Settings.indexOf("DateBlock=", findpos) + "DateBlock=".length();
            endpos = Settings.indexOf(";", findpos);
            dateBlock = Settings.substring(findpos, endpos);

            findpos = Settings.indexOf("Function=", findpos) + "Function=".length();
            endpos = Settings.indexOf(";", findpos);
            function = Settings.substring(findpos, endpos);

            findpos = Settings.indexOf("Retrieve0=", findpos) + "Retrieve0=".length();
            endpos = Settings.indexOf(";", findpos);
            // A non-numeric value throws NumberFormatException. Fields already assigned keep their
            // new values, and later fields keep their old ones.
            retrieve0 = Integer.parseInt(Settings.substring(findpos, endpos));

            findpos = Settings.indexOf("Retrieve1=", findpos) + "Retrieve1=".length();
            endpos = Settings.indexOf(";", findpos);
            retrieve1 = Integer.parseInt(Settings.substring(findpos, endpos));

            findpos = Settings.indexOf("Retrieve2=", findpos) + "Retrieve2=".length();
            endpos = Settings.indexOf(";", findpos);
            retrieve2 = Integer.parseInt(Settings.substring(findpos, endpos));

            findpos = Settings.indexOf("Retrieve3=", findpos) + "Retrieve3=".length();
            endpos = Settings.indexOf(";", findpos);
            retrieve3 = Integer.parseInt(Settings.substring(findpos, endpos));

            findpos = Settings.indexOf("SendGPS=", findpos) + "SendGPS=".length();
            endpos = Settings.indexOf(";", findpos);
            sendGPS = Integer.parseInt(Settings.substring(findpos, endpos));

            findpos = Settings.indexOf("TasksShown=", findpos) + "TasksShown=".length();
            endpos = Settings.indexOf(";", findpos);
            tasksShown = Integer.parseInt(Settings.substring(findpos, endpos));

            // The position is kept so the code can check whether FontSize exists. After the
            // earlier keys it can never be 0, so "> 0" means found.
            int fontSizePos = Settings.indexOf("FontSize=", findpos);
            findpos = fontSizePos + "FontSize=".length();
            endpos = Settings.indexOf(";", findpos);
            // Without FontSize= nothing is read here, and settingsFound stays false.
            if (fontSizePos > 0)
                fontSize = Integer.parseInt(Settings.substring(findpos, endpos));

            if (fontSizePos > 0)
            {
                settingsFound = true;
            }
        }
	}

	public String getPagerNumber()
	{
		return pagerNumber;
	}

	public String getDateBlock()
	{
		return dateBlock;
	}

	public String getFunction()
	{
		return function;
	}

	public int getRetrieve0()
	{
		return retrieve0;
	}

	public int getRetrieve1()
	{
		return retrieve1;
	}
	
	public int getRetrieve2()
	{
		return retrieve2;
	}
	
	public int getRetrieve3()
	{
		return retrieve3;
	}

	public int getSendGPS()
	{
		return sendGPS;
	}

	public int getTasksShown()
	{
		return tasksShown;
	}

	public int getFontSize()
	{
		return fontSize;
	}

    /**
     * True only after a parse that reached FontSize; later failed parses do not reset it.
     */
    public boolean settingsFound()
    {
        return settingsFound;
    }
}
