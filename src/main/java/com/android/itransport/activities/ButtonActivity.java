package com.android.itransport.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.itransport.async.AppActionWS;
import com.android.itransport.async.GetAppActions;
import com.android.itransport.classes.AppAction;
import com.android.itransport.classes.AppAction.AppActionOption;
import com.android.itransport.classes.AppActionDescription;
import com.android.itransport.classes.AppActionListViewAdapter;
import com.android.itransport.classes.AppActionWSRequest;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.InfoToast;
import com.android.itransport.constants.ActionTypeConstants;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.TickerViewManager;
import com.android.itransport.utility.Utility;
import com.velraria.itransport3.R;

import java.util.ArrayList;

public class ButtonActivity extends Activity
{
	/**
	 * Static, so one binding is shared by every instance of this activity. bindService only binds
	 * while it is null and releaseService sets it back to null.
	 */
	private static RemoteServiceConnection serviceConnection = null;
    
	private PowerManager.WakeLock wakeLock;
	private AlertDialog.Builder alert;

	private RelativeLayout rlButtonActivity;
	private TextView tvTopRSS;
	private TextView tvQuestion;
	private EditText etInput;
	private ImageButton ibLanguage;
	private Context thisContext;
	
	private Button btCancel;
	private Button btSend;

	private ArrayList<AppAction> appActions;
	
	private boolean appActionsUpdating = false;
	private int maxButtons = 0;
	private String deviceName = "Device";
	private String pagerNumber = "";
	
	TickerViewManager tickerViewManager = null;
	KeyguardLock lock;
	
	private int maxinput=0;

	
	private final BroadcastReceiver appActionsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				
			String action = intent.getAction();
			if (action.equals("com.android.itransport.broadcast.ACTION_NEWAPPACTIONS"))
			{
				// While this flag is true, refreshScreen does nothing, so the grid is never drawn
				// from a half-filled list.
				appActionsUpdating = true;
				
				//Copy the values from the loaded app actions to a new NEW object so we can change the data without influencing the REAL data
				appActions.clear();
				// Each entry is cloned so that selecting options changes only this screen's copy.
				// If an action is selected, the selection is moved to the clone with the same id,
				// so it survives a reload. If that id is no longer loaded, the selection keeps
				// pointing at the old object.
				for (AppAction aa : GlobalVariables.LoadedAppActions) 
				{
					AppAction appaction = aa.clone();
					appActions.add(appaction);
					if (GlobalVariables.SelectedAppAction != null && GlobalVariables.SelectedAppAction.getId() == appaction.getId())
						GlobalVariables.SelectedAppAction = appaction;
				}
				
				
				appActionsUpdating = false;
				
				refreshScreen(thisContext);
			}
			
			
			// Started again here because the service may have come up after onResume already
			// requested the data.
			if (action.equals("com.android.itransport.broadcast.ACTION_SERVICESTARTED"))
			{
				//If the user doesnt use push we have to start the periodic timer to get the data
				if (!GlobalVariables.Settings.usePush()) BroadcastManager.SendStartButtonTimer(getApplicationContext());
				
				//Retrieve the new info 
				new GetAppActions(ButtonActivity.this).execute();
			}
		}
	};
	private int countdownTillDefaultScreenCount = 30;
	private boolean countdownTillDefaultScreenRunning=false;
	private final Handler countdownTillDefaultScreenHandler = new Handler();
	/**
	 * Ticks once a second while countdownTillDefaultScreenRunning is true. Starting from 30, the
	 * count reaches 0 on the 30th tick and the 31st tick (about 31 s) clears the selection and
	 * redraws the grid. Setting the flag to false stops the chain at the next tick.
	 */
	private final Runnable  countdownTillDefaultScreenRunnable =  new Runnable()
	{
		public void run()
		{
			// The count is checked before the running flag, so a count already at 0 clears the
			// selection even when the countdown was stopped.
			if (countdownTillDefaultScreenCount<=0)
			{
				GlobalVariables.SelectedAppAction = null;
				countdownTillDefaultScreenRunning = false;
				refreshScreen(thisContext);
			}
			else
			if (countdownTillDefaultScreenRunning==true)
			{
				
				countdownTillDefaultScreenCount--;
				countdownTillDefaultScreenHandler.postDelayed(countdownTillDefaultScreenRunnable, 1000);}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		//Keep the device awake while the buttons are shown
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		IntentFilter filter = new IntentFilter();
        thisContext= getBaseContext();

        // A full wake lock keeps the screen on at full brightness from each resume until the
        // pause.
        wakeLock = powerManager.newWakeLock(
              PowerManager.FULL_WAKE_LOCK, "iTransportButtonWakeLock");

        //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Set view
		setContentView(R.layout.buttonactivity);
		
		//Bind service into activity
		bindService();
		
		//Create receiver so the activity knows when there are new app actions or service has started
		filter.addAction("com.android.itransport.broadcast.ACTION_NEWAPPACTIONS");
		filter.addAction("com.android.itransport.broadcast.ACTION_SERVICESTARTED");
 	    // Registered on the application context, so delivery is tied to the application, not to
 	    // this activity's lifecycle; onDestroy unregisters it.
 	    getApplicationContext().registerReceiver(appActionsReceiver, filter);

 	    //Initialize the TickerViewManager
 	    tickerViewManager = new TickerViewManager();
 	    
 	    //Initialize the AppActions
 	    appActions = new ArrayList<AppAction>();
 	    
 	    //Find the main layout of this activity
		rlButtonActivity = (RelativeLayout) findViewById(R.id.rlButtonActivity);
 	    //Find the TextView that is going to be the rss top bar
		tvTopRSS = (TextView) findViewById(R.id.tvTopRSS);
		
		//Find the TextView for inputbuttons
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		
		//Find the EditText field for inputbuttons inputbuttons
		etInput = (EditText) findViewById(R.id.etInput);
		
		//Find ImageButton Language
		ibLanguage = (ImageButton) findViewById(R.id.ibLaguage);
		ibLanguage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switches between language 0, which uses the primary names, and language 1, which
				// uses the alternate names, then redraws.
				if (GlobalVariables.AppActionLanguage == 0) GlobalVariables.AppActionLanguage = 1;
				else GlobalVariables.AppActionLanguage = 0;
				
				refreshScreen(thisContext);
			}
		});
		
 	    //Find the cancel button
		btCancel = (Button) findViewById(R.id.btCancel);
		
 	    //Find the send button
		btSend = (Button) findViewById(R.id.btSend);
		
		// These are shown here, but refreshScreen hides them again when no action is selected.
		btCancel.setVisibility(View.VISIBLE);
		btSend.setVisibility(View.VISIBLE);
		
		btCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (GlobalVariables.SelectedAppAction != null)
				{
					//Set all options to not selected
					for (AppAction.AppActionOption option : GlobalVariables.SelectedAppAction.getAppActionOptions()) option.setSelected(false);
				}
				
				countdownTillDefaultScreenRunning = false;
				// Reset so that the next selection gets the full 30 ticks. A tick that is already
				// pending is removed, so a selection within the second starts the only chain.
				countdownTillDefaultScreenHandler.removeCallbacks(countdownTillDefaultScreenRunnable);
				countdownTillDefaultScreenCount = 30;
				GlobalVariables.SelectedAppAction = null;
				tvQuestion.setVisibility(View.INVISIBLE);
				etInput.setVisibility(View.INVISIBLE);
				refreshScreen(thisContext);
			}
		});
		btSend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Make a new ArrayList for the AppActionDescriptions
				ArrayList<AppActionDescription> array = new ArrayList<AppActionDescription>();
				//Pack the ArrayList internal in the object
				AppActionWSRequest request = new AppActionWSRequest();
				//A AppActionDescription object to hold the data
				AppActionDescription desc = new AppActionDescription();
				//This string will hold the text that describes an AppAction when it is send. If you select an AppAction, it text will be shown briefly in a toast
				String returnValue = "";

				//Are we  dealing with a NORMAL or DETERMINISTIC button?
				if (GlobalVariables.SelectedAppAction != null)
				{
					// Type 0 is a list of selectable options, type 1 is a confirmation, and type 2
					// is a numeric input. Type 3 only opens a URL from the grid and never reaches
					// Send.
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.OPTIONLIST)
					{
						//Checks all the AppActionOption of the AppAction, if it is selected add it to a new ArrayList that will be send
						for (AppActionOption appactionoption : GlobalVariables.SelectedAppAction.getAppActionOptions())
						{
							// Every option is deselected after this pass, whether it was sent or
							// not. When no option was selected, nothing is sent and no toast is
							// shown.
							if (appactionoption.isSelected())
							{
								//With this we add all the selected AppActionOptions and we put them into a ArrayList and send then all at once
								
								//Make a new AppActionDescription and fill it
								desc = new AppActionDescription();
								desc.Code = appactionoption.getOptionAction();
								desc.ExtidAddress = appactionoption.getOptionAddress();
								
								//Try to get the parameter
								try {desc.MaxT = Integer.parseInt(appactionoption.getOptionActionParameter());}
								catch (Exception e){desc.MaxT = 0;}
								
								//Add the option name to the output string
								returnValue += ((GlobalVariables.AppActionLanguage == 0) ? appactionoption.getOptionName() : appactionoption.getOptionNameAlt()) + "\n";
								desc.UICount = 0;
								
								//Add the AppActionDescriptions to the ArrayList
								array.add(desc);
							}
							//Deselect all AppActionOptions
							appactionoption.setSelected(false);
						}
						
						//If nothing is selected dont send anything
						if (array.size() != 0)
						{
							request.setUIElement(GlobalVariables.SelectedAppAction.getId());
							request.setAddress( GlobalVariables.SelectedAppAction.getAddress() );
							//Put in the ArrayList
							request.setAppActionDescriptions(array);
							
							//Send the AppAction to the webservice
							AppActionWS as = new AppActionWS(getApplicationContext());
						    as.execute(request);
						    
						    
						    // Sending options keeps the list on screen and restarts the full 30 s
						    // timeout. Types 1 and 2 instead clear the selection right away.
						    if (countdownTillDefaultScreenRunning==true)
						    	countdownTillDefaultScreenCount=30;
						    
							//Popup the sent message
							new InfoToast(ButtonActivity.this, returnValue + "Sent", InfoToast.TYPE_OK, InfoToast.DURATION_SHORT).show();
						}

					}
					else
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.ACTION)
					{
						// Make a new ArrayList for the AppActionDescriptions
						array = new ArrayList<AppActionDescription>();
						//Pack the ArrayList internal in the object
						request = new AppActionWSRequest();
						//A AppActionDescription object to hold the data
						desc = new AppActionDescription();
						desc.Code = GlobalVariables.SelectedAppAction.getAction();
						desc.ExtidAddress = GlobalVariables.SelectedAppAction.getAddress();
						
						//Try to get the parameter
						try {desc.MaxT = Integer.parseInt(GlobalVariables.SelectedAppAction.getActionparameter());}
						catch (Exception e){desc.MaxT = 0;}

						// The action address replaces the ExtidAddress set above. The request
						// itself still carries getAddress().
						desc.ExtidAddress = GlobalVariables.SelectedAppAction.getActionaddress();
						desc.UICount = 0;
						
						//Add the AppActionDescriptions to the ArrayList
						array.add(desc);
						
						//Make a request and fill it to send to the webservice
						request.setUIElement(GlobalVariables.SelectedAppAction.getId());
						request.setAddress( GlobalVariables.SelectedAppAction.getAddress() );
						//Put in the ArrayList
						request.setAppActionDescriptions(array);
						
						//Send the AppAction to the webservice
						AppActionWS as = new AppActionWS(getApplicationContext());
					    as.execute(request);
						
					    //Popup the sent message
						new InfoToast(ButtonActivity.this, ((GlobalVariables.AppActionLanguage == 0) ? GlobalVariables.SelectedAppAction.getName() : GlobalVariables.SelectedAppAction.getNameAlt()) + ": " + "Sent", InfoToast.TYPE_OK, InfoToast.DURATION_SHORT).show();
						
						//When a AppAction is send, set Selected to NULL and go to the default screen
						tvQuestion.setVisibility(View.INVISIBLE);
						etInput.setVisibility(View.INVISIBLE);
						GlobalVariables.SelectedAppAction = null;
					}
					else    //Are we dealing with an INPUT action?
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.ACTIONNUMBERINPUT)
					{
						//The text of the input field
						Editable textContent = etInput.getText();
						
						// Make a new ArrayList for the AppActionDescriptions
						array = new ArrayList<AppActionDescription>();
						//Pack the ArrayList internal in the object
						request = new AppActionWSRequest();
						//A AppActionDescription object to hold the data
						desc = new AppActionDescription();
						// Empty or non-numeric text throws and lands in the catch below, which
						// also drops the selection. A number above maxinput only shows a toast and
						// keeps the input open, so the user can correct it.
						try
						{
							//Try to make a integer out of the text field
							int amount = Integer.parseInt(textContent.toString());
							
							// maxinput is taken from the AppAction when its grid button is
							// clicked, and is 0 until then.
							if (amount>maxinput)
							{
								Toast.makeText(ButtonActivity.this, "Invalid amount", Toast.LENGTH_LONG).show();
							}
							else
							{
							
								desc.Code = GlobalVariables.SelectedAppAction.getAction();
								desc.ExtidAddress = GlobalVariables.SelectedAppAction.getAddress();
								
								//Try to get the parameter
								try {desc.MaxT = Integer.parseInt(GlobalVariables.SelectedAppAction.getActionparameter());}
								catch (Exception e){desc.MaxT = 0;}
		
								desc.ExtidAddress = GlobalVariables.SelectedAppAction.getActionaddress();
								desc.UICount = amount;
								
								//Add the AppActionDescriptions to the ArrayList
								array.add(desc);
								
								//Make a request and fill it to send to the webservice
								request.setUIElement(GlobalVariables.SelectedAppAction.getId());
								request.setAddress( GlobalVariables.SelectedAppAction.getAddress() );
								//Put in the ArrayList
								request.setAppActionDescriptions(array);
								
								//Send the AppAction to the webservice
								AppActionWS as = new AppActionWS(getApplicationContext());
							    as.execute(request);
							    
							    //Popup the sent message
								new InfoToast(ButtonActivity.this, ((GlobalVariables.AppActionLanguage == 0) ? GlobalVariables.SelectedAppAction.getName() : GlobalVariables.SelectedAppAction.getNameAlt()) + ": " + "Sent" , InfoToast.TYPE_OK, InfoToast.DURATION_SHORT).show();

							    //When a AppAction is send, set Selected to NULL and go to the default screen
								GlobalVariables.SelectedAppAction = null;
								tvQuestion.setVisibility(View.INVISIBLE);
								etInput.setVisibility(View.INVISIBLE);
								
							}
						}
						catch (Exception ex)
						{
							Toast toast = Toast.makeText(ButtonActivity.this, "Invalid amount", Toast.LENGTH_LONG);;
							toast.show();
							
							GlobalVariables.SelectedAppAction = null;
							tvQuestion.setVisibility(View.INVISIBLE);
							etInput.setVisibility(View.INVISIBLE);
						}
					}
					
				}
				
				// Redraws after every branch, including when nothing was sent, so the screen
				// always matches the current selection.
				refreshScreen(thisContext);
			}
		});
		
		
		
		for (AppAction aa : GlobalVariables.LoadedAppActions) 
		{
			AppAction appaction = aa.clone();
			this.appActions.add(appaction);
			if (GlobalVariables.SelectedAppAction != null && GlobalVariables.SelectedAppAction.getId() == appaction.getId())
				GlobalVariables.SelectedAppAction = appaction;
		}
		
		// Same copy as in the ACTION_NEWAPPACTIONS handler, for actions that were loaded before
		// this screen existed.
		refreshScreen(getBaseContext());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The ticker is started again in onResume.
		tickerViewManager.stop();
	}

	@Override
	protected void onPause()
	{
		wakeLock.release();
		BroadcastManager.SendStopButtonTimer(getApplicationContext());

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		rlButtonActivity.removeAllViewsInLayout();
		releaseService();
		getApplicationContext().unregisterReceiver(appActionsReceiver);
		lock.reenableKeyguard();
		super.onDestroy();
	};

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Home key is consumed. Every other key reports unhandled, without going through the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return false;
    }
		
    @Override
    public void onAttachedToWindow()
    {

    	super.onAttachedToWindow();    
    }

	protected void onResume()
	{
		super.onResume();

		// Sets this activity as the current one for the rest of the app. The activity number 2 is
		// set after the settings refresh.
		GlobalVariables.CurrentActivity = this;
		
		BroadcastManager.NewActivity(getApplicationContext());
		
		// The keyguard lock is made on the first resume and disabled on every resume. onDestroy
		// re-enables it.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (lock == null) lock = km.newKeyguardLock("keyguard");
		lock.disableKeyguard();
		wakeLock.acquire();

		tickerViewManager.start();

		GlobalVariables.RefreshSettings(this);
		
		GlobalVariables.CurrentActivityNumber = ActivityConstants.ACTIVITY_BUTTON;


		//If the user doesnt use push we have to start the periodic timer to get the data
		if (!GlobalVariables.Settings.usePush()) BroadcastManager.SendStartButtonTimer(getApplicationContext());
		
		//Retrieve the new info 
		new GetAppActions(ButtonActivity.this).execute();
		
		// The cached grid size, pager number and device name are only updated here, when any of
		// them differs from the current settings.
		if (maxButtons != GlobalVariables.Settings.getIdPushButtonColumns() *  GlobalVariables.Settings.getIdPushButtonRows() || !pagerNumber.equals(GlobalVariables.Settings.getPagerNumber()) || !deviceName.equals(GlobalVariables.Settings.getIdDeviceName()))
		{
			maxButtons = GlobalVariables.Settings.getIdPushButtonColumns() *  GlobalVariables.Settings.getIdPushButtonRows();
			pagerNumber = GlobalVariables.Settings.getPagerNumber();
			deviceName = GlobalVariables.Settings.getIdDeviceName();
		}
		
		//Refresh the buttons
 		refreshScreen(thisContext);
 		
 		
 		// When the configured function is "Transport", this screen releases the service and closes
 		// right after being drawn.
 		if (GlobalVariables.Settings.getFunction().equals("Transport"))
 		{
 			releaseService();
 			finish();
 		}
	}
	
	/**
	 * The parameter shadows the field of the same name. The drawing runs in a posted Runnable,
	 * after the views removed here have been processed. The bottom 13% of the display height is
	 * left out of the drawing area.
	 */
	public void refreshScreen(final Context thisContext)
	{
		Display display = getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		screenHeight = screenHeight - (int)(screenHeight * 0.13);
		
		//If appActionsUpdating is true we are replacing the local copied ArrayList of buttons, so we wait 
		if (!appActionsUpdating)
		{
 			rlButtonActivity.removeAllViewsInLayout();
 			rlButtonActivity.post(new Runnable()
 			{
				@Override
 				public void run()
 			    {
 					Display display = getWindowManager().getDefaultDisplay();
 					//Calculate the boundaries of the drawing area
 					Rect rect = new Rect();
 					Window win = getWindow();  
 					win.getDecorView().getWindowVisibleDisplayFrame(rect);
 					
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					screenHeight = screenHeight - (int)(screenHeight * 0.13);
					
					//Get screensize
					DisplayMetrics dm = new DisplayMetrics();
					ButtonActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
 					tvTopRSS.setText("");

					//No AppAction selected: draw the grid of AppAction buttons
					if (GlobalVariables.SelectedAppAction == null)
					{
						//Hide the cancel button
						btCancel.setVisibility(View.GONE);
						
						//Hide the send button
						btSend.setVisibility(View.GONE);
						
						//Landscape and portrait screens lay out the grid differently
						if (screenWidth > screenHeight)
						{
 							//Screen is a Horizontal screen
							
							int xCells = 0;  //Buttons next to each other
							int yCells = 1;  //Buttons above each other

							int xNow = 0;
							int yNow = 0;
							
							//Set the number of cells
							xCells = GlobalVariables.Settings.getIdPushButtonColumns();
							yCells = GlobalVariables.Settings.getIdPushButtonRows();
							
							//Width of the button based on the current screen
							int buttonWidth  = (int)((screenHeight / yCells) - (((screenHeight / yCells) * 0.10)));
							int buttonHeight = (int)((screenHeight / yCells) - (((screenHeight / yCells) * 0.10)));
							
							//There is only 1 row so the button size is based on the screen width
							if (yCells == 1)
							{
								buttonWidth = (int) (screenWidth / xCells - (screenWidth / xCells * 0.10));
								buttonHeight = buttonWidth;
							}

							
							//The spacing between the buttons in pixels
							int yPixelDistanceBetweenButtons = (int)((screenHeight / yCells) * 0.10) * yCells / (yCells + 1);
							int xPixelDistanceBetweenButtons = (screenWidth - (buttonWidth * xCells)) / (xCells+1);
							
							//Max amount of buttons
							for (int i=0;i<(xCells*yCells) && i<appActions.size();i++)
							{
								RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
								// Wraps to the next row once a row holds xCells buttons.
								if (xNow == xCells)
								{
									yNow++;
									xNow = 0;
								}
								
								//Innitial + spacing + spacing in columns before me
								int x = xPixelDistanceBetweenButtons + (buttonWidth * xNow) + (xPixelDistanceBetweenButtons * xNow);
								
								//Top spacing + rows above me + spacing in rows above me + top margin
								int y = yPixelDistanceBetweenButtons + (buttonHeight * yNow) + (yPixelDistanceBetweenButtons * yNow) + (int)((screenHeight * 0.13 / 2) + (screenHeight * 0.015));
								
								buttonLayoutParams.setMargins(x,y, 0, 0);
								xNow++;
								
								//Define gradient
								GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Utility.HexColorToInteger(appActions.get(i).getDefaultColor()), Utility.DarkenColor(Utility.HexColorToInteger(appActions.get(i).getDefaultColor())) });
								gd.setCornerRadius(0f);
								gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
								gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(appActions.get(i).getDefaultColor())));
								
								String ButtonName = "Empty";
								if (GlobalVariables.AppActionLanguage == 0) ButtonName = appActions.get(i).getName();
								else ButtonName = appActions.get(i).getNameAlt();
								
								Button optionButton = new Button(thisContext);
								
								optionButton.setTag(appActions.get(i));
								optionButton.setText(ButtonName);
								optionButton.setBackgroundDrawable(gd);
								optionButton.setTextColor(Utility.HexColorToInteger("FFFFFF"));
								optionButton.setGravity(Gravity.CENTER);
								//Shadow for text 
								optionButton.setShadowLayer(0.6f, 1, 1, Utility.HexColorToInteger("000000"));
								optionButton.setLayoutParams(buttonLayoutParams);
								optionButton.setTextSize(GlobalVariables.Settings.getCharSize());
								rlButtonActivity.addView(optionButton);
								// Reverses the gradient while pressed and restores it on release.
								// Returning false lets the click listener still fire.
								optionButton.setOnTouchListener(new OnTouchListener()
								{
									@Override
								    public boolean onTouch(View v, MotionEvent event)
								 	{
										AppAction aa = (AppAction) v.getTag();
										
										 if (event.getAction() == MotionEvent.ACTION_UP)
										 {
											 //Define gradient
												GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ Utility.HexColorToInteger(aa.getDefaultColor()),  Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor()))});
												gd.setCornerRadius(0f);
												gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
												gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor())));
												
												v.setBackgroundDrawable(gd);
										}
										
										if (event.getAction() == MotionEvent.ACTION_DOWN)
										 {
											 //Define gradient
												GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ Utility.HexColorToInteger(aa.getDefaultColor()),  Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor()))});
												gd.setCornerRadius(0f);
												gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
												gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor())));
												
												v.setBackgroundDrawable(gd);
										}
										
								    	return false;
								    }
								});
								optionButton.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
									// Any exception while handling the click is caught and
									// ignored, so a bad tag or action does nothing.
									try {
										AppAction aa = (AppAction) v.getTag();
										maxinput=0;
										if (aa != null)
										{
											maxinput=aa.getMaxInputAmount();
											if (aa.getActionType() == ActionTypeConstants.OPTIONLIST)
											{
												//Set the current AppAction as selection so all the options of this action are shown 
												GlobalVariables.SelectedAppAction = aa;
													
												// Only starts the countdown if it is not already
												// running, so two chains of ticks never run at the
												// same time.
												if (countdownTillDefaultScreenRunning==false)
												{
													countdownTillDefaultScreenCount=30;
													//The countdown for timeout is not running we have to run it
													countdownTillDefaultScreenRunning=true;
													countdownTillDefaultScreenHandler.postDelayed(countdownTillDefaultScreenRunnable, 1000);
												}
												
												//Draw the array of the selected AppAction 
												refreshScreen(thisContext);
											}
											
											if (aa.getActionType() == ActionTypeConstants.ACTION)
											{
												//Set the current AppAction as selection so all the options of this action are shown 
												GlobalVariables.SelectedAppAction = aa;
												//Draw the array of the selected AppAction 
												refreshScreen(thisContext);
											}
											
											if (aa.getActionType() == ActionTypeConstants.ACTIONNUMBERINPUT)
											{
												//Set the current AppAction as selection so all the options of this action are shown 
												GlobalVariables.SelectedAppAction = aa;
												//Draw the array of the selected AppAction 
												refreshScreen(thisContext);
											}
											
											// Type 3 opens the action string as a URL and leaves
											// the selection unchanged.
											if (aa.getActionType() == ActionTypeConstants.URL)
											{
												//Open the provided URL in the BrowserActivity
												Intent intentBrowser = new Intent(ButtonActivity.this, com.android.itransport.activities.BrowserActivity.class);
												intentBrowser.putExtra("url", aa.getAction());
												startActivity(intentBrowser);

											}
											
										}
									} catch (Exception ex) {}
									}
									
								});
 							}
						}
						else  //Screen is a Portrait screen
						{
							
						 		int xCells = 0;  //Buttons next to each other
								int yCells = 1;  //Buttons above each other

								int xNow = 0;
								int yNow = 0;
								
								//Set the number of cells
								yCells = GlobalVariables.Settings.getIdPushButtonColumns();
								xCells = GlobalVariables.Settings.getIdPushButtonRows();
								
								
								//Width of the button based on the current screen
								int buttonWidth  = (int)((screenWidth / xCells) - (((screenWidth / xCells) * 0.10)));
								int buttonHeight = (int)((screenWidth / xCells) - (((screenWidth / xCells) * 0.10)));
								
								//There is only 1 column so the button size is based on the screen height
								if (xCells == 1)
								{
									buttonHeight = (int) (screenHeight / yCells - (screenHeight / yCells * 0.10));
									buttonWidth = buttonHeight;
								}
								

								//The spacing between the buttons in pixels
								int xPixelDistanceBetweenButtons = (int)((screenWidth / xCells) * 0.10) * xCells / (xCells + 1);
								int yPixelDistanceBetweenButtons = (screenHeight -  (buttonHeight * yCells)) / (yCells + 1);

								//Max amount of buttons
								for (int i=0;i<(xCells*yCells) && i<appActions.size();i++)
								{
									RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
									if (xNow == xCells)
									{
										yNow++;
										xNow = 0;
									}
									
									//Innitial + spacing + spacing in columns before me
									int x = xPixelDistanceBetweenButtons + (buttonWidth * xNow) + (xPixelDistanceBetweenButtons * xNow);
									
									//Top spacing + rows above me + spacing in rows above me + top margin
									int y = yPixelDistanceBetweenButtons + (buttonHeight * yNow) + (yPixelDistanceBetweenButtons * yNow) + (int)((screenHeight * 0.13 / 2) + (screenHeight * 0.01));
									
									buttonLayoutParams.setMargins(x,y, 0, 0);
									xNow++;
									
									//Define gradient
									GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Utility.HexColorToInteger(appActions.get(i).getDefaultColor()), Utility.DarkenColor(Utility.HexColorToInteger(appActions.get(i).getDefaultColor())) });
									gd.setCornerRadius(0f);
									gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
									gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(appActions.get(i).getDefaultColor())));
									
									String ButtonName = "Empty";
									if (GlobalVariables.AppActionLanguage == 0) ButtonName = appActions.get(i).getName();
									else ButtonName = appActions.get(i).getNameAlt();
									
									Button optionButton = new Button(thisContext);
									
									optionButton.setTag(appActions.get(i));
									optionButton.setText(ButtonName);
									optionButton.setBackgroundDrawable(gd);
									optionButton.setTextColor(Utility.HexColorToInteger("FFFFFF"));
									optionButton.setGravity(Gravity.CENTER);
									//Shadow for text 
									optionButton.setShadowLayer(0.6f, 1, 1, Utility.HexColorToInteger("000000"));
									optionButton.setLayoutParams(buttonLayoutParams);
									optionButton.setTextSize(GlobalVariables.Settings.getCharSize());
									rlButtonActivity.addView(optionButton);
									optionButton.setOnTouchListener(new OnTouchListener()
									{
										@Override
									    public boolean onTouch(View v, MotionEvent event)
									 	{

											if (event.getAction() == MotionEvent.ACTION_UP)
											 {
												AppAction aa = (AppAction) v.getTag();

												//Define gradient
												GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ Utility.HexColorToInteger(aa.getDefaultColor()),  Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor()))});
												gd.setCornerRadius(0f);
												gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
												gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor())));
												
												v.setBackgroundDrawable(gd);
											}
											
											if (event.getAction() == MotionEvent.ACTION_DOWN)
											 {
												AppAction aa = (AppAction) v.getTag();

												//Define gradient
												GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ Utility.HexColorToInteger(aa.getDefaultColor()),  Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor()))});
												gd.setCornerRadius(0f);
												gd.setCornerRadii(new float[] {10,10,10,10,10,10,10,10});
												gd.setStroke(1, Utility.DarkenColor(Utility.HexColorToInteger(aa.getDefaultColor())));
												
												v.setBackgroundDrawable(gd);
											}
											
									    	return false;
									    }
									});
									optionButton.setOnClickListener(new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											try {
												AppAction aa = (AppAction) v.getTag();
												
												maxinput=0;
												if (aa != null)
												{
													maxinput=aa.getMaxInputAmount();
													if (aa.getActionType() == ActionTypeConstants.OPTIONLIST)
													{
														//Set the current AppAction as selection so all the options of this action are shown 
														GlobalVariables.SelectedAppAction = aa;
														
														if (countdownTillDefaultScreenRunning==false)
														{
															countdownTillDefaultScreenCount=30;
															//The countdown for timeout is not running we have to run it
															countdownTillDefaultScreenRunning=true;
															countdownTillDefaultScreenHandler.postDelayed(countdownTillDefaultScreenRunnable, 1000);
														}
														//Draw the array of the selected AppAction 
														refreshScreen(thisContext);
													}	
													if (aa.getActionType() == ActionTypeConstants.ACTION)
													{
														//Set the current AppAction as selection so all the options of this action are shown 
														GlobalVariables.SelectedAppAction = aa;
														//Draw the array of the selected AppAction 
														refreshScreen(thisContext);
													}
													
													if (aa.getActionType() == ActionTypeConstants.ACTIONNUMBERINPUT)
													{
														//Set the current AppAction as selection so all the options of this action are shown 
														GlobalVariables.SelectedAppAction = aa;
														//Draw the array of the selected AppAction 
														refreshScreen(thisContext);
													}
													
													if (aa.getActionType() == ActionTypeConstants.URL)
													{
														//Open the provided URL in the BrowserActivity
														Intent intentBrowser = new Intent(ButtonActivity.this, com.android.itransport.activities.BrowserActivity.class);
														intentBrowser.putExtra("url", aa.getAction());
														startActivity(intentBrowser);

													}
												}
											} catch (Exception ex) {}
										}
										
									});
								}
						}
					}
					else  //Are we dealing with a NORMAL button with options?
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.OPTIONLIST)
					{
						//Define a text field that uses 20sp for testsize
						tvTopRSS.setTextSize(20);
						// The top bar shows the selected action's response text, and is cleared
						// for all other screens.
						tvTopRSS.setText((GlobalVariables.SelectedAppAction.getResponseRss().length() == 0) ? "" : GlobalVariables.SelectedAppAction.getResponseRss());
						
						ListView optionsListView = new ListView(thisContext);
						
						final AppActionListViewAdapter appActionListViewAdapter = new AppActionListViewAdapter(thisContext, com.velraria.itransport3.R.layout.appactionoptionlayout, GlobalVariables.SelectedAppAction.getAppActionOptions());
						
						// The list starts below the same top offset the grid uses and keeps that
						// offset as its bottom margin.
						RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight - ((screenHeight * 0.13 / 2) + (screenHeight * 0.015)) - (screenHeight * 0.0)));
						scrollLayoutParams.setMargins(0,(int)((screenHeight * 0.13 / 2) + (screenHeight * 0.015)), 0, (int)((screenHeight * 0.13 / 2) + (screenHeight * 0.015)));

						optionsListView.setLayoutParams(scrollLayoutParams);
						optionsListView.setCacheColorHint(Color.TRANSPARENT);
						optionsListView.requestFocus(0);
						optionsListView.setAdapter(appActionListViewAdapter);
						
						rlButtonActivity.addView(optionsListView);
						
						//Show the cancel buttons for this
						btCancel.setVisibility(View.VISIBLE);
						btSend.setVisibility(View.VISIBLE);
					}
					else
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.ACTIONNUMBERINPUT)
					{
						//Show the cancel buttons for this
						btSend.setVisibility(View.VISIBLE);
						btCancel.setVisibility(View.VISIBLE);
						
						//Set the question for the input
						tvQuestion.setVisibility(View.VISIBLE);
						tvQuestion.setText((GlobalVariables.AppActionLanguage == 0 ? GlobalVariables.SelectedAppAction.getDescription() : GlobalVariables.SelectedAppAction.getDescriptionAlt()) + " Max " + String.valueOf(GlobalVariables.SelectedAppAction.getMaxInputAmount()) );
						
						
						//Set the EditText field
						etInput.setVisibility(View.VISIBLE);
					}
					else
					if (GlobalVariables.SelectedAppAction.getActionType() == ActionTypeConstants.ACTION)
					{
						//Show the cancel buttons for this
						btSend.setVisibility(View.VISIBLE);
						btCancel.setVisibility(View.VISIBLE);
						
						//Set the confirmation question
						tvQuestion.setText("Are you sure?");
						tvQuestion.setVisibility(View.VISIBLE);
					}
 					
 					//Change the size of the question text
 					tvQuestion.setTextSize(GlobalVariables.Settings.getCharSize());

 			    }
 			});	
 			
 			//Restart the ticker with a new string
 			tickerViewManager.pause();
 			tickerViewManager.start();
		}
	}
	

	/* MENU */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.preferences:{
				alert = new AlertDialog.Builder(this);

				alert.setTitle("Settings");  
				alert.setMessage("Password");  

				// Set an EditText view to get user input   
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert.setView(input);

				// Only the two accepted codes act. The first opens Preferences with the code
				// passed as an extra, the second reloads the app actions, and any other value
				// shows a toast.
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						if (value.toString().equals("3470")) {
							GlobalVariables.SetPreference = 0;
							Intent i = new Intent(ButtonActivity.this, com.android.itransport.activities.Preferences.class);
							i.putExtra("CODE", "3470");
							startActivity(i);
							
							Toast.makeText(ButtonActivity.this, "Here you can change the application settings.", Toast.LENGTH_LONG).show();
						} 
						else if (value.toString().equals("1111")) 
						{
							new GetAppActions(getApplicationContext()).execute();
						}
						else 
						{
							Toast.makeText(ButtonActivity.this, "Invalid password.", Toast.LENGTH_SHORT).show();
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
			}
			case R.id.quit:
				releaseService();
				// Set before finishing so the rest of the app can tell that a quit was requested,
				// not a normal close.
				GlobalVariables.CloseApp = true;
				finish();
				break;
		}
		return true;
	}
	
	/**
	 * Bind service
	 */

	private void bindService() {

		if (serviceConnection == null) {

			serviceConnection = new RemoteServiceConnection();

			Intent i = new Intent();

			// The service is bound by class name. BIND_AUTO_CREATE starts it if it is not running
			// yet.
			i.setClassName(this, "com.android.itransport.CodeService");

			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

		}

	}

	/**
	 * Both callbacks are empty, so the binder is never used and only the binding itself is held.
	 */
	class RemoteServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName name, IBinder boundService) {

		}

		public void onServiceDisconnected(ComponentName name) {

		}

	}

	private void releaseService() {

		if (serviceConnection != null)

		{

			// unbindService throws when the connection is not registered. The exception is
			// ignored, and the field is cleared either way.
			try {

				unbindService(serviceConnection);

			} catch (Exception ex) {

			}

			serviceConnection = null;

		}

	}

}
