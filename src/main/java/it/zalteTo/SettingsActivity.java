/*
 * Builds the game's settings screen and saves each choice the moment the user makes it. It reads
 * the current sound mode and language, then fills three spinners: sound mode, language, and
 * minimum pass count of 2, 3 or 4. The spinner listeners write every selection straight through
 * MusicManager, Language and CommonData. Three styled text buttons share the clickable flag, so
 * one button's action can block the others: exit animates and finishes after 800 ms, while
 * instructions and credits open dialogs. A runnable posted after onCreate sizes the background,
 * the title image and every label and button font from the laid-out view heights.
 */
package it.zalteTo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivity extends Activity 
{
    /**
     * Sound mode code, read from MusicManager.getState(): 1 means enabled, 0 disabled and 2 goals
     * only, matching setSpinnerSound and the sound listener.
     */
    int enableSound = 0;
    /**
     * Short language code used to choose the language spinner's start index; if no entry in
     * langShort matches, index 0 ("en") stays selected.
     */
    String langSel = "en";
    /**
     * Last index picked in the sound spinner, kept only so onSaveInstanceState can save it and
     * onRestoreInstanceState can reselect it.
     */
    int positionSpinner = 0;
    /**
     * Labels in the fixed order enable, disable, goals only; the sound listener and
     * setSpinnerSound depend on this order to map index to mode.
     */
    ArrayList<String> sound = new ArrayList<String>();
    ArrayList<String> lang = new ArrayList<String>();
    /**
     * Runs parallel to lang, so the same index gives the code passed to Language.saveLanguage.
     */
    ArrayList<String> langShort = new ArrayList<String>();
    /**
     * Pass-count options shown by kickSpinner; the selected element itself is the value saved.
     */
    ArrayList<Integer> pass = new ArrayList<Integer>();
    
    /**
     * Shared by all three button touch handlers; while false, their touches only fall through to
     * the Button's default handling.
     */
    boolean clickable = true;
    
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		// Runs before any getString call or layout inflation below.
		Language.loadLanguage(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must precede the spinner setup, because setSpinnerSound and setSpinnerLanguage choose
		// their initial items from enableSound and langSel.
		readSettings();
		setContentView(R.layout.settings);
		
        setSpinnerSound();
        setSpinnerLanguage();
        setSpinnerKick();
    	// Runs after the three fill methods, since its listeners index into the sound, langShort
    	// and pass lists those methods build.
    	setSpinnerAction();
    	
		// Set the Exit button Listener
		Button b1 = (Button) findViewById(R.id.buttonExitSettings);
		setTextLayout(b1, getString(R.string.exit));
		// Press/release handling for the exit button
    	b1.setOnTouchListener(new OnTouchListener() {
     
    		@Override
            public boolean onTouch(View v, MotionEvent event) 
    		{
    			// Returning false below lets the Button's own touch handling run as well, whether
    			// or not this branch acts.
    			if(clickable)
    			{
    				Button b1 = (Button) findViewById(R.id.buttonExitSettings);
    				
    				if(event.getAction() == MotionEvent.ACTION_DOWN)
    					b1.setTextColor(Color.RED);
    				else if(event.getAction() == MotionEvent.ACTION_UP)
    				{
    					b1.setTextColor(Color.WHITE);
    					// The hide animation lasts 1000 ms (two 500 ms phases), but the activity
    					// finishes at 800 ms, so it closes during the horizontal shrink.
    					addHideAnimation(b1);
    					// Blocks this and the other two buttons until the delayed finish runs.
    					clickable = false;
    					b1.postDelayed(new Runnable() 
    					{
    					     public void run() 
    					     {
            					 clickable = true;
		    					 finish();
								 // Called right after finish so these animations replace the
								 // default exit transition.
								 overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    					     }
    					}, 800);
    				}
    			}
    			return false;
            }
    	});	    	
		// Set the Instructions button Listener
		Button b11 = (Button) findViewById(R.id.buttonIstruzioni);
		setTextLayout(b11, getString(R.string.instruction));
		// Press/release handling for the instructions button
    	b11.setOnTouchListener(new OnTouchListener() 
    	{
    		public boolean onTouch(View v, MotionEvent event) 
    		{
    			if(clickable)
    			{
			        Button b1 = (Button) findViewById(R.id.buttonIstruzioni);
			        
			        if(event.getAction() == MotionEvent.ACTION_DOWN)
			            b1.setTextColor(Color.RED);
			        else if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			            b1.setTextColor(Color.WHITE);
						// Cleared and set back to true within this one handler, so it only covers
						// building and showing the dialog, not the time the dialog stays open.
						clickable = false;
		  
		            	// Instructions dialog
		            	final Dialog dialog = new Dialog(SettingsActivity.this);
		            	dialog.setContentView(R.layout.instructions);
		
		            	Button bt=(Button) dialog.findViewById(R.id.buttonTutorial);
		            	bt.setOnClickListener(new OnClickListener() 
		            	{
		            		@Override
							public void onClick(View v) 
		            		{
								// Starts the tutorial and then finishes this activity, so it is no
								// longer in the back stack behind the tutorial.
								Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
				                startActivity(intent);
								dialog.dismiss();
								finish();
							}
		            	});
		
		                Button bt1=(Button) dialog.findViewById(R.id.buttonInstructionClose);
		                bt1.setOnClickListener(new OnClickListener() 
		                {
		        			@Override
		        			public void onClick(View v) 
		        			{
		        				dialog.dismiss();
		            		}
		            	});
		            	dialog.setTitle(R.string.instruction);
		            	TextView tv = (TextView) dialog.findViewById(R.id.textViewInstruction);
		            	// Lets the long instruction text scroll inside its TextView.
		            	tv.setMovementMethod(new ScrollingMovementMethod());
		            	dialog.show();
		            	clickable = true;
			        }
    			}
    			return false;
    		}
    	});
    	
		// Set the Credits button Listener
		Button b12 = (Button) findViewById(R.id.buttonCredits);
		setTextLayout(b12, getString(R.string.credits));
		// Press/release handling for the credits button
    	b12.setOnTouchListener(new OnTouchListener() 
    	{
    		public boolean onTouch(View v, MotionEvent event) 
    		{
    			if(clickable)
    			{
			        Button b1 = (Button) findViewById(R.id.buttonCredits);
			        
			        if(event.getAction() == MotionEvent.ACTION_DOWN)
			            b1.setTextColor(Color.RED);
			        else if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			            b1.setTextColor(Color.WHITE);
			            clickable = false;
	
			            // Credits dialog
		            	final Dialog dialog = new Dialog(SettingsActivity.this);
		            	dialog.setContentView(R.layout.credits);
		            	Button bt=(Button) dialog.findViewById(R.id.buttonCreditsClose);
		            	bt.setOnClickListener(new OnClickListener() 
		            	{
		            		@Override
		    				public void onClick(View v) 
		            		{
		    					dialog.dismiss();
		    				}
		            	});
		            	dialog.show();
		            	clickable = true;
			        }
    			}
    			return false;
    		}
    	});	   
    	// The same asset font is applied to the buttons through setTextLayout.
    	Typeface font = Typeface.createFromAsset(getAssets(), "evolution.ttf");
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setTypeface(font);
        
        TextView tv1 = (TextView) findViewById(R.id.textView2);
        tv1.setTypeface(font);
        TextView tv2 = (TextView) findViewById(R.id.textKick);
        tv2.setTypeface(font);
	
	    // Resize UI
	    tv2.postDelayed(new Runnable()
	    {
	         public void run()
	         {
		         Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		         int width = dis.getWidth();
		         int height = dis.getHeight();
		
		         // Subtracts the content view's top offset so height covers only the area given to
		         // the layout.
		         int viewTop = (getWindow().findViewById(android.R.id.content)).getTop();
		         height -= viewTop;
		    
		         BackgroundImage img = (BackgroundImage) findViewById(R.id.BackgroundImage1);
	    	     img.loadImage(R.drawable.setting, width, height);
	    	     
	    	     // Resize title image
		         Options opt = new Options();
		         // Only outWidth and outHeight are filled; no bitmap is allocated, and the ratio
		         // below uses them.
		         opt.inJustDecodeBounds = true;
		         BitmapFactory.decodeResource(getResources(), R.drawable.titlesettings, opt);
		         ImageView iv = (ImageView) findViewById(R.id.title);
		         iv.setBackgroundResource(R.drawable.titlesettings);
		         
		         Button b1 = (Button) findViewById(R.id.buttonExitSettings);
		         ViewGroup.LayoutParams lp = iv.getLayoutParams();
		         // The title is 1.5 times the exit button's height, with width kept to the image's
		         // aspect ratio: a 40 px button and a 300x100 image give 60x180.
		         lp.height = (int)(b1.getHeight() * 1.5);
		         lp.width = lp.height * opt.outWidth/opt.outHeight;
		         
		         // Too wide for the display, so width is clamped and height rescaled: with an 80
		         // px button and a 600x100 image the size is 120x720, and on a 480 px display it
		         // becomes 80x480.
		         if(lp.width > dis.getWidth())
		         {
		             lp.width = dis.getWidth();
		             lp.height = lp.width * opt.outHeight/opt.outWidth;
		         }
		         float ratio = (float)height/(float)width;
		         // On near-square or landscape screens (height/width at most 1.2) the title
		         // shrinks by 1.5: 60 px becomes 40, because the compound division truncates back
		         // to int, and the width is recomputed from the aspect ratio.
		         if(ratio <= 1.2)
		         {
		             lp.height /= 1.5f;
		             lp.width = lp.height * opt.outWidth/opt.outHeight;
		         }
		         
		         // Runs last, after layout, because it takes its reference height from textView1.
		         calculateLayout();
	         }
	    }, 1);
	}
	
	private void readSettings()
	{
		enableSound = MusicManager.getState();
		langSel = Language.getLang(getApplicationContext());
	}

	private void setSpinnerSound()
	{
		sound.clear();
		sound.add(getString(R.string.enable));
		sound.add(getString(R.string.disable));
		sound.add(getString(R.string.onlyGoal));
		
		Spinner sp = (Spinner) findViewById(R.id.spinnerSound);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sound);       
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// Maps stored mode to spinner index: 1 goes to 0, 0 goes to 1, and 2 stays 2; any other
		// value leaves the adapter's default selection.
		if(enableSound == 1)
			sp.setSelection(0, true);
		else if(enableSound == 0)
			sp.setSelection(1, true);
		else if(enableSound == 2)
			sp.setSelection(2, true);
	}	
	private void setSpinnerLanguage()
	{
		lang.clear();
		lang.add(getString(R.string.English));
		lang.add(getString(R.string.italian));

		langShort.clear();
		langShort.add("en");
		langShort.add("it");
		
		Spinner sp = (Spinner) findViewById(R.id.spinnerLanguage);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lang);       
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		
		// Linear search in which the last match wins; if langSel matches nothing, id stays 0. For
		// example, "it" gives 1.
		int id = 0;
		for(int i=0;i<langShort.size();i++)
		{
			if(langShort.get(i).compareTo(langSel) == 0)
				id = i;
		}
		sp.setSelection(id, true);
	}

	private void setSpinnerKick()
	{
		pass.clear();
		pass.add(2);
		pass.add(3);
		pass.add(4);
		
		Spinner sp = (Spinner) findViewById(R.id.kickSpinner);
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, pass);       
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		
		// If the stored pass count is not 2, 3 or 4, index 0 (value 2) is shown.
		int tmpPass = CommonData.getMinPass(getApplicationContext());
		int id = 0;
		for(int i=0;i<pass.size();i++)
		{
			if(pass.get(i) == tmpPass)
				id = i;
		}
		sp.setSelection(id, true);
	}
	
	public void setSpinnerAction()
	{
		Spinner sp = (Spinner) findViewById(R.id.spinnerSound);
		
		sp.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				 positionSpinner = position;
		         // Picks the branch by the chosen position: 0 enables sound, 1 disables it, 2
		         // plays goals only, and enableSound gets the same code readSettings uses.
		         if(sound.get(position) == sound.get(0))
		         {
		        	 MusicManager.enableSound(getApplicationContext());
		        	 enableSound = 1;
		         }
		         else if(sound.get(position) == sound.get(1))
		         {
		        	 MusicManager.disableSound(getApplicationContext());
		        	 enableSound = 0;
		         }
		         else if(sound.get(position) == sound.get(2))
		         {
		        	 MusicManager.onlyGoals(getApplicationContext());
		        	 enableSound = 2;
		         }
			}
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});
		Spinner sp1 = (Spinner) findViewById(R.id.spinnerLanguage);
		
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
        	    // Saves the code, reloads the locale, then relabels the screen. changeLanguage
        	    // rebuilds the sound spinner and reselects it from enableSound, so the current
        	    // sound mode survives the switch.
        	    Language.saveLanguage(langShort.get(position), getApplicationContext());
    			Language.loadLanguage(getApplicationContext());
    			changeLanguage();
			}
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});
		Spinner sp2 = (Spinner) findViewById(R.id.kickSpinner);
		
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
		      	// Persisted immediately; the screen has no separate save step.
		      	int tmpPass = pass.get(position);
		      	CommonData.savePass(getApplicationContext(), tmpPass);
			}
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}
		});
	}

  	@Override
    public void onPause() {
       super.onPause();
       MusicManager.pause();
    }
  	
  	@Override
    public void onResume() {
  	   System.gc();
       super.onResume();
       MusicManager.resume(); 
    }
    
	@Override
	public void onSaveInstanceState(Bundle state) 
	{
		super.onSaveInstanceState(state);
		// These two keys are read back in onRestoreInstanceState.
		state.putInt("sound", enableSound);
		state.putInt("pos", positionSpinner);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
        enableSound = state.getInt("sound");
        positionSpinner = state.getInt("pos");
        
		Spinner sp = (Spinner) findViewById(R.id.spinnerSound);
		// Reselects the saved sound index, then sets playback from the mode: 1 resumes music,
		// while 0 and 2 both stop it.
		sp.setSelection(positionSpinner);
		
		if(enableSound == 1)
	        MusicManager.resume();
	    else
	        MusicManager.stop();
	}
	
	@Override
	public void onDestroy()
	{
        // Releases the background bitmap and drops the title drawable so their memory can be
        // reclaimed before the activity goes away.
        MusicManager.resume();
	    
        BackgroundImage bi = (BackgroundImage) findViewById(R.id.BackgroundImage1);
        bi.release();
        
        ImageView iv = (ImageView) findViewById(R.id.title);
        iv.setBackgroundDrawable(null);
        System.gc();
        super.onDestroy();
	}
	
    /**
     * Applies the shared look: asset font, white text (the released color the touch handlers
     * restore) and a transparent background.
     */
    public void setTextLayout(Button b1, String text)
    {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");  
        b1.setTypeface(font);
        b1.setTextColor(Color.WHITE);
        b1.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void addHideAnimation(Button bt)
    {
        // First squashes the button vertically to 10% around its centre over 0 to 500 ms, then
        // horizontally to 1% from 500 to 1000 ms. With fillAfter false, the button returns to full
        // size once the animation ends.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 0.1f, bt.getWidth()/2, bt.getHeight()/2);
        scale.setFillAfter(false);
        scale.setDuration(500);
        set.addAnimation(scale);
        ScaleAnimation scale2 = new ScaleAnimation(1, 0.01f, 1, 1, bt.getWidth()/2, bt.getHeight()/2);
        scale2.setFillAfter(false);
        scale2.setStartOffset(500);
        scale2.setDuration(500);
        set.addAnimation(scale2);
        bt.setAnimation(set);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
         super.onConfigurationChanged(newConfig);
         // Reapplies the saved language after a configuration change, since this activity handles
         // the change itself.
         Language.loadLanguage(getApplicationContext());
    }
	
    /**
     * Refreshes every text on screen after a language switch; the touch handlers and spinner
     * listeners stay attached.
     */
    public void changeLanguage()
    {
    	setSpinnerSound();
    	
		Button b1 = (Button) findViewById(R.id.buttonExitSettings);
		b1.setText(R.string.exit);
		Button b11 = (Button) findViewById(R.id.buttonIstruzioni);
		b11.setText(R.string.instruction);
		Button b12 = (Button) findViewById(R.id.buttonCredits);
		b12.setText(R.string.credits);
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(R.string.sound);
        TextView tv1 = (TextView) findViewById(R.id.textView2);
        tv1.setText(R.string.language);
        TextView tv2 = (TextView) findViewById(R.id.textKick);
        tv2.setText(R.string.pass);
    }
    
    @Override
    public void onBackPressed() 
    {
       finish();
	   overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    
    /**
     * Takes textView1's laid-out height as the common reference. One font size is computed from it
     * and applied to all three labels and buttons, and each button's height is set to that
     * reference so every row matches.
     */
    private void calculateLayout()
    {
    	
    	// Calculate font size to match the button/labels size
        TextView tv = (TextView) findViewById(R.id.textView1);
        int refHeight = tv.getHeight();
        float size = calculateTextSize(tv);
        
        tv.setTextSize(size);
    	tv.setPadding(0, 0, 0, 0);
        
        TextView tv1 = (TextView) findViewById(R.id.textView2);
        tv1.setTextSize(size);
        tv1.setPadding(0, 0, 0, 0);
        TextView tv2 = (TextView) findViewById(R.id.textKick);
        tv2.setTextSize(size);
        tv2.setPadding(0, 0, 0, 0);
        
        
    	Button bt = (Button) findViewById(R.id.buttonIstruzioni);
    	ViewGroup.LayoutParams params = bt.getLayoutParams();
    	params.height = refHeight;
    	
    	bt.setTextSize(size);
    	bt.setPadding(0, 0, 0, 0);

    	Button bt1 = (Button) findViewById(R.id.buttonCredits);
    	bt1.getLayoutParams().height = refHeight;

    	bt1.setTextSize(size);
    	bt1.setPadding(0, 0, 0, 0);

    	Button bt2 = (Button) findViewById(R.id.buttonExitSettings);
    	bt2.getLayoutParams().height = refHeight;

    	bt2.setTextSize(size);
    	bt2.setPadding(0, 0, 0, 0);
    }

    // Calculate text size
    private float calculateTextSize(TextView b1)
    {
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");  
        b1.setTypeface(font);
        String text = "tyIpdfghjklbn";
        
        String prevText = (String) b1.getText();
        b1.setText(text);
        b1.setTextSize(100.0f);
        b1.setTextScaleX(1.0f);
    	
        Rect bounds = new Rect();
        TextPaint tp = b1.getPaint();
        tp.getTextBounds(text, 0, text.length(), bounds);
    	
        int h = bounds.bottom - bounds.top;
        // The 0.70 factor leaves 30% of the height as margin above and below the glyphs.
        float target = b1.getHeight() * 0.70f;
        float size = (target / h) * 100.0f;
        b1.setText(prevText);
    	
        return size;
    }
}
