/*
 * Runs a guided tutorial match on a TableTutorial board. It sizes the board to the screen and then
 * shows a numbered chain of non-cancelable dialogs chosen by step, changing the field, coin,
 * friction and wall settings at some steps. Scores, turn and finishScore are kept here: addGoal
 * counts goals and ends the match, and changeTurn resets the coins between shots. Only turn, the
 * scores and the table's coin arrays are carried across recreation through the instance-state
 * bundle.
 */
package it.zalteTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
Lo scopo di questa classe è quello di far capire all'utente in maniera semplice ma efficace
come funziona il gioco.
 */
public class TutorialActivity extends Activity  {
    /**
     * Skin names and physics values handed out by the getters; steps 5 and 7 of showDialogs
     * overwrite field, coin and friction before the table is re-dimensioned and its coins
     * re-initialized.
     */
    private String field="field0";
    private String coin="coin0";
    private String coin2="coin1";
    private float friction =0.5f;
    private float size=11f;
    private float diffValue=10f;
    /**
     * Board size computed in initialize and reused by steps 5 and 7 to call setDimension again.
     */
    private int width, height;
    /**
     * score1 gets the goal while turn is 0, score2 while turn is 1.
     */
    int score1=0;
    int score2=0;
	int turn=0;
    /**
     * Target score, raised by one whenever a goal leaves both sides level at 4 or more, so a late
     * game must be won by two: 4-4 makes it 6, then 5-4 plays on and 6-4 ends the match.
     */
    int finishScore=5;
    /**
     * Index into the showDialogs switch, 0 to 9; only incrementStep advances it.
     */
    int step=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // impostazioni schermo
    	
    	super.onCreate(savedInstanceState);
    	Language.loadLanguage(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// scelta layout
        setContentView(R.layout.tutorial);
        // cambio l'altezza della tabella di gioco
        final RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout1);
        // initialize is posted to a later turn of the main thread's queue instead of running
        // inside onCreate; the 1 ms delay only defers it.
        rl.postDelayed(new Runnable(){

			@Override
			public void run() {
				 initialize();
				
			}
        	
        }, 1);
        
    }
	void initialize(){
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout1);
    	 // These locals shadow the fields of the same name and are copied into them further down.
    	 int width, height, refHeight;
         width=CommonData.getWidth(this);
         height=CommonData.getHeight(this);
         refHeight=CommonData.getHeight(this);
         // Fits a 5:6 width:height board to the screen, integer arithmetic throughout; e.g.
         // portrait 480x800 gives height 480*6/5 = 576.
         if (width>height){
         	width=height*5/6;
         }
         else{
         	height=width*6/5;
         }
         // Shrinks the board when the screen can't hold the board plus a strip one sixth its
         // height; e.g. landscape 800x480 gives 400x480 first, 480 < 560, so height becomes
         // 480/7*6 = 408 and width 408*6/7 = 349. For 480x800, 800 < 672 is false and the board
         // stays 480x576.
         if (refHeight<height/6*7){
            	height=refHeight/7*6;
            	width=height*6/7;
            }
         RelativeLayout rl2=(RelativeLayout)findViewById(R.id.RelativeLayout2);
         ViewGroup.LayoutParams params2=rl2.getLayoutParams();
         // The top strip is one sixth of the board height, 96 px for a 576 px board.
         params2.height=height/6;
         rl2.setLayoutParams(params2);
         
        TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
        tl.setAct(this);
        
        tl.setDimension(width, height);
        this.width=width;
        this.height=height;
        tl.setVisibility(TableTutorial.VISIBLE);
        tl.setClickable(true);
        tl.initalizeCoins();
        // Starts the tutorial with a minimum pass count of 3; steps 2, 3 and 5 change it.
        int pass=3;
        tl.setMinPass(pass);
        //mi imposto il layout
      
        ViewGroup.LayoutParams layoutParams=rl.getLayoutParams();
        layoutParams.height=height;
        // lunghezza fissa.. o metto 5:6
        layoutParams.width=width;
        rl.setLayoutParams(layoutParams);
        
        TextView tv=(TextView)findViewById(R.id.textView1);
        Typeface font=Typeface.createFromAsset(this.getApplicationContext().getAssets(), "evolution.ttf");
        tv.setTypeface(font);
        
        BitmapFactory.Options options=new BitmapFactory.Options();
		// With inJustDecodeBounds no bitmap is built; only outWidth and outHeight are filled in,
		// for the aspect ratio below.
		options.inJustDecodeBounds = true;
		// leggo solo le dimensioni dell'immagine
		BitmapFactory.decodeResource(this.getResources(),R.drawable.kick,options);
		ImageView iv=(ImageView)findViewById(R.id.kick);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)iv.getLayoutParams();
		// The kick prompt is a quarter of the screen width, with its height scaled to match; e.g.
		// a 200x100 image on a 480 px screen becomes 120x60.
		params.width=CommonData.getWidth(this)/4;
		// altezza in proporzione all'immagine
		params.height=params.width*options.outHeight/options.outWidth;
		iv.setLayoutParams(params);
		iv.setVisibility(ImageView.INVISIBLE);
		// gestione posizione
		
		params.leftMargin=(CommonData.getWidth(this)/2+CommonData.getWidth(this)/4)-params.width/2;
		params.topMargin=(params2.height/2)-(params.height/2);
		
		// Shows the step 0 dialog once the board has been sized.
		showDialogs();
	}
	 
	 /**
	  * Credits a goal to the side whose turn it is, refreshes the score text, then either ends the
	  * match or plays the goal image animation.
	  */
	 public void addGoal(){
		 	MusicManager.playGoal(this.getApplicationContext());
			if (turn==0){
				score1++;
			}
			else{
				score2++;
			}
			TextView tv=(TextView)findViewById(R.id.textView1);
			tv.setText(" "+score1+" - "+score2+" ");
			// la partita sarà lunga 5gol
			if (score1>=4&&score2>=4){
				if (score1==score2){
					// partita lunga
					finishScore++;
				}
			}
			// = a finishScore ho finito la partita
			if (score1==finishScore||score2==finishScore){
				// chi ha vinto?
				CommonData.setScore(score1, score2,this.getApplicationContext());
				Gif ani=(Gif)findViewById(R.id.gif1);
				RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout1);
				if (score1>score2){
					ani.setWin(this.getApplicationContext());
				}
				else{
					ani.setLose(this.getApplicationContext());
				}
				
				ani.setDimension(rl.getWidth());
				// parte fuori dallo schermo a sinistra
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)ani.getLayoutParams();
				// The Gif starts just off the left edge, its own width to the left, and vertically
				// centered on the board.
				params.leftMargin=-ani.getMyWidth();
				params.topMargin=rl.getHeight()/2-params.height/2;
				ani.setLayoutParams(params);
				AnimationSet set=new AnimationSet(true);
				TranslateAnimation anim=new TranslateAnimation(0, params.width, 0, 0); 
				anim.setDuration(3000);
				anim.setFillAfter(true);
				set.addAnimation(anim);
				// Second slide of the same distance starting at 5000 ms; the first runs 0 to 3000
				// ms, so the whole set lasts 8000 ms, matching the delay below.
				TranslateAnimation anim2=new TranslateAnimation(0, params.width, 0, 0); 
				anim2.setDuration(3000);
				anim2.setStartOffset(5000);
				anim2.setFillAfter(true);
				set.addAnimation(anim2);
				ani.setAnimation(set);
				
				rl.postDelayed(new Runnable(){
					@Override
					public void run() {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						
					}
					
				}, 8000);
			}
			else{
				// Match still going: a square goal image one twentieth of the board height is
				// centered on the board.
				ImageView iv=(ImageView)findViewById(R.id.imageEsul);
				RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout1);
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)iv.getLayoutParams();
				params.height=rl.getHeight()/20;
				params.width=rl.getHeight()/20;
				params.leftMargin=rl.getWidth()/2-params.width/2;
				params.topMargin=rl.getHeight()/2-params.height/2;
				iv.setLayoutParams(params);
				
				
				// ingrandisce e dissolve l'immagine
		        AnimationSet set = new AnimationSet(true);
		        // Grows to 80 times its size around its own center (pivot in pixels) while fading
		        // out from 500 ms onward.
		        ScaleAnimation anim=new ScaleAnimation(1, 80, 1, 80, params.width/2, params.height/2);
		       	anim.setDuration(3000);
		        set.addAnimation(anim);
		        
		        AlphaAnimation anim2=new AlphaAnimation(1, 0);
		        anim2.setDuration(3000);
		        anim2.setStartOffset(500);
		        set.addAnimation(anim2);
		        
		        // fillAfter is false so the view snaps back after the animation; the listener then
		        // hides it so it doesn't reappear at full size.
		        set.setFillAfter(false);
		        set.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						ImageView iv=(ImageView)findViewById(R.id.imageEsul);
						iv.setVisibility(ImageView.INVISIBLE);
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
		        	
		        });
		        iv.setVisibility(ImageView.VISIBLE);
		        iv.setAnimation(set);
			}
	 }
	 /**
	  * Hides the kick prompt; after the final goal the table's own changeTurn is called, otherwise
	  * the coins are reset and turn flips between 0 and 1.
	  */
	 public void changeTurn(){
		// stop del prompt di rigore
		ImageView image=(ImageView)findViewById(R.id.kick);
		image.setVisibility(ImageView.INVISIBLE);
		 TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
			if (score1==finishScore||score2==finishScore){
				tl.changeTurn();
				
			}
			else{
				tl.invalidate();
				tl.initalizeCoins();
				
				turn=(turn+1)%2;
			}	
	 }

	/**
	 * Bundle keys must match those read in onRestoreInstanceState; the seven table arrays go in as
	 * the table returns them.
	 */
	@Override
	public void onSaveInstanceState(Bundle state){
		// salvo il punteggio
		
		state.putInt("turn", turn);
		state.putInt("score1", score1);
		state.putInt("score2", score2);
		TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
		state.putIntArray("posX", tl.getXCoords());
		state.putIntArray("posY", tl.getYCoords());
		state.putFloatArray("set1", tl.getSettings1());
		state.putBooleanArray("set2", tl.getSettings2());
		state.putFloatArray("vx", tl.getVx());
		state.putFloatArray("vy", tl.getVy());
		state.putIntArray("angle", tl.getAngle());
		super.onSaveInstanceState(state);
		
		
	}
	@Override 
	public void onRestoreInstanceState(final Bundle state){
		super.onRestoreInstanceState(state);
		// Missing keys read back as 0 from getInt.
		turn=state.getInt("turn");
		score1=state.getInt("score1");
		score2=state.getInt("score2");
		
		Language.loadLanguage(this.getApplicationContext());
		TextView tv=(TextView)findViewById(R.id.textView1);
		tv.setText(" "+score1+" - "+score2+" ");
		
		// serve poichè è al create che vanno caricato il layout
		tv.postDelayed(new Runnable(){
			@Override
			public void run() {
				// recupero la posizione delle monete in gioco
				TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
				tl.initalizeCoins();
				tl.setCenters(state.getIntArray("posX"), state.getIntArray("posY"));
				tl.setSettings1(state.getFloatArray("set1"));
				tl.setSettings2(state.getBooleanArray("set2"));
				tl.setSpeed(state.getFloatArray("vx"),state.getFloatArray("vy"));
				tl.setAngle(state.getIntArray("angle"));
			}
			
		}, 1);
		
	}
	
	/**
	 * Getters return the current values, so after steps 5 and 7 they report the new field, coin
	 * and friction.
	 */
	public String getField(){
		return field;
	}
	public String getCoin(){
		return coin;
	}
	public String getCoin2(){
		return coin2;
	}
	public float getSize(){
		return size;
	}
	public float getFriction(){
		return friction;
	}
	public float getDiff(){
		return diffValue;
	}
	@Override
	public void onPause() {
	    super.onPause();

	    MusicManager.pause();
	    TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
        tl.pause();
	}
	
	@Override
	public void onResume(){
		// Requests a garbage collection before resuming.
		System.gc();
		super.onResume();
		MusicManager.resume();
		TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
		// The table is resumed only when getAvaiable reports true.
		if (tl!=null){
			if (tl.getAvaiable())
				tl.resume();
		}
	}
	
	/**
	 * Pauses the table while asking; yes records a 0-5 result through CommonData and leaves, no
	 * resumes the table. The dialog can't be dismissed without choosing.
	 */
	@Override
	public void onBackPressed(){
		TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
        tl.pause();
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(TutorialActivity.this);
		miaAlert.setMessage(R.string.exitTutorial);
		miaAlert.setCancelable(false);
		
		miaAlert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, final int id) 
	        {
	        	score1=0;
	        	score2=5;
	        	CommonData.setScore(score1, score2, getApplicationContext());
	        	finish();
	        	overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	        	 
	        }
		});
		miaAlert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
	            public void onClick(DialogInterface dialog, final int id) {
	            	TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
	            	tl.resume();
	               
	            }
	        });
		AlertDialog alert = miaAlert.create();
		alert.show();
	}
	
	@Override
	public void onDestroy(){
		// questo ripristina
		MusicManager.resume();
		super.onDestroy();
	}
	/**
	 * Shows the kick prompt and forces a redraw of it.
	 */
	public void enableKick(){
		 ImageView image=(ImageView)findViewById(R.id.kick);
		 image.setVisibility(ImageView.VISIBLE);
		 image.invalidate();
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the language after a configuration change, as onCreate does.
		Language.loadLanguage(this);
	}
	/**
	 * Each case prepares the table and shows one non-cancelable dialog. Only steps 4 and 6 advance
	 * from their own Ok button; the other Ok buttons just close, and the next step comes from a
	 * later incrementStep call. Step 8's Ok finishes the activity and step 9 shows nothing.
	 */
	private void showDialogs(){
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(TutorialActivity.this);
		final TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
		switch(step){
			case 0:
				// savePos snapshots the coins so showError can restore them with restorePos.
				tl.savePos();
				miaAlert.setMessage(R.string.tutorial1);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	 // Step 0 chains a second message, shown after the first is accepted.
			        	 AlertDialog.Builder miaAlert = new AlertDialog.Builder(TutorialActivity.this);
			     		miaAlert.setMessage(R.string.tutorial01);
			     		miaAlert.setCancelable(false);
			     		miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			     		{
			     	        public void onClick(DialogInterface dialog, final int id) 
			     	        {
			     	        	
			     	        }
			     		});
			     		AlertDialog alert = miaAlert.create();
			    		alert.show();		
			        }
				});
				AlertDialog alert = miaAlert.create();
				alert.show();
				break;
			case 1:
				// checkTutorialCoordinates runs before the positions for this step are saved.
				tl.checkTutorialCoordinates();
				tl.savePos();
				miaAlert.setMessage(R.string.tutorial2);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	
			        	
			        }
				});
				AlertDialog alert1 = miaAlert.create();
				alert1.show();
				break;
			case 2:
				tl.savePos();
				// Step 2 shows the kick prompt and lowers the minimum pass count to 2.
				enableKick();
				
				tl.setMinPass(2);
				miaAlert.setMessage(R.string.tutorial3);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	
			        	
			        }
				});
				AlertDialog alert2 = miaAlert.create();
				alert2.show();
				break;
			case 3:
				// Step 3 resets the coins and hides the kick prompt again.
				tl.initalizeCoins();
				ImageView image=(ImageView)findViewById(R.id.kick);
				image.setVisibility(ImageView.INVISIBLE);
				tl.setMinPass(2);
				miaAlert.setMessage(R.string.tutorial4);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	
			        	
			        }
				});
				AlertDialog alert3 = miaAlert.create();
				alert3.show();
				break;
			case 4:
				miaAlert.setMessage(R.string.tutorial5);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	incrementStep();
			        	
			        }
				});
				AlertDialog alert4 = miaAlert.create();
				alert4.show();
				break;
			case 5:
				image=(ImageView)findViewById(R.id.kick);
				image.setVisibility(ImageView.INVISIBLE);
				// Step 5 switches skin and friction to 0.6, adds a wall of 35 and pushes the
				// activity and size to the table again before re-initializing the coins.
				field="field1";
		        coin="coin10";
		        friction=0.6f;
		        tl.setMinPass(3);
		        tl.setWall(35);
		        tl.setAct(this);    
		        tl.setDimension(width,height);
		        tl.initalizeCoins();
		        tl.invalidate();
		        tl.savePos();
		        miaAlert.setMessage(R.string.tutorial6);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	
			        	
			        }
				});
				AlertDialog alert5 = miaAlert.create();
				alert5.show();
				
				break;
			case 6:
				miaAlert.setMessage(R.string.tutorial7);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	incrementStep();
			        }
				});
				AlertDialog alert6 = miaAlert.create();
				alert6.show();
				break;
				
			case 7:
				image=(ImageView)findViewById(R.id.kick);
				image.setVisibility(ImageView.INVISIBLE);
				// Step 7 changes skin and friction to 0.7, removes the wall, places the coins with
				// setPos(7) and gives the turn to side 1.
				field="field4";
		        coin="coin7";
		        friction=0.7f;
		        tl.deleteWall();
		        tl.setAct(this);    
		        tl.setDimension(width,height);
		        tl.initalizeCoins();
		        tl.setPos(step);
		        tl.invalidate();
		        tl.setTurn(1);
		        // ogni volta che sono pronto per cominciare.. mi salvo le coordinate
		        // in modo da poterle ripristinare nel reset
		        tl.savePos();
		        miaAlert.setMessage(R.string.tutorial8);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        }
				});
				AlertDialog alert7 = miaAlert.create();
				alert7.show();
				break;
			case 8:
				miaAlert.setMessage(R.string.tutorial9);
				miaAlert.setCancelable(false);
				miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
			        public void onClick(DialogInterface dialog, final int id) 
			        {
			        	// Leaves without the slide transition used on other exits.
			        	finish();
			        }
				});
				AlertDialog alert8 = miaAlert.create();
				alert8.show();
				break;
			case 9:
				break;
		}
		
	}
	public int getStep(){
		return step;
	}
	public void showWrongKick(){
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(TutorialActivity.this);
		miaAlert.setMessage(R.string.wrongKick);
		miaAlert.setCancelable(false);
		miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, final int id) 
	        {
	        	
	        }
		});
		AlertDialog alert7 = miaAlert.create();
		alert7.show();
		
	}
	/**
	 * After Ok, coins return to the positions saved by the latest savePos.
	 */
	public void showError(){
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(TutorialActivity.this);
		miaAlert.setMessage(R.string.error);
		miaAlert.setCancelable(false);
		miaAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, final int id) 
	        {
	        	TableTutorial tl=(TableTutorial)findViewById(R.id.TableTutorial1);
	        	tl.restorePos();
	        	
	        	
	        }
		});
		AlertDialog alert7 = miaAlert.create();
		alert7.show();
	}
	/**
	 * Advances and immediately shows the next dialog, so two quick calls skip a step.
	 */
	public void incrementStep(){
		step++;
		showDialogs();
	}
	
}
