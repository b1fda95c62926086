/*
 * Runs an eight-entrant knockout tournament in which one entrant is the human player, shown as a
 * column of coin images beside a bracket table. On a fresh start it either offers to reload
 * tournament.txt or asks for a coin, after which createIA fills the parallel lists diffIA and
 * lstCoin plus initCoins, and drawCoins and addButton build the screen. The play button starts
 * ZalteToActivity for the player's match; when the activity resumes after a played match, onResume
 * reads the scores and calls simulateMatch, which settles every pair of the round, halves the
 * lists and adds the round to the table. State survives recreation through onSaveInstanceState and
 * survives leaving the screen through saveAll and loadAll.
 */
package it.zalteTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class TournamentActivity extends Activity {
	
	/**
	 * Difficulty of each entrant still in, in the range [3, 12) from createIA; indexes (0,1),
	 * (2,3) and so on meet in the current round.
	 */
	ArrayList<Float> diffIA=new ArrayList<Float>();
	/**
	 * Coin index of each entrant still in, parallel to diffIA and halved with it every round.
	 */
	ArrayList<Integer> lstCoin=new ArrayList<Integer>();
	/**
	 * Coin index of all eight starting entrants; it never shrinks and feeds the left coin column.
	 */
	ArrayList<Integer> initCoins=new ArrayList<Integer>();
	
	/**
	 * Entrants still in, halved by simulateMatch: 8, 4, 2, 1.
	 */
	int numIA=8;
	/**
	 * Index of the human entrant in the current lists, or -1 once eliminated.
	 */
	int player;
	/**
	 * Starting slot of the human entrant, used to mark that row of the coin column.
	 */
	int initPlayer;
	
	/**
	 * Field data; names, descriptionField, frictions and wall share one index.
	 */
	ArrayList<String> names=new ArrayList<String>();
	ArrayList<String> descriptionField=new ArrayList<String>();
	ArrayList<Float> frictions=new ArrayList<Float>();
	ArrayList<Integer> wall=new ArrayList<Integer>();
	/**
	 * Coin data; nameCoins, descriptionCoin and sizes share one index, which is also the number in
	 * the drawable name "coin" plus index.
	 */
	ArrayList<String> nameCoins=new ArrayList<String>();
	ArrayList<String> descriptionCoin=new ArrayList<String>();
	ArrayList<Float> sizes=new ArrayList<Float>();
	
	/**
	 * Base view id of the coin column; row i gets mainId+i, which onResume and onStop use to find
	 * it again.
	 */
	int mainId=4265;
	int buttonId=34560;
	int turn=0;
	/**
	 * Stays true while the player has not lost; onResume sets it false after a lost match.
	 */
	boolean playing=true;
	/**
	 * Coin chosen in the spinner dialog, read by createIA.
	 */
	int idCoin=0;
	
	int sizeCoin;
	int margin;
	int heightTable;
	/**
	 * Tenths of the screen height given to the table; raised by one when offline.
	 */
	int ratio=7;
	
	/**
	 * Smallest text size computed by setTextLayout so far; starting at a huge value makes the
	 * first min take the first size.
	 */
	float maxSize=Integer.MAX_VALUE;
	
	/**
	 * Blocks both buttons while a hide animation and its delayed action are pending.
	 */
	boolean clickable=true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the coin dialogs, whose spinner lists descriptionCoin, and before
		// createIA, which draws from nameCoins.
		readCoinsAndFields();
		
		//scrivo il layout senza barra del titolo e senza status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tournament);
	
		Language.loadLanguage(getApplicationContext());
	
		
		AdView adview=(AdView)findViewById(R.id.adView);
	
		// Ads are requested only when online; otherwise the ad view is disabled.
		if(CommonData.isOnline(getApplicationContext())){
			AdRequest re=new AdRequest();
			adview.loadAd(re);
		}else{
			adview.setEnabled(false);
		}
		
		int height=CommonData.getHeight(this);
		int width=CommonData.getWidth(this);
		
		// Splits the height into the table and equal bands of height margin. Height 800 online:
		// heightTable 560, margin 240/3=80; offline ratio 8 gives heightTable 640, margin
		// 160/2=80. The title sits in the band above the table and the buttons in the band below.
		if(CommonData.isOnline(getApplicationContext())){
			heightTable=(ratio*height)/10;
			margin=(((10-ratio)*height)/10)/3;
		}else{
			ratio++;
			heightTable=(ratio*height)/10;
			margin=(((10-ratio)*height)/10)/2;
		}
		
		// Eight coins stacked exactly fill the table height, e.g. 560/8=70.
		sizeCoin=heightTable/8;
	
	
		BackgroundImage bi=(BackgroundImage)findViewById(R.id.BackgroundImage1);
		bi.loadImage(R.drawable.cup, width, height);
	
		Table tb=(Table)findViewById(R.id.table1);
		// The table sits to the right of the one-coin-wide column and below the title band.
		tb.setDimension(width-sizeCoin,heightTable);
		tb.setMargin(sizeCoin, margin);
		// Kept hidden until a tournament is loaded, created or restored.
		tb.setVisibility(View.INVISIBLE);

		ImageView it1=(ImageView)findViewById(R.id.imageTitle);
		Options options = new Options();
		// Only the bitmap's size is decoded, to scale the title to the band height while keeping
		// its aspect ratio: a 400x100 image with margin 80 gets width 320, then is centred
		// horizontally.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.titletournament, options);
		RelativeLayout.LayoutParams params11=(RelativeLayout.LayoutParams)it1.getLayoutParams();
		params11.height=margin;
		params11.width=(margin*options.outWidth)/options.outHeight;
		params11.topMargin=0;
		params11.leftMargin=(CommonData.getWidth(this)-params11.width)/2;
		it1.setLayoutParams(params11);
		
		// Recreated activity: reads the keys written by onSaveInstanceState, numIA entries for the
		// shrinking lists and always eight for initCoins.
		if(savedInstanceState!=null){
			turn=savedInstanceState.getInt("turn");
			player=savedInstanceState.getInt("player");
			initPlayer=savedInstanceState.getInt("initPlayer");
			playing=savedInstanceState.getBoolean("playing");
			numIA=savedInstanceState.getInt("numIA");
			diffIA.clear();
			for(int i=0;i<numIA;i++){
				diffIA.add(savedInstanceState.getFloat("diffIA"+i));
			}
			lstCoin.clear();
			for(int i=0;i<numIA;i++){
				lstCoin.add(savedInstanceState.getInt("lstCoin"+i));
			}
			initCoins.clear();
			for(int i=0;i<8;i++){
				initCoins.add(savedInstanceState.getInt("initCoins"+i));
			}
			// The coin views are added in code, so they are rebuilt here, and each saved round
			// code is replayed into the table.
			drawCoins();
			addButton();
			Table tb1=(Table)findViewById(R.id.table1);
			int tmpTurn=savedInstanceState.getInt("turnTable");
			for(int i=0;i<tmpTurn;i++){
				tb1.addTurn(savedInstanceState.getString("code"+i));
			}
			tb1.invalidate();
			tb1.setVisibility(View.VISIBLE);
			// After the player's loss the play button only simulates rounds, so its label changes.
			if(!playing){
				Button bt=(Button)findViewById(R.id.buttonPlay);
				bt.setText(R.string.simulate);
			}
			// A single entrant left means the tournament is over: the winner's coin is drawn
			// beside the table about four fifths across and vertically centred, and the play
			// button is hidden and disabled.
			if(diffIA.size()==1){
				RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayout1);
				ImageView iv=new ImageView(this);
				rl.addView(iv);
				iv.setId(355);
				String tmpName="coin"+String.valueOf(lstCoin.get(0));
				int id2=this.getResources().getIdentifier(tmpName, "drawable", getApplicationContext().getPackageName());
				iv.setBackgroundDrawable(this.getResources().getDrawable(id2));

				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iv.getLayoutParams();
				params.height=sizeCoin;
				params.width=sizeCoin;
				params.leftMargin=sizeCoin+tb1.myGetWidth()/5*4;
				params.topMargin=heightTable/2-sizeCoin/2+margin;
				tb1.setVisibility(View.VISIBLE);
				
				Button bt=(Button)findViewById(R.id.buttonPlay);
				bt.setVisibility(View.INVISIBLE);
				bt.setClickable(false);
			}
		}else{
			// No saved state: the presence of tournament.txt in the app's private files decides
			// whether resuming is offered.
			File file=getBaseContext().getFileStreamPath("tournament.txt");
			if(file.exists()){
				AlertDialog.Builder miaAlert= new AlertDialog.Builder(this);
				miaAlert.setMessage(R.string.newOldTournament);
				miaAlert.setPositiveButton(R.string.loadPrevious,
						new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        					// loadAll must fill initCoins and initPlayer before drawCoins and
	        					// addButton read them.
	        					loadAll();
	        					drawCoins();
	        					addButton();
	        					Table tb1=(Table)findViewById(R.id.table1);
	        					tb1.setVisibility(View.VISIBLE);
	        				}
	        			});
				miaAlert.setNegativeButton(R.string.createNew,
						new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        					// Starting over shows the same coin chooser as when no save file
	        					// exists.
	        					final Dialog dialog2=new Dialog(TournamentActivity.this);
	        					dialog2.setContentView(R.layout.spinnercoin);
	        					Spinner sp=(Spinner)dialog2.findViewById(R.id.spinnerCoinOnTheFly);
	        					ArrayAdapter<String> adapter = new ArrayAdapter<String>(TournamentActivity.this, android.R.layout.simple_spinner_item, descriptionCoin);
	        					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        					sp.setAdapter(adapter);
	        					LayoutParams params=sp.getLayoutParams();
	        					params.width=CommonData.getWidth(TournamentActivity.this)*3/4;
	        					sp.setOnItemSelectedListener(new OnItemSelectedListener() {
	        						
	        						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        							// The spinner lists descriptionCoin, whose order matches
	        							// nameCoins, so the position is the coin index.
	        							idCoin=position;
	        						}
	        						
	        						public void onNothingSelected(AdapterView<?> parentView) {
	        							idCoin=0;
	        						}
	        					});
	        					
	        					Button bt=(Button)dialog2.findViewById(R.id.buttonCoinChoise);
	        					bt.setOnClickListener(new OnClickListener() {
	        						
	        						public void onClick(View v) {
	        							dialog2.dismiss();
	        							// createIA has to run before drawCoins, which reads
	        							// initCoins and initPlayer.
	        							createIA();
	        							drawCoins();
	        		        			addButton();
	        		        			Table tb=(Table)findViewById(R.id.table1);
	        		        			tb.setVisibility(View.VISIBLE);
	        						}
	        					});
	        					
	        					dialog2.show();
	        				}
	        			});
				AlertDialog alert=miaAlert.create();
				alert.show();
			}else{
				// No save file, so the coin chooser opens at once.
				final Dialog dialog2=new Dialog(this);
				dialog2.setContentView(R.layout.spinnercoin);
				Spinner sp=(Spinner)dialog2.findViewById(R.id.spinnerCoinOnTheFly);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descriptionCoin);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(adapter);
				LayoutParams params=sp.getLayoutParams();
				params.width=width*3/4;
				sp.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						idCoin=position;
					}
					
					public void onNothingSelected(AdapterView<?> parentView) {
						idCoin=0;
					}
				});
				
				Button bt=(Button)dialog2.findViewById(R.id.buttonCoinChoise);
				bt.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						dialog2.dismiss();
						createIA();
						drawCoins();
	        			addButton();
	        			Table tb=(Table)findViewById(R.id.table1);
	        			tb.setVisibility(View.VISIBLE);
					}
				});
				
				dialog2.show();
			}
		}
    }
    
    /**
     * Places the human at a random slot from 0 to numIA-1, gives every entrant a difficulty of
     * nextFloat*9+3 in [3, 12) and gives other entrants a random coin index, repeats allowed. It
     * appends, so the lists must be empty when it is called.
     */
    private void createIA() {
    	Random r=new Random();
    	player=r.nextInt(numIA);
    	initPlayer=player;
    	for(int i=0;i<numIA;i++){
    		diffIA.add(r.nextFloat()*9+3);
    		if(i==player){
    			lstCoin.add(idCoin);
    			initCoins.add(idCoin);
    		}else{
    			int tmp=r.nextInt(nameCoins.size());
    			lstCoin.add(tmp);
    			initCoins.add(tmp);
    		}    			
    	}
	}

	/**
	 * Fills the field lists and the coin lists through CommonData.
	 */
	void readCoinsAndFields(){
		CommonData.getFieldData(names,descriptionField,frictions,wall, getApplicationContext());
		CommonData.getCoinData(nameCoins,descriptionCoin,sizes,getApplicationContext());
	}
    
	/**
	 * Builds the left column of eight coin views, row i at topMargin margin+i*sizeCoin, e.g.
	 * 80+3*70=290 for row 3. The player's row first gets a blue square with id 1414; the coin view
	 * added after it is drawn on top, so the square frames it.
	 */
	void drawCoins(){
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayout1);
		for(int i=0;i<8;i++){

			ImageView iv;
			if(i==initPlayer){
				iv=new ImageView(this);
				rl.addView(iv);
				iv.setId(1414);
				iv.setBackgroundColor(Color.BLUE);

				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iv.getLayoutParams();
				params.height=sizeCoin;
				params.width=sizeCoin;
				params.leftMargin=0;
				params.topMargin=sizeCoin*i+margin;
			}
			
			iv=new ImageView(this);
			rl.addView(iv);
			iv.setId(mainId+i);
			String tmpName="coin"+String.valueOf(initCoins.get(i));
			// The drawable is looked up by name, "coin" plus the coin index.
			int id2=this.getResources().getIdentifier(tmpName, "drawable", getPackageName());
			iv.setBackgroundResource(id2);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iv.getLayoutParams();
			params.height=sizeCoin;
			params.width=sizeCoin;
			params.leftMargin=0;
			params.topMargin=sizeCoin*i+margin;
		}
	}

	/**
	 * Places the play and exit buttons side by side in the band under the table, each half the
	 * screen wide and margin high, and wires their touch handling.
	 */
	void addButton(){
		//setta il tasto come visibile
		Button bt=(Button)findViewById(R.id.buttonPlay);
		bt.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) bt.getLayoutParams();
		params.height=margin;
		params.width=CommonData.getWidth(this)/2;
		params.leftMargin=0;
		params.topMargin=heightTable+margin;
		setTextLayout(bt,params.height);
		
		// Red text while pressed, white on release; returning false lets the button keep its
		// normal touch handling.
		bt.setOnTouchListener(
    			new OnTouchListener() {
    			
    				public boolean onTouch(View v, MotionEvent event) {
    					if(!clickable){
    						return false;
    					}
    					Button b1=(Button)findViewById(R.id.buttonPlay);
    					if(event.getAction()==MotionEvent.ACTION_DOWN){
    						b1.setTextColor(Color.RED);
    					}else if(event.getAction()==MotionEvent.ACTION_UP){
    						b1.setTextColor(Color.WHITE);
    						clickable=false;
    						// Only while more than one entrant is left does a release start a
    						// match or simulate a round.
    						if(diffIA.size()>1){
    							if(playing){
    								int j;
    								// The opponent is the other half of the pair: even index plus
    								// one, odd minus one, e.g. player 5 plays 4.
    								if(player%2==0){
    									j=player+1;
    								}else{
    									j=player-1;
    								}
    								Random r=new Random();
    								// Each match gets a random field; idField indexes all the
    								// field lists together.
    								int idField=r.nextInt(names.size());
    								final Intent intent=new Intent(getApplicationContext(),ZalteToActivity.class);
    								intent.putExtra("nameField",names.get(idField));
    								// The player's coin name and size, plus the opponent's
    								// difficulty and coin name, go to the match screen.
    								intent.putExtra("nameCoin",nameCoins.get(lstCoin.get(player)));
    								intent.putExtra("friction",frictions.get(idField));
    								intent.putExtra("size",sizes.get(lstCoin.get(player)));
    								intent.putExtra("diffValue",diffIA.get(j));
    								intent.putExtra("wall",wall.get(idField));
    								intent.putExtra("nameCoin2",nameCoins.get(lstCoin.get(j)));
    								intent.putExtra("multi", false);
    								addHideAnimation(b1);
    								// The match starts after 800 ms so the hide animation shows;
    								// clickable is reset first so the buttons work on return.
    								b1.postDelayed(new Runnable(){
	  									public void run(){
	  										clickable=true;
    										startActivity(intent);
    										overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
    									}
    								},800);
    							}else{
    								// Once eliminated, each press settles the next round at once.
    								simulateMatch();
    								clickable=true;
    							}
    						}
    					}
    					return false;
    				}			
    			}
        	);
		//setta il tasto come visibile
		Button bt1=(Button)findViewById(R.id.buttonExit);
		bt1.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) bt1.getLayoutParams();
		params1.height=margin;
		params1.width=CommonData.getWidth(this)/2;
		params1.leftMargin=CommonData.getWidth(this)/2;
		params1.topMargin=heightTable+margin;
		setTextLayout(bt1,params1.height);
		
		bt1.setOnTouchListener(
    			new OnTouchListener() {
    			
    				public boolean onTouch(View v, MotionEvent event) {
    					if(!clickable){
    						return false;
    					}
    					Button b1=(Button)findViewById(R.id.buttonExit);
    					if(event.getAction()==MotionEvent.ACTION_DOWN){
    						b1.setTextColor(Color.RED);
    					}else if(event.getAction()==MotionEvent.ACTION_UP){
    						b1.setTextColor(Color.WHITE);
    						// Exit plays the same animation and delay, then closes the screen.
    						addHideAnimation(b1);
    						clickable=false;
    						b1.postDelayed(new Runnable(){
								public void run(){
									clickable=true;
    								finish();
    								overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    							}
							},800);
    					}
    					return false;
    				}			
    			}
        	);
		
		// Both buttons get the smaller of their two fitted sizes, so the labels match.
		bt1.setTextSize(maxSize);
		bt=(Button)findViewById(R.id.buttonPlay);
		bt.setTextSize(maxSize);

		ImageView iv=(ImageView)findViewById(R.id.imageTitle);
		iv.setVisibility(View.VISIBLE);
    }
    
    /**
     * Settles one round pair by pair and appends two characters per pair to code: "10" when the
     * left entrant wins, "01" when the right one does. In the player's pair playing decides the
     * result, since a lost real match has already set it false. Other pairs are drawn at random
     * weighted by difficulty minus 3: with 9 and 5 the weights are 6 and 2, so the left wins with
     * chance 6/8.
     */
    private void simulateMatch() {
    	ArrayList<Float> winIA=new ArrayList<Float>();
    	ArrayList<Integer> winCoin=new ArrayList<Integer>();
    	String code="";
    	for(int i=0;i<diffIA.size();i+=2){
    		if(i==player){
    			if(playing){
    				winIA.add(diffIA.get(i));
    				winCoin.add(lstCoin.get(i));
    				code+="10";
    			}else{
    				winIA.add(diffIA.get(i+1));
    				winCoin.add(lstCoin.get(i+1));
    				code+="01";
    			}
    		}else if(i+1==player){
    			if(playing){
    				winIA.add(diffIA.get(i+1));
    				winCoin.add(lstCoin.get(i+1));
    				code+="01";
    			}else{
    				winIA.add(diffIA.get(i));
    				winCoin.add(lstCoin.get(i));
    				code+="10";
    			}
    		} else {
    			float sum=diffIA.get(i)-3+(diffIA.get(i+1)-3);
    			Random r=new Random();
    			float tmp=r.nextFloat()*sum;
    			// tmp is uniform in [0, sum), so the right entrant wins only when tmp falls past
    			// the left entrant's weight.
    			if(tmp>diffIA.get(i)-3){
    				winIA.add(diffIA.get(i+1));
    				winCoin.add(lstCoin.get(i+1));
    				code+="01";
    			}else{
    				winIA.add(diffIA.get(i));
    				winCoin.add(lstCoin.get(i));
    				code+="10";
    			}
    		}
    	}
    	if(playing){
    		// The winner moves to the next round's half-sized list at index player/2, e.g. 5
    		// becomes 2.
    		player=(int) Math.floor(player/2.0);
    	}else{
    		Button bt=(Button)findViewById(R.id.buttonPlay);
    		bt.setText(R.string.simulate);
			// With -1 no pair matches the player, so every later pair is random.
			player=-1;
    	}
    	numIA=numIA/2;
    	diffIA.clear();
    	lstCoin.clear();
    	for(int i=0;i<winIA.size();i++){
    		diffIA.add(winIA.get(i));
    		lstCoin.add(winCoin.get(i));
    	}
    	Table tb=(Table)findViewById(R.id.table1);
    	// The table receives one code per round, e.g. "10011001" for the four pairs of the first
    	// round.
    	tb.addTurn(code);
    	tb.invalidate();
    	// Same winner display as in onCreate, once a single entrant remains.
    	if(diffIA.size()==1){
    		ImageView iv=new ImageView(this);
    		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayout1);
			rl.addView(iv);
			iv.setId(355);
			String tmpName="coin"+String.valueOf(lstCoin.get(0));
			int id2=getResources().getIdentifier(tmpName, "drawable", getApplicationContext().getPackageName());
			iv.setBackgroundResource(id2);

			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iv.getLayoutParams();
			params.height=sizeCoin;
			params.width=sizeCoin;
			params.leftMargin=sizeCoin+tb.getWidth()/5*4;
			params.topMargin=heightTable/2-sizeCoin/2+margin;
			tb.setVisibility(View.VISIBLE);
			
			Button bt=(Button)findViewById(R.id.buttonPlay);
			bt.setVisibility(View.INVISIBLE);
			bt.setClickable(false);
    	}
	}

	@Override
    public void onResume(){
    	// Collects garbage before resuming; onStop released the images.
    	System.gc();
		super.onResume();
		MusicManager.resume();
		// Set when a match has just been played. The flag is reset before simulateMatch so a later
		// resume does not settle the same round again.
		if(CommonData.isPlayed(getApplicationContext())){
			if(CommonData.getScore1(getApplicationContext())<CommonData.getScore2(getApplicationContext())){//ho perso io
				playing=false;
			}
			CommonData.reset(getApplicationContext());
			simulateMatch();
		}
		if(CommonData.isOnline(getApplicationContext())){
			AdView adview=(AdView)findViewById(R.id.adView);
			adview.setEnabled(true);
		}
		BackgroundImage bi=(BackgroundImage)findViewById(R.id.BackgroundImage1);
		bi.resume();
		ImageView iv=(ImageView)findViewById(R.id.imageTitle);
		// Restores the title and coin images that onStop cleared; coin views missing before the
		// coin choice are skipped.
		iv.setBackgroundResource(R.drawable.titletournament);
		
		for(int i=0;i<8;i++){
			iv=(ImageView)findViewById(mainId+i);
			if(iv!=null){
				String tmpName="coin"+String.valueOf(initCoins.get(i));
				int id2=this.getResources().getIdentifier(tmpName, "drawable", this.getPackageName());
				iv.setBackgroundResource(id2);
			}
		}
    }
	
	/**
	 * Key counts follow the current list sizes, which match what onCreate reads back: numIA
	 * entries for diffIA and lstCoin, eight for initCoins, and turnTable codes for the table.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState){
  		savedInstanceState.putInt("turn", turn);
  		savedInstanceState.putInt("player", player);
  		savedInstanceState.putInt("initPlayer", initPlayer);
  		savedInstanceState.putBoolean("playing", playing);
  		savedInstanceState.putInt("numIA", numIA);
  		for(int i=0;i<diffIA.size();i++){
  			savedInstanceState.putFloat("diffIA"+i, diffIA.get(i));
  		}
  		for(int i=0;i<lstCoin.size();i++){
  			savedInstanceState.putInt("lstCoin"+i, lstCoin.get(i));
  		}
  		for(int i=0;i<initCoins.size();i++){
  			savedInstanceState.putInt("initCoins"+i, initCoins.get(i));
  		}
  		Table tb=(Table)findViewById(R.id.table1);
  		savedInstanceState.putInt("turnTable", tb.getTurn());
  		for(int i=0;i<tb.getTurn();i++){
  			savedInstanceState.putString("code"+i, tb.getString(i));
  		}
  		super.onSaveInstanceState(savedInstanceState);
  	}

	@Override
	public void onPause(){
		super.onPause();
		// Pauses the music and, when online, the ad view while the screen is hidden.
		MusicManager.pause();
		if(CommonData.isOnline(getApplicationContext())){
			AdView adview=(AdView)findViewById(R.id.adView);
			adview.setEnabled(false);
		}
	}
	
	/**
	 * Writes one value per line in this order: numIA, numIA difficulties, numIA coin indexes,
	 * eight starting coins, turn, player, initPlayer, the table's round count and each round code.
	 * The coin indexes go through Float.toString, so 3 is written as 3.0, and loadAll parses them
	 * as floats and casts them back. MODE_PRIVATE replaces any earlier file.
	 */
	private void saveAll() {
		FileOutputStream fos;
		try {
			fos = openFileOutput("tournament.txt", MODE_PRIVATE);
			String tmp=Integer.toString(numIA);
			fos.write((tmp+"\n").getBytes());
			String tmp1;
			for(int i=0;i<diffIA.size();i++){
				tmp1=Float.toString(diffIA.get(i));
				fos.write((tmp1+"\n").getBytes());
			}
			for(int i=0;i<lstCoin.size();i++){
				tmp1=Float.toString(lstCoin.get(i));
				fos.write((tmp1+"\n").getBytes());
			}
			for(int i=0;i<initCoins.size();i++){
				tmp1=Float.toString(initCoins.get(i));
				fos.write((tmp1+"\n").getBytes());
			}
			tmp=Integer.toString(turn);
			fos.write((tmp+"\n").getBytes());
			tmp=Integer.toString(player);
			fos.write((tmp+"\n").getBytes());
			tmp=Integer.toString(initPlayer);
			fos.write((tmp+"\n").getBytes());
			Table tb=(Table)findViewById(R.id.table1);
			tmp=Integer.toString(tb.getTurn());
			fos.write((tmp+"\n").getBytes());
			for(int i=0;i<tb.getTurn();i++){
				tmp1=tb.getString(i);
				fos.write((tmp1+"\n").getBytes());
			}
			fos.close();
		} catch (FileNotFoundException e) {
			// Errors are only printed; the tournament continues in memory.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	void loadAll(){
		try {
			FileInputStream fis=openFileInput("tournament.txt");
			StringBuffer content = new StringBuffer("");
			int ch;
		    while ( ( ch = fis.read() ) != -1 ){
		    	content.append((char)ch);
		    }
		    fis.close();
		    String cont=content.toString();
		    ArrayList<String> tmp=new ArrayList<String>();
		    int id=0;
		    for(int i=0;i<cont.length();i++){
		    	if(cont.charAt(i)=='\n'){
		    		tmp.add(cont.substring(id, i));
		    		id=i+1;
		    	}
		    }
		    numIA=Integer.parseInt(tmp.get(0));
		    id=1;
		    diffIA.clear();
		    for(int i=0;i<numIA;i++){
		    	diffIA.add(Float.parseFloat(tmp.get(i+id)));
		    }
		    id=id+numIA;
		    lstCoin.clear();
		    for(int i=0;i<numIA;i++){
		    	lstCoin.add((int)Float.parseFloat(tmp.get(i+id)));
		    }
		    id=id+numIA;
		    initCoins.clear();
		    for(int i=0;i<8;i++){
		    	initCoins.add((int)Float.parseFloat(tmp.get(i+id)));
		    }
		    id=id+8;
		    turn=(int)Float.parseFloat(tmp.get(id));
		    id++;
		    player=(int)Float.parseFloat(tmp.get(id));
		    id++;
		    initPlayer=(int)Float.parseFloat(tmp.get(id));
		    id++;
		    int tmpTurn=(int)Float.parseFloat(tmp.get(id));
		    Table tb=(Table)findViewById(R.id.table1);
		    id++;
		    for(int i=0;i<tmpTurn;i++){
		    	tb.addTurn(tmp.get(id+i));
		    }
		    // The table is redrawn with the replayed rounds.
		    tb.invalidate();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public void onStop(){
    	// Only an unfinished tournament the player is still in is saved. After elimination or a
    	// win the save file is deleted, so the next visit starts fresh. While the lists are still
    	// empty nothing was chosen yet, and a saved file stays.
    	if(playing && diffIA.size()>1){
			saveAll();
		}else if(diffIA.size()>0){
			File file=getBaseContext().getFileStreamPath("tournament.txt");
			file.delete();
		}
    	super.onStop();
		// Bitmaps are released while the screen is hidden; onResume loads them again.
		BackgroundImage bi=(BackgroundImage)findViewById(R.id.BackgroundImage1);
		bi.release();

		ImageView iv=(ImageView)findViewById(R.id.imageTitle);
		iv.setBackgroundDrawable(null);
		
		ImageView iv1;
		for(int i=0;i<8;i++){
			iv1=(ImageView)findViewById(mainId+i);
			// coins are not drawn yet while the coin choice dialog is open
			if(iv1!=null){
				iv1.setBackgroundDrawable(null);
			}
		}
		
		System.gc();
    }
    
    public void onDestroy(){
    	// Resumes the music when the screen is destroyed.
    	MusicManager.resume();
    	super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	// Reloads the language after a configuration change, which this activity handles itself.
    	Language.loadLanguage(getApplicationContext());
    }

    /**
     * Fits the label to 70% of the button height: text measured at size 100 is scaled in
     * proportion. With myH 80 and a measured height of 50, the target is 56 and the size
     * 56/50*100=112. Each call also lowers maxSize for addButton.
     */
    public void setTextLayout(Button b1,int myH){
		Typeface font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "evolution.ttf");
		b1.setTypeface(font);
		b1.setTextColor(Color.WHITE);
		b1.setBackgroundColor(Color.TRANSPARENT);
		String text=(String) b1.getText();
		b1.setTextSize(100);
		b1.setTextScaleX(1);
		Rect bounds=new Rect();
		TextPaint tp= b1.getPaint();
		tp.getTextBounds(text, 0, text.length(), bounds);
		int h=bounds.bottom - bounds.top;
		float target=myH*0.7f;
		float size=(target/h)*100.f;
		b1.setTextSize(size);
		b1.setPadding(0, 0, 0, 0);

		maxSize=Math.min(maxSize, size);
	}
    
	/**
	 * Squashes the button vertically to 5% over 500 ms, then horizontally to 1% over the next 500
	 * ms, both about its centre; with fillAfter false it returns to full size when done.
	 */
	public void addHideAnimation(Button bt) {
		AnimationSet set=new AnimationSet(true);
		ScaleAnimation anim=new ScaleAnimation(1, 1, 1, 0.05f, bt.getWidth()/2, bt.getHeight()/2);
		anim.setFillAfter(false);
		anim.setDuration(500);
		set.addAnimation(anim);
		ScaleAnimation anim2=new ScaleAnimation(1, 0.01f, 1, 1, bt.getWidth()/2, bt.getHeight()/2);
		anim2.setFillAfter(false);
		anim2.setStartOffset(500);
		anim2.setDuration(500);
		set.addAnimation(anim2);
		
		bt.setAnimation(set);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
	}
}
