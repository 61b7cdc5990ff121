/*
 * Shows a dialog preference holding an optional message and a seek bar, set up from the
 * android-namespace dialogMessage, defaultValue and max attributes. currentValue is the single
 * held value: the dialog reads it when created and bound, and each seek bar change writes it back
 * and persists it.
 */
package com.android.itransport;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
 
    private TextView messageView;
    private String dialogMessage;
    private int maxValue;
    private int defaultValue;
    private SeekBar seekBar;
    private int currentValue = 0;
 
    private static final String androidNamespace = "http://schemas.android.com/apk/res/android";
 
    public SeekBarPreference(Context context, AttributeSet attrs) 
    { 
         super(context,attrs); 
         
         dialogMessage = attrs.getAttributeValue(androidNamespace, "dialogMessage");
         // Missing attributes fall back to a default of 0 and a max of 100.
         defaultValue = attrs.getAttributeIntValue(androidNamespace, "defaultValue",0);
         maxValue = attrs.getAttributeIntValue(androidNamespace, "max",100);
    } 
 
    @Override 
    protected View onCreateDialogView() 
    { 
        LinearLayout layout = new LinearLayout(getContext()); 
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6,6,6,6);

        messageView = new TextView(getContext());

        if (dialogMessage != null)
        	messageView.setText(dialogMessage);
        layout.addView(messageView);
 
        seekBar= new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // With persistence on, the dialog opens at the stored value, or at the XML default when
        // none is stored.
        if (shouldPersist())
            currentValue = getPersistedInt(defaultValue);

        // Max is set before progress because the seek bar clamps progress to its current max.
        seekBar.setMax(maxValue); 
        seekBar.setProgress(currentValue);

        return layout; 
    } 
 
    @Override 
    protected void onBindDialogView(View v) 
    { 
        super.onBindDialogView(v);
        // Runs on each showing, so a max changed through setMax takes effect here.
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
    } 
    
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) 
    {
        super.onSetInitialValue(restore, defaultValue); 
        // Restoring reads the stored value, or 0 when not persisting. Otherwise the supplied
        // default must be an Integer.
        if (restore) 
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        else 
            currentValue = (Integer)defaultValue;
    } 
  
    /**
     * Keeps and persists every change at once, including while dragging, not only when the dialog
     * closes. The listener's return value is ignored.
     */
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) 
    {
        currentValue = newValue;
        if (shouldPersist())
            persistInt(newValue);

        callChangeListener(Integer.valueOf(newValue));
    } 

    /**
     * Required by the listener interface; touch tracking needs no action.
     */
    public void onStartTrackingTouch(SeekBar seek) 
    {}
    public void onStopTrackingTouch(SeekBar seek) 
    {}
  

    public void setMax(int max) 
    { 
       maxValue = max; 
    }
    
    public int getMax() 
    { 
       return maxValue; 
    }
 
    /**
     * When the bar exists and the value changes, its listener callback also persists the value.
     * Otherwise only the field changes.
     */
    public void setProgress(int progress) 
    { 
       currentValue = progress;
       if (seekBar != null)
    	   seekBar.setProgress(progress); 
    }
    
    public int getProgress() 
    { 
       return currentValue; 
    }
}
