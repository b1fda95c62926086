/*
 * Runs a three-coin flicking game inside a custom View. A one-finger touch either pans the zoomed
 * table or drags back from the active coin to flick it, and two fingers pinch-zoom. A
 * Handler-posted Runnable then steps the coin physics every 50 ms until every coin still on the
 * table stops. Each step resolves collisions, checks whether the flicked coin crossed the line
 * between the other two, tests the goal boxes and optional walls, and at rest decides through the
 * activity whether the side keeps or loses the turn. setAct must run before setDimension, and that
 * before initalizeCoins, because sizing and image loading read the activity and table size. For
 * side 1 without two players, chooseShoot aims shots itself.
 */
package it.zalteTo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * The Handler is created without a looper argument, so moveCoins runs on the thread that
 * constructs the view, alongside touch and draw callbacks.
 */
public class TableLayout extends View {

	/**
	 * Scale from table coordinates to screen pixels; drawing and hit-testing use x*zoom - offsetX.
	 */
	private float zoom = 1;
	/**
	 * Each pinch event multiplies zoom by 1.1 (zoomIn) or 0.9 (zoomOut).
	 */
	private float zoomFactor = 0.1f;
	/**
	 * Screen shift of the scaled table: clamped to 0..zoom*width-width when zoom is at least 1,
	 * and negative (centering the table) below 1.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int width;
	private int height;
	/**
	 * Divisor from the activity: coin size is width/size, so a 720 px table with size 15 gives 48
	 * px coins.
	 */
	private float size;
	/**
	 * Stays false until initalizeCoins, so onDraw paints nothing before coins are placed.
	 */
	private boolean drawCoins = false;
	/**
	 * drag and kick mark which one-finger gesture is running; kick means aiming the active coin.
	 */
	private boolean drag = false;
	private boolean kick = false;
	/**
	 * Last touch point; during a kick it is the aim point drawn in onDraw.
	 */
	private int initX = 0;
	private int initY = 0;
	/**
	 * Finger spread at the previous two-finger event; set to 0 when a finger lifts, so the next
	 * move only measures and does not zoom.
	 */
	private float initDist;
	private int touchCount = 0;
	private Coin[] coins = new Coin[3];
	private float friction;
	/**
	 * Index of the coin the side may flick; -1 until initalizeCoins sets 0, then chosen by
	 * calculateClickable after each shot.
	 */
	int clickable = -1;
	/**
	 * slope and intercept describe y = slope*x + intercept through the two non-active coins, fixed
	 * when a shot starts.
	 */
	private float slope;
	private float intercept;
	/**
	 * Sign of the line's y at the active coin's x minus the coin's y at the previous step; a
	 * change means the coin crossed the line.
	 */
	private int prevSign;
	/**
	 * Set once the active coin crosses that line within the pair's bounding range.
	 */
	private boolean valid;
	/**
	 * True at shot start; cleared by a collision after the opening shot, by a coin leaving the
	 * table, or by any coin entering the goal mouth.
	 */
	private boolean validCrash;
	private boolean goal;
	/**
	 * Tells resume whether a shot was running when the view was paused.
	 */
	private boolean moving = false;
	/**
	 * crashAnimation and crashTime drive a red blink that lasts six frames.
	 */
	private boolean crashAnimation;
	private int crashTime = 0;

	private Bitmap field = null;
	private Bitmap coin = null;
	private Bitmap hand = null;
	private Bitmap coin2 = null;
	private Bitmap hand2 = null;

	private Handler mHandler = new Handler();
	/**
	 * Passes made in the current possession; 0 marks the opening shot, where contacts are allowed.
	 */
	private int numberOfTurn = 0;
	private boolean wall = false;
	private int wallSize = 0;
	/**
	 * Divisors for the goal geometry: goal width = width/goalSet1, post boxes are goal/goalSet2
	 * wide and goal/goalSet4 deep, the mouth goal/goalSet3 deep. With width 720 the goal is about
	 * 218 px, posts 31 px wide and 109 deep, mouth 43 deep.
	 */
	private float goalSet1 = 3.3f;
	private float goalSet2 = 7;
	private float goalSet3 = 5;
	private float goalSet4 = 2;
	private ZalteToActivity act = null;
	/**
	 * Passes needed before a goal counts and the kick is enabled; setMinPass changes it.
	 */
	private int kickValid = 2;
	private float maxZoom = 2;

	/**
	 * Side to play, 0 or 1: side 0 starts at the bottom and attacks the top edge, side 1 the
	 * reverse.
	 */
	private int turnIA = 0;
	private Paint pnt = new Paint();
	private Paint pnt2 = new Paint();
	/**
	 * Reused for each coin's rotation every frame.
	 */
	private Matrix matrixCoin = new Matrix();

	private Rect rctRed = new Rect();
	private Paint pntCrash = new Paint();

	/**
	 * When true, both sides use touch and chooseShoot is never called.
	 */
	private boolean twoPlayers = false;

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches count only on side 0's turn unless two players share the device; the
			// listener returns true either way, so the view keeps getting the gesture.
			if(turnIA == 0 || twoPlayers){
				touchCount = event.getPointerCount();

				if(event.getAction() == MotionEvent.ACTION_DOWN){

					int x1 = (int)event.getX();
					int y1 = (int)event.getY();
					// Active coin's center mapped to screen pixels.
					int x2 = (int)(coins[clickable].getX()*zoom - offsetX);
					int y2 = (int)(coins[clickable].getY()*zoom - offsetY);
					float distance = (float) Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2, 2));
					// A press within 1.5 coin sizes of that center (72 px for a 48 px coin at zoom
					// 1) targets the coin.
					if(distance < coins[clickable].getSize()*zoom*1.5){
						// This local shadows the field; a kick starts only if no coin is moving,
						// but the press is consumed either way.
						boolean moving = false;
						for(int i=0; i<3; i++){
							if(coins[i].isMoving()){
								moving = true;
								i = 3;
							}
						}
						if(!moving){
							kick = true;
							initX = (int) event.getX();
							initY = (int) event.getY();
							invalidate();
						}
						return true;
					}
					else if(zoom>=1){
						drag = true;
						initX = (int) event.getX();
						initY = (int) event.getY();
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(touchCount == 1){
						if(drag){
							// Offset moves opposite to the finger so the table follows it, then is
							// clamped to the zoomed table's edges.
							offsetX = Math.max(offsetX - (int)(event.getX()-initX), 0);
							offsetY = Math.max(offsetY - (int)(event.getY()-initY), 0);
							offsetX = (int) Math.min(offsetX, zoom*width-width);
							offsetY = (int) Math.min(offsetY, zoom*height-height);
							initX = (int) event.getX();
							initY = (int) event.getY();
							invalidate();
						}
						else if(kick){
							initX = (int) event.getX();
							initY = (int) event.getY();
							invalidate();
						}

					}
					else if(touchCount == 2){
						float newDist = (float) Math.sqrt(Math.pow(event.getX(0)-event.getX(1), 2) + 
								Math.pow(event.getY(0)-event.getY(1), 2));
						// Spreads under 20 px (including the 0 set after a finger lifts) are
						// skipped; each event zooms one step by direction, not by ratio.
						if(initDist >= 20 && newDist>=20){
							if(newDist>initDist){
								zoomIn();
							}				
							else{
								zoomOut();
							}				
						}
						initDist = newDist;
					}

				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if(drag){
						offsetX = Math.max(offsetX - (int)(event.getX()-initX), 0);
						offsetY = Math.max(offsetY - (int)(event.getY()-initY), 0);
						offsetX = (int) Math.min(offsetX, zoom*width-width);
						offsetY = (int) Math.min(offsetY, zoom*height-height);
						initX = 0;
						initY = 0;
						drag = false;
						invalidate();
					}
					else if(kick){
						// Flick vector from coin to release point in table units, reversed so
						// pulling back shoots forward, scaled so a pull of one table width gives
						// speed 300. With width 720, a 144 px pull gives 60; pulls shorter than
						// width/12 (speed 25) are dropped.
						float vx = (event.getX() - (coins[clickable].getX()*zoom - offsetX)) / zoom;
						float vy = (event.getY() - (coins[clickable].getY()*zoom - offsetY)) / zoom;
						vx = -(vx / width) * 300;
						vy = -(vy / width) * 300;
						if(((float) Math.sqrt(Math.pow(vx,2) + Math.pow(vy, 2))) > 25){
							coins[clickable].setInitialSpeed(vx, vy);
							// calculateLine must run before any coin moves, because it captures
							// the line and starting side from resting positions and resets valid,
							// validCrash and goal.
							calculateLine();
							// The shot is always watched at zoom 1.
							rollBackZoom();
							moving = true;
							mHandler.postDelayed(moveCoins, 0);
						}
						initX = 0;
						initY = 0;
						kick = false;
						invalidate();
					}
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
					drag = false;
					kick = false;
					initX = 0;
					initY = 0;
					initDist = (float) Math.sqrt(Math.pow(event.getX(0)-event.getX(1), 2) + 
							Math.pow(event.getY(0)-event.getY(1), 2));
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
					// Lifting one of two fingers resumes panning from the event's first pointer
					// when zoomed in.
					initDist = 0;
					if(zoom>1){
						drag = true;
						initX = (int) event.getX();
						initY = (int) event.getY();	
					}
				}
			}
			return true;
		}
	};

	/**
	 * One simulation step: move coins, resolve contacts, check leaving, crossing, goal and walls,
	 * redraw, then repost in 50 ms or settle the shot.
	 */
	private Runnable moveCoins = new Runnable() {
		public void run() {

			boolean cont = false;
			int i;
			for(i=0; i<3; i++){
				if(coins[i].isMoving()){
					coins[i].move(friction);
				}
			}
			// Contacts with the active coin after the opening shot void the pass; the blink is
			// skipped once a goal is scored.
			for(i=0; i<3; i++){
				if(i != clickable && coins[clickable].isTouching(coins[i])){
					coins[clickable].crash(coins[i]);
					if(numberOfTurn != 0){
						validCrash = false;
						if(!goal){
							crashAnimation = true;
						}
					}
				}
			}

			// Skipping pairs with the active coin leaves only the pair of the other two coins.
			for(i=0; i<3; i++){
				for(int j=i+1; j<3; j++){
					if(i != clickable && j != clickable && coins[i].isTouching(coins[j])){
						coins[i].crash(coins[j]);
						if(numberOfTurn != 0){
							validCrash = false;
							if(!goal){
								crashAnimation = true;
							}
						}
					}
				}
			}
			// With walls on, coins stay on the table, so the leaving check is skipped.
			if(!wall && validCrash){
				checkCoordinates();
			}
			// Only coins still on the table keep the loop alive, so a coin sliding off does not
			// stall the turn.
			for(i=0; i<3; i++){
				if(!isOut(i)){
					if(coins[i].isMoving()){
						cont = true;
					}
				}
			}
			// Once valid, later crossings back cannot undo it.
			if(!valid){
				checkLine();
			}
			checkGoal();
			if(wall){
				checkWall();
			}
			invalidate();
			if(cont){
				mHandler.postDelayed(moveCoins, 50);
			}
			else{
				// At rest the next active coin is picked with the side that played, before any
				// turn change.
				moving = false;
				calculateClickable();
				mHandler.removeCallbacks(moveCoins);
				// Goal: turn passes. Valid pass with no fault: the count grows, the kick is
				// enabled at kickValid, and side 1 without two players shoots again. Anything
				// else: turn passes.
				if(goal){											//GOAL!!
					turnIA = (turnIA + 1)%2;
					act.changeTurn();
				}
				else if(valid && validCrash){
					numberOfTurn++;
					if(numberOfTurn == kickValid){
						act.enableKick();
					}
					if(turnIA == 1 && !twoPlayers){
						chooseShoot();
					}
				}
				else{
					turnIA = (turnIA + 1)%2;
					act.changeTurn();
				}
			}
		}
	};

	/**
	 * Each of the three View constructors registers the listener and creates the three coins, so
	 * the view works whether built in code or inflated.
	 */
	public TableLayout(Context context) {
		super(context);
		setOnTouchListener(touchListener);
		for(int i=0; i<3; i++){
			coins[i] = new Coin();
		}
	}
	
	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(touchListener);
		for(int i=0; i<3; i++){
			coins[i] = new Coin();
		}
	}
	
	public TableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(touchListener);

		for(int i=0; i<3; i++){
			coins[i] = new Coin();
		}
	}

	/**
	 * Draws nothing until initalizeCoins sets drawCoins; each frame rotates every coin bitmap by
	 * its coin's angle into a new bitmap.
	 */
	public void onDraw(Canvas canvas){

		if(drawCoins){
			canvas.drawBitmap(field, -offsetX,-offsetY, pnt);
			if(turnIA == 0){
				for(int i=0; i<3; i++){
					matrixCoin.reset();
					// Rotation enlarges the bitmap's bounds, so centering uses the rotated
					// bitmap's own width and height.
					matrixCoin.postRotate(coins[i].getAngle(), coin.getWidth()/2, coin.getWidth()/2);
					Bitmap resizedBitmap = Bitmap.createBitmap(
							coin, 0, 0, coin.getWidth(), coin.getHeight(), matrixCoin, true);


					canvas.drawBitmap(resizedBitmap, coins[i].getX()*zoom - resizedBitmap.getWidth()/2 - offsetX,
							coins[i].getY()*zoom - resizedBitmap.getHeight()/2 - offsetY, pnt);	
				}
			}
			else{
				for(int i=0; i<3; i++){
					matrixCoin.reset();
					matrixCoin.postRotate(coins[i].getAngle(), coin2.getWidth()/2, coin2.getWidth()/2);
					Bitmap resizedBitmap = Bitmap.createBitmap(
							coin2, 0, 0, coin2.getWidth(), coin2.getHeight(), matrixCoin, true);


					canvas.drawBitmap(resizedBitmap, coins[i].getX()*zoom - resizedBitmap.getWidth()/2 - offsetX,
							coins[i].getY()*zoom - resizedBitmap.getHeight()/2 - offsetY, pnt);	
				}
			}

			// Goal image at the top edge for side 0, at the bottom for side 1, raised by its own
			// height (goal/goalSet4 = goal/2).
			float goalSize = width/goalSet1;
			if(turnIA == 0){
				canvas.drawBitmap(hand, (width/2 - goalSize/2f)*zoom - offsetX, 0*zoom - offsetY, pnt);
			}
			else{
				canvas.drawBitmap(hand2, (width/2 - goalSize/2f)*zoom - offsetX, (height-goalSize/2f)*zoom - offsetY, pnt);
			}

			// While aiming: red line and dot from coin to finger, blue line between the other two
			// coins showing what to cross.
			if(kick){
				pnt2.setColor(Color.RED);
				canvas.drawLine(coins[clickable].getX()*zoom - offsetX, coins[clickable].getY()*zoom - offsetY, initX, initY, pnt2);
				canvas.drawCircle(initX, initY, coins[clickable].getSize()/8*zoom, pnt2);
				pnt2.setColor(Color.BLUE);
				canvas.drawLine(coins[(clickable+1)%3].getX()*zoom - offsetX, coins[(clickable+1)%3].getY()*zoom - offsetY,
						coins[(clickable+2)%3].getX()*zoom - offsetX, coins[(clickable+2)%3].getY()*zoom - offsetY, pnt2);
			}

			// crashTime grows each drawn frame; red shows on odd counts, so three red frames of
			// six, then it stops.
			if(crashAnimation){
				if(crashTime%2 != 0){
					rctRed.set(0, 0, width, height);
					pntCrash.setColor(Color.RED);
					pntCrash.setAlpha(100);
					canvas.drawRect(rctRed, pntCrash);
				}
				crashTime++;
				if(crashTime >= 6){
					crashTime = 0;
					crashAnimation = false;
				}
			}
		}
	}

	/**
	 * Sets layout params without requesting a layout, sizes every coin to width/size, and loads
	 * every image at the current zoom.
	 */
	public void setDimension(int width, int height){
		this.width = width;
		this.height = height;
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = height;
		params.width = width;


		for(int i=0; i<3;i++){
			coins[i].setSize((int)(width/size));
			coins[i].setTable(width, height);
		}
		loadImagesInitial();
	}

	/**
	 * Places a touching triangle at the side's own end. With size 48 and a 720x1280 table, side 0
	 * gets coin 0 at (360,1208) and coins 1 and 2 at (336,1160) and (384,1160).
	 */
	public void initalizeCoins(){
		if(turnIA == 0){
			coins[0].setCenter(width/2, height - coins[0].getSize()*3/2);
			coins[0].setInitialSpeed(0, 0);
			coins[1].setCenter(width/2 - coins[0].getSize()/2, height - coins[0].getSize()*5/2);
			coins[1].setInitialSpeed(0, 0);
			coins[2].setCenter(width/2 + coins[0].getSize()/2, height - coins[0].getSize()*5/2);
			coins[2].setInitialSpeed(0, 0);
		}
		else{
			coins[0].setCenter(width/2, coins[0].getSize()*3/2);
			coins[0].setInitialSpeed(0, 0);
			coins[1].setCenter(width/2 - coins[0].getSize()/2, coins[0].getSize()*5/2);
			coins[1].setInitialSpeed(0, 0);
			coins[2].setCenter(width/2 + coins[0].getSize()/2, coins[0].getSize()*5/2);
			coins[2].setInitialSpeed(0, 0);

		}
		clickable = 0;
		numberOfTurn = 0;
		crashAnimation = false;
		crashTime = 0;
		drawCoins = true;
		invalidate();

		if(turnIA == 1 && !twoPlayers){
			chooseShoot();
		}
	}

	/**
	 * The cap is checked before multiplying, so zoom can end slightly above maxZoom (1.95 becomes
	 * about 2.15).
	 */
	public void zoomIn(){
		if(zoom <= maxZoom){
			int diffX = (int) (width*(zoom + 0.1) -width*zoom);
			int diffY = (int) (height*(zoom + 0.1) -height*zoom);


			// Offset grows by half the size increase so the zoom stays roughly centered.
			offsetX = Math.max(offsetX + diffX/2, 0);
			offsetY = Math.max(offsetY + diffY/2, 0);	
			zoom *= 1 + zoomFactor;	

			offsetX = (int) Math.min(offsetX, zoom * width-width);
			offsetY = (int) Math.min(offsetY, zoom * height-height);

			if(zoom < 1){
				// Below 1 the table is centered: width 720 at zoom 0.9 gives offsetX -36.
				offsetX = -(int) ((width - (width*zoom))/2f);
				offsetY = -(int) ((height - (height*zoom))/2f);
			}
			// Bitmaps are decoded again at the new scale rather than stretched when drawn.
			loadImages();

			invalidate();
		}
	}

	public void zoomOut(){	
		// Shrinks only while zoom is above 0.8, so it can end near 0.73 (0.81 * 0.9).
		if(zoom > 0.8){
			int diffX = (int) (width*(zoom + 0.1) -width*zoom);
			int diffY = (int) (height*(zoom + 0.1) -height*zoom);

			offsetX = Math.max(offsetX - diffX/2, 0);
			offsetY = Math.max(offsetY - diffY/2, 0);	
			zoom *= 1 - zoomFactor;	

			offsetX = (int) Math.min(offsetX, zoom*width-width);
			offsetY = (int) Math.min(offsetY, zoom*height-height);

			if(zoom < 1){
				offsetX = -(int) ((width - (width*zoom))/2f);
				offsetY = -(int) ((height - (height*zoom))/2f);
			}
			loadImages();
			invalidate();
		}
	}

	/**
	 * Called at each flick so the shot is seen at full-table view.
	 */
	private void rollBackZoom(){
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		loadImages();
		invalidate();
	}

	/**
	 * Side 0 picks the coin with the largest y (nearest the bottom), side 1 the smallest; strict
	 * comparison keeps the lower index on ties.
	 */
	private void calculateClickable(){
		int idMax = -1;
		int valueMax = 0;
		for(int i=0; i<3; i++){
			if(turnIA == 0){
				if(coins[i].getY() > valueMax || idMax == -1){
					idMax = i;
					valueMax = coins[i].getY();
				}
			}
			else{
				if(coins[i].getY() < valueMax || idMax == -1){
					idMax = i;
					valueMax = coins[i].getY();
				}	
			}
		}		
		clickable = idMax;
	}

	/**
	 * The other two coins are clickable+1 and clickable+2 modulo 3.
	 */
	private void calculateLine(){
		slope = (float) (coins[(clickable+1)%3].getY() - coins[(clickable+2)%3].getY()) / (coins[(clickable+1)%3].getX() - coins[(clickable+2)%3].getX());
		intercept = coins[(clickable+1)%3].getY() - slope*coins[(clickable+1)%3].getX();
		prevSign = (int) Math.signum(coins[clickable].getX() * slope + intercept - coins[clickable].getY());
		valid = false;
		validCrash = true;
		goal = false;
	}

	/**
	 * A sign change counts only if the active coin is within the pair's x-range or y-range; a
	 * crossing outside both only records the new side, so a later crossing can still count.
	 */
	private void checkLine(){
		int newSign = (int) Math.signum(coins[clickable].getX() * slope + intercept - coins[clickable].getY());
		if(newSign != prevSign){
			int x1 = Math.min(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
			int x2 = Math.max(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
			int y1 = Math.min(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());
			int y2 = Math.max(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());

			if((coins[clickable].getX() <= x2 && coins[clickable].getX() >=x1) || 
					(coins[clickable].getY() <= y2 && coins[clickable].getY() >=y1)){
				valid = true;
			}
			else{
				prevSign = newSign;
			}
		}
		else{
			prevSign = newSign;
		}
	}

	/**
	 * Any coin fully off the table voids the shot; the loop stops at the first one.
	 */
	private void checkCoordinates(){
		for(int i=0; i<3; i++){
			if(coins[i].getX() > width + coins[i].getSize()/2 ||
					coins[i].getX() < -coins[i].getSize()/2 ||
					coins[i].getY() > height + coins[i].getSize()/2 ||
					coins[i].getY() < -coins[i].getSize()/2){
				validCrash = false;
				i = 3;
			}
		}
	}

	/**
	 * Builds two post boxes at the goal's ends and a shallower mouth between them, at the edge the
	 * side attacks.
	 */
	private void checkGoal(){
		float goalSize = width/goalSet1;
		Rect rctGoal = new Rect();
		Rect rctGoal2 = new Rect();
		Rect rctGoal3 = new Rect();
		if(turnIA == 0){
			rctGoal.set((int) (width/2 - goalSize/2f), 0, (int) (width/2 - goalSize/2f + goalSize/goalSet2), (int) (goalSize/goalSet4));
			rctGoal2.set((int) (width/2 + goalSize/2f - goalSize/goalSet2), 0, (int) (width/2 + goalSize/2f), (int) (goalSize/goalSet4));
			rctGoal3.set((int) (width/2 - goalSize/2f + goalSize/goalSet2), 0, (int) (width/2 + goalSize/2f - goalSize/goalSet2), (int) (goalSize/goalSet3));
		}
		else{
			rctGoal.set((int) (width/2 - goalSize/2f), (int) (height - goalSize/goalSet4), (int) (width/2 - goalSize/2f + goalSize/goalSet2), height);
			rctGoal2.set((int) (width/2 + goalSize/2f - goalSize/goalSet2), (int) (height - goalSize/goalSet4), (int) (width/2 + goalSize/2f), height);
			rctGoal3.set((int) (width/2 - goalSize/2f + goalSize/goalSet2), (int) (height - goalSize/goalSet3), (int) (width/2 + goalSize/2f - goalSize/goalSet2), height);
		}
		Rect rctCoin = new Rect();
		// Only coins within post depth plus one coin size of that edge are tested; && binds
		// tighter than || in the condition.
		int limit = (int) (goalSize/goalSet4 + coins[0].getSize());
		for(int i=0; i<3; i++){
			if(turnIA == 0 && coins[i].getY() < limit || turnIA == 1 && coins[i].getY() > height - limit){
				rctCoin.set(coins[i].getX() - coins[i].getSize()/2, coins[i].getY() - coins[i].getSize()/2, 
						coins[i].getX() + coins[i].getSize()/2, coins[i].getY() + coins[i].getSize()/2);
				// When Rect.intersect returns true it replaces rctCoin with the overlap, so later
				// tests and calculateAngle use that overlap, not the full coin box.
				if(rctCoin.intersect(rctGoal)){
					calculateAngle(rctGoal, rctCoin, i, 0);
				}
				else if(rctCoin.intersect(rctGoal2)){
					calculateAngle(rctGoal2, rctCoin, i, 0);
				}
				// Any coin in the mouth bounces and voids further play; it scores only for the
				// active coin after enough passes with a valid pass and no fault.
				if(rctCoin.intersect(rctGoal3)){
					calculateAngle(rctGoal3, rctCoin, i, 1);
					if(i == clickable && numberOfTurn >= kickValid && valid && validCrash){
						goal = true;
						act.addGoal();
					}
					else if(!goal){
						crashAnimation = true;
					}
					validCrash = false;
				}
			}
		}
	}

	/**
	 * Picks the bounce: atan2(dx, dy) measures from the vertical, and a hit above the box center
	 * or outside the corner wedge counts as a side hit (horizontal invert, same argument checkWall
	 * uses for side walls, with a sideways shift). Otherwise it is a front hit: vertical invert
	 * and a push out past the box face. The goal parameter shadows the field; 1 forces a front
	 * hit.
	 */
	private void calculateAngle(Rect goalRect, Rect coinRect, int i, int goal){
		if(turnIA == 0){
			int x1 = goalRect.centerX();
			int y1 = goalRect.centerY();
			int x2 = coinRect.centerX();
			int y2 = coinRect.centerY();
			int cos = x2 - x1;
			int sin = y2 - y1;
			double angle = Math.atan2(cos, sin);

			int vx1 = goalRect.left;
			int vy1 = goalRect.bottom;
			int vx2 = goalRect.right;
			int vy2 = goalRect.bottom;
			cos = vx1 - x1;
			sin = vy1 - y1;
			double angle2 = Math.atan2(cos, sin);
			cos = vx2 - x1;	
			sin = vy2 - y1;	

			double angle3 = Math.atan2(cos, sin);
			int move;

			if(turnIA == 0 && goal == 0 && (y2 < y1 || angle < angle2 || angle > angle3)){
				coins[i].invertSpeed(1);
				if(x2 < x1){
					move = goalRect.left - coinRect.right;			
				}
				else{
					move = coinRect.right - goalRect.left;
				}
				coins[i].setCenter(coins[i].getX() + move, coins[i].getY());
			}
			else{
				coins[i].invertSpeed(0);
				move = goalRect.bottom - coinRect.top;
				coins[i].setCenter(coins[i].getX(), coins[i].getY() + move);
			}
		}
		else{

			// Side 1 mirrors this with y measured upward from the bottom goal.
			int x1 = goalRect.centerX();
			int y1 = goalRect.centerY();
			int x2 = coinRect.centerX();
			int y2 = coinRect.centerY();

			int cos = x2 - x1;
			int sin = y1 - y2;
			double angle = Math.atan2(cos, sin);


			int vx1 = goalRect.left;
			int vy1 = goalRect.top;
			int vx2 = goalRect.right;
			int vy2 = goalRect.top;
			cos = vx1 - x1;
			sin = y1 - vy1;
			double angle2 = Math.atan2(cos, sin);
			cos = vx2 - x1;	
			sin = y1 - vy2;	

			double angle3 = Math.atan2(cos, sin);
			int move;

			if(goal == 0 && (y2 > y1 || angle < angle2 || angle > angle3)){
				coins[i].invertSpeed(1);
				if(x2 < x1){
					move = goalRect.left - coinRect.right;			
				}
				else{
					move = coinRect.right - goalRect.left;
				}
				coins[i].setCenter(coins[i].getX() + move, coins[i].getY());
			}
			else{
				coins[i].invertSpeed(0);
				move = coinRect.bottom - goalRect.top;
				coins[i].setCenter(coins[i].getX(), coins[i].getY() - move);
			}

		}
	}

	/**
	 * Reads size and friction and decodes full-size field and coin images by resource name;
	 * setDimension later replaces them with resized copies.
	 */
	public void setAct(ZalteToActivity actIn){
		act = actIn;
		size = act.getSize();
		friction = act.getFriction();
		String name = act.getField();
		int tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		field = BitmapFactory.decodeResource(this.getResources(), tmpId);	

		name = act.getCoin();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		coin = BitmapFactory.decodeResource(this.getResources(), tmpId);

		name = act.getCoin2();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
	}

	/**
	 * Reloads only the current side's coin and goal image at the new zoom, plus the field at
	 * width*zoom by height*zoom.
	 */
	private void loadImages(){
		String name = act.getField();
		int tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		field = loadResizedImage(tmpId, (int)(height*zoom), (int)(width*zoom));	

		if(turnIA == 0){
			name = act.getCoin();
			tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
			coin = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));

			float goalSize = width/goalSet1;
			hand = loadResizedImage(R.drawable.mano, (int) (goalSize/goalSet4*zoom), (int) (goalSize*zoom));
		}
		else{
			name = act.getCoin2();
			tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
			coin2 = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));

			float goalSize = width/goalSet1;
			hand2 = loadResizedImage(R.drawable.mano, (int) (goalSize/goalSet4*zoom), (int) (goalSize*zoom));
			// The bottom goal image is the same resource turned 180 degrees.
			Matrix rotation = new Matrix();
			rotation.postRotate(180, hand2.getWidth()/2, hand2.getWidth()/2);
			hand2 = Bitmap.createBitmap(
					hand2, 0, 0, hand2.getWidth(), hand2.getHeight(), rotation, true);
		}
	}

	/**
	 * Loads both sides' images, so the side not playing has bitmaps before loadImages has run for
	 * it.
	 */
	private void loadImagesInitial(){
		String name = act.getField();
		int tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		field = loadResizedImage(tmpId, (int)(height*zoom), (int)(width*zoom));	

		name = act.getCoin();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		coin = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));

		float goalSize = width/goalSet1;
		hand = loadResizedImage(R.drawable.mano, (int) (goalSize/goalSet4*zoom), (int) (goalSize*zoom));


		name = act.getCoin2();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());	
		coin2 = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));

		goalSize = width/goalSet1;
		hand2 = loadResizedImage(R.drawable.mano, (int) (goalSize/goalSet4*zoom), (int) (goalSize*zoom));
		Matrix rotation = new Matrix();
		rotation.postRotate(180, hand2.getWidth()/2, hand2.getWidth()/2);
		hand2 = Bitmap.createBitmap(
				hand2, 0, 0, hand2.getWidth(), hand2.getHeight(), rotation, true);
	}

	/**
	 * True once the center is over half a coin size past any edge, so the coin is fully off the
	 * table.
	 */
	private boolean isOut(int i){
		return (coins[i].getX() > width + coins[i].getSize()/2 || 
				coins[i].getX() < -coins[i].getSize()/2 || 
				coins[i].getY() > height + coins[i].getSize()/2 || 
				coins[i].getY() < -coins[i].getSize()/2);
	}

	/**
	 * The get and set array pairs are indexed by coin; setters read three entries.
	 */
	public int[] getXCoords(){
		int[] out = new int[3];
		for(int i=0; i<3; i++){
			out[i] = coins[i].getX();
		}
		return out;
	}

	public int[] getYCoords(){
		int[] out = new int[3];
		for(int i=0; i<3; i++){
			out[i] = coins[i].getY();
		}
		return out;
	}

	public void setCenters(int[] x, int[] y){
		for(int i=0; i<3; i++){
			coins[i].setCenter(x[i], y[i]);
		}
	}

	public int[] getAngle(){
		int[] out = new int[3];
		for(int i=0; i<3; i++){
			out[i] = coins[i].getAngle();
		}
		return out;
	}

	public void setAngle(int[] values){
		for(int i=0; i<3; i++){
			coins[i].setAngle(values[i]);
		}
	}

	public float[] getVx(){
		float[] out = new float[3];
		for(int i=0; i<3; i++){
			out[i] = coins[i].getVx();
		}
		return out;
	}

	public float[] getVy(){
		float[] out = new float[3];
		for(int i=0; i<3; i++){
			out[i] = coins[i].getVy();
		}
		return out;
	}

	/**
	 * Restores velocities and restarts the loop if any component is non-zero.
	 */
	public void setSpeed(float[] vx, float[] vy){
		boolean move = false;
		for(int i=0; i<3; i++){
			coins[i].setInitialSpeed(vx[i], vy[i]);
			if(vx[i] > 0 || vy[i] > 0 || vx[i] < 0 || vy[i] < 0){
				move = true;
			}
		}
		if(move){
			mHandler.postDelayed(moveCoins, 0);
		}
	}

	/**
	 * Packs numeric state for saving; setSettings1 reads it back in this order.
	 */
	public float[] getSettings1(){
		float[] out = new float[9];
		out[0] = zoom;
		out[1] = offsetX;
		out[2] = offsetY;
		out[3] = clickable;
		out[4] = numberOfTurn;
		out[5] = crashTime;
		out[6] = prevSign;
		out[7] = slope;
		out[8] = intercept;
		return out;
	}

	public boolean[] getSettings2(){
		boolean[] out = new boolean[4];
		out[0] = valid;
		out[1] = validCrash;
		out[2] = goal;
		out[3] = crashAnimation;
		return out;
	}

	/**
	 * Inverse of getSettings1; the index order must match.
	 */
	public void setSettings1(float[] values){
		zoom = values[0];
		offsetX = (int) values[1];
		offsetY = (int) values[2];
		clickable = (int) values[3];
		numberOfTurn = (int) values[4];
		crashTime = (int) values[5];
		prevSign = (int) values[6];
		slope = values[7];
		intercept = values[8];

		// The restored turn count re-enables the kick button once it reaches kickValid.
		if(numberOfTurn >= kickValid){
			act.enableKick();
		}
	}

	public void setSettings2(boolean[] values){
		valid = values[0];
		validCrash = values[1];
		goal = values[2];
		crashAnimation = values[3];
	}

	/**
	 * Wall thickness is width/inSize; inSize must be non-zero.
	 */
	public void setWall(int inSize){
		wall = true;
		wallSize = width/inSize;
	}

	private void checkWall(){
		for(int i=0; i<3; i++){
			// Side walls: horizontal bounce, and the coin is placed just inside so the next step
			// does not bounce it again.
			if(coins[i].getX() - coins[i].getSize()/2 <= wallSize || coins[i].getX() + coins[i].getSize()/2 >= width - wallSize){
				coins[i].invertSpeed(1);
				if(coins[i].getX() - coins[i].getSize()/2 <= wallSize){
					coins[i].setCenter(wallSize + coins[i].getSize()/2 + 1, coins[i].getY());
				}
				else{
					coins[i].setCenter(width-wallSize - coins[i].getSize()/2 - 2, coins[i].getY());
				}
			}
			if(coins[i].getY()  - coins[i].getSize()/2 <= wallSize || coins[i].getY() + coins[i].getSize()/2 >= height - wallSize){
				int goalSize = (int) (width/goalSet1);

				// Top and bottom bounce everywhere except inside the goal width at the attacked
				// end, so coins can reach the goal there.
				if(coins[i].getX() > width/2 + goalSize/2 || coins[i].getX() < width/2 - goalSize/2  ||
						turnIA == 0 && coins[i].getY() + coins[i].getSize()/2 >= height - wallSize ||
						turnIA == 1 && coins[i].getY() - coins[i].getSize()/2 <= wallSize){
					coins[i].invertSpeed(0);
					if(coins[i].getY() - coins[i].getSize()/2 <= wallSize){
						coins[i].setCenter(coins[i].getX(), wallSize + coins[i].getSize()/2 + 1);
					}
					else{
						coins[i].setCenter(coins[i].getX(), height - wallSize - coins[i].getSize()/2 - 1);

					}
				}
			}
		}
	}

	/**
	 * Stops the step loop; moving stays set so resume can restart it.
	 */
	public void pause(){
		mHandler.removeCallbacks(moveCoins);
	}

	public void resume(){
		if(moving){
			mHandler.postDelayed(moveCoins, 50);
		}
	}

	public boolean getAvaiable(){
		return drawCoins;
	}

	public void setMinPass(int inp){
		kickValid = inp;
	}

	/**
	 * Opening shot aims at a random point around the table center (spread a tenth of each
	 * dimension); after kickValid passes it tries for goal, otherwise it passes. The line is
	 * captured after aiming, and motion starts after one second.
	 */
	private void chooseShoot(){
		if(numberOfTurn == 0){
			Random r = new Random();
			int x = width/2 + (int) (r.nextGaussian() * (width/10));
			int y = height/2+ (int) (r.nextGaussian() * (height/10));
			coins[clickable].calculateSpeed(x, y, friction);
		}
		else if(numberOfTurn >= kickValid){
			tryGoal();
		}
		else{
			calculateSpeed();
		}
		calculateLine();

		moving = true;
		mHandler.postDelayed(moveCoins, 1000);
		invalidate();
	}

	/**
	 * Aims about mid-depth between the mouth and post depth at the bottom goal, x spread by a
	 * quarter goal width, then extends the target by 30% so the coin still has speed there; uses
	 * it only if the simulated path makes a valid pass.
	 */
	private void tryGoal(){
		Random r = new Random();
		float goalSize = width/goalSet1;
		int scarto = (int) (r.nextGaussian() * (goalSize/4));
		int x = width/2 + scarto;
		int y = (height - (int) (goalSize / goalSet3) + (int) (height - goalSize/goalSet4))/2;

		if(checkValid(x,y)){
			int diffX = x - coins[clickable].getX();
			int diffY = y - coins[clickable].getY();
			float dist = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
			float newDist = dist * 1.3f;
			int newDiffX = (int) (diffX*newDist / dist);
			int newDiffY = (int) (diffY*newDist / dist);
			int finalX = newDiffX + coins[clickable].getX();
			int finalY = newDiffY + coins[clickable].getY();

			coins[clickable].calculateSpeed(finalX,finalY, friction);
		}
		else{
			calculateSpeed(); 
		}

	}

	/**
	 * Aims through the midpoint of the other two coins, normally 2.5 times that distance with
	 * random spread set by act.getDiff(), and adds noise to the endpoint.
	 */
	private void calculateSpeed(){
		Random r = new Random();

		int x = (coins[(clickable+1)%3].getX() +  coins[(clickable+2)%3].getX()) / 2;
		int y = (coins[(clickable+1)%3].getY() +  coins[(clickable+2)%3].getY()) / 2 ;

		int diffX = x - coins[clickable].getX();
		int diffY = y - coins[clickable].getY();

		float dist = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));

		int shortShoot = -1;
		float newDist;
		// When the pair is spread over two sizes vertically and one is in the top third, the shot
		// is cut to stop a third of a size short of the lower coin, and the endpoint is pushed 1.5
		// sizes sideways if within two sizes of that coin.
		if(Math.abs(coins[(clickable+1)%3].getY() - coins[(clickable+2)%3].getY()) > coins[0].getSize()*2 && 
				Math.min(coins[(clickable+1)%3].getY(),  coins[(clickable+2)%3].getY()) < height/3 ){
			int newY = Math.max(coins[(clickable+1)%3].getY(),  coins[(clickable+2)%3].getY()) - coins[0].getSize()/3;
			int newDiffY = newY - coins[clickable].getY(); 
			newDist = (newDiffY * dist) / diffY;
			if(coins[(clickable+1)%3].getY() > coins[(clickable+2)%3].getY()){
				shortShoot = (clickable+1)%3;
			}
			else{
				shortShoot = (clickable+2)%3;
			}
		}
		else{
			float dev = 1/act.getDiff()*4;
			newDist=(float) (dist* (2.5 + r.nextGaussian()*dev));
		}

		int newDiffX = (int) (diffX*newDist / dist);
		int newDiffY = (int) (diffY*newDist / dist);


		int finalX = coins[clickable].getX() + newDiffX + (int) (r.nextGaussian() * (dist / act.getDiff()));
		int finalY = coins[clickable].getY() + newDiffY + (int) (r.nextGaussian() * (dist / act.getDiff()));

		if(shortShoot != -1){
			if(Math.abs(coins[shortShoot].getX() - finalX) < coins[0].getSize()*2){
				if(finalX > coins[shortShoot].getX()){
					finalX += (int) (coins[0].getSize()*1.5);
				}
				else{
					finalX -= (int) (coins[0].getSize()*1.5);
				}
			}	
		}
		coins[clickable].calculateSpeed(finalX, finalY, friction);
	}

	/**
	 * Runs a scratch coin along the shot with the same friction and checkLine's crossing test;
	 * true only if it crosses within bounds and never touches the other two. Calls calculateLine,
	 * so it also resets valid, validCrash and goal.
	 */
	private boolean checkValid(int inX, int inY){
		Coin tmp = new Coin();
		tmp.setCenter(coins[clickable].getX(), coins[clickable].getY());
		tmp.setTable(width, height);
		tmp.calculateSpeed(inX, inY, friction);
		tmp.setSize((int) (width/size));

		calculateLine();
		int prevSign = this.prevSign;
		boolean validOut = false;

		while(tmp.isMoving()){
			tmp.move(friction);
			int newSign = (int) Math.signum(tmp.getX() * slope + intercept - tmp.getY());
			if(newSign != prevSign){
				int x1 = Math.min(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
				int x2 = Math.max(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
				int y1 = Math.min(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());
				int y2 = Math.max(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());

				if((tmp.getX() <= x2 && tmp.getX() >=x1) || 
						(tmp.getY() <= y2 && tmp.getY() >=y1)){
					validOut = true;
				}
				else{
					prevSign = newSign;
				}
			}
			else{
				prevSign = newSign;
			}
			if(tmp.isTouching(coins[(clickable+1)%3])|| tmp.isTouching(coins[(clickable+2)%3])){
				validOut = false;
				tmp.setInitialSpeed(0, 0);
			}
		}
		return validOut;
	}

	/**
	 * Flips the side only; coins, clickable and images stay as they are.
	 */
	public void changeTurn(){
		turnIA = (turnIA + 1)%2;
	}

	/**
	 * Decodes bounds first, then subsamples by the ratio of the shorter side, at least 1, and
	 * scales exactly to the request. A 1080x1920 source asked for 720x1280 gives sample 2, a
	 * 540x960 decode, then upscaling.
	 */
	private Bitmap loadResizedImage(int resId, int reqHeight, int reqWidth) {
		//Decode just the boundaries
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), resId, options);
		// Calculate inSampleSize
		if (options.outHeight > options.outWidth) {
			options.inSampleSize = Math.round(options.outWidth / (float) reqWidth);
		} else {
			options.inSampleSize = Math.round(options.outHeight / (float) reqHeight);
		}
		options.inSampleSize = Math.max(options.inSampleSize, 1);
		options.inJustDecodeBounds = false;
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), resId, options);
		return Bitmap.createScaledBitmap(image, reqWidth, reqHeight, true);
	}

	public void setMultiplayer(){
		twoPlayers = true;
	}	
	
	/**
	 * Drops bitmap references; onDraw needs them again before the next draw.
	 */
	public void releaseImages(){
		field = null;
		coin = null;
		hand = null;
		coin2 = null;
		hand2 = null;
	}
}
