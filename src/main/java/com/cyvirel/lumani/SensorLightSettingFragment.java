/*
 * Edits one sensor light's settings and hands them back to the launching activity as a result
 * bundle. onCreateView copies the launch intent's extras into static "in" fields.
 * onActivityCreated wires every view, copies those values into static working fields and calls
 * ShowView to paint them; from then on the dialogs, seek bars, text watchers and radio buttons
 * write user edits straight back into the working fields. In color-temperature mode each channel
 * pair is edited as a color percent plus a brightness, which is converted to and from per-channel
 * levels. The finish buttons return the working fields, while the lux button and the options menu
 * start other activities whose results come back through onActivityResult; the options menu path
 * ends in a background upload of the settings as a scene template.
 */
package com.cyvirel.lumani;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvirel.goodcommlibrary.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the click and seek-bar callbacks itself, so onClick and onStopTrackingTouch switch on
 * view ids, while the other views get their own anonymous listeners. Because the settings are
 * static fields, every instance shares them and they outlive a single instance for as long as the
 * process runs.
 */
public class SensorLightSettingFragment extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

	/**
	 * Application object, assigned in onCreateView; being static, the anonymous listeners and the
	 * upload thread reach it directly.
	 */
	static LumaniApp lumaniApp;
	TextView sensorlightsetting_text1;
	TextView sensorlightsetting_text2;
	Button sensorlightsetting_buttondimupspeed;
	TextView sensorlightsetting_valuedimupspeed;
	Button sensorlightsetting_buttondimdownspeed;
	TextView sensorlightsetting_valuedimdownspeed;
	Button sensorlightsetting_buttononlevel;
	TextView sensorlightsetting_valueonlevel;
	Button sensorlightsetting_buttonstandbylevel;
	TextView sensorlightsetting_valuestandbylevel;
	EditText sensorlightsetting_edittexttimeout;
	EditText sensorlightsetting_edittextstandbyoff;
	EditText sensorlightsetting_edittextsensoroffrate;
	EditText sensorlightsetting_edittextsensorofftimeup;
	RadioButton sensorlightsetting_dimm_radiobutton;
	RadioButton sensorlightsetting_onoff_radiobutton;
	RadioButton sensorlightsetting_alarm_radiobutton;
	
	RadioButton sensorlightsetting_on_radiobutton;
	RadioButton sensorlightsetting_standby_radiobutton;
	
	/**
	 * The four per-channel level bars used when color-temperature mode is off; assigned in
	 * onActivityCreated.
	 */
	static SeekBar dimming_seekbar;
	static SeekBar dimming_seekbar2;
	static SeekBar dimming_seekbar3;
	static SeekBar dimming_seekbar4;
	
	/**
	 * Color-temperature bars: the first and third hold the color percent of channel pairs (1,2)
	 * and (3,4), and the second and fourth hold the brightness of those pairs.
	 */
	static SeekBar dimming_seekbar_1;
	static SeekBar dimming_seekbar2_1;
	static SeekBar dimming_seekbar3_1;
	static SeekBar dimming_seekbar4_1;
	
	Button sensorlightsetting_buttonlux;
	
	/**
	 * Values as received from the launching intent; the lux fields and ingradient are later
	 * replaced by the lux screen's result.
	 */
	public static String indeviceid;
	public static String indevicemac;
	public static String ingroupname;
	public static String indisplayname;
	public static double ingradient;
	public static String inambientlux;
	public static String inbindlux;
	public static String inenablelux;
	public static String insetlux;
	public static String instandbylux;
	public static String inonlux;
	public static String inofflux;
	public static String inonlevel1;
	public static String inonlevel2;
	public static String inonlevel3;
	public static String inonlevel4;
	public static String instandbylevel1;
	public static String instandbylevel2;
	public static String instandbylevel3;
	public static String instandbylevel4;
	public static int incolortemp;
	public static String inoncolor1;
	public static String inonbright1;
	public static String inoncolor2;
	public static String inonbright2;
	public static String instandbycolor1;
	public static String instandbybright1;
	public static String instandbycolor2;
	public static String instandbybright2;
	
	/**
	 * "in" copies of the working settings, moved into them near the end of onActivityCreated.
	 */
	public static String indimupspeed;
	public static String indimdownspeed;
	public static String inonlevel;
	public static String instandbylevel;
	public static String intimeout;
	public static String instandbyoff;
	public static String insensoroffrate;
	public static String insensorofftimeup;
	public static int insetOnOff;
	public static String inalarmctrl;
	public static String inalarmnodelay;
	
	/**
	 * Integer flags from the intent that change how the finish button is drawn and what the scene
	 * upload sends; outside onCreateView they are only read.
	 */
	public static int insensorlightactivate;
	public static int inalarmnoticeactivate;
	public static int inbusysilentenable;
	/**
	 * Working values that the UI edits and finishWithResult returns. The initializers hold only
	 * until onActivityCreated overwrites them with the intent values, which can be null.
	 */
	public static String dimupspeed="20";
	public static String dimdownspeed="20";
	public static String onlevel="100";
	public static String standbylevel="0";
	public static String timeout="10";
	public static String standbyoff="0";
	public static String sensoroffrate="0";
	/**
	 * 0 while the busy-mode time-up field is hidden, 1 while it is shown; flipped by a long press
	 * on the busy-mode count label.
	 */
	public static int sensoroffratetoggle;
	/**
	 * Mode chosen by the radio buttons: 0 dimm, 1 on/off, 2 alarm. ShowView treats any value other
	 * than 1 or 2 as dimm.
	 */
	public static int setOnOff=1;
	/**
	 * 0 when the seek bars edit the on levels, 1 when they edit the stand-by levels.
	 */
	public static int setStandby=0;
	/**
	 * 1 turns on color-temperature editing, which is used only when lumaniApp.connectionKind is
	 * also 0.
	 */
	public static int setColorTemp;
	/**
	 * Per-channel levels as numeric strings; channels 1 and 2 form one pair and channels 3 and 4
	 * the other. The seek-bar paths parse them with Integer.valueOf, so there they must be whole
	 * numbers.
	 */
	public static String onlevel1="100";
	public static String onlevel2="100";
	public static String onlevel3="100";
	public static String onlevel4="100";
	public static String standbylevel1="0";
	public static String standbylevel2="0";
	public static String standbylevel3="0";
	public static String standbylevel4="0";
	/**
	 * Color percent and brightness for each pair, the color-temperature view of the levels; empty
	 * until they are read from the intent or derived from the levels.
	 */
	public static String oncolor1="";
	public static String onbright1="";
	public static String oncolor2="";
	public static String onbright2="";
	public static String standbycolor1="";
	public static String standbybright1="";
	public static String standbycolor2="";
	public static String standbybright2="";
	public static String sensorofftimeup="10";
	public static String alarmctrl="1";
	public static String alarmnodelay="0";
	/**
	 * Counter appended to scene ids; because it is static, ids made within the same second still
	 * differ.
	 */
	static int idIndex;
	
	public static int fixColor1;
	public static int fixColor2;
	/**
	 * When 1, the stand-by pairs follow the on-pair color and the on pairs follow the stand-by
	 * color, while each keeps its own brightness.
	 */
	public static int colorTempFixColor=1;
	
	/**
	 * Recomputes the four color-temperature bars from raw levels. For each pair whose two strings
	 * are present and not "N/A", the color bar gets the first channel's share of the pair total
	 * and the brightness bar gets the total itself. Levels 30 and 50 give 37.5, rounded to 38, and
	 * 80. A total of 0 or above 100 sets both bars of that pair to 0.
	 */
	public void SetColorTempProgressByLevel(String InPwm1,String InPwm2,String InPwm3,String InPwm4)
	{
		float fP1=0,fP2=0;
		// The two ifs nest, so a pair is handled only when both of its strings pass; otherwise
		// that pair's bars keep their current progress.
		if(InPwm1!=null&&InPwm1.compareTo("")!=0&&InPwm1.compareTo("N/A")!=0)
		if(InPwm2!=null&&InPwm2.compareTo("")!=0&&InPwm2.compareTo("N/A")!=0)
		{
		   float fDray_v1=Float.valueOf(InPwm1);
		   float fDray_v2=Float.valueOf(InPwm2);
		   float fLEDtotal;
		   fLEDtotal=fDray_v1+fDray_v2;
		   if(fLEDtotal>0
			&&fLEDtotal<=100)
		   {
			  fP1=((100*fDray_v1)/fLEDtotal);
			  fP2=fLEDtotal;
		   }
		   // Adding 0.5 before the int cast rounds a non-negative value half up.
		   dimming_seekbar_1.setProgress((int) (fP1+0.5));
		   dimming_seekbar2_1.setProgress((int) (fP2+0.5));
		}
		if(InPwm3!=null&&InPwm3.compareTo("")!=0&&InPwm3.compareTo("N/A")!=0)
		if(InPwm4!=null&&InPwm4.compareTo("")!=0&&InPwm4.compareTo("N/A")!=0)
		{
		   // Reset so the second pair never reuses the first pair's results when its own total is
		   // rejected.
		   fP1=0;
		   fP2=0;
		   // This pair is parsed as integers, unlike the first, so channels 3 and 4 must be
		   // whole-number strings here.
		   float fDray_v3=Integer.valueOf(InPwm3);
		   float fDray_v4=Integer.valueOf(InPwm4);
		   float fLEDtotal;
		   fLEDtotal=fDray_v3+fDray_v4;
		   if(fLEDtotal>0
			&&fLEDtotal<=100)
		   {
			  fP1=((100*fDray_v3)/fLEDtotal);
			  fP2=fLEDtotal;
		   }
		   dimming_seekbar3_1.setProgress((int) (fP1+0.5));
		   dimming_seekbar4_1.setProgress((int) (fP2+0.5));
		}
	}

    /**
     * Derives oncolor and onbright for both pairs from the on levels, using the same
     * share-and-total math as SetColorTempProgressByLevel but storing strings instead of moving
     * bars. A pair whose levels are missing or "N/A", or whose total is 0 or above 100, gets color
     * "50" and brightness "100".
     */
    public void ConvertColorTempByOnLevel()
    {
 	   boolean bConvertOk1=false;
 	   boolean bConvertOk2=false;
 	   if(onlevel1!=null&&onlevel1.compareTo("")!=0)
 	      if(onlevel1.compareTo("N/A")!=0)
 	      if(onlevel2!=null&&onlevel2.compareTo("")!=0)
 	         if(onlevel2.compareTo("N/A")!=0){
 	        	float fDray_v1=Float.valueOf(onlevel1);
 	        	float fDray_v2=Float.valueOf(onlevel2);
 	        	float fP1,fP2,fLEDtotal;
 	    		fP1=0;
 	    		fP2=0;
 	    		fLEDtotal=fDray_v1+fDray_v2;
 	    		// Example: levels 20 and 60 give total 80 and a 25 percent share, stored as "25"
 	    		// and "80".
 	    		if(fLEDtotal>0
 				&&fLEDtotal<=100)
 	    		{
 	    		   fP1=((100*fDray_v1)/fLEDtotal);
 	    		   fP2=fLEDtotal;
 	    		   bConvertOk1=true;
 	    	    	oncolor1 = String.valueOf((int)(fP1+0.5));
 	    	    	onbright1 = String.valueOf((int)(fP2+0.5));
 	    		}
 	     	 }
 	   // bConvertOk1 stays false on every rejected path, including a total of 0, and in that case
 	   // no division is done.
 	   if(bConvertOk1==false)
 	   {
    	      oncolor1="50";
    	      onbright1="100";
 	   }
 	   
       if(onlevel3!=null&&onlevel3.compareTo("")!=0)
 	      if(onlevel3.compareTo("N/A")!=0)
    	  if(onlevel4!=null&&onlevel4.compareTo("")!=0)
 		  if(onlevel4.compareTo("N/A")!=0){
 	         float fDray_v1=Float.valueOf(onlevel3);
    	     float fDray_v2=Float.valueOf(onlevel4);
    	     float fP1,fP2,fLEDtotal;
 	    	 fP1=0;
 	    	 fP2=0;
 	    	 fLEDtotal=fDray_v1+fDray_v2;
 		     if(fLEDtotal>0
 		     &&fLEDtotal<=100)
 		     {
 		    	   fP1=((100*fDray_v1)/fLEDtotal);
   	    		   fP2=fLEDtotal;
   	    		   bConvertOk2=true;
  	    	    	oncolor2 = String.valueOf((int)(fP1+0.5));
  	    	    	onbright2 = String.valueOf((int)(fP2+0.5));
 		     }
  	    }
 	    if(bConvertOk2==false)
 	    {
 	    	oncolor2="50";
 	    	onbright2="100";
 	    }
    }
    
    /**
     * Stand-by twin of ConvertColorTempByOnLevel; its fallback is color "50" with brightness "0"
     * instead of "100".
     */
    public void ConvertColorTempByStandbyLevel()
    {
 	   boolean bConvertOk1=false;
 	   boolean bConvertOk2=false;
 	   if(standbylevel1!=null&&standbylevel1.compareTo("")!=0)
 	      if(standbylevel1.compareTo("N/A")!=0)
 	      if(standbylevel2!=null&&standbylevel2.compareTo("")!=0)
 	         if(standbylevel2.compareTo("N/A")!=0){
 	        	float fDray_v1=Float.valueOf(standbylevel1);
 	        	float fDray_v2=Float.valueOf(standbylevel2);
 	        	float fP1,fP2,fLEDtotal;
 	    		fP1=0;
 	    		fP2=0;
 	    		fLEDtotal=fDray_v1+fDray_v2;
 	    		// Example: stand-by levels 5 and 15 give total 20 and a 25 percent share, stored
 	    		// as "25" and "20".
 	    		if(fLEDtotal>0
 				&&fLEDtotal<=100)
 	    		{
 	    		   fP1=((100*fDray_v1)/fLEDtotal);
 	    		   fP2=fLEDtotal;
 	    		   bConvertOk1=true;
 	    	    	standbycolor1 = String.valueOf((int)(fP1+0.5));
 	    	    	standbybright1 = String.valueOf((int)(fP2+0.5));
 	    		}
 	     	 }
 	   if(bConvertOk1==false)
 	   {
 		  standbycolor1="50";
 		  standbybright1="0";
 	   }
 	   
       if(standbylevel3!=null&&standbylevel3.compareTo("")!=0)
 	      if(standbylevel3.compareTo("N/A")!=0)
    	  if(standbylevel4!=null&&standbylevel4.compareTo("")!=0)
 		  if(standbylevel4.compareTo("N/A")!=0){
 	         float fDray_v1=Float.valueOf(standbylevel3);
    	     float fDray_v2=Float.valueOf(standbylevel4);
    	     float fP1,fP2,fLEDtotal;
 	    	 fP1=0;
 	    	 fP2=0;
 	    	 fLEDtotal=fDray_v1+fDray_v2;
 		     if(fLEDtotal>0
 		     &&fLEDtotal<=100)
 		     {
 		    	   fP1=((100*fDray_v1)/fLEDtotal);
   	    		   fP2=fLEDtotal;
   	    		   bConvertOk2=true;
  	    	    	standbycolor2 = String.valueOf((int)(fP1+0.5));
  	    	    	standbybright2 = String.valueOf((int)(fP2+0.5));
 		     }
  	    }
 	    if(bConvertOk2==false)
 	    {
 	    	standbycolor2="50";
 	    	standbybright2="0";
 	    }
    }
    
    /**
     * Keeps each stand-by pair's total brightness but splits it with the ratio of the matching on
     * pair. On levels 30 and 50 give a ratio of 37.5 percent. Stand-by levels 10 and 10 (total 20)
     * then become 7.5 and 12.5, stored as "8" and "13". Each half is rounded on its own, so a pair
     * can end up one above its old total. When any of the eight levels is missing or "N/A", the
     * levels are left as they are.
     */
    public void adjustStandbyLevelByOnLevelColor()
    {
 	    // Any value that is not a plain decimal number, empty text included, leaves all eight
 	    // levels untouched, so none of the Float.valueOf calls below can throw.
 	    for (String level : new String[]{onlevel1, onlevel2, onlevel3, onlevel4, standbylevel1, standbylevel2, standbylevel3, standbylevel4})
 	        if (level == null || !level.matches("-?\\d+(\\.\\d+)?")) return;
 	    float fDray_v1=0;
 	    float fDray_v2=0;
 	    float fP1,fLEDtotal;
  	    fDray_v1=Float.valueOf(onlevel1);
  	    fDray_v2=Float.valueOf(onlevel2);
    	fP1=0;
    	fLEDtotal=fDray_v1+fDray_v2;
    	// When an on pair totals 0 or more than 100, fP1 stays 0, so the whole matching stand-by
    	// total moves onto the second channel of that pair.
    	if(fLEDtotal>0
		&&fLEDtotal<=100)
    	{
    	   fP1=((100*fDray_v1)/fLEDtotal);
    	}

  	    fDray_v1=Float.valueOf(onlevel3);
  	    fDray_v2=Float.valueOf(onlevel4);
    	float fP3=0;
    	fLEDtotal=fDray_v1+fDray_v2;
    	if(fLEDtotal>0
		&&fLEDtotal<=100)
    	{
    	   fP3=((100*fDray_v1)/fLEDtotal);
    	}
    	
    	// Only the stand-by totals are kept; the way they were split before is discarded.
    	float fVA1=Float.valueOf(standbylevel1);
    	float fVA2=Float.valueOf(standbylevel2);
    	fVA1=fVA1+fVA2;
    	float fVA3=Float.valueOf(standbylevel3);
    	float fVA4=Float.valueOf(standbylevel4);
    	fVA3=fVA3+fVA4;
    	
    	float fTAR1=fP1;
    	float fTA1=(fTAR1*fVA1)/100;
    	standbylevel1 = String.valueOf((int)(fTA1+0.5));
    	float fTA2=fVA1-fTA1;
    	// Clamped at 0 so that a share above 100 percent cannot yield a negative level string.
    	if(fTA2<0) fTA2=0;
    	standbylevel2 = String.valueOf((int)(fTA2+0.5));
    	
    	float fTAR2=fP3;
    	float fTA3=(fTAR2*fVA3)/100;
    	standbylevel3 = String.valueOf((int)(fTA3+0.5));
    	float fTA4=fVA3-fTA3;
    	if(fTA4<0) fTA4=0;
    	standbylevel4 = String.valueOf((int)(fTA4+0.5));
    }
    
    /**
     * Splits each stand-by pair's current total by the given color percents, i_color1 for channels
     * 1 and 2 and i_color2 for channels 3 and 4. Example: color 25 with stand-by levels 40 and 20
     * (total 60) gives 15 and 45. No check is made first, so all four stand-by strings must parse
     * as floats.
     */
    public void adjustStandbyLevelByColor(float i_color1,float i_color2)
    {
     	float fVA1=Float.valueOf(standbylevel1);
    	float fVA2=Float.valueOf(standbylevel2);
    	fVA1=fVA1+fVA2;
    	float fVA3=Float.valueOf(standbylevel3);
    	float fVA4=Float.valueOf(standbylevel4);
    	fVA3=fVA3+fVA4;
    	
    	float fTAR1=i_color1;
    	float fTA1=(fTAR1*fVA1)/100;
    	standbylevel1 = String.valueOf((int)(fTA1+0.5));
    	// Channel 2 takes the remainder of the unrounded total, so the pair can differ from its
    	// old total only through separate rounding of the two halves.
    	float fTA2=fVA1-fTA1;
    	if(fTA2<0) fTA2=0;
    	standbylevel2 = String.valueOf((int)(fTA2+0.5));
    	
    	float fTAR2=i_color2;
    	float fTA3=(fTAR2*fVA3)/100;
    	standbylevel3 = String.valueOf((int)(fTA3+0.5));
    	// Clamped for percents above 100, where the first channel alone would exceed the total.
    	float fTA4=fVA3-fTA3;
    	if(fTA4<0) fTA4=0;
    	standbylevel4 = String.valueOf((int)(fTA4+0.5));
    }
    
    /**
     * Mirror of adjustStandbyLevelByOnLevelColor with the roles swapped: it takes each stand-by
     * pair's ratio and applies it to the matching on pair's total. It has no input check, so all
     * eight level strings must parse as floats. A stand-by pair totalling 0 or more than 100 puts
     * the whole on total on that pair's second channel.
     */
    public void adjustOnLevelByStandbyLevelColor()
    {
 	    float fDray_v1=0;
 	    float fDray_v2=0;
 	    float fP1,fLEDtotal;
  	    fDray_v1=Float.valueOf(standbylevel1);
  	    fDray_v2=Float.valueOf(standbylevel2);
    	fP1=0;
    	fLEDtotal=fDray_v1+fDray_v2;
    	if(fLEDtotal>0
		&&fLEDtotal<=100)
    	{
    	   fP1=((100*fDray_v1)/fLEDtotal);
    	}

  	    fDray_v1=Float.valueOf(standbylevel3);
  	    fDray_v2=Float.valueOf(standbylevel4);
    	float fP3=0;
    	fLEDtotal=fDray_v1+fDray_v2;
    	if(fLEDtotal>0
		&&fLEDtotal<=100)
    	{
    	   fP3=((100*fDray_v1)/fLEDtotal);
    	}
    	
    	// Example: stand-by levels 10 and 30 give a 25 percent share, so on levels 60 and 20
    	// (total 80) become 20 and 60.
    	float fVA1=Float.valueOf(onlevel1);
    	float fVA2=Float.valueOf(onlevel2);
    	fVA1=fVA1+fVA2;
    	float fVA3=Float.valueOf(onlevel3);
    	float fVA4=Float.valueOf(onlevel4);
    	fVA3=fVA3+fVA4;
    	
    	float fTAR1=fP1;
    	float fTA1=(fTAR1*fVA1)/100;
    	onlevel1 = String.valueOf((int)(fTA1+0.5));
    	float fTA2=fVA1-fTA1;
    	if(fTA2<0) fTA2=0;
    	onlevel2 = String.valueOf((int)(fTA2+0.5));
    	
    	float fTAR2=fP3;
    	float fTA3=(fTAR2*fVA3)/100;
    	onlevel3 = String.valueOf((int)(fTA3+0.5));
    	float fTA4=fVA3-fTA3;
    	if(fTA4<0) fTA4=0;
    	onlevel4 = String.valueOf((int)(fTA4+0.5));
    }
    
    /**
     * On-level twin of adjustStandbyLevelByColor, called when the stand-by bars are released so
     * the on pairs take the same color. Example: color 75 with on levels 50 and 50 gives 75 and
     * 25.
     */
    public void adjustOnLevelByColor(float i_color1,float i_color2)
    {
     	float fVA1=Float.valueOf(onlevel1);
    	float fVA2=Float.valueOf(onlevel2);
    	fVA1=fVA1+fVA2;
    	float fVA3=Float.valueOf(onlevel3);
    	float fVA4=Float.valueOf(onlevel4);
    	fVA3=fVA3+fVA4;
    	
    	float fTAR1=i_color1;
    	float fTA1=(fTAR1*fVA1)/100;
    	onlevel1 = String.valueOf((int)(fTA1+0.5));
    	float fTA2=fVA1-fTA1;
    	if(fTA2<0) fTA2=0;
    	onlevel2 = String.valueOf((int)(fTA2+0.5));
    	
    	float fTAR2=i_color2;
    	float fTA3=(fTAR2*fVA3)/100;
    	onlevel3 = String.valueOf((int)(fTA3+0.5));
    	float fTA4=fVA3-fTA3;
    	if(fTA4<0) fTA4=0;
    	onlevel4 = String.valueOf((int)(fTA4+0.5));
    }
	
	/**
	 * Paints the working fields into the views; it runs at the end of onActivityCreated and again
	 * after the lux screen returns, so the view fields and seek bars must already be assigned.
	 * Calling setChecked on a radio button fires its listener, which sets the mode field again and
	 * enables or disables controls. Mode side effects therefore come from those listeners, not
	 * from this method.
	 */
	public void ShowView()
	{
        // Picks one of two seek-bar layouts: the color and brightness bars in color-temperature
        // mode over connection kind 0, the four per-channel bars otherwise.
        if(setColorTemp==1&&lumaniApp.connectionKind==0)
        {
     	   LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_seekbar_linearlayout);
     	   linearLayout.setVisibility(View.GONE);
     	   linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_seekbar_linearlayout_1);
     	   linearLayout.setVisibility(View.VISIBLE);
        }
        else
        {
     	   LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_seekbar_linearlayout);
     	   linearLayout.setVisibility(View.VISIBLE);
     	   linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_seekbar_linearlayout_1);
     	   linearLayout.setVisibility(View.GONE);
        }
		// A null or empty string leaves the default text set in onActivityCreated in place.
		if(dimupspeed!=null&&dimupspeed.compareTo("")!=0)
		{
		   sensorlightsetting_buttondimupspeed.setText(dimupspeed);
		   sensorlightsetting_valuedimupspeed.setText(dimupspeed);
		}
		if(dimdownspeed!=null&&dimdownspeed.compareTo("")!=0)
		{
		   sensorlightsetting_buttondimdownspeed.setText(dimdownspeed);
		   sensorlightsetting_valuedimdownspeed.setText(dimdownspeed);
		}
		if(onlevel!=null&&onlevel.compareTo("")!=0)
		{
		   sensorlightsetting_buttononlevel.setText(onlevel);
		   sensorlightsetting_valueonlevel.setText(onlevel);
		}
		if(standbylevel!=null&&standbylevel.compareTo("")!=0)
		{
		   sensorlightsetting_buttonstandbylevel.setText(standbylevel);
		   sensorlightsetting_valuestandbylevel.setText(standbylevel);
		}
		// setText on these boxes fires their text watchers, which write the same text back into
		// the working field.
		if(timeout!=null&&timeout.compareTo("")!=0)
		   sensorlightsetting_edittexttimeout.setText(timeout);
		
		if(standbyoff!=null&&standbyoff.compareTo("")!=0)
		   sensorlightsetting_edittextstandbyoff.setText(standbyoff);
		
		if(sensoroffrate!=null&&sensoroffrate.compareTo("")!=0)
		   sensorlightsetting_edittextsensoroffrate.setText(sensoroffrate);
		
		// Checking a radio that is already checked fires no listener; a change fires only the
		// newly checked radio's listener.
		if(setOnOff==1)
			sensorlightsetting_onoff_radiobutton.setChecked(true);
		else if(setOnOff==2)
			sensorlightsetting_alarm_radiobutton.setChecked(true);
		else
			sensorlightsetting_dimm_radiobutton.setChecked(true);
		
		// The bars show the on levels when setStandby is 0 and the stand-by levels otherwise.
		if(setStandby==0)
		{
			if(setColorTemp==1&&lumaniApp.connectionKind==0)
			{
		       // Both color bars are visible in on mode; stand-by mode hides them below.
		       dimming_seekbar_1.setVisibility(View.VISIBLE);
		       dimming_seekbar3_1.setVisibility(View.VISIBLE);
			   String onlevel1B=onlevel1;
			   String onlevel2B=onlevel2;
			   String onlevel3B=onlevel3;
			   String onlevel4B=onlevel4;
			   // The stored color and brightness strings win when all four are set, and they must
			   // be whole numbers for Integer.valueOf. Otherwise the bars are derived from the
			   // levels.
			   if(oncolor1!=null&&oncolor1.compareTo("")!=0
				&&onbright1!=null&&onbright1.compareTo("")!=0
				&&oncolor2!=null&&oncolor2.compareTo("")!=0
				&&onbright2!=null&&onbright2.compareTo("")!=0){
	    	       String oncolor1B=oncolor1;
	    	       String onbright1B=onbright1;
	    	       String oncolor2B=oncolor2;
	    	       String onbright2B=onbright2;
	    	       dimming_seekbar_1.setProgress(Integer.valueOf(oncolor1B));
	    	       dimming_seekbar2_1.setProgress(Integer.valueOf(onbright1B));
	    	       dimming_seekbar3_1.setProgress(Integer.valueOf(oncolor2B));
	    	       dimming_seekbar4_1.setProgress(Integer.valueOf(onbright2B));
			   }
			   else{
	    	       SetColorTempProgressByLevel(onlevel1B,onlevel2B,onlevel3B,onlevel4B);
			   }
			}
			else
			{
			// Each bar is set only when its level string is non-empty, and that string must be a
			// whole number here.
			if(onlevel1!=null&&onlevel1.compareTo("")!=0)
			   dimming_seekbar.setProgress(Integer.valueOf(onlevel1));
			if(onlevel2!=null&&onlevel2.compareTo("")!=0)
			   dimming_seekbar2.setProgress(Integer.valueOf(onlevel2));
			if(onlevel3!=null&&onlevel3.compareTo("")!=0)
		       dimming_seekbar3.setProgress(Integer.valueOf(onlevel3));
			if(onlevel4!=null&&onlevel4.compareTo("")!=0)
		       dimming_seekbar4.setProgress(Integer.valueOf(onlevel4));
			}
		}
		else
		{
			if(setColorTemp==1&&lumaniApp.connectionKind==0)
			{
		       // INVISIBLE keeps the hidden color bars' space in the layout, so the brightness
		       // bars stay in place. The color bars still hold a progress, and onStopTrackingTouch
		       // reads it.
		       dimming_seekbar_1.setVisibility(View.INVISIBLE);
		       dimming_seekbar3_1.setVisibility(View.INVISIBLE);
			   String standbylevel1B=standbylevel1;
			   String standbylevel2B=standbylevel2;
			   String standbylevel3B=standbylevel3;
			   String standbylevel4B=standbylevel4;
			   if(standbycolor1!=null&&standbycolor1.compareTo("")!=0
				&&standbybright1!=null&&standbybright1.compareTo("")!=0
				&&standbycolor2!=null&&standbycolor2.compareTo("")!=0
				&&standbybright2!=null&&standbybright2.compareTo("")!=0){
	    	       String standbycolor1B=standbycolor1;
	    	       String standbybright1B=standbybright1;
	    	       String standbycolor2B=standbycolor2;
	    	       String standbybright2B=standbybright2;
	    	       dimming_seekbar_1.setProgress(Integer.valueOf(standbycolor1B));
	    	       dimming_seekbar2_1.setProgress(Integer.valueOf(standbybright1B));
	    	       dimming_seekbar3_1.setProgress(Integer.valueOf(standbycolor2B));
	    	       dimming_seekbar4_1.setProgress(Integer.valueOf(standbybright2B));
			   }
			   else{
	    	       SetColorTempProgressByLevel(standbylevel1B,standbylevel2B,standbylevel3B,standbylevel4B);
			   }
			}
			else
			{
			if(standbylevel1!=null&&standbylevel1.compareTo("")!=0)
			   dimming_seekbar.setProgress(Integer.valueOf(standbylevel1));
			if(standbylevel2!=null&&standbylevel2.compareTo("")!=0)
			   dimming_seekbar2.setProgress(Integer.valueOf(standbylevel2));
			if(standbylevel3!=null&&standbylevel3.compareTo("")!=0)
		       dimming_seekbar3.setProgress(Integer.valueOf(standbylevel3));
			if(standbylevel4!=null&&standbylevel4.compareTo("")!=0)
		       dimming_seekbar4.setProgress(Integer.valueOf(standbylevel4));
			}
		}
		
		// This box belongs to a row that starts hidden and is shown by a long press on the
		// busy-mode count label.
		if(sensorofftimeup!=null&&sensorofftimeup.compareTo("")!=0)
		   sensorlightsetting_edittextsensorofftimeup.setText(sensorofftimeup);
		
		if(setStandby==1)
			sensorlightsetting_standby_radiobutton.setChecked(true);
		else
			sensorlightsetting_on_radiobutton.setChecked(true);

        // If alarm notice is active with alarm control "1", or the sensor light is active, the
        // first finish button is drawn red and the lux button is greyed and disabled; otherwise
        // they are green and enabled. inalarmctrl is read only when inalarmnoticeactivate is 1.
        if((inalarmnoticeactivate==1&&inalarmctrl.compareTo("1")==0)||
           insensorlightactivate==1){
           Button button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonok1);
           button.setBackgroundResource(R.drawable.long_button_r);
           sensorlightsetting_buttonlux.setEnabled(false);
           sensorlightsetting_buttonlux.setTextColor(Color.parseColor("#CCCCCC"));
        }
        else{
            Button button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonok1);
            button.setBackgroundResource(R.drawable.long_button_g);
           	sensorlightsetting_buttonlux.setEnabled(true);
           	sensorlightsetting_buttonlux.setTextColor(Color.parseColor("#FFFFFF"));
        }
            
 	    // The lux button is drawn red when a lux binding exists, lux is enabled with "1" and the
 	    // gradient is non-zero, and green otherwise; only its background changes here.
 	    if(inbindlux!=null&&inbindlux.compareTo("")!=0
 	      &&inenablelux!=null&&inenablelux.compareTo("1")==0
 	      &&ingradient!=0){
            Button button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonlux);
            button.setBackgroundResource(R.drawable.long_button_r);
 	    }
 	    else
        {
           Button button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonlux);
           button.setBackgroundResource(R.drawable.long_button_g);
        }
	}
	
	/**
	 * Cancel returns result 0. All three finish buttons set RESULT_OK, so the caller tells them
	 * apart by the "result" value.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
	        finishWithResult("Cancel", 0);
		}
	};
	
	/**
	 * Returns result 1 together with the current settings.
	 */
	private View.OnClickListener ok1Listener = new View.OnClickListener() {
		public void onClick(View v) {
	        finishWithResult("OK",1);
		}
	};
	
	/**
	 * Returns result 2 together with the current settings.
	 */
	private View.OnClickListener ok2Listener = new View.OnClickListener() {
		public void onClick(View v) {
	        finishWithResult("OK",2);
		}
	};
	
	/**
	 * Opens the lux screen with request code 1. The current working levels and colors go out under
	 * the "in" keys instead of the values that arrived with this screen, so the lux screen starts
	 * from unsaved edits; the lux fields go out as last stored. onActivityResult case 1 reads the
	 * answer.
	 */
	private View.OnClickListener luxListener = new View.OnClickListener() {
		public void onClick(View v) {
	        Intent it = new Intent(getActivity(), LuxSettingActivity.class);
	        it.putExtra("indeviceid", indeviceid);
	        it.putExtra("indevicemac", indevicemac);
	        it.putExtra("ingroupname", ingroupname);
	        it.putExtra("indisplayname", indisplayname);
	        it.putExtra("incolortemp", incolortemp);
	        it.putExtra("inonlevel1", onlevel1);
	        it.putExtra("inonlevel2", onlevel2);
	        it.putExtra("inonlevel3", onlevel3);
	        it.putExtra("inonlevel4", onlevel4);
	        it.putExtra("instandbylevel1", standbylevel1);
	        it.putExtra("instandbylevel2", standbylevel2);
	        it.putExtra("instandbylevel3", standbylevel3);
	        it.putExtra("instandbylevel4", standbylevel4);
	        it.putExtra("inoncolor1", oncolor1);
	        it.putExtra("inonbright1", onbright1);
	        it.putExtra("inoncolor2", oncolor2);
	        it.putExtra("inonbright2", onbright2);
	        it.putExtra("instandbycolor1", standbycolor1);
	        it.putExtra("instandbybright1", standbybright1);
	        it.putExtra("instandbycolor2", standbycolor2);
	        it.putExtra("instandbybright2", standbybright2);
	        it.putExtra("inbindlux", inbindlux);
	        it.putExtra("inenablelux", inenablelux);
	        it.putExtra("insetlux", insetlux);
	        it.putExtra("instandbylux", instandbylux);
	        it.putExtra("inonlux", inonlux);
	        it.putExtra("inofflux", inofflux);
	        it.putExtra("inambientlux", inambientlux);
	        it.putExtra("ingradient", ingradient);
        	it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivityForResult(it,1);
		}
	};
	
	/**
	 * Packs every working setting into a bundle, sets it as the host activity's RESULT_OK data and
	 * finishes the activity. alarmctrl is sent as the constant "1" rather than the field, and
	 * incolortemp is the value from the intent.
	 */
	private void finishWithResult(String message,int result) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("result", result);
        bundle.putString("dimupspeed", dimupspeed);
        bundle.putString("dimdownspeed", dimdownspeed);
        bundle.putString("onlevel", onlevel);
        bundle.putString("standbylevel", standbylevel);
        bundle.putString("timeout", timeout);
        bundle.putString("standbyoff", standbyoff);
        bundle.putString("sensoroffrate", sensoroffrate);
        bundle.putInt("setOnOff",setOnOff);
        bundle.putString("onlevel1",onlevel1);
        bundle.putString("onlevel2",onlevel2);
        bundle.putString("onlevel3",onlevel3);
        bundle.putString("onlevel4",onlevel4);
        bundle.putString("sensorofftimeup", sensorofftimeup);
        bundle.putString("standbylevel1",standbylevel1);
        bundle.putString("standbylevel2",standbylevel2);
        bundle.putString("standbylevel3",standbylevel3);
        bundle.putString("standbylevel4",standbylevel4);
        bundle.putInt("incolortemp",incolortemp);
        bundle.putString("oncolor1",oncolor1);
        bundle.putString("onbright1",onbright1);
        bundle.putString("oncolor2",oncolor2);
        bundle.putString("onbright2",onbright2);
        bundle.putString("standbycolor1",standbycolor1);
        bundle.putString("standbybright1",standbybright1);
        bundle.putString("standbycolor2",standbycolor2);
        bundle.putString("standbybright2",standbybright2);
        bundle.putString("alarmctrl","1");
        bundle.putString("alarmnodelay",alarmnodelay);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // setResult comes before finish so that the caller receives the data.
        getActivity().setResult(Activity.RESULT_OK, mIntent);
        getActivity().finish();
    }	

    /**
     * Starts AskEdit with a prompt and up to two labeled edit boxes. Its answer arrives in
     * onActivityResult under requestcode, which the options menu sets to 103 or 104.
     */
    public void AskIfSetSettingActivity(String username,String s_message,int requestcode,String s_ok1str,String s_ok2str,String s_cancelstr,String s_labeleditstr,String s_editstr,String s_labeleditstr2,String s_editstr2)
	{
        Intent it = new Intent(getActivity(), AskEdit.class);
        it.putExtra("username",username);
        it.putExtra("useraccount","");
        it.putExtra("messageid","");
        it.putExtra("message",s_message);
        it.putExtra("result",0);
        it.putExtra("ch_id", 0);
        it.putExtra("ok1str", s_ok1str);
        it.putExtra("ok2str", s_ok2str);
        it.putExtra("cancelstr", s_cancelstr);
        it.putExtra("editstr", s_editstr);
        it.putExtra("labeleditstr", s_labeleditstr);
        it.putExtra("editstr2", s_editstr2);
        it.putExtra("labeleditstr2", s_labeleditstr2);
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(it,requestcode);	
	}

    /**
     * Uploads the working settings as a scene template on a new thread. It builds one scenario
     * holding one scene holding one device entry and sends it to the factory store when
     * s_reportwhere is 1, or the user store otherwise. A success or failure dialog follows. The
     * network call stays off the UI thread, and every view change is posted back through
     * runOnUiThread.
     */
    public void do_report_scene_template(final String s_scenename,final int s_reportwhere)
    {
        new Thread(
        new Runnable()
        {
   		    public void run() {	
   		    	// getActivity is checked here and again inside each runnable because the fragment
   		    	// can detach while the thread runs or before a posted runnable executes.
   		    	if(getActivity()!=null)
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
					    if(getActivity()!=null)
					       getActivity().findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
				    }
				});
   		    	
                int iRet=0;
                
                			    List<LumaniApp.Scenario_Response> scenarioResponseList = new ArrayList<LumaniApp.Scenario_Response>();
                			    // The outer-instance form lumaniApp.new is needed because these
                			    // response types are inner classes of the application class.
                			    LumaniApp.Scenario_Response scenarioResponse = lumaniApp.new Scenario_Response();
                			    List<LumaniApp.Scene_Response> sceneResponseList = new ArrayList<LumaniApp.Scene_Response>();

                			    // The scene id is the local time as yyyyMMddHHmmss plus idIndex
                			    // padded to three digits, so the first id carries "000". Past 999
                			    // the suffix grows to four digits.
                			    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
                				Date date = new Date();
		                		String s_idIndex=String.format("%03d", idIndex);
		                		idIndex++;
                				String sceneid=simpleDateFormat.format(date)+s_idIndex;

                				LumaniApp.Scene_Response sceneResponse = lumaniApp.new Scene_Response();
                				sceneResponse.sceneid=sceneid;
                				sceneResponse.scenename=s_scenename;
                				sceneResponse.action="2";
                				sceneResponse.all="0";

                				List<LumaniApp.devices_Response> devicesResponseList = new ArrayList<LumaniApp.devices_Response>();
                				LumaniApp.devices_Response devicesResponse = lumaniApp.new devices_Response();

                				// The single dim-up speed and single dim-down speed chosen on this
                				// screen are copied to all four channels.
                				devicesResponse.sensordimmupspeed1=dimupspeed;
                				devicesResponse.sensordimmupspeed2=dimupspeed;
                				devicesResponse.sensordimmupspeed3=dimupspeed;
                				devicesResponse.sensordimmupspeed4=dimupspeed;

                				devicesResponse.sensordimmdownspeed1=dimdownspeed;
                				devicesResponse.sensordimmdownspeed2=dimdownspeed;
                				devicesResponse.sensordimmdownspeed3=dimdownspeed;
                				devicesResponse.sensordimmdownspeed4=dimdownspeed;

    			     			devicesResponse.sensoronlevel1=onlevel1;
    			     			devicesResponse.sensoronlevel2=onlevel2;
    			     			devicesResponse.sensoronlevel3=onlevel3;
    			     			devicesResponse.sensoronlevel4=onlevel4;

                				devicesResponse.sensorstandbylevel1=standbylevel1;
                				devicesResponse.sensorstandbylevel2=standbylevel2;
                				devicesResponse.sensorstandbylevel3=standbylevel3;
                				devicesResponse.sensorstandbylevel4=standbylevel4;

                				// Protect time and sensor on/off are fixed at "1" for every
                				// upload.
                				devicesResponse.sensorprotecttime="1";
                				devicesResponse.sensortimeout=timeout;
                				devicesResponse.sensoronoff="1";
                				
                				// Rule action: on/off mode sends "1", alarm mode sends "5" and
                				// dimm mode sends "2".
                				if(setOnOff==1)
    		            		devicesResponse.sensorruleaction="1";
                				else if(setOnOff==2)
                		        	devicesResponse.sensorruleaction="5";
                				else
                		        	devicesResponse.sensorruleaction="2";
            		            devicesResponse.sensorrulecheck="0";
        			        	
            					// sensorctrl stays null and alarm notice stays 0 unless alarm mode
            					// is chosen while the sensor light is active; in that case
            					// sensorctrl becomes "0" and alarm notice becomes 1.
            					devicesResponse.sensorctrl=null;
            					devicesResponse.sensorlightactivate=(byte) insensorlightactivate;
            					if(setOnOff==2&&
            					   insensorlightactivate==1){
               			        	devicesResponse.sensorctrl="0";
            					   devicesResponse.alarmnoticeactivate=1;
            					   devicesResponse.sensorlightactivate=(byte) insensorlightactivate;
            					}
            					else
            					{
          					       devicesResponse.alarmnoticeactivate=0;
            					}
            				
    		            		devicesResponse.sensorsilenttimeup=standbyoff;
                		        devicesResponse.sensorbusycount=sensoroffrate;
                		        devicesResponse.sensorbusytimeup=sensorofftimeup;
                		        devicesResponse.busysilentenable=(byte) inbusysilentenable;

                		        devicesResponse.alarmreportctrl=alarmctrl;
                		        devicesResponse.alarmreportnodelay=alarmnodelay;
                		        
                		        // Every branch below sets both alarm report fields, so they end up
                		        // depending only on setOnOff and insensorlightactivate. Alarm mode
                		        // with the light active gives no-delay "1" and control "1". Dimm
                		        // mode gives control "1" only with the light active. All other
                		        // cases give "0" and "0".
                		        if(setOnOff==2&&
                 				   insensorlightactivate==1)
                		        {
                		        	devicesResponse.alarmreportnodelay="1";
                		        	devicesResponse.alarmreportctrl="1";
                		        }
                 				else if(setOnOff==0)
                 				{
                 				   if(insensorlightactivate==1)
	                		       {
                		             devicesResponse.alarmreportnodelay="0";
    	        		             devicesResponse.alarmreportctrl="1";
	                		       }
	                		       else
	                		       {
                		             devicesResponse.alarmreportnodelay="0";
    	        		             devicesResponse.alarmreportctrl="0";
	                		       }
                 				}
                 				else
                 				{
                		             devicesResponse.alarmreportnodelay="0";
    	        		             devicesResponse.alarmreportctrl="0";
                 				}
				     			
				     			
				     			// The color and brightness strings are sent only when the intent's
				     			// incolortemp is 1.
				     			devicesResponse.colortemp=(byte) incolortemp;
				     			if(incolortemp==1)
				     			{
				     			   devicesResponse.oncolor1=oncolor1;
				     			   devicesResponse.onbright1=onbright1;
				     			   devicesResponse.oncolor2=oncolor2;
				     			   devicesResponse.onbright2=onbright2;

				     			   devicesResponse.standbycolor1=standbycolor1;
				     			   devicesResponse.standbybright1=standbybright1;
				     			   devicesResponse.standbycolor2=standbycolor2;
				     			   devicesResponse.standbybright2=standbybright2;
				     			}

                				devicesResponseList.add(devicesResponse);
                				
                				sceneResponse.devices=devicesResponseList;
                				
                				sceneResponseList.add(sceneResponse);

                				scenarioResponse.sceneResponseList = sceneResponseList;
                				scenarioResponseList.add(scenarioResponse);

                				String actionstr;
                				List<LumaniApp.Scenario_Response> listScenarioResponse = scenarioResponseList;
		    					String gw_reply;
	                			String replyAction;
	                			String replyStatus;
                			    // actionstr is kept so the reply can be matched against the
                			    // request that produced it.
                			    if(listScenarioResponse.size()!=0){
		    	                   gw_reply=null;
		    	                   if(s_reportwhere==1){
		    	                	  actionstr="reportscenefactory";
                				      gw_reply = lumaniApp.SendReportSceneFactoryActionToServer(listScenarioResponse, 1);
		    	                   }
		    	                   else
		    	                   {
		    	                	  actionstr="reportscenetemplate";
                				      gw_reply = lumaniApp.SendReportSceneTemplateActionToServer(listScenarioResponse, 1);
		    	                   }
		    	                   // If the activity is gone once the server call returns, the
		    	                   // thread stops here and skips both the dialog and hiding the
		    	                   // progress indicator.
		    	                   if(getActivity()==null)
		    	                	   return;
		    	                   // The reply is parsed only when it is valid JSON. Success needs
		    	                   // the reply's action to equal the sent action and its status to
		    	                   // be "Done"; otherwise iRet stays 0 and the failure dialog
		    	                   // shows.
		    	                   boolean valid=lumaniApp.isJSONValid(gw_reply);
		    	                   if(valid==true)
		    	                   {
		    	                	  Gson gson = new Gson();
		    	                	  LumaniApp.Lumani_Gw_Response lumaniGwResponse=gson.fromJson(gw_reply, LumaniApp.Lumani_Gw_Response.class);
		    	                	  replyAction=lumaniGwResponse.lumaniResponse.action;
		    	                	  replyStatus=lumaniGwResponse.lumaniResponse.status;
		    	                	  if(replyAction.compareTo(actionstr)==0&&
		    	                	     replyStatus.compareTo("Done")==0)
		    	                	     iRet=1;
		    	                   }
                			    }

		                		   if(iRet==1)
		                		   {
		                		   if(getActivity()!=null)
		                			   getActivity().runOnUiThread(new Runnable() {
		      				       public void run() {	
				                		       if(getActivity()==null)
				                		    	   return;
				                		       new AlertDialog.Builder(getActivity())
					                           .setTitle(getString(R.string.Info))
				                               .setMessage(getString(R.string.SaveSceneTemplateSuccess))
				                               .setNegativeButton(getString(R.string.OK),null)
				                               .show();
		      				       }
		                			   });
		                		   }
		                		   else
		                		   {
		                		   if(getActivity()!=null)
		                			   getActivity().runOnUiThread(new Runnable() {
		      				       public void run() {	
				                		       if(getActivity()==null)
				                		    	   return;
				                		       new AlertDialog.Builder(getActivity())
					                           .setTitle(getString(R.string.Info))
				                               .setMessage(getString(R.string.SaveSceneTemplateFail))
				                               .setNegativeButton(getString(R.string.OK),null)
				                               .show();
		      				       }
		                			   });
		                		   }
                				
				// Hides the progress indicator shown at the start, whatever the outcome.
				if(getActivity()!=null)
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
					    if(getActivity()!=null)
					       getActivity().findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
				    }
				});
            }
        }
        ).start();
    }
    
	/**
	 * Routes activity results: request 1 is the lux screen, and 103 and 104 are AskEdit prompts
	 * for a user or factory template name.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle=intent.getExtras();
				String message=bundle.getString("message");
				int result=bundle.getInt("result");
				// Lux screen results 1 and 2 both replace the levels, colors and lux settings,
				// while any other result keeps the current values. Lux values come back under
				// "out" keys and are stored in the "in" fields, which the lux button sends the
				// next time.
				if (result == 1||result == 2) {
    			    onlevel1=bundle.getString("onlevel1");
    			    onlevel2=bundle.getString("onlevel2");
    			    onlevel3=bundle.getString("onlevel3");
    			    onlevel4=bundle.getString("onlevel4");
    			    standbylevel1=bundle.getString("standbylevel1");
    			    standbylevel2=bundle.getString("standbylevel2");
    			    standbylevel3=bundle.getString("standbylevel3");
    			    standbylevel4=bundle.getString("standbylevel4");
    			    
    				oncolor1=bundle.getString("oncolor1");
    				onbright1=bundle.getString("onbright1");
    				oncolor2=bundle.getString("oncolor2");
    				onbright2=bundle.getString("onbright2");

    				standbycolor1=bundle.getString("standbycolor1");
    				standbybright1=bundle.getString("standbybright1");
    				standbycolor2=bundle.getString("standbycolor2");
    				standbybright2=bundle.getString("standbybright2");

        	        inbindlux=bundle.getString("outbindlux");
        	        inenablelux=bundle.getString("outenablelux");
        	        insetlux=bundle.getString("outsetlux");
        	        instandbylux=bundle.getString("outstandbylux");
        	        inonlux=bundle.getString("outonlux");
        	        inofflux=bundle.getString("outofflux");
        	        inambientlux=bundle.getString("outambientlux");
        	        ingradient=bundle.getDouble("outgradient");
        	        
        	        // Repaints so the seek bars match the returned levels.
        	        ShowView();
                }
			}
			break;
		case 103:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				String message = bundle.getString("message");
				int result = bundle.getInt("result");
				if (result == 1) {
                    // A result of 1 with a non-empty name starts the upload to the user store (0);
                    // retEdit must be present in the bundle.
                    String retEdit=bundle.getString("retEdit");
                    if(retEdit.compareTo("")!=0)
                      do_report_scene_template(retEdit,0);
				}
			}
			break;
		case 104:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				String message = bundle.getString("message");
				int result = bundle.getInt("result");
				if (result == 1) {
                    // Same as case 103, but the upload goes to the factory store (1).
                    String retEdit=bundle.getString("retEdit");
                    if(retEdit.compareTo("")!=0)
                      do_report_scene_template(retEdit,1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles taps on the speed and level selectors, where each setting's button and value text
	 * share one handler. Of these views, only the two speed value texts remain visible after
	 * onActivityCreated.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sensorlightsetting_buttondimupspeed:
        case R.id.sensorlightsetting_valuedimupspeed:
            Log.d("MARKTEST","MARKTEST: onClick sensorlightsetting_buttondimupspeed");
        	// Builds the labels "Speed 1" to "Speed 20"; the picked index is stored one-based, so
        	// the fifth item (which 4) stores "5".
        	String[] dimming_speed=null;
        	int number=20;
        	dimming_speed = new String[number];
        	for(int i=0;i<number;i++)
        	{
        		int i1=i+1;
        		dimming_speed[i] = "Speed "+String.valueOf(i1);
        	}
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(getString(R.string.Select))
                    .setItems(dimming_speed, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	// Only the working field and its labels change; nothing leaves this
                        	// screen until a finish button is pressed.
                        	dimupspeed = String.valueOf(which+1);
                        	sensorlightsetting_buttondimupspeed.setText(dimupspeed);
                        	sensorlightsetting_valuedimupspeed.setText(dimupspeed);
                        }
                    })
                    .show();
            break;
    	case R.id.sensorlightsetting_buttondimdownspeed:
        case R.id.sensorlightsetting_valuedimdownspeed:
        	String[] t_dimming_speed=null;
        	int tnumber=20;
        	t_dimming_speed = new String[tnumber];
        	for(int i=0;i<tnumber;i++)
        	{
        		int i1=i+1;
        		t_dimming_speed[i] = "Speed "+String.valueOf(i1);
        	}
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(getString(R.string.Select))
                    .setItems(t_dimming_speed, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	dimdownspeed = String.valueOf(which+1);
                        	sensorlightsetting_buttondimdownspeed.setText(dimdownspeed);
                        	sensorlightsetting_valuedimdownspeed.setText(dimdownspeed);
                        }
                    })
                    .show();
            break;
        case R.id.sensorlightsetting_buttononlevel:
        case R.id.sensorlightsetting_valueonlevel:
            // Eleven items, "Level 0" to "Level 100" in steps of 10; which 7 stores "70".
            String[] onlevels = new String[11];
            for(int i=0;i<11;i++)
        	{
        		onlevels[i] = "Level "+String.valueOf(i*10);
        	}
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(getString(R.string.Select))
                    .setItems(onlevels, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	onlevel = String.valueOf(which*10);
                        	sensorlightsetting_buttononlevel.setText(onlevel);
                        	sensorlightsetting_valueonlevel.setText(onlevel);
                        }
                    })
                    .show();
            break;
        case R.id.sensorlightsetting_buttonstandbylevel:
        case R.id.sensorlightsetting_valuestandbylevel:
            String[] onlevels1 = new String[11];
            for(int i=0;i<11;i++)
        	{
        		onlevels1[i] = "Level "+String.valueOf(i*10);
        	}
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(getString(R.string.Select))
                    .setItems(onlevels1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	standbylevel = String.valueOf(which*10);
                        	sensorlightsetting_buttonstandbylevel.setText(standbylevel);
                        	sensorlightsetting_valuestandbylevel.setText(standbylevel);
                        }
                    })
                    .show();
            break;
		default:
			break;
		}

	}
	
	/**
	 * Progress is ignored while dragging, and the working fields change only when the touch ends,
	 * in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekBar.getId();
	  }

	/**
	 * Writes the seek bars back into the working fields when any of the eight bars is released.
	 * All four bars of the current layout are read, not only the one that moved.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int id = seekBar.getId();
		switch(id) {
			case R.id.sensorlightsetting_seekbar:
			case R.id.sensorlightsetting_seekbar2:
			case R.id.sensorlightsetting_seekbar3:
			case R.id.sensorlightsetting_seekbar4:
			case R.id.sensorlightsetting_seekbar_1:
			case R.id.sensorlightsetting_seekbar2_1:
			case R.id.sensorlightsetting_seekbar3_1:
			case R.id.sensorlightsetting_seekbar4_1:
				if(setStandby==0)
		        {
		            if(setColorTemp==1&&lumaniApp.connectionKind==0)
		            {
	                   // The bar values are also stored directly as the on color and brightness
	                   // strings.
	                   oncolor1=String.valueOf(dimming_seekbar_1.getProgress());
	                   onbright1=String.valueOf(dimming_seekbar2_1.getProgress());
	                   oncolor2=String.valueOf(dimming_seekbar3_1.getProgress());
	                   onbright2=String.valueOf(dimming_seekbar4_1.getProgress());

	                   float fDray_v1=dimming_seekbar_1.getProgress();
	                   float fDray_v2=dimming_seekbar2_1.getProgress();
	                   float fDray_v3=dimming_seekbar3_1.getProgress();
	                   float fDray_v4=dimming_seekbar4_1.getProgress();
	                   float fPwm1,fPwm2;
	                   // Converts color c and brightness b into the channel levels b*c/100 and
	                   // b*(100-c)/100. Example: color 30 and brightness 80 give 24 and 56.
	                   fPwm1=(fDray_v2*fDray_v1)/100;
	                   fPwm2=(fDray_v2*(100-fDray_v1))/100;
	                   onlevel1 = String.valueOf((int)(fPwm1+0.5));
	                   onlevel2 = String.valueOf((int)(fPwm2+0.5));
	                   
	                   float fPwm3,fPwm4;
	                   fPwm3=(fDray_v4*fDray_v3)/100;
	                   fPwm4=(fDray_v4*(100-fDray_v3))/100;
	                   onlevel3 = String.valueOf((int)(fPwm3+0.5));
	                   onlevel4 = String.valueOf((int)(fPwm4+0.5));
	                   
	                   // Moves the stand-by pairs onto the new color while keeping their totals,
	                   // then copies the on colors to stand-by. The stand-by brightness strings
	                   // are left as they were, since the totals are kept.
	                   if(colorTempFixColor==1)
	                   {
                	      adjustStandbyLevelByColor(fDray_v1,fDray_v3);
                	      standbycolor1=oncolor1;
    	        		  standbycolor2=oncolor2;
	                   }
		            }
		            else{
	                   // Without color-temperature mode, each bar's progress becomes a channel
	                   // level as it is.
	                   String sListProgress_value1 = String.valueOf(dimming_seekbar.getProgress());
	                   String sListProgress_value2 = String.valueOf(dimming_seekbar2.getProgress());
	                   String sListProgress_value3 = String.valueOf(dimming_seekbar3.getProgress());
	                   String sListProgress_value4 = String.valueOf(dimming_seekbar4.getProgress());
	                   onlevel1 = String.valueOf(sListProgress_value1);
	                   onlevel2 = String.valueOf(sListProgress_value2);
	                   onlevel3 = String.valueOf(sListProgress_value3);
	                   onlevel4 = String.valueOf(sListProgress_value4);
		            }
		        }
		        else
		        {
		            if(setColorTemp==1&&lumaniApp.connectionKind==0)
		            {
	                   // In stand-by mode the color bars are hidden but keep their progress, so
	                   // the colors read here are the last ones shown.
	                   standbycolor1=String.valueOf(dimming_seekbar_1.getProgress());
	                   standbybright1=String.valueOf(dimming_seekbar2_1.getProgress());
	                   standbycolor2=String.valueOf(dimming_seekbar3_1.getProgress());
	                   standbybright2=String.valueOf(dimming_seekbar4_1.getProgress());

	                   float fDray_v1=dimming_seekbar_1.getProgress();
	                   float fDray_v2=dimming_seekbar2_1.getProgress();
	                   float fDray_v3=dimming_seekbar3_1.getProgress();
	                   float fDray_v4=dimming_seekbar4_1.getProgress();
	                   float fPwm1,fPwm2;
	                   fPwm1=(fDray_v2*fDray_v1)/100;
	                   fPwm2=(fDray_v2*(100-fDray_v1))/100;
	                   standbylevel1 = String.valueOf((int)(fPwm1+0.5));
	                   standbylevel2 = String.valueOf((int)(fPwm2+0.5));
	                   
	                   float fPwm3,fPwm4;
	                   fPwm3=(fDray_v4*fDray_v3)/100;
	                   fPwm4=(fDray_v4*(100-fDray_v3))/100;
	                   standbylevel3 = String.valueOf((int)(fPwm3+0.5));
	                   standbylevel4 = String.valueOf((int)(fPwm4+0.5));
	                   
	                   // Mirror of the on-mode case: the on pairs take the stand-by color and keep
	                   // their totals, and the on colors are copied from stand-by.
	                   if(colorTempFixColor==1)
	                   {
                  	      adjustOnLevelByColor(fDray_v1,fDray_v3);
                  	      oncolor1=standbycolor1;
      	        		  oncolor2=standbycolor2;
	                   }
		            }
		            else{
	                   String sListProgress_value1 = String.valueOf(dimming_seekbar.getProgress());
	                   String sListProgress_value2 = String.valueOf(dimming_seekbar2.getProgress());
	                   String sListProgress_value3 = String.valueOf(dimming_seekbar3.getProgress());
	                   String sListProgress_value4 = String.valueOf(dimming_seekbar4.getProgress());
	                   standbylevel1 = String.valueOf(sListProgress_value1);
	                   standbylevel2 = String.valueOf(sListProgress_value2);
	                   standbylevel3 = String.valueOf(sListProgress_value3);
	                   standbylevel4 = String.valueOf(sListProgress_value4);
		            }
		        }
				break;
			}
	  }
	
	/**
	 * Reads the launch intent's extras into the "in" fields and inflates the layout; no views are
	 * looked up here. The host activity's intent must carry extras, because getExtras is used
	 * without a null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.util.Log.d("Fragment SensorLightSetting", "onCreateView");
		lumaniApp = (LumaniApp) getActivity().getApplicationContext();
        Bundle extras = getActivity().getIntent().getExtras();
        
        indeviceid=extras.getString("indeviceid");
        indevicemac=extras.getString("indevicemac");
        ingroupname=extras.getString("ingroupname");
        indisplayname=extras.getString("indisplayname");
        indimupspeed=extras.getString("indimupspeed");
        indimdownspeed=extras.getString("indimdownspeed");
        inonlevel=extras.getString("inonlevel");
        inonlevel1=extras.getString("inonlevel1");
        inonlevel2=extras.getString("inonlevel2");
        inonlevel3=extras.getString("inonlevel3");
        inonlevel4=extras.getString("inonlevel4");
        instandbylevel=extras.getString("instandbylevel");
        intimeout=extras.getString("intimeout");
        instandbyoff=extras.getString("instandbyoff");
        insensoroffrate=extras.getString("insensoroffrate");
        insetOnOff=extras.getInt("insetOnOff");
        incolortemp=extras.getInt("incolortemp");
        insensorofftimeup=extras.getString("insensorofftimeup");
        
        inalarmctrl=extras.getString("inalarmctrl");
        inalarmnodelay=extras.getString("inalarmnodelay");

        instandbylevel1=extras.getString("instandbylevel1");
        instandbylevel2=extras.getString("instandbylevel2");
        instandbylevel3=extras.getString("instandbylevel3");
        instandbylevel4=extras.getString("instandbylevel4");

        inoncolor1=extras.getString("inoncolor1");
        inonbright1=extras.getString("inonbright1");
        inoncolor2=extras.getString("inoncolor2");
        inonbright2=extras.getString("inonbright2");
        
        instandbycolor1=extras.getString("instandbycolor1");
		instandbybright1=extras.getString("instandbybright1");
		instandbycolor2=extras.getString("instandbycolor2");
		instandbybright2=extras.getString("instandbybright2");
		
        inbindlux=extras.getString("inbindlux");
        inenablelux=extras.getString("inenablelux");
        insetlux=extras.getString("insetlux");
        instandbylux=extras.getString("instandbylux");
        inonlux=extras.getString("inonlux");
        inofflux=extras.getString("inofflux");
        inambientlux=extras.getString("inambientlux");
        ingradient=extras.getDouble("ingradient");
    
        insensorlightactivate=extras.getInt("insensorlightactivate");
        inalarmnoticeactivate=extras.getInt("inalarmnoticeactivate");
        inbusysilentenable=extras.getInt("inbusysilentenable");
        // Provisional speeds that onActivityCreated replaces with the intent's speeds.
        dimupspeed=lumaniApp.DEFAULT_DIMM_SPEED;
    	dimdownspeed=lumaniApp.DEFAULT_DIMM_SPEED;
		return inflater.inflate(R.layout.fragment_sensor_light_setting, container, false);
	}

	/**
	 * Looks up and configures every view through the activity, then copies the "in" fields into
	 * the working fields and calls ShowView. Order matters: the radio listeners use seek bars and
	 * other radios that are assigned later in this method. This works only because ShowView, the
	 * first code to check a radio, runs at the very end.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		android.util.Log.d("Fragment SensorLightSetting", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Set to 1 while this fragment exists; onDestroy sets it back to 0.
		lumaniApp.alreadyRunSensorLightSettingFragment=1;		

		getActivity().findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);

		setHasOptionsMenu(true);
		// Show the overflow menu even on devices with a hardware menu key
		try {
		    // The field is private to the framework; if it cannot be found or set, the exception
		    // is swallowed and the menu behaves as before.
		    ViewConfiguration config = ViewConfiguration.get(getActivity());
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) { 
		    	menuKeyField.setAccessible(true);
		    	menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception e) { }

		{
			RelativeLayout relativeLayout = (RelativeLayout)getActivity().findViewById(R.id.sensorlightsetting_relativeLayout);
			relativeLayout.setBackgroundResource(R.drawable.cyancrystal);
		}
		
		ImageView imageview = (ImageView) getActivity().findViewById(R.id.sensorlightsettingimage);
		Drawable draw = getResources().getDrawable(R.drawable.lumaware);
		imageview.setImageDrawable(draw);
		imageview.setVisibility(View.GONE);

		sensorlightsetting_text1 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_text1);
		sensorlightsetting_text1.setText(getString(R.string.SensorLightSetting));
		sensorlightsetting_text1.setVisibility(View.GONE);
		
		sensorlightsetting_text2 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_text2);
		sensorlightsetting_text2.setText("");
		sensorlightsetting_text2.setVisibility(View.GONE);

		TextView textview2 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewdimupspeed);
		textview2.setText(getString(R.string.Dimupspeed));
		textview2.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_buttondimupspeed = (Button) getActivity().findViewById(R.id.sensorlightsetting_buttondimupspeed);
		sensorlightsetting_buttondimupspeed.setBackgroundResource(R.drawable.rectangle1);
		sensorlightsetting_buttondimupspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
		sensorlightsetting_buttondimupspeed.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_buttondimupspeed.setOnClickListener(this);
		sensorlightsetting_buttondimupspeed.setEnabled(true);
		// The dim-up button is hidden, which leaves the value text as the control the user taps.
		sensorlightsetting_buttondimupspeed.setVisibility(View.GONE);

		sensorlightsetting_valuedimupspeed = (TextView) getActivity().findViewById(R.id.sensorlightsetting_valuedimupspeed);
		sensorlightsetting_valuedimupspeed.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_valuedimupspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
		sensorlightsetting_valuedimupspeed.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_valuedimupspeed.setOnClickListener(this);
		sensorlightsetting_valuedimupspeed.setEnabled(true);

		TextView textview3 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewdimdownspeed);
		textview3.setText(getString(R.string.Dimdownspeed));
		textview3.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_buttondimdownspeed = (Button) getActivity().findViewById(R.id.sensorlightsetting_buttondimdownspeed);
		sensorlightsetting_buttondimdownspeed.setBackgroundResource(R.drawable.rectangle1);
		sensorlightsetting_buttondimdownspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
		sensorlightsetting_buttondimdownspeed.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_buttondimdownspeed.setOnClickListener(this);
		sensorlightsetting_buttondimdownspeed.setEnabled(true);
		sensorlightsetting_buttondimdownspeed.setVisibility(View.GONE);

		sensorlightsetting_valuedimdownspeed = (TextView) getActivity().findViewById(R.id.sensorlightsetting_valuedimdownspeed);
		sensorlightsetting_valuedimdownspeed.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_valuedimdownspeed.setText(lumaniApp.DEFAULT_DIMM_SPEED);
		sensorlightsetting_valuedimdownspeed.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_valuedimdownspeed.setOnClickListener(this);
		sensorlightsetting_valuedimdownspeed.setEnabled(true);
		
		TextView textview4 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewonlevel);
		textview4.setText("On Level");
		textview4.setTypeface(null, Typeface.BOLD);
		textview4.setVisibility(View.GONE);
		
		sensorlightsetting_buttononlevel = (Button) getActivity().findViewById(R.id.sensorlightsetting_buttononlevel);
		sensorlightsetting_buttononlevel.setBackgroundResource(R.drawable.rectangle1);
		sensorlightsetting_buttononlevel.setText("100");
		sensorlightsetting_buttononlevel.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_buttononlevel.setOnClickListener(this);
		sensorlightsetting_buttononlevel.setEnabled(true);
		sensorlightsetting_buttononlevel.setVisibility(View.GONE);
		
		sensorlightsetting_valueonlevel = (TextView) getActivity().findViewById(R.id.sensorlightsetting_valueonlevel);
		sensorlightsetting_valueonlevel.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_valueonlevel.setText("20");
		sensorlightsetting_valueonlevel.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_valueonlevel.setOnClickListener(this);
		sensorlightsetting_valueonlevel.setEnabled(true);
		sensorlightsetting_valueonlevel.setVisibility(View.GONE);
		
		TextView textview5 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewstandbylevel);
		textview5.setText("Stand-By Level");
		textview5.setTypeface(null, Typeface.BOLD);
		textview5.setVisibility(View.GONE);
		
		sensorlightsetting_buttonstandbylevel = (Button) getActivity().findViewById(R.id.sensorlightsetting_buttonstandbylevel);
		sensorlightsetting_buttonstandbylevel.setBackgroundResource(R.drawable.rectangle1);
		sensorlightsetting_buttonstandbylevel.setText("0");
		sensorlightsetting_buttonstandbylevel.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_buttonstandbylevel.setOnClickListener(this);
		sensorlightsetting_buttonstandbylevel.setEnabled(true);
		sensorlightsetting_buttonstandbylevel.setVisibility(View.GONE);
		
		sensorlightsetting_valuestandbylevel = (TextView) getActivity().findViewById(R.id.sensorlightsetting_valuestandbylevel);
		sensorlightsetting_valuestandbylevel.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_valuestandbylevel.setText("20");
		sensorlightsetting_valuestandbylevel.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_valuestandbylevel.setOnClickListener(this);
		sensorlightsetting_valuestandbylevel.setEnabled(true);
		sensorlightsetting_valuestandbylevel.setVisibility(View.GONE);
		
        // The single on-level and stand-by-level rows are hidden; levels are edited through the
        // seek bars.
        LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_linearLayoutonlevel);
        linearLayout.setVisibility(View.GONE);
        linearLayout = (LinearLayout)getActivity().findViewById(R.id.sensorlightsetting_linearLayoutstandbylevel);
        linearLayout.setVisibility(View.GONE);
        
		TextView textview6 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewtimeout);
		textview6.setText(getString(R.string.SensorTimeOut));
		textview6.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_edittexttimeout = (EditText) getActivity().findViewById(R.id.sensorlightsetting_edittexttimeout);
		// The default text is set before the watcher is attached, so it does not reach timeout;
		// the later setText in ShowView does.
		sensorlightsetting_edittexttimeout.setText("10");
		sensorlightsetting_edittexttimeout.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_edittexttimeout.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_edittexttimeout.addTextChangedListener(new TextWatcher() {  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  
		    }  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    	
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	  // Each edit copies the raw text, empty text included, into timeout; no range or
		    	  // number check is made.
		    	  timeout=sensorlightsetting_edittexttimeout.getText().toString();
		    }  
		});
		
		TextView textview7 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewstandbyoff);
		textview7.setText(getString(R.string.SilentModeTimeUp));
		textview7.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_edittextstandbyoff = (EditText) getActivity().findViewById(R.id.sensorlightsetting_edittextstandbyoff);
		// Default "600" for the silent-mode time-up, again set before its watcher is attached.
		sensorlightsetting_edittextstandbyoff.setText("600");
		sensorlightsetting_edittextstandbyoff.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_edittextstandbyoff.setBackgroundResource(R.drawable.rectangle1);
		sensorlightsetting_edittextstandbyoff.addTextChangedListener(new TextWatcher() {  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  		    	
		    }  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    	
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	  standbyoff=sensorlightsetting_edittextstandbyoff.getText().toString();
		    }  
		});
		
		TextView textview8 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewsensoroffrate);
		textview8.setText(getString(R.string.BusyModeCount));
		textview8.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_edittextsensoroffrate = (EditText) getActivity().findViewById(R.id.sensorlightsetting_edittextsensoroffrate);
		sensorlightsetting_edittextsensoroffrate.setText("10");
		sensorlightsetting_edittextsensoroffrate.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_edittextsensoroffrate.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_edittextsensoroffrate.addTextChangedListener(new TextWatcher() {  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  		    	
		    }  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    	
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	sensoroffrate=sensorlightsetting_edittextsensoroffrate.getText().toString();
		    }  
		});
		
		// Long press on the busy-mode label toggles the hidden busy-mode time-up field
		textview8.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				if(sensoroffratetoggle==0) {	
					TextView textview2 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewsensorofftimeup);
					textview2.setVisibility(View.VISIBLE);
					sensorlightsetting_edittextsensorofftimeup.setVisibility(View.VISIBLE);
					sensoroffratetoggle=1;
				}
				else if(sensoroffratetoggle==1) {		
					TextView textview2 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewsensorofftimeup);
					textview2.setVisibility(View.GONE);
					sensorlightsetting_edittextsensorofftimeup.setVisibility(View.GONE);
					sensoroffratetoggle=0;
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
		TextView textview9 = (TextView) getActivity().findViewById(R.id.sensorlightsetting_textviewsensorofftimeup);
		textview9.setText("Busy Mode Time-up (min)");
		textview9.setTypeface(null, Typeface.BOLD);
		
		sensorlightsetting_edittextsensorofftimeup = (EditText) getActivity().findViewById(R.id.sensorlightsetting_edittextsensorofftimeup);
		sensorlightsetting_edittextsensorofftimeup.setText("10");
		sensorlightsetting_edittextsensorofftimeup.setTypeface(null, Typeface.BOLD);
		sensorlightsetting_edittextsensorofftimeup.setBackgroundResource(R.drawable.rectangle2);
		sensorlightsetting_edittextsensorofftimeup.addTextChangedListener(new TextWatcher() {  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {  		    	
		    }  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		    	
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	  sensorofftimeup=sensorlightsetting_edittextsensorofftimeup.getText().toString();
		    }  
		});

		textview9.setVisibility(View.GONE);
		sensorlightsetting_edittextsensorofftimeup.setVisibility(View.GONE);
		
		Button button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttoncancel);
		button.setOnClickListener(cancelListener);
		button.setText(getString(R.string.Cancel));
		button.setBackgroundResource(R.drawable.long_button_g);
		
		// The "Start1" and "Stop1" buttons return results 1 and 2.
		button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonok1);
		button.setOnClickListener(ok1Listener);
		button.setText(getString(R.string.Start1));
		button.setBackgroundResource(R.drawable.long_button_g);
		
		button = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonok2);
		button.setOnClickListener(ok2Listener);
		button.setText(getString(R.string.Stop1));
		button.setBackgroundResource(R.drawable.long_button_g);

		sensorlightsetting_buttonlux = (Button)getActivity().findViewById(R.id.sensorlightsetting_buttonlux);
		sensorlightsetting_buttonlux.setOnClickListener(luxListener);
		sensorlightsetting_buttonlux.setText(getString(R.string.SetLux));
		sensorlightsetting_buttonlux.setBackgroundResource(R.drawable.long_button_g);
		
		// The dimm radio sets mode 0 and enables every control, but enables the silent and busy
		// fields only over connection kind 0.
		sensorlightsetting_dimm_radiobutton = (RadioButton)getActivity().findViewById(R.id.sensorlightsetting_dimm_radiobutton);
        sensorlightsetting_dimm_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setOnOff=0;
			        sensorlightsetting_valuedimupspeed.setEnabled(true);
			        sensorlightsetting_valuedimdownspeed.setEnabled(true);
			        sensorlightsetting_edittexttimeout.setEnabled(true);
			        if(lumaniApp.connectionKind==0){
			           sensorlightsetting_edittextstandbyoff.setEnabled(true);
			           sensorlightsetting_edittextsensoroffrate.setEnabled(true);
			           sensorlightsetting_edittextsensorofftimeup.setEnabled(true);
			        }
			        dimming_seekbar.setEnabled(true);
			        dimming_seekbar2.setEnabled(true);
			        dimming_seekbar3.setEnabled(true);
			        dimming_seekbar4.setEnabled(true);
			        dimming_seekbar_1.setEnabled(true);
			        dimming_seekbar2_1.setEnabled(true);
			        dimming_seekbar3_1.setEnabled(true);
			        dimming_seekbar4_1.setEnabled(true);
			        sensorlightsetting_on_radiobutton.setEnabled(true);
			        sensorlightsetting_standby_radiobutton.setEnabled(true);
				}
			}
        });
		
		// On/off mode 1 leaves only the timeout editable and disables all bars and the on/stand-by
		// radios, so levels cannot change in this mode.
		sensorlightsetting_onoff_radiobutton = (RadioButton)getActivity().findViewById(R.id.sensorlightsetting_onoff_radiobutton);
        sensorlightsetting_onoff_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setOnOff=1;
			        sensorlightsetting_valuedimupspeed.setEnabled(false);
			        sensorlightsetting_valuedimdownspeed.setEnabled(false);
			        sensorlightsetting_edittexttimeout.setEnabled(true);
			        sensorlightsetting_edittextstandbyoff.setEnabled(false);
			        sensorlightsetting_edittextsensoroffrate.setEnabled(false);
			        sensorlightsetting_edittextsensorofftimeup.setEnabled(false);
			        dimming_seekbar.setEnabled(false);
			        dimming_seekbar2.setEnabled(false);
			        dimming_seekbar3.setEnabled(false);
			        dimming_seekbar4.setEnabled(false);
			        dimming_seekbar_1.setEnabled(false);
			        dimming_seekbar2_1.setEnabled(false);
			        dimming_seekbar3_1.setEnabled(false);
			        dimming_seekbar4_1.setEnabled(false);
			        sensorlightsetting_on_radiobutton.setEnabled(false);
			        sensorlightsetting_standby_radiobutton.setEnabled(false);
				}
			}
        });
		
		// Alarm mode 2 disables the same controls as on/off mode.
		sensorlightsetting_alarm_radiobutton = (RadioButton)getActivity().findViewById(R.id.sensorlightsetting_alarm_radiobutton);
        sensorlightsetting_alarm_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setOnOff=2;
			        sensorlightsetting_valuedimupspeed.setEnabled(false);
			        sensorlightsetting_valuedimdownspeed.setEnabled(false);
			        sensorlightsetting_edittexttimeout.setEnabled(true);
			        sensorlightsetting_edittextstandbyoff.setEnabled(false);
			        sensorlightsetting_edittextsensoroffrate.setEnabled(false);
			        sensorlightsetting_edittextsensorofftimeup.setEnabled(false);
			        dimming_seekbar.setEnabled(false);
			        dimming_seekbar2.setEnabled(false);
			        dimming_seekbar3.setEnabled(false);
			        dimming_seekbar4.setEnabled(false);
			        dimming_seekbar_1.setEnabled(false);
			        dimming_seekbar2_1.setEnabled(false);
			        dimming_seekbar3_1.setEnabled(false);
			        dimming_seekbar4_1.setEnabled(false);
			        sensorlightsetting_on_radiobutton.setEnabled(false);
			        sensorlightsetting_standby_radiobutton.setEnabled(false);
				}
			}
        });
        
	    // Looked up in the fragment's own view; each bar reports to this fragment's
	    // onStopTrackingTouch.
	    dimming_seekbar = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar);
		dimming_seekbar.setOnSeekBarChangeListener(this);
        dimming_seekbar2 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar2);
		dimming_seekbar2.setOnSeekBarChangeListener(this);
        dimming_seekbar3 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar3);
		dimming_seekbar3.setOnSeekBarChangeListener(this);
        dimming_seekbar4 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar4);
		dimming_seekbar4.setOnSeekBarChangeListener(this);

        dimming_seekbar_1 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar_1);
        dimming_seekbar_1.setOnSeekBarChangeListener(this);
        dimming_seekbar2_1 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar2_1);
        dimming_seekbar2_1.setOnSeekBarChangeListener(this);
        dimming_seekbar3_1 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar3_1);
        dimming_seekbar3_1.setOnSeekBarChangeListener(this);
        dimming_seekbar4_1 = (SeekBar) getView().findViewById(R.id.sensorlightsetting_seekbar4_1);
        dimming_seekbar4_1.setOnSeekBarChangeListener(this);

        // The on radio switches the bars to the on levels and repaints them with the same rules as
        // ShowView's on branch.
        sensorlightsetting_on_radiobutton = (RadioButton)getActivity().findViewById(R.id.sensorlightsetting_on_radiobutton);
        sensorlightsetting_on_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setStandby=0;
		            if(setColorTemp==1&&lumaniApp.connectionKind==0)
		            {
		    		    dimming_seekbar_1.setVisibility(View.VISIBLE);
		    		    dimming_seekbar3_1.setVisibility(View.VISIBLE);
					    String onlevel1B=onlevel1;
					    String onlevel2B=onlevel2;
					    String onlevel3B=onlevel3;
					    String onlevel4B=onlevel4;
					    if(oncolor1!=null&&oncolor1.compareTo("")!=0
						 &&onbright1!=null&&onbright1.compareTo("")!=0
						 &&oncolor2!=null&&oncolor2.compareTo("")!=0
						 &&onbright2!=null&&onbright2.compareTo("")!=0){
		    	             String oncolor1B=oncolor1;
		    	             String onbright1B=onbright1;
		    	             String oncolor2B=oncolor2;
		    	             String onbright2B=onbright2;
		    	             dimming_seekbar_1.setProgress(Integer.valueOf(oncolor1B));
		    	             dimming_seekbar2_1.setProgress(Integer.valueOf(onbright1B));
		    	             dimming_seekbar3_1.setProgress(Integer.valueOf(oncolor2B));
		    	             dimming_seekbar4_1.setProgress(Integer.valueOf(onbright2B));
					    }
					    else{
		    	             SetColorTempProgressByLevel(onlevel1B,onlevel2B,onlevel3B,onlevel4B);
					    }
		            }
		            else
		            {
					if(onlevel1!=null&&onlevel1.compareTo("")!=0)
					   dimming_seekbar.setProgress(Integer.valueOf(onlevel1));
					if(onlevel2!=null&&onlevel2.compareTo("")!=0)
					   dimming_seekbar2.setProgress(Integer.valueOf(onlevel2));
					if(onlevel3!=null&&onlevel3.compareTo("")!=0)
				       dimming_seekbar3.setProgress(Integer.valueOf(onlevel3));
					if(onlevel4!=null&&onlevel4.compareTo("")!=0)
				       dimming_seekbar4.setProgress(Integer.valueOf(onlevel4));
		            }
				}
			}
        });
		// The stand-by radio hides the color bars even outside color-temperature mode, where their
		// whole layout is already gone.
		sensorlightsetting_standby_radiobutton = (RadioButton)getActivity().findViewById(R.id.sensorlightsetting_standby_radiobutton);
        sensorlightsetting_standby_radiobutton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setStandby=1;
					dimming_seekbar_1.setVisibility(View.INVISIBLE);
					dimming_seekbar3_1.setVisibility(View.INVISIBLE);
		            if(setColorTemp==1&&lumaniApp.connectionKind==0)
		            {
					    String standbylevel1B=standbylevel1;
					    String standbylevel2B=standbylevel2;
					    String standbylevel3B=standbylevel3;
					    String standbylevel4B=standbylevel4;
					    if(standbycolor1!=null&&standbycolor1.compareTo("")!=0
						 &&standbybright1!=null&&standbybright1.compareTo("")!=0
						 &&standbycolor2!=null&&standbycolor2.compareTo("")!=0
						 &&standbybright2!=null&&standbybright2.compareTo("")!=0){
		    	             String standbycolor1B=standbycolor1;
		    	             String standbybright1B=standbybright1;
		    	             String standbycolor2B=standbycolor2;
		    	             String standbybright2B=standbybright2;
		    	             dimming_seekbar_1.setProgress(Integer.valueOf(standbycolor1B));
		    	             dimming_seekbar2_1.setProgress(Integer.valueOf(standbybright1B));
		    	             dimming_seekbar3_1.setProgress(Integer.valueOf(standbycolor2B));
		    	             dimming_seekbar4_1.setProgress(Integer.valueOf(standbybright2B));
					    }
					    else{
		    	             SetColorTempProgressByLevel(standbylevel1B,standbylevel2B,standbylevel3B,standbylevel4B);
					    }
		            }
		            else
		            {
					if(standbylevel1!=null&&standbylevel1.compareTo("")!=0)
					   dimming_seekbar.setProgress(Integer.valueOf(standbylevel1));
					if(standbylevel2!=null&&standbylevel2.compareTo("")!=0)
					   dimming_seekbar2.setProgress(Integer.valueOf(standbylevel2));
					if(standbylevel3!=null&&standbylevel3.compareTo("")!=0)
				       dimming_seekbar3.setProgress(Integer.valueOf(standbylevel3));
					if(standbylevel4!=null&&standbylevel4.compareTo("")!=0)
				       dimming_seekbar4.setProgress(Integer.valueOf(standbylevel4));
		            }
				}
			}
        });
    
        // Over other connection kinds the silent and busy fields start disabled, and the dimm
        // radio keeps them disabled.
        if(lumaniApp.connectionKind!=0){
           sensorlightsetting_edittextstandbyoff.setEnabled(false);
           sensorlightsetting_edittextsensoroffrate.setEnabled(false);
           sensorlightsetting_edittextsensorofftimeup.setEnabled(false);
        }
        
        // The working fields take the intent values here, after the views exist and before
        // ShowView paints them.
        dimupspeed=indimupspeed;
    	dimdownspeed=indimdownspeed;
    	onlevel=inonlevel;
    	onlevel1=inonlevel1;
    	onlevel2=inonlevel2;
    	onlevel3=inonlevel3;
    	onlevel4=inonlevel4;
        standbylevel=instandbylevel;
        timeout=intimeout;
        standbyoff=instandbyoff;
        sensoroffrate=insensoroffrate;
        setOnOff=insetOnOff;
        // incolortemp becomes setColorTemp, while finishWithResult and the upload still use
        // incolortemp itself.
        setColorTemp=incolortemp;
        sensorofftimeup=insensorofftimeup;
        
        alarmctrl=inalarmctrl;
        alarmnodelay=inalarmnodelay;
        
        standbylevel1=instandbylevel1;
        standbylevel2=instandbylevel2;
        standbylevel3=instandbylevel3;
        standbylevel4=instandbylevel4;

        oncolor1=inoncolor1;
        onbright1=inonbright1;
        oncolor2=inoncolor2;
        onbright2=inonbright2;
        
        standbycolor1=instandbycolor1;
        standbybright1=instandbybright1;
        standbycolor2=instandbycolor2;
        standbybright2=instandbybright2;
        
        if(setColorTemp==1&&lumaniApp.connectionKind==0)
        {
     	   // If any of the four on color or brightness strings is missing, all four are recomputed
     	   // from the on levels.
     	   if(oncolor1==null||
            oncolor1.compareTo("")==0||
            oncolor2==null||
     	    oncolor2.compareTo("")==0||
     	    onbright1==null||
     	    onbright1.compareTo("")==0||
     	    onbright2==null||
     	    onbright2.compareTo("")==0)
     	   {
     	      ConvertColorTempByOnLevel();
     	   }
       	   // Same rule for the stand-by color and brightness strings, recomputed from the stand-by
       	   // levels.
       	   if(standbycolor1==null||
      		  standbycolor1.compareTo("")==0||
              standbycolor2==null||
     	      standbycolor2.compareTo("")==0||
      		  standbybright1==null||
      		  standbybright1.compareTo("")==0||
      		  standbybright2==null||
      		  standbybright2.compareTo("")==0)
      	   {
      	      ConvertColorTempByStandbyLevel();
      	   }
     	   
     	   // Forces the stand-by pairs onto the on ratio at load, so both modes start with the
     	   // same colors.
     	   if(colorTempFixColor==1)
     	   {
     		  adjustStandbyLevelByOnLevelColor();
     		  standbycolor1=oncolor1;
     		  standbycolor2=oncolor2;
     	   }
        }
	
        ShowView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		android.util.Log.d("Fragment SensorLight", "onAttach");
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		android.util.Log.d("Fragment SensorLight", "onStart");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		android.util.Log.d("Fragment SensorLight", "onResume");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		android.util.Log.d("Fragment SensorLight", "onPause");
		
	}	

	@Override
	public void onStop() {
		super.onStop();
		android.util.Log.d("Fragment SensorLight", "onStop");
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		android.util.Log.d("Fragment SensorLight", "onDestroyView");
		
	}
	
	/**
	 * Clears the flag set in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        lumaniApp.alreadyRunSensorLightSettingFragment=0;
		android.util.Log.d("Fragment SensorLight", "onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		android.util.Log.d("Fragment SensorLight", "onDetach");
		
	}
	
    /**
     * Clears the items already in the menu before inflating this screen's menu, so only its items
     * show.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	menu.clear();
        inflater.inflate(R.menu.sensor_light_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
	/**
	 * The template item asks for a template name through AskEdit. Supervisors (iamSupervisor 1, or
	 * isSupervisor 8 or 9) first choose between the factory store (request 104) and the user store
	 * (request 103); everyone else goes straight to the user store.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.group_edit_crop:
			if(lumaniApp.iamSupervisor==1||lumaniApp.isSupervisor==8||lumaniApp.isSupervisor==9) {	
	           new AlertDialog.Builder(getContext())
	             .setIcon(android.R.drawable.ic_menu_help)
	             .setTitle("Export to Which Template?")
	             .setPositiveButton("Factory", new DialogInterface.OnClickListener()
	             {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
	        	      AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,104,getString(R.string.OK),null,getString(R.string.Cancel),getString(R.string.SceneTemplate),"",null,null);
                   }
	             })
	             .setNegativeButton("User", new DialogInterface.OnClickListener()
	             {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
 	        	      AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,103,getString(R.string.OK),null,getString(R.string.Cancel),getString(R.string.SceneTemplate),"",null,null);
                   }
	             })
	             .show();
			}
			else
			{
			   AskIfSetSettingActivity(getString(R.string.KeyinSceneTemplate),null,103,getString(R.string.OK),null,getString(R.string.Cancel),getString(R.string.SceneTemplate),"",null,null);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
