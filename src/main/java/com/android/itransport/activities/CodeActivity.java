/*
 * Runs a screen where the user types a numeric code on an on-screen keypad or scans a barcode, and
 * passes the result to a background service through the ICodeService remote interface. onCreate
 * starts and binds that service, and codeService becomes usable only once
 * RemoteServiceConnection.onServiceConnected has run. Keypad state (code, enteringcode,
 * enteringCode) and the status views are static, so they outlive one activity instance; onCreate
 * uses them to rebuild the keypad as it was. Status text lives in GlobalViewText and
 * GlobalVariables and is copied to the views when RefreshScreen posts viewRefreshRunable. onResume
 * reads the configured function and the CloseApp/StandbyApp flags to switch to another activity,
 * finish, or shut the service down.
 */
package com.android.itransport.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.itransport.IntentIntegrator;
import com.android.itransport.IntentResult;
import com.android.itransport.aidl.interfaces.ICodeService;
import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.Base64;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

/**
 * The static fields below are shared by every instance of this activity, so a recreated activity
 * picks up the code being typed and the bound service.
 */
public class CodeActivity extends Activity  {
	
	/**
	 * Assigned in RemoteServiceConnection.onServiceConnected and set to null in
	 * onServiceDisconnected; used by the Send key and by onActivityResult to forward codes and
	 * barcodes.
	 */
	private static ICodeService codeService;
	
	/**
	 * Static view references are reassigned on each onCreate, so viewRefreshRunable always writes
	 * to the views of the most recently created instance.
	 */
	private static TextView tvCommunicatie = null;
	private static TextView tvResponse = null;
	private static TextView tvDebug = null;
	private static TextView tvError = null;
	
	private static ProgressBar progressBar = null;
	
	/**
	 * Non-null means a bind is active; bindService and releaseService check it so the activity
	 * binds at most once and unbinds at most once.
	 */
	private static RemoteServiceConnection serviceConnection = null;
	
	/**
	 * code holds only the digits to send, while enteringcode holds the same digits behind a
	 * two-character "> " prefix for display; this is why the trimming checks test length() > 2.
	 */
	private static String code="";
	private static String enteringcode="> ";
	/**
	 * True while the keypad is shown; onCreate reads it to restore the keypad or the Code/Scan
	 * view.
	 */
	private static boolean enteringCode = false;
	
	private Button btCode = null;
	private Button btScan = null;
	
	private Button btOne = null;
	private Button btTwo = null;
	private Button btThree = null;
	private Button btFour = null;
	private Button btFive = null;
	private Button btSix = null;
	private Button btSeven = null;
	private Button btEight = null;
	private Button btNine = null;
	private Button btZero = null;
	private ImageButton btCancel = null;
	private Button btSend = null;
	
	private Button bt111 = null;
	private Button bt121 = null;
	private Button bt122 = null;
	private Button bt115 = null;
	
	 /**
	  * Reassigned each time the settings menu item is chosen.
	  */
	 private AlertDialog.Builder alert;

	    	
	/**
	 * Raises the refresh flag that onResume clears again when the activity returns to the
	 * foreground.
	 */
	public void onPause() {
		super.onPause();
 		viewRefreshInterupt = true;
	}
	

	   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code);
        

        // GlobalVariables is initialised before anything below reads GlobalVariables or
        // GlobalViewText.
        GlobalVariables.Initialize(getApplicationContext());
       	
        RelativeLayout scrollview1 = (RelativeLayout)findViewById(R.id.scrollView1);
        
        // References to layout items
       	Resources res =getResources();
        Drawable background;
        
        TextView tvEnteringCodee = (TextView)findViewById(R.id.tvEnteringCode);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        tvError = (TextView)findViewById(R.id.tvError);
        tvResponse = (TextView)findViewById(R.id.tvResponse);
        tvDebug = (TextView)findViewById(R.id.tvDebug);
        tvCommunicatie = (TextView)findViewById(R.id.tvCommunicatieTijd);
 
        // Start and bind the CodeService
        startService();
        // The service is both started and bound, so it keeps running after releaseService unbinds
        // it, until stopService is called.
        bindService();
        
        // With readAgain false, the XML defaults are written only if they have not been applied
        // before, so values the user saved are kept; Settings is then built from these preferences
        // before anything reads it.
        PreferenceManager.setDefaultValues(this,R.xml.preferences, false);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        GlobalVariables.Settings = new ITransportSettings(sharedpreferences);
        
     
        // A background setting of 1, 2 or 3 picks the matching drawable, and any other value falls
        // back to the first one.
        if(GlobalVariables.Settings.getBackground() == 1) {
            background = res.getDrawable(R.drawable.welkom);
        } else if(GlobalVariables.Settings.getBackground() == 2) {
            background = res.getDrawable(R.drawable.welkom2);
        } else if(GlobalVariables.Settings.getBackground() == 3) {
            background = res.getDrawable(R.drawable.welkom3);
        }  else {
        	background = res.getDrawable(R.drawable.welkom);
        }
        
        // Set the background to the ScrollView
        scrollview1.setBackgroundDrawable(background);
        
        
        // Each digit button passes its single character to NumberClick, which appends it to both
        // code strings.
        btOne = (Button) findViewById(R.id.btOne);
        btOne.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("1");
            }
        });
        
        btTwo = (Button) findViewById(R.id.btTwo);
        btTwo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("2");
            }
        });
        
        btThree = (Button) findViewById(R.id.btThree);
        btThree.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("3");
            }
        });
        
        btFour = (Button) findViewById(R.id.btFour);
        btFour.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("4");
            }
        });
        
        btFive = (Button) findViewById(R.id.btFive);
        btFive.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("5");
            }
        });
        
        btSix = (Button) findViewById(R.id.btSix);
        btSix.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("6");
            }
        });
        
        btSeven = (Button) findViewById(R.id.btSeven);
        btSeven.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("7");
            }
        });
        
        btEight = (Button) findViewById(R.id.btEight);
        btEight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("8");
            }
        });
        
        btNine = (Button) findViewById(R.id.btNine);
        btNine.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("9");
            }
        });
        
        btZero = (Button) findViewById(R.id.btZero);
        btZero.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("0");
            }
        });
        
        // Cancel works as a backspace; once only the "> " prefix is left, it closes the keypad
        // instead (see NumberClick).
        btCancel = (ImageButton) findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("Cancel");
            }
        });
        
        btSend = (Button) findViewById(R.id.btSend);
        btSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("Send");
            }
        });
        
        // These buttons append a fixed three-digit group in one press.
        bt111 = (Button) findViewById(R.id.bt111);
        bt111.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("111");

            }
        });
        
        bt121 = (Button) findViewById(R.id.bt121);
        bt121.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("121");

            }
        });
        
        bt122 = (Button) findViewById(R.id.bt122);
        bt122.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("122");
            }
        });
        
        bt115 = (Button) findViewById(R.id.bt115);
        bt115.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	NumberClick("115");

            }
        });
        
        btCode = (Button) findViewById(R.id.btCode);
        btCode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	CodeClick();
            }
        });
        
        btScan = (Button) findViewById(R.id.btScan);
        btScan.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	ScanClick();
            }
        });
        
        // MULTIPLY tints the existing button background rather than replacing it.
        btCancel.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        btSend.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        
        // Every button and text view takes its size from the same CharSize setting.
        btOne.setTextSize(GlobalVariables.Settings.getCharSize());
        btTwo.setTextSize(GlobalVariables.Settings.getCharSize());
        btThree.setTextSize(GlobalVariables.Settings.getCharSize());
        btFour.setTextSize(GlobalVariables.Settings.getCharSize());
        btFive.setTextSize(GlobalVariables.Settings.getCharSize());
        btSix.setTextSize(GlobalVariables.Settings.getCharSize());
        btSeven.setTextSize(GlobalVariables.Settings.getCharSize());
        btEight.setTextSize(GlobalVariables.Settings.getCharSize());
        btNine.setTextSize(GlobalVariables.Settings.getCharSize());
        bt111.setTextSize(GlobalVariables.Settings.getCharSize());
        bt121.setTextSize(GlobalVariables.Settings.getCharSize());
        bt122.setTextSize(GlobalVariables.Settings.getCharSize());
        bt115.setTextSize(GlobalVariables.Settings.getCharSize());
        btZero.setTextSize(GlobalVariables.Settings.getCharSize());
        btSend.setTextSize(GlobalVariables.Settings.getCharSize());
        
        tvEnteringCodee.setTextSize(GlobalVariables.Settings.getCharSize());
        tvError.setTextSize(GlobalVariables.Settings.getCharSize());
        tvResponse.setTextSize(GlobalVariables.Settings.getCharSize());
		
        btScan.setTextSize(GlobalVariables.Settings.getCharSize());
        btCode.setTextSize(GlobalVariables.Settings.getCharSize());
        
		// Starts from the last status stored in GlobalViewText, so a recreated screen shows
		// current text before the first RefreshScreen call.
		tvError.setText( GlobalViewText.CodeActivityErrorText);
		tvCommunicatie.setText(GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" + GlobalViewText.CodeActivityRightUnderLastGpsText);
		tvResponse.setText(GlobalViewText.CodeActivityResponseText);
		tvDebug.setText(GlobalViewText.CodeActivityDebugText);
		
		// Restores the keypad view: rows 1–4 and 6 and the entry labels are shown, row 5 is
		// hidden, and Code/Scan are disabled so a second entry cannot start; the else branch is
		// the reverse.
		if(enteringCode == true)
		{
		    TableRow tr1 = (TableRow)findViewById(R.id.tableRow1);
		    TableRow tr2 = (TableRow)findViewById(R.id.tableRow2);
		    TableRow tr3 = (TableRow)findViewById(R.id.tableRow3);
		    TableRow tr4 = (TableRow)findViewById(R.id.tableRow4);
		    TableRow tr5 = (TableRow)findViewById(R.id.tableRow5);
		    TableRow tr6 = (TableRow)findViewById(R.id.tableRow6);
		    TextView tv = (TextView)findViewById(R.id.tvEnterCode);
		    TextView tvEnteringCode = (TextView)findViewById(R.id.tvEnteringCode);
		    Button buttoncode = (Button)findViewById(R.id.btCode);
		    Button buttonscan = (Button)findViewById(R.id.btScan);
		    
		    tr1.setVisibility(View.VISIBLE);
		    tr2.setVisibility(View.VISIBLE);
		    tr3.setVisibility(View.VISIBLE);
		    tr4.setVisibility(View.VISIBLE);
		    tr6.setVisibility(View.VISIBLE);
		    tr5.setVisibility(View.GONE);
		    tv.setVisibility(View.VISIBLE);
		    tvEnteringCode.setVisibility(View.VISIBLE);
		    buttoncode.setEnabled(false);
		    buttonscan.setEnabled(false);
		    // Shows the partly typed code kept in the static field, e.g. "> 12" if "1" and "2"
		    // were pressed before the activity was recreated.
		    tvEnteringCode.setText(enteringcode);

		}
		else {
		    TableRow tr1 = (TableRow)findViewById(R.id.tableRow1);
		    TableRow tr2 = (TableRow)findViewById(R.id.tableRow2);
		    TableRow tr3 = (TableRow)findViewById(R.id.tableRow3);
		    TableRow tr4 = (TableRow)findViewById(R.id.tableRow4);
		    TableRow tr5 = (TableRow)findViewById(R.id.tableRow5);
		    TableRow tr6 = (TableRow)findViewById(R.id.tableRow6);
		    TextView tv = (TextView)findViewById(R.id.tvEnterCode);
		    TextView tvEnteringCode = (TextView)findViewById(R.id.tvEnteringCode);
		    Button buttoncode = (Button)findViewById(R.id.btCode);
		    Button buttonscan = (Button)findViewById(R.id.btScan);
		    
		    tr1.setVisibility(View.GONE);
		    tr2.setVisibility(View.GONE);
		    tr3.setVisibility(View.GONE);
		    tr4.setVisibility(View.GONE);
		    tr6.setVisibility(View.GONE);
		    tr5.setVisibility(View.VISIBLE);
		    tv.setVisibility(View.GONE);
		    tvEnteringCode.setVisibility(View.GONE);
		    buttoncode.setEnabled(true);
		    buttonscan.setEnabled(true);
		    tvEnteringCode.setText(enteringcode);
		    
		}

		
      // The debug line is shown only when the ShowBackgroundInfo setting is on.
      if(GlobalVariables.Settings.getShowBackgroundInfo()) {
        	tvDebug.setText(GlobalViewText.CodeActivityDebugText);
        	tvDebug.setVisibility(TextView.VISIBLE);
        } else {
	        tvDebug.setVisibility(TextView.GONE);
        }
    }
    
    // Creates a menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.menu, menu);
       return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	 final EditText input = new EditText(this);
        // input is created on every menu selection, but only the settings item places it in a
        // dialog.
        switch(item.getItemId()) {
        case R.id.preferences:
            alert = new AlertDialog.Builder(this);

            alert.setTitle("Settings");
            alert.setMessage("Password");    
            
            // A number-only input type limits the password field to digits.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            alert.setView(input);

            

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              Editable value = input.getText();
              
              // The typed value is compared to fixed numeric strings; each match opens a different
              // screen, and any other value only shows a toast.
              if(value.toString().equals("3470")) {
            	// SetPreference is reset before Preferences opens, and the matched value is also
            	// passed to it as the CODE extra.
            	GlobalVariables.SetPreference = 0;   
 	        	Intent settingsActivity = new Intent(CodeActivity.this,Preferences.class);
 	        	settingsActivity.putExtra("CODE","3470");
 	        	startActivity(settingsActivity);
 	        	Toast.makeText(CodeActivity.this, "Here you can change the application settings.", Toast.LENGTH_LONG).show();
              } else if (value.toString().equals("1254")) {
              	Intent mailIntent = new Intent(CodeActivity.this,ExternMailActivity.class);
	        	startActivity(mailIntent);
    
              } else if (value.toString().equals("1255")) {
                	Intent loginIntent = new Intent(CodeActivity.this,ExternLoginActivity.class);
  	        	startActivity(loginIntent);
      
                } else {
	        	Toast.makeText(CodeActivity.this, "Invalid password.", Toast.LENGTH_SHORT).show();
                }
             
              }
            });

            alert.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
              }
            });

            alert.show();
            break;
            // Both flags are cleared before opening the login screen so that, on return, onResume
            // neither shuts down nor finishes this activity because of a leftover flag.
            case R.id.extern:
            	GlobalVariables.CloseApp = false;
            	GlobalVariables.StandbyApp = false;
            	Intent loginActivity = new Intent(this,ExternLoginActivity.class);
            	startActivity(loginActivity);

            	break;
        // Quit unbinds, asks the service to shut down, and stops it; the second releaseService
        // call does nothing because the first already set serviceConnection to null.
        case R.id.quit:
			releaseService();
			BroadcastManager.ShutdownService(getApplicationContext());

			releaseService();
			stopService();
			finish();

            break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
	    }

	    @Override
		protected void onResume() {
	      super.onResume();
	      // Registers this instance as the current activity in shared state.
	      GlobalVariables.CurrentActivity = this;
	      
	      Resources res =getResources();
	      Drawable background;
	      RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.scrollView1);
	      // Settings are reloaded before the background is chosen, so changes made in Preferences
	      // take effect on return.
	      GlobalVariables.RefreshSettings(this);

		 viewRefreshInterupt = false;
	      
	      
	        if(GlobalVariables.Settings.getBackground() == 1) {
	    	 background = res.getDrawable(R.drawable.welkom);

	        } else if(GlobalVariables.Settings.getBackground() == 2) {
	    	 background = res.getDrawable(R.drawable.welkom2);
	        } else if(GlobalVariables.Settings.getBackground() == 3) {
	    	 background = res.getDrawable(R.drawable.welkom3);
	        } else {
	        	background = res.getDrawable(R.drawable.welkom);
	        }

	      backgroundLayout.setBackgroundDrawable(background);
	      
	      // The activity number is set before NewActivity broadcasts, so the broadcast reflects
	      // this screen.
	      GlobalVariables.CurrentActivityNumber = ActivityConstants.ACTIVITY_CODE;
	      BroadcastManager.NewActivity(getApplicationContext());

	      tvResponse.setText(GlobalViewText.CodeActivityResponseText);
	      if(GlobalVariables.Settings.getShowBackgroundInfo()) {
	      	tvDebug.setText(GlobalViewText.CodeActivityDebugText);
	      	tvDebug.setVisibility(TextView.VISIBLE);
	      } else {
		        tvDebug.setVisibility(TextView.GONE);
	      }
	      
	      // Routing by the Function setting: "Button" with CloseApp false opens ButtonActivity;
	      // "Extern" with both flags false opens the login screen; "Extern" with StandbyApp true
	      // clears it and finishes; either value with CloseApp true clears both flags and shuts
	      // the service down. For example, "Extern", CloseApp false, StandbyApp true just
	      // finishes. Any other function keeps this screen.
	      if(GlobalVariables.Settings.getFunction().equals("Button") && GlobalVariables.CloseApp == false) {
	      		startActivity(new Intent(this, ButtonActivity.class));
	      } else if (GlobalVariables.Settings.getFunction().equals("Extern") && GlobalVariables.CloseApp == false &&  GlobalVariables.StandbyApp == false) {
	    	  startActivity(new Intent(this, ExternLoginActivity.class));
	      }  else if (GlobalVariables.Settings.getFunction().equals("Extern") && GlobalVariables.CloseApp == false &&  GlobalVariables.StandbyApp == true) {
	    	  GlobalVariables.StandbyApp = false;
	    	  finish();
	      }  else if((GlobalVariables.Settings.getFunction().equals("Button") || GlobalVariables.Settings.getFunction().equals("Extern")) && GlobalVariables.CloseApp == true) {
	    	  	GlobalVariables.CloseApp = false;
	    	  	GlobalVariables.StandbyApp = false;
	    	  	releaseService();
				BroadcastManager.ShutdownService(getApplicationContext());
		      
				releaseService();
				stopService();
				finish();
	    	  
	      }
	 	 
  }
  
    /**
     * Receives the scan started by ScanClick; parseActivityResult returns null for results that
     * are not from a scan, and those are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    	if (scanResult != null) {
        	if(scanResult.getContents() != null && scanResult.getContents().length() > 0) {
        		// Check if it's a tag-id from ITransport. If thats the case only check the tagid
        		String data = scanResult.getContents();
        		// The placeholder prefix never matches the accepted prefixes, so content without a
        		// '/' always goes to the barcode branch.
        		String prefix = "...";
        	    int firstSlashIndex = data.indexOf('/', 0);
        	    if(firstSlashIndex != -1) {
            		prefix = data.substring(0,firstSlashIndex);
        	    } 
        		// Content with a known prefix is sent as a code without that prefix: "ITr/12345"
        		// gives prefix "ITr" and sends "12345", while "ITransport/" leaves an empty string
        		// and sends nothing.
        		if(prefix.equals("ITransport") || prefix.equals("ITr")) {
        			String actual = data.substring(firstSlashIndex + 1,data.length());
        			if(actual.length() > 0) {
						try {
							codeService.sendCode(actual);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
            		}
    				
    				
        		} else {
            		// Other content is sent only when longer than six characters, Base64-encoded:
            		// a seven-character scan is sent, a six-character one is dropped.
            		if(scanResult.getContents().length() > 6) {

            			String base64 = Base64.encode(data);
						try {
							codeService.sendBarcode(base64);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
            		}
        		}
        	}

        }
    }

    @Override
    protected void onDestroy() {
		// Only unbinds; the started service keeps running.
		super.onDestroy();
		releaseService();
	}

    /**
     * Handles every keypad press: changes code and enteringcode together, updates the entry text,
     * and when setdone is set closes the keypad and clears both strings.
     */
    private void NumberClick(String key)
    {
			boolean setdone = false;
			
    		TextView tvEnteringcode = (TextView)findViewById(R.id.tvEnteringCode);
            ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);  
            
     	    // With digits present, Cancel removes the last character of both strings (e.g. "> 123"
     	    // becomes "> 12", code "12"); with only the prefix left it marks the entry done.
     	    if(key.compareTo("Cancel") == 0) {
    				if(enteringcode.length() > 2) {
    					enteringcode = enteringcode.substring(0, enteringcode.length() - 1);
    					code = code.substring(0, code.length() - 1);
    					tvEnteringcode.setText(enteringcode);
    				} else {
    					setdone = true;
    					enteringcode = "> ";
    					code = "";
    					tvEnteringcode.setText(enteringcode);
    				}

    		}else if(key.compareTo("Send") == 0) {
				// Send shows the progress bar, passes the digits to the service and closes the
				// keypad; a RemoteException is swallowed, so the keypad still closes.
				setdone = true;

    			pb.setVisibility(ProgressBar.VISIBLE);
    			  
    			try {
					codeService.sendCode(code);
				} catch (RemoteException e) {}
    		}else if(key.compareTo("Backspace") == 0) {
				// Same trimming as Cancel, but the keypad stays open when nothing is left to
				// remove.
				if(enteringcode.length() > 2) {
					enteringcode = enteringcode.substring(0, enteringcode.length() - 1);
					code = code.substring(0, code.length() - 1);
					tvEnteringcode.setText(enteringcode);
				}
		    }else if(key.compareTo("115") == 0) {
				enteringcode += "115";
				code += "115";
				tvEnteringcode.setText(enteringcode);
		    }else if(key.compareTo("111") == 0) {
				enteringcode += "111";
				code += "111";
				tvEnteringcode.setText(enteringcode);
		    }else if(key.compareTo("121") == 0) {
				enteringcode += "121";
				code += "121";
				tvEnteringcode.setText(enteringcode);
		    }else if(key.compareTo("122") == 0) {
				enteringcode += "122";
				code += "122";
				tvEnteringcode.setText(enteringcode);
		    } else {
				// Single digits are appended to both strings: code "12" plus "3" gives code "123"
				// and display "> 123".
				enteringcode += key;
				code += key;
				tvEnteringcode.setText(enteringcode);
		    }
		    
		    // Closing the keypad resets enteringCode, shows row 5 again, enables Code/Scan and
		    // empties both strings.
		    if(setdone == true) {
			    TableRow tr1 = (TableRow)findViewById(R.id.tableRow1);
			    TableRow tr2 = (TableRow)findViewById(R.id.tableRow2);
			    TableRow tr3 = (TableRow)findViewById(R.id.tableRow3);
			    TableRow tr4 = (TableRow)findViewById(R.id.tableRow4);
			    TableRow tr5 = (TableRow)findViewById(R.id.tableRow5);
			    TableRow tr6 = (TableRow)findViewById(R.id.tableRow6);
			    TextView tv = (TextView)findViewById(R.id.tvEnterCode);
			    TextView tvEnteringCode = (TextView)findViewById(R.id.tvEnteringCode);
			    Button buttoncode = (Button)findViewById(R.id.btCode);
			    Button buttonscan = (Button)findViewById(R.id.btScan);

			    
			    enteringCode = false;
			    
			    tr1.setVisibility(View.GONE);
			    tr2.setVisibility(View.GONE);
			    tr3.setVisibility(View.GONE);
			    tr4.setVisibility(View.GONE);
			    tr6.setVisibility(View.GONE);
			    tr5.setVisibility(View.VISIBLE);
			    tv.setVisibility(View.GONE);
			    tvEnteringCode.setVisibility(View.GONE);
			    buttoncode.setEnabled(true);
			    buttonscan.setEnabled(true);
				enteringcode = "> ";
				code = "";
				tvEnteringcode.setText(enteringcode);
		    }
			
    }
    
    /**
     * Opens the keypad only after the service has reported itself started; otherwise it just shows
     * a toast.
     */
    private void CodeClick() {
    	if(!GlobalVariables.ServiceStarted) {
			Toast.makeText(CodeActivity.this, "Service not yet available.", Toast.LENGTH_LONG).show();
    	} else {
			    TableRow tr1 = (TableRow)findViewById(R.id.tableRow1);
			    TableRow tr2 = (TableRow)findViewById(R.id.tableRow2);
			    TableRow tr3 = (TableRow)findViewById(R.id.tableRow3);
			    TableRow tr4 = (TableRow)findViewById(R.id.tableRow4);
			    TableRow tr5 = (TableRow)findViewById(R.id.tableRow5);
			    TableRow tr6 = (TableRow)findViewById(R.id.tableRow6);
			    TextView tv = (TextView)findViewById(R.id.tvEnterCode);
			    TextView tvEnteringCode = (TextView)findViewById(R.id.tvEnteringCode);
			    Button buttoncode = (Button)findViewById(R.id.btCode);
			    Button buttonscan = (Button)findViewById(R.id.btScan);

			    // Stored statically so onCreate can reopen the keypad if the activity is recreated
			    // while a code is being typed.
			    enteringCode = true;
	       	    
			    tr1.setVisibility(View.VISIBLE);
			    tr2.setVisibility(View.VISIBLE);
			    tr3.setVisibility(View.VISIBLE);
			    tr4.setVisibility(View.VISIBLE);
			    tr6.setVisibility(View.VISIBLE);
			    tr5.setVisibility(View.GONE);
			    tv.setVisibility(View.VISIBLE);
			    tvEnteringCode.setVisibility(View.VISIBLE);
			    buttoncode.setEnabled(false);
			    buttonscan.setEnabled(false);

    	}
    }
    
    /**
     * Opens the scanner; its result returns through onActivityResult.
     */
    private void ScanClick() {
        IntentIntegrator.initiateScan(this);
    }
    
	/**
	 * Set in onPause and cleared in onResume.
	 */
	private boolean viewRefreshInterupt = false;
	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates the activity
	 * (the main thread), so posted runs update views on the UI thread.
	 */
	final Handler viewRefreshHandler = new Handler();
	final Runnable viewRefreshRunable = new Runnable() {
		public void run() {
			// Generate a new debug text
				Utility.GenerateDebugMessage(getApplicationContext());
	        	tvCommunicatie.setText(GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" + GlobalViewText.CodeActivityRightUnderLastGpsText);
				
				// An empty error text hides the error view; any text shows it.
				if(GlobalViewText.CodeActivityErrorText.length() != 0) {
					tvError.setVisibility(TextView.VISIBLE);
					tvError.setText(GlobalViewText.CodeActivityErrorText);
				} else {
					tvError.setVisibility(TextView.GONE);
					tvError.setText(GlobalViewText.CodeActivityErrorText);
				}
				
					tvResponse.setText(GlobalViewText.CodeActivityResponseText);
				// The progress bar follows the global ShowProgressBar flag, so after Send it stays
				// visible until that flag is cleared and a refresh runs.
				if(GlobalVariables.ShowProgressBar) {
					progressBar.setVisibility(ProgressBar.VISIBLE);
				} else {
					progressBar.setVisibility(ProgressBar.GONE);
				}
				
				
				tvDebug.setText(GlobalViewText.CodeActivityDebugText);
				
			    if(GlobalVariables.Settings.getShowBackgroundInfo()) {
			    	tvDebug.setVisibility(TextView.VISIBLE);
	        } else {
				        tvDebug.setVisibility(TextView.GONE);
	        }
		}
	};
	
	/**
	 * May be called from any thread; it only posts the refresh to the activity's Handler.
	 */
	public void RefreshScreen() {
		viewRefreshHandler.post(viewRefreshRunable);
	}
	

    	
		/**
		 * Starts the service by class name only when it has not reported itself started.
		 */
		private void startService() {
			if (!GlobalVariables.ServiceStarted) {     
				Intent i = new Intent();
            	i.setClassName(this,"com.android.itransport.CodeService");
            	startService(i);
			}
		}
	
		/**
		 * Asks the service to shut down through a broadcast, then stops it, but only while it is
		 * marked as started.
		 */
		private void stopService() {
			if (GlobalVariables.ServiceStarted) {     
				BroadcastManager.ShutdownService(getApplicationContext());
              			Intent i = new Intent();
            	i.setClassName(this,"com.android.itransport.CodeService");
            	stopService(i);
			}
		}
		/**
		 * Binds only when no connection exists, with BIND_AUTO_CREATE so the bind creates the
		 * service if needed.
		 */
		private void bindService() {
		    if (serviceConnection == null) {
		      serviceConnection = new RemoteServiceConnection();
		      Intent i = new Intent();
            	i.setClassName(this,"com.android.itransport.CodeService");
		      bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		    }
		}

    	/**
    	 * Clearing the field after unbinding makes later calls do nothing, which allows quit and
    	 * onResume to call this twice.
    	 */
    	private void releaseService() {
		    if (serviceConnection != null) {
		   	  unbindService(serviceConnection);
		      serviceConnection = null;
		    }
    	}

		/**
		 * Connects the remote binder to the static codeService field.
		 */
		class RemoteServiceConnection implements ServiceConnection {

			// Called when the connection with the service is established
			public void onServiceConnected(ComponentName className, IBinder boundService) {
			     // asInterface turns the raw binder into the ICodeService proxy, after which
			     // NewActivity is broadcast again now that the service is reachable.
			     codeService = ICodeService.Stub.asInterface(boundService);
			     BroadcastManager.NewActivity(getApplicationContext());
			}

			// Called when the connection with the service disconnects unexpectedly
			public void onServiceDisconnected(ComponentName className) {
			    	// On an unexpected disconnect the service is stopped and codeService cleared.
			    	stopService();
			    	codeService = null;
				}
			}


    

}
