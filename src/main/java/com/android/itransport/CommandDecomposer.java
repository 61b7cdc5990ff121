/*
 * Splits a server reply into display text and a short code, then uses the code to choose the wait
 * before the next retrieval and an attention tone. SetVervoertjes fills the fields that the wait
 * and tone methods read, so it must run first. waitForVervoertjes blocks on this object's monitor
 * until its time passes or endWaitForVervoertjes notifies it.
 */
package com.android.itransport;

import android.media.MediaPlayer;

import com.android.itransport.aidl.parcelables.ITransportSettings;

import java.io.IOException;

public class CommandDecomposer 
{
	/**
	 * Set by GetWaitTime to the retrieval level it chose: 0 to 3, or 9999 for code X.
	 */
	public int Retrieve;
	private String code;
	private String tekst;
	private MediaPlayer player = null;
	private boolean codesend;
	private int ringtone;
	
	public CommandDecomposer(){
		this.Retrieve = 0;
		this.codesend = false;
		this.player = null;
		this.ringtone=99;
		this.code="";
		this.tekst="";
	}
	
	
	/**
	 * Segments between '#' signs alternate text, code, text, starting with text, and a code counts
	 * only when a '#' closes it. Example: "Hi#SG#there" gives tekst "Hithere", code "SG" and
	 * ringtone 1, while "Hi#SG" gives tekst "HiSG".
	 */
	public void SetVervoertjes(String srvOutput)
	{
		int PoundPos=-1,LastPos=-1;
		boolean CodeGefound=false;
		
		if (srvOutput.length()!=0)
		{
			this.tekst="";this.code="";this.ringtone=99;
			while ((PoundPos=srvOutput.indexOf('#',LastPos+1))!=-1)
			{
				if (CodeGefound==true)
				{
					this.code=srvOutput.substring(LastPos+1,PoundPos);
					SetRingtone();
				}	
				else
				{
					this.tekst+=srvOutput.substring(LastPos+1,PoundPos);
					// Each closed text segment resets this to 3, so the last closed segment
					// decides the tone.
					this.ringtone=3; // standard tekst!
				}
				if (CodeGefound)
					CodeGefound=false;
				else
					CodeGefound=true;
				LastPos=PoundPos;
			}
			tekst+=srvOutput.substring(LastPos+1);
		}
	}
	
	public String getTekst()
	{
		return this.tekst;
	}
	/**
	 * The code's first letter picks the setting: S, T and O read retrieve 3, 1 and 2, X means 24
	 * hours, and anything else or an empty code reads retrieve 0. Example: code "TG" with a
	 * retrieve1 of 30 returns 30000.
	 */
	public int GetWaitTime(ITransportSettings currentITSetting)
	{
			int WaitTime;
			WaitTime=currentITSetting.getRetrieve0();
			this.Retrieve=0;
			
			if (this.code.length()>0)
			{
				char retrieval=Character.toUpperCase(this.code.charAt(0));
			    switch(retrieval)
			    {
			    	case 'S':
			    		WaitTime=currentITSetting.getRetrieve3();
			    		this.Retrieve=3;
			    		break;
			    	case 'T':
			    		WaitTime=currentITSetting.getRetrieve1();
			    		this.Retrieve=1;
			    		break;
			    	case 'O':
			    		WaitTime=currentITSetting.getRetrieve2();
			    		this.Retrieve=2;
			    		break;
			    	case 'X':
			    		this.Retrieve=9999;
			    		WaitTime=24*60*60; // 24 uur, in seconds
			    		
			    	default:
			    		break;
			    }
			}
			// Zero or less becomes one second, since wait(0) would block until notified.
			if (WaitTime<=0)
			   WaitTime=1;
			WaitTime=WaitTime*1000;  // seconds to milliseconds!
			return WaitTime;
	}

	private void PlayMessageTone()
	{
		playAttention("/audio/att1.mid");
	}
	
	public void WaitForMessageTone()
	{   		
	   long totalmsec=0;
	   
	   PlayMessageTone(); 
	   totalmsec=player.getDuration();
	   if (totalmsec!=-1)
		 try 
		 {
			Thread.sleep(totalmsec);
		 } 
		 catch (InterruptedException ie) 
		 {
			ie.printStackTrace();
		 }
	}
	public void PlayErrorTone()
	{   		
		playAttention("/audio/att3.mid");	
	}
	
	private void SetRingtone()
	{
		if (this.code.length()>1)
		{
			char ringcode=Character.toUpperCase(this.code.charAt(1));
		    switch(ringcode)
		    {
		    	case 'G':
		    		this.ringtone=1; // groen gezind bericht
		    		break;
		    	case 'S':
		    		this.ringtone=2; // schakel gezind bericht
		    		break;
		    	default:
		    		break;
		    }
		}
	}
	public int getRingtone()
	{
		return this.ringtone;
	}
	
	/**
	 * Reads the same second letter as SetRingtone: G plays att1, S plays att2, and anything else
	 * plays nothing.
	 */
	public void playRingTone()
	{
		if (this.code.length()>1)
		{
			char ringcode=Character.toUpperCase(this.code.charAt(1));
		    switch(ringcode)
		    {
		    	case 'G':
		    		PlayMessageTone();
		    		break;
		    	case 'S':
		    		playAttention("/audio/att2.mid");
		    		break;
		    	default:
		    		break;
		    }
		}
	}

	/**
	 * Waits the code's time unless woken early. Each endWaitForVervoertjes call seen adds a wait
	 * of retrieve0 seconds, at least one, and a call made before the wait starts also adds one.
	 */
	public synchronized void waitForVervoertjes(ITransportSettings currentITSetting) throws InterruptedException 
	{
		wait(GetWaitTime(currentITSetting));
		while (codesend==true)
		{
			codesend=false;
			wait(Math.max(currentITSetting.getRetrieve0(),1)*1000);
		}	
	}

	public synchronized void endWaitForVervoertjes() 
	{
		codesend=true;
		notify();
	}
	
	/**
	 * Any earlier player is released and dropped first, so only one tone plays at a time.
	 */
	private synchronized void playAttention(String MusicLocation) 
	{
		if (player!=null)
		{
			player.release(); 
			player=null;
		}
		try 
		{
			this.player =new MediaPlayer();
			this.player.setDataSource(MusicLocation);
			this.player.prepare(); 
			player.setVolume(100,100);
			this.player.start();
		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();			
		}
		catch (IllegalArgumentException me) 
		{
			me.printStackTrace();
		}
	}
}
