/*
 * A custom Android view runs a tutorial version of a three-coin flicking game on a zoomable,
 * pannable table. It draws the field, the coins, a goal bitmap and tutorial overlays, and it turns
 * touches into pans, pinch zooms or a slingshot flick of the clickable coin. A flick sets that
 * coin's speed, and calculateLine records which side of the line through the other two coins it
 * starts on. The moveCoins runnable then reposts itself every 50 ms to move coins, resolve
 * collisions, track the line crossing and check goals and walls until motion ends. After that it
 * reports the result to the TutorialActivity according to its step. setAct must run before
 * setDimension, and setDimension before initalizeCoins, because image loading and coin sizing read
 * values that the earlier calls store.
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

public class TableTutorial extends View {
	/**
	 * Scale applied to table coordinates: a screen position is the world position times zoom minus
	 * the offset. Pinch steps keep it between about 0.73 and 2.2.
	 */
	private float zoom = 1;
	/**
	 * Each pinch step multiplies zoom by 1.1 when zooming in or by 0.9 when zooming out.
	 */
	private float zoomFactor = 0.1f;
	/**
	 * Scroll of the scaled field in pixels, clamped to 0..(size*zoom - size) when zoom is at least
	 * 1, and negative when zoom is below 1 so the smaller field sits centred.
	 */
	private int offsetX = 0, offsetY = 0;
	/**
	 * Stays false until initalizeCoins runs, so onDraw draws nothing before that and getAvaiable
	 * reports false.
	 */
	private boolean drawCoins = false;
	/**
	 * Gesture modes chosen on ACTION_DOWN: drag pans the view and kick aims the clickable coin. A
	 * second finger clears both.
	 */
	private boolean drag = false;
	private boolean kick = false;
	/**
	 * Last touch position. In kick mode it is also the aim point drawn by onDraw.
	 */
	private int initX = 0, initY = 0;
	private int touchCount = 0;
	private int width, height;
	private Coin[] coins = new Coin[3];
	/**
	 * Index of the coin the current side may flick. It is -1 until initalizeCoins, and the touch
	 * listener indexes coins with it, so initialization must come first.
	 */
	int clickable = -1;
	/**
	 * True while a simulation run is scheduled. resume() reposts moveCoins only when it is set.
	 */
	private boolean moving = false;
	/**
	 * Finger distance at the previous pinch event. Zoom direction comes from comparing it with the
	 * new distance.
	 */
	private float initDist;
	/**
	 * Frame counter for the red crash flash. Odd frames tint the screen, and the flash stops at 6,
	 * giving three flashes.
	 */
	private int crashTime = 0;
	private Bitmap field = null;
	private Bitmap coin = null;
	private Bitmap hand = null;
	private Bitmap coin2 = null;
	private Bitmap hand2 = null;
	private Handler mHandler = new Handler();
	/**
	 * Side of the gate line (-1, 0 or 1) that the kicked coin was on at the last check.
	 */
	private int prevSign;
	private float slope, intercept;
	/**
	 * Divisor for coin diameter: diameter = width / size, so a width of 1080 and size 18 give 60
	 * px coins.
	 */
	private float size;
	/**
	 * Count of valid shots since initialization. Goals only count once it reaches kickValid.
	 */
	private int numberOfTurn = 0;
	/**
	 * valid latches true once the kicked coin passes between the other two. validCrash stays true
	 * only while no collision, goal-mouth contact or coin leaving the table has occurred.
	 */
	private boolean valid, validCrash;
	private float friction;
	private boolean wall = false;
	private boolean goal;
	private boolean crashAnimation;
	/**
	 * Wall thickness in pixels, set by setWall and used by checkWall.
	 */
	private int wallSize = 0;
	/**
	 * Goal geometry divisors: goal width = width/goalSet1, post width = goal/goalSet2, post depth
	 * = goal/goalSet4, mouth depth = goal/goalSet3. For width 1080 these give about 327, 46, 163
	 * and 65 px.
	 */
	private float goalSet1 = 3.3f, goalSet2 = 7f, goalSet3 = 5f, goalSet4 = 2f;
	private TutorialActivity act = null;
	/**
	 * Valid turns required before a goal counts and act.enableKick is called. setMinPass changes
	 * it.
	 */
	private int kickValid = 2;

	private float maxZoom = 2f;
	/**
	 * Side to play. 0 attacks the goal at y = 0 with coins starting at the bottom, and 1 attacks
	 * the bottom edge. Touches are ignored on side 1 unless twoPlayers is set.
	 */
	private int turnIA = 0;

	private Paint pnt = new Paint();
	private Paint pnt2 = new Paint();
	private Matrix matrixCoin = new Matrix();

	private Rect rctRed = new Rect();
	private Paint pntCrash = new Paint();

	private boolean twoPlayers = false;
	/**
	 * Snapshot of coin centres taken by savePos and reapplied by restorePos.
	 */
	private Integer[] posX = new Integer[3];
	private Integer[] posY = new Integer[3];
	private int saveTurn;
	/**
	 * Index of the coin flicked last. checkTutorialKick needs it because calculateClickable has
	 * already replaced clickable by then.
	 */
	private int oldClickable = 0;
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Input is accepted only on side 0 or in two-player mode. Otherwise the event is still
			// consumed.
			if(turnIA==0 || twoPlayers){
				touchCount = event.getPointerCount();

				// Hit test: a press within 1.5 coin diameters (scaled by zoom) of the clickable
				// coin's screen position starts a kick. With a 60 px coin at zoom 1 that is 90 px.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					touchCount = 1;
					int x1 = (int) event.getX();
					int y1 = (int) event.getY();
					int x2 = (int) ((coins[clickable].getX() * zoom) - offsetX);
					int y2 = (int) ((coins[clickable].getY() * zoom) - offsetY);

					float distance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
					if(distance < coins[clickable].getSize() * zoom * 1.5){
						boolean moving = false;
						// A kick is refused while any coin still moves. Setting i to 3 ends the
						// loop early, and this local moving hides the field of the same name.
						for(int i = 0; i<3; i++){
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
					}else{
						// A press away from the coin pans the view, but only when zoom is at least
						// 1, since below 1 the offsets are fixed for centring.
						if(zoom >=1 ){
							drag = true;
							initX = (int) event.getX();
							initY = (int) event.getY();
						}
					}
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(touchCount == 1){
						if(drag){
							// The offset moves opposite to the finger, then is clamped. With width
							// 1000 and zoom 1.21, offsetX stays within 0..210.
							offsetX = Math.max(offsetX - (int) (event.getX()-initX), 0);
							offsetY = Math.max(offsetY - (int) (event.getY()-initY), 0);
							offsetX = (int) Math.min(offsetX, (width*zoom) - width);
							offsetY = (int) Math.min(offsetY, (height*zoom) - height);
							initX = (int) event.getX();
							initY = (int) event.getY();
							invalidate();
						}else if(kick){
							initX = (int) event.getX();
							initY = (int) event.getY();
							invalidate();

						}
					}else if(touchCount == 2){
						/* usato per lo zoom */
						float newDist = (float) Math.sqrt(Math.pow(event.getX(0)-event.getX(1),2) + 
								Math.pow(event.getY(0)-event.getY(1),2));
						// Both distances must be at least 20 px, which also skips the first
						// comparison after initDist was reset to 0.
						if(initDist >= 20 && newDist >= 20){
							if(newDist > initDist){
								zoomIn();
							}else{
								zoomOut();
							}
						}
						initDist = newDist;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					touchCount = 0;

					if(drag){
						offsetX = Math.max(offsetX - (int) (event.getX()-initX), 0);
						offsetY = Math.max(offsetY - (int) (event.getY()-initY), 0);
						offsetX = (int) Math.min(offsetX, (width*zoom) - width);
						offsetY = (int) Math.min(offsetY, (height*zoom) - height);
						initX = 0;
						initY = 0;
						drag = false;

						invalidate();
					}else if(kick){
						// Slingshot: the vector from the coin to the release point is converted to
						// world units and negated, then scaled so a pull one table width long
						// gives 300. A 200 px pull straight down on a 1000 px table gives vy =
						// -60, moving the coin up.
						float vx = (event.getX() - (coins[clickable].getX() * zoom - offsetX)) / zoom;
						float vy = (event.getY() - (coins[clickable].getY() * zoom - offsetY)) / zoom;
						vx = -(vx/width) * 300;
						vy = -(vy/width) * 300;

						float tmp = (float) Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));

						// Pulls weaker than magnitude 25, about one twelfth of the width, are
						// dropped and nothing moves.
						if(tmp>25){
							// In step 0 only shots with no downward component are accepted. Others
							// trigger showWrongKick.
							if(act.getStep() == 0){
								if(vy<=0){
									coins[clickable].setInitialSpeed(vx, vy);
									calculateLine();
									// Zoom is reset before the simulation so the shot plays at
									// scale 1.
									rollBackZoom();
									moving = true;
									mHandler.postDelayed(moveCoins, 0);
									oldClickable = clickable;
								}else{
									act.showWrongKick();
								}


							}else{
								coins[clickable].setInitialSpeed(vx, vy);
								calculateLine();
								rollBackZoom();
								moving = true;
								mHandler.postDelayed(moveCoins, 0);
								oldClickable = clickable;
							}


						}
						initX = 0;
						initY = 0;
						kick = false;
						invalidate();
					}

				}else if(event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN){
					touchCount = 2;
					drag = false;
					kick = false;
					initX = 0;
					initY = 0;
					initDist = (float) Math.sqrt(Math.pow(event.getX(0)-event.getX(1),2) + Math.pow(event.getY(0)-event.getY(1),2));
				}else if(event.getAction() == MotionEvent.ACTION_POINTER_2_UP){
					touchCount = 1;
					initDist = 0;
					if(zoom >1){
						drag = true;
						initX = (int) event.getX();
						initY = (int) event.getY();
					}
				}
			}

			return true;
		}

	};

	private Runnable moveCoins = new Runnable(){
		@Override
		public void run() {
			// One simulation tick, run in a fixed order: move coins, resolve collisions, check
			// bounds, check the line crossing, check the goal and walls, redraw and reschedule.
			boolean cont = false;
			int i, j;
			for(i = 0; i<3; i++){
				if(coins[i].isMoving()){
					coins[i].move(friction);
				}
			}
			// Collisions between the kicked coin and each other coin. On the first turn
			// (numberOfTurn 0) they leave the shot valid. Later they void it and start the flash
			// unless a goal was already scored.
			for(i=0; i<3; i++){
				if(i != clickable){
					if(coins[clickable].isTouching(coins[i])){
						coins[clickable].crash(coins[i]);
						if(numberOfTurn != 0){
							validCrash = false;
							if(!goal) crashAnimation = true;
						}
					}
				}
			}
			for(i=0; i<3; i++){
				for(j = i+1; j<3; j++){
					// Only the pair of non-clickable coins passes this test, so each pair is
					// resolved once per tick.
					if(i!=clickable && j!=clickable){
						if(coins[i].isTouching(coins[j])){
							coins[i].crash(coins[j]);
							if(numberOfTurn != 0){
								validCrash = false;
								if(!goal) crashAnimation = true;
							}
						}
					}
				}
			}
			// Without walls, a coin leaving the table voids the shot. With walls, checkWall keeps
			// coins inside instead.
			if(!wall && validCrash){
				checkCoordinates();
			}



			// The run continues while any coin still on the table moves. Coins that have left the
			// table do not keep it alive.
			for(i=0; i<3; i++){
				if(!isOut(i) && coins[i].isMoving()) cont = true;
			}
			// The crossing test runs only until it succeeds, since valid latches true.
			if(!valid) checkLine();
			checkGoal();
			if(wall) checkWall();
			invalidate();
			if(cont){
				mHandler.postDelayed(moveCoins, 50);
			}else{
				// Motion has ended: the next clickable coin is picked and the tutorial step
				// decides what happens. Steps 2, 3 and 5 advance on a goal, and step 2 without a
				// goal shows an error.
				moving = false;
				calculateClickable();
				mHandler.removeCallbacks(moveCoins);
				if(act.getStep() == 2 && !goal) act.showError();
				if(goal){
					if(act.getStep() == 2 || act.getStep() == 3 || act.getStep() == 5) act.incrementStep();
				}else{
					// A clean shot counts as a turn and may enable kicking. Steps 0 and 1 also
					// require the coin to stop on the drawn target, while step 7 advances on any
					// clean shot.
					if(valid && validCrash){
						numberOfTurn++;
						if(numberOfTurn == kickValid) act.enableKick();
						if(turnIA==1 && !twoPlayers) chooseShoot();
						if(act.getStep() == 0 || act.getStep() == 1 || act.getStep() == 7){
							if(act.getStep() != 7 && !checkTutorialKick()){
								act.showError();
							}else{
								act.incrementStep();
							}

						}
					}else{
						
						// A voided shot shows an error in steps 0, 1 and 7. In the other steps
						// act.changeTurn is called twice.
						if(act.getStep() == 0 || act.getStep() == 1 || act.getStep() == 7){
							act.showError();
						}else{
							act.changeTurn();
							act.changeTurn();
						}
					}
				}
			}
		}
	};

	/**
	 * Each constructor registers the touch listener and creates the three coins, so every
	 * inflation path starts with the same state.
	 */
	public TableTutorial(Context context) {
		super(context);
		setOnTouchListener(touchListener);
		for(int i = 0; i<3; i++){
			coins[i] = new Coin();
		}
	}

	public TableTutorial(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(touchListener);
		for(int i = 0; i<3; i++){
			coins[i] = new Coin();
		}
	}

	public TableTutorial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(touchListener);
		for(int i = 0; i<3; i++){
			coins[i] = new Coin();
		}
	}

	/**
	 * Draw order: field, tutorial target, coins, goal bitmap, aim lines, crash flash, so later
	 * layers sit on top.
	 */
	public void onDraw(Canvas canvas){
		if(drawCoins){
			canvas.drawBitmap(field, -offsetX, -offsetY, pnt);
			// The step 0 target circle has the same centre and 1.5-diameter radius that
			// checkTutorialKick tests. It is drawn in screen coordinates without zoom or offset.
			if(act.getStep() == 0){
				pnt2.setColor (Color.RED);//just red

				pnt2.setAlpha(128);
				canvas.drawCircle((width/2)-(width/7), height/2, (int) (coins[0].getSize()*1.5), pnt2);
				pnt2.setAlpha(255);
			}else if(act.getStep() == 1){
				pnt2.setColor (Color.RED);

				pnt2.setAlpha(128);
				canvas.drawCircle((width/2)+(width/4), (height/2)-(height/4), (int) (coins[0].getSize()*1.5), pnt2);
				pnt2.setAlpha(255);
			}
			if(turnIA == 0){
				for(int i = 0; i<3; i++){
					matrixCoin.reset();
					// The coin bitmap is square (loadImages scales it to diameter by diameter), so
					// the pivot at half its width is its centre.
					matrixCoin.postRotate(coins[i].getAngle(), coin.getWidth() / 2, coin.getWidth() / 2);
					Bitmap resizedBitmap = Bitmap.createBitmap(coin, 0, 0, coin.getWidth(), coin.getHeight(), matrixCoin, true);
					// Rotation enlarges the bitmap's bounds, so it is offset by half of its own
					// new size to keep the coin centred on its position.
					canvas.drawBitmap(resizedBitmap, (coins[i].getX() * zoom) - (resizedBitmap.getWidth()/2)-offsetX, 
							(coins[i].getY() * zoom) - (resizedBitmap.getHeight()/2)-offsetY, pnt);
				}
			}else{
				for(int i = 0; i<3; i++){
					matrixCoin.reset();
					matrixCoin.postRotate(coins[i].getAngle(), coin2.getWidth() / 2, coin2.getWidth() / 2);
					Bitmap resizedBitmap = Bitmap.createBitmap(coin2, 0, 0, coin2.getWidth(), coin2.getHeight(), matrixCoin, true);
					canvas.drawBitmap(resizedBitmap, (coins[i].getX() * zoom) - (resizedBitmap.getWidth()/2)-offsetX, 
							(coins[i].getY() * zoom) - (resizedBitmap.getHeight()/2)-offsetY, pnt);
				}
			}
			// The goal bitmap is goalSize wide and goalSize/2 tall. At the bottom it is drawn
			// goalSize/2 above the edge so it ends flush with the table.
			float goalSize = width/goalSet1;
			if(turnIA==0){
				canvas.drawBitmap(hand, ((width/2)-(goalSize/2))*zoom - offsetX, 0*zoom - offsetY, pnt);
			}else{
				canvas.drawBitmap(hand2, ((width/2)-(goalSize/2))*zoom - offsetX, (height-(goalSize/2))*zoom - offsetY, pnt);
			}

			// While aiming, a red line runs from the coin to the finger, and a blue line joins the
			// other two coins to show the gap to pass through.
			if(kick){
				pnt2.setColor (Color.RED);//just red
				canvas.drawLine((coins[clickable].getX()*zoom)-offsetX, (coins[clickable].getY()*zoom)-offsetY, initX, initY, pnt2);
				canvas.drawCircle(initX, initY, (coins[clickable].getSize()/8)*zoom, pnt2);

				pnt2.setColor (Color.BLUE);
				canvas.drawLine((coins[(clickable+1)%3].getX()*zoom)-offsetX, (coins[(clickable+1)%3].getY()*zoom)-offsetY, 
						(coins[(clickable+2)%3].getX()*zoom)-offsetX, (coins[(clickable+2)%3].getY()*zoom)-offsetY,pnt2);

			}

			// The flash advances only when onDraw runs, so its length depends on the invalidate
			// calls made each tick.
			if(crashAnimation){
				if(crashTime%2 != 0){
					rctRed.set(0, 0, width, height);
					pntCrash.setColor (Color.RED);//just red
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
	 * Writes the size into the existing layout params, sizes every coin to width/size and loads
	 * scaled bitmaps through act, which setAct must already have set.
	 */
	public void setDimension(int width, int height){
		this.width = width;
		this.height = height;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		params.width  = width;
		for(int i = 0; i<3; i++){
			coins[i].setSize((int) (width / size));
			coins[i].setTable(this.width, this.height);
		}
		loadImagesInitial();
	}

	/**
	 * Places a triangle at the side's own edge. With a 60 px coin on a 1080x1920 table, side 0
	 * gets (540,1830), (510,1770) and (570,1770), so coins 1 and 2 sit one diameter apart. It also
	 * resets the turn state and lets the computer shoot at once when it plays side 1.
	 */
	public void initalizeCoins(){
		if(turnIA == 0){
			coins[0].setCenter(width/2, height-(coins[0].getSize()*3/2));
			coins[0].setInitialSpeed(0, 0);
			coins[1].setCenter((width/2)-(coins[0].getSize()/2), height-(coins[0].getSize()*5/2));
			coins[1].setInitialSpeed(0, 0);
			coins[2].setCenter((width/2)+(coins[0].getSize()/2), height-(coins[0].getSize()*5/2));
			coins[2].setInitialSpeed(0, 0);
		}else{
			coins[0].setCenter(width/2, coins[0].getSize()*3/2);
			coins[0].setInitialSpeed(0, 0);
			coins[1].setCenter((width/2)-(coins[0].getSize()/2), coins[0].getSize()*5/2);
			coins[1].setInitialSpeed(0, 0);
			coins[2].setCenter((width/2)+(coins[0].getSize()/2), coins[0].getSize()*5/2);
			coins[2].setInitialSpeed(0, 0);
		}
		clickable = 0;
		numberOfTurn = 0;
		crashAnimation = false;
		crashTime = 0;


		drawCoins = true;
		invalidate();
		if(turnIA==1 && !twoPlayers) chooseShoot();

	}

	/**
	 * Works only in tutorial step 7. The offset grows by half of a 0.1 zoom increase to zoom
	 * toward the middle: at width 1000 and zoom 1, offsetX rises by 50 and is then clamped to 100.
	 */
	public void zoomIn(){
		// The bound is tested before multiplying, so zoom can end slightly above maxZoom, up to
		// about 2.2.
		if(act.getStep() == 7 && zoom <= maxZoom){
			int diffX = (int) ((width*(zoom + 0.1)) - (width*zoom));
			int diffY = (int) ((height*(zoom + 0.1)) - (height*zoom));
			offsetX = Math.max(offsetX + (diffX/2), 0);
			offsetY = Math.max(offsetY + (diffY/2), 0);

			zoom *= (1 + zoomFactor);

			offsetX = (int) Math.min(offsetX, (width*zoom) - width);
			offsetY = (int) Math.min(offsetY, (height*zoom) - height);
			// Below scale 1 the field is centred instead: at zoom 0.9 and width 1000, offsetX
			// becomes -50.
			if(zoom < 1){
				offsetX = -(int) ((width - (width*zoom))/2f);
				offsetY = -(int) ((height - (height*zoom))/2f);
			}

			loadImages();
			invalidate();
		}
	}

	public void zoomOut(){

		// Zooming out stops once zoom is no longer above 0.8. From 1 the steps are 0.9, 0.81 and
		// 0.729.
		if(act.getStep() == 7 && zoom > 0.8){
			int diffX = (int) ((width*(zoom + 0.1)) - (width*zoom));
			int diffY = (int) ((height*(zoom + 0.1)) - (height*zoom));
			offsetX = Math.max(offsetX - (diffX/2), 0);
			offsetY = Math.max(offsetY - (diffY/2), 0);

			zoom *= (1 - zoomFactor);

			offsetX = (int) Math.min(offsetX, (width*zoom) - width);
			offsetY = (int) Math.min(offsetY, (height*zoom) - height);
			if(zoom < 1){
				offsetX = -(int) ((width - (width*zoom))/2f);
				offsetY = -(int) ((height - (height*zoom))/2f);
			}

			loadImages();
			invalidate();
		}
	}
	private void rollBackZoom(){
		zoom = 1;
		offsetX = 0;
		offsetY = 0;

		loadImages();
		invalidate();
	}

	/**
	 * Picks the coin nearest the side's own edge: the largest y for side 0 and the smallest for
	 * side 1. Strict comparison keeps the lower index on ties.
	 */
	private void calculateClickable(){
		int idMax = -1, valueMax = 0;

		for(int i = 0; i<3; i++){
			if(turnIA == 0){
				if(coins[i].getY() > valueMax || idMax == -1){
					idMax = i;
					valueMax = coins[i].getY();
				}
			}else{
				if(coins[i].getY() < valueMax || idMax == -1){
					idMax = i;
					valueMax = coins[i].getY();
				}
			}
		}

		clickable = idMax;
	}
	/**
	 * Every shot path calls this before posting moveCoins, so it also resets valid, validCrash and
	 * goal for the new shot.
	 */
	private void calculateLine(){

		// Slope and intercept of the line through the two non-clickable coins,
		// y = slope*x + intercept. If both share the same X the division is by zero and slope
		// becomes infinite, so the sign tests that follow depend on float infinity handling.
		slope = (float)(coins[(clickable+1)%3].getY() - coins[(clickable+2)%3].getY()) / (coins[(clickable+1)%3].getX() - coins[(clickable+2)%3].getX());	
		intercept = coins[(clickable+1)%3].getY() - slope * coins[(clickable+1)%3].getX();
		// The sign shows which side of the gate line the kicked coin starts on. checkLine watches
		// for it to change.
		prevSign = (int) Math.signum((slope * coins[clickable].getX()) + intercept - coins[clickable].getY());
		valid = false;
		validCrash = true;
		goal = false;
	}
	/**
	 * A sign change counts as passing between only if the coin's x lies within the other coins' x
	 * span or its y within their y span. Otherwise the new side becomes the reference. With coins
	 * at (400,800) and (600,800), a coin moving from (500,900) to (500,790) flips from -1 to 1 and
	 * is valid.
	 */
	private void checkLine(){	
		int newSign = (int) (Math.signum(slope * coins[clickable].getX() + intercept - coins[clickable].getY()));
		if(newSign != prevSign){
			int x1 = Math.min(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
			int x2 = Math.max(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
			int y1 = Math.min(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());
			int y2 = Math.max(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());

			if((coins[clickable].getX() <= x2 && coins[clickable].getX() >= x1) || (coins[clickable].getY() <= y2 && coins[clickable].getY() >= y1)){
				valid = true;
			}else{
				prevSign = newSign;
			}
		}else{
			prevSign = newSign;
		}

	}
	/**
	 * Any coin whose centre is more than half a diameter past an edge voids the shot, and the loop
	 * stops at the first one.
	 */
	private void checkCoordinates(){
		for(int i = 0; i<3; i++){
			if(coins[i].getX() > width + (coins[i].getSize()/2) || coins[i].getX() < -(coins[i].getSize()/2) || 
					coins[i].getY() > height + (coins[i].getSize()/2) || coins[i].getY() < -(coins[i].getSize()/2)){
				validCrash = false;
				i = 3;
			}
		}
	}
	/**
	 * Builds three rectangles at the attacked end: the left post, the right post and the mouth
	 * between them. With width 1080 the goal spans x 376..703.
	 */
	private void checkGoal(){
		float goalSize = width/goalSet1;

		Rect rctGoal = new Rect();
		Rect rctGoal2 = new Rect();
		Rect rctGoal3 = new Rect();
		if(turnIA==0){	
			rctGoal.set((int)((width/2)-(goalSize/2)), 	0, 	
					(int)((width/2)-(goalSize/2)+(goalSize/goalSet2)), 		(int) (goalSize/goalSet4));

			rctGoal2.set((int)((width/2)+(goalSize/2)-(goalSize/goalSet2)), 0, 			
					(int)((width/2)+(goalSize/2)), 							(int) (goalSize/goalSet4));

			rctGoal3.set((int)((width/2)-(goalSize/2)+(goalSize/goalSet2)), 	0, 	
					(int)((width/2)+(goalSize/2)-(goalSize/goalSet2)), 	(int) (goalSize/goalSet3));
		}else{
			rctGoal.set((int)((width/2)-(goalSize/2)), 	(int) (height-(goalSize/goalSet4)), 	
					(int)((width/2)-(goalSize/2)+(goalSize/goalSet2)), 		height);

			rctGoal2.set((int)((width/2)+(goalSize/2)-(goalSize/goalSet2)), (int)(height-(goalSize/goalSet4)), 			
					(int)((width/2)+(goalSize/2)), 							height);

			rctGoal3.set((int)((width/2)-(goalSize/2)+(goalSize/goalSet2)), 	(int) (height-(goalSize/goalSet3)), 	
					(int)((width/2)+(goalSize/2)-(goalSize/goalSet2)), 	height);
		}
		Rect rctCoin = new Rect();
		// Only coins within post depth plus one diameter of the attacked edge are tested, about
		// 223 px at width 1080.
		int limit = (int) ((goalSize/goalSet4)+coins[0].getSize());

		for(int i = 0; i<3; i++){
			if((turnIA == 0 && coins[i].getY() < limit) || (turnIA == 1 && coins[i].getY() > height-limit)){

				rctCoin.set(coins[i].getX() - (coins[i].getSize()/2), coins[i].getY() - (coins[i].getSize()/2),
						coins[i].getX() + (coins[i].getSize()/2), coins[i].getY() + (coins[i].getSize()/2));

				// Rect.intersect shrinks rctCoin to the overlap when it returns true, so the later
				// mouth test and calculateAngle see that reduced rectangle.
				if(rctCoin.intersect(rctGoal)){
					calculateAngle(rctGoal, rctCoin, i, 0);
				}else if(rctCoin.intersect(rctGoal2)){
					calculateAngle(rctGoal2, rctCoin, i, 0);
				}

				// Touching the mouth bounces a coin and voids further crashes. It scores only for
				// the kicked coin after kickValid turns on an otherwise clean shot.
				if(rctCoin.intersect(rctGoal3)){
					calculateAngle(rctGoal3, rctCoin, i, 1);
					if(i == clickable && numberOfTurn >= kickValid && valid && validCrash){
						goal = true;
						act.addGoal();
					}else if(!goal) crashAnimation = true;
					validCrash = false;
				}
			}
		}
	}
	/**
	 * Chooses the bounce direction for a coin touching a goal rectangle. Angles come from
	 * atan2(dx, dy), which measures from the vertical axis, and the coin's angle from the
	 * rectangle centre is compared with the angles to the two corners facing the table.
	 */
	private void calculateAngle(Rect goalRect, Rect coinRect, int i, int goal){
		if(turnIA==0){
			int x1 = goalRect.centerX();
			int y1 = goalRect.centerY();
			int x2 = coinRect.centerX();
			int y2 = coinRect.centerY();
			int cos =  x2 - x1;
			int sin = y2 - y1;
			double angle = Math.atan2(cos, sin);
			
			int vx1 = goalRect.left;
			int vy1 = goalRect.bottom;
			int vx2 = goalRect.right;
			int vy2 = goalRect.bottom;
			
			cos =  vx1 - x1;
			sin = vy1 - y1;
			double angle2 = Math.atan2(cos, sin);
			
			cos =  vx2 - x1;
			sin = vy2 - y1;
			double angle3 = Math.atan2(cos, sin);
			int move;
			// For posts (goal 0), a coin on the far side of the centre or outside the corner
			// angles is treated as a side hit. Its horizontal speed is inverted and it is shifted
			// sideways by the edge difference, to the left when its centre is left of the
			// rectangle's centre.
			if (turnIA == 0 && goal == 0 && (y2 < y1 || angle < angle2 || angle > angle3)){
				
				coins[i].invertSpeed(1);
				if(x2 < x1) {
					move = goalRect.left - coinRect.right;
				}else {
					move = coinRect.right - goalRect.left;
				}
				coins[i].setCenter(coins[i].getX() + move, coins[i].getY());

			}else {
				// Otherwise it is a face hit: vertical speed is inverted and the coin is pushed
				// out past the rectangle's bottom edge. The mouth (goal 1) always takes this
				// branch.
				coins[i].invertSpeed(0);
				move = goalRect.bottom - coinRect.top;
				coins[i].setCenter(coins[i].getX(), coins[i].getY() + move);
			}
			
			
		}else{
			int x1 = goalRect.centerX();
			int y1 = goalRect.centerY();
			int x2 = coinRect.centerX();
			int y2 = coinRect.centerY();
			int cos =  x2 - x1;
			int sin = y1 - y2;
			double angle = Math.atan2(cos, sin);
			
			int vx1 = goalRect.left;
			int vy1 = goalRect.top;
			int vx2 = goalRect.right;
			int vy2 = goalRect.top;
			
			cos =  vx1 - x1;
			sin = y1 - vy1;
			double angle2 = Math.atan2(cos, sin);
			
			cos =  vx2 - x1;
			sin = y1 - vy2;
			double angle3 = Math.atan2(cos, sin);
			int move;

			// This mirrors the side-0 logic for the bottom goal, using the top corners and
			// reversed vertical differences.
			if (goal == 0 && (y2 > y1 || angle < angle2 || angle > angle3)){
				
				coins[i].invertSpeed(1);
				if(x2 < x1) {
					move = goalRect.left - coinRect.right;
				}else {
					move = coinRect.right - goalRect.left;
				}
				coins[i].setCenter(coins[i].getX() + move, coins[i].getY());

			}else {
				coins[i].invertSpeed(0);
				move = coinRect.bottom - goalRect.top;
				coins[i].setCenter(coins[i].getX(), coins[i].getY() -  move);
			}
			
			
		}		
	}

	/**
	 * Stores the activity, reads the coin size divisor and friction, and decodes full-size bitmaps
	 * by drawable name. It must precede setDimension.
	 */
	public void setAct(TutorialActivity actIn){
		act = actIn;
		size = actIn.getSize();
		friction = actIn.getFriction();

		String name = act.getField();
		int tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
		field = BitmapFactory.decodeResource(getResources(), tmpId);
		name = act.getCoin();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
		coin = BitmapFactory.decodeResource(getResources(), tmpId);
		name = act.getCoin2();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
	}


	/**
	 * Rescales the field to the zoomed table size, and the coin and goal bitmaps of the current
	 * side only, to the current zoom.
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
			hand = loadResizedImage(R.drawable.mano, (int)((goalSize/goalSet4)*zoom), (int)((goalSize)*zoom));		
		}else{
			name = act.getCoin2();
			tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
			coin2 = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));

			float goalSize = width/goalSet1;

			hand2 = loadResizedImage(R.drawable.mano,(int)((goalSize/goalSet4)*zoom), (int)((goalSize)*zoom));
			
			
			// The bottom goal uses the same hand image turned 180 degrees.
			Matrix rotation = new Matrix();
			rotation.postRotate(180, hand2.getWidth() / 2, hand2.getWidth() / 2);
			hand2 = Bitmap.createBitmap(hand2, 0, 0, hand2.getWidth(), hand2.getHeight(), rotation, true);
		}
	}

	/**
	 * Loads both sides' bitmaps at the current zoom, so either side can be drawn right after
	 * setDimension.
	 */
	private void loadImagesInitial(){
		String name = act.getField();
		int tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
		field = loadResizedImage(tmpId, (int)(height*zoom), (int)(width*zoom));
		name = act.getCoin();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
		coin = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));
		float goalSize = width/goalSet1;
		hand = loadResizedImage(R.drawable.mano, (int)((goalSize/goalSet4)*zoom), (int)((goalSize)*zoom));
		
		name = act.getCoin2();
		tmpId = getResources().getIdentifier(name, "drawable", act.getApplicationContext().getPackageName());
		coin2 = loadResizedImage(tmpId, (int)(coins[0].getSize()*zoom), (int)(coins[0].getSize()*zoom));
		
		goalSize = width/goalSet1;

		hand2 = loadResizedImage(R.drawable.mano,(int)((goalSize/goalSet4)*zoom), (int)((goalSize)*zoom));
		
		Matrix rotation = new Matrix();
		rotation.postRotate(180, hand2.getWidth() / 2, hand2.getWidth() / 2);
		hand2 = Bitmap.createBitmap(hand2, 0, 0, hand2.getWidth(), hand2.getHeight(), rotation, true);
	}

	/**
	 * Uses the same bounds rule as checkCoordinates but for a single coin, so a coin counts as out
	 * once its centre is half a diameter beyond an edge.
	 */
	private boolean isOut(int i){
		return (coins[i].getX() > width + (coins[i].getSize()/2) || coins[i].getX() < -(coins[i].getSize()/2) || 
				coins[i].getY() > height + (coins[i].getSize()/2) || coins[i].getY() < -(coins[i].getSize()/2));
	}

	/**
	 * The coordinate, angle and speed accessors use arrays indexed like coins and pair up for
	 * saving and restoring the table.
	 */
	public int[] getXCoords(){
		int[] out = new int[3];
		for(int i = 0; i<3; i++){
			out[i] = coins[i].getX();
		}
		return out;
	}
	public int[] getYCoords(){
		int[] out = new int[3];

		for(int i = 0; i<3; i++){
			out[i] = coins[i].getY();
		}
		return out;
	}
	public void setCenters(int[] x, int[] y){
		for(int i = 0; i<3; i++){
			coins[i].setCenter(x[i], y[i]);
		}
	}
	public int[] getAngle(){
		int[] out = new int[3];

		for(int i = 0; i<3; i++){
			out[i] = coins[i].getAngle();
		}
		return out;
	}
	public void setAngle(int[] in){
		for(int i = 0; i<3; i++){
			coins[i].setAngle(in[i]);
		}
	}
	public float[] getVx(){
		float[] out = new float[3];

		for(int i = 0; i<3; i++){
			out[i] = coins[i].getVx();
		}
		return out;
	}
	public float[] getVy(){
		float[] out = new float[3];

		for(int i = 0; i<3; i++){
			out[i] = coins[i].getVy();
		}
		return out;

	}
	public void setSpeed(float[] vx, float[] vy){
		boolean move = false;
		for(int i = 0; i<3; i++){
			coins[i].setInitialSpeed(vx[i], vy[i]);
			// The simulation resumes only if some component is strictly nonzero, so a table at
			// rest stays idle.
			if(vx[i]>0 || vy[i] > 0 || vx[i]<0 || vy[i]<0) move = true;
		}
		if(move) mHandler.postDelayed(moveCoins, 0);
	}

	/**
	 * Packs view and shot state into floats in a fixed order that setSettings1 reads back. The
	 * integer fields survive the round trip while they stay below 2^24.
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
	public void setSettings1(float[] in){
		this.zoom = in[0];
		this.offsetX = (int) in[1];
		this.offsetY = (int) in[2];
		this.clickable = (int) in[3];
		this.numberOfTurn = (int) in[4];
		this.crashTime = (int) in[5];
		this.prevSign = (int) in[6];
		this.slope = in[7];
		this.intercept = in[8];

		// The restored turn count re-enables the kick once it reaches kickValid.
		if(numberOfTurn >= kickValid) act.enableKick();
	}
	public void setSettings2(boolean[] in){
		this.valid = in[0];
		this.validCrash = in[1];
		this.goal = in[2];
		this.crashAnimation = in[3];
	}

	/**
	 * Wall thickness is width/inSize in integer division, so 1080/20 gives 54 px, and an inSize of
	 * 0 throws.
	 */
	public void setWall(int inSize){
		wall = true;
		wallSize = width/inSize;
	}
	public void deleteWall(){
		wall = false;
		wallSize = 0;
	}
	/**
	 * Side walls invert horizontal speed and put the coin back just inside, 1 px from the left
	 * wall or 2 px from the right.
	 */
	private void checkWall(){
		for(int i = 0; i<3; i++){
			if((coins[i].getX() - (coins[i].getSize()/2))<=wallSize || (coins[i].getX() + (coins[i].getSize()/2))>=width-wallSize){
				coins[i].invertSpeed(1);
				if(coins[i].getX() - (coins[i].getSize()/2) <= wallSize){
					coins[i].setCenter(wallSize + (coins[i].getSize()/2) + 1, coins[i].getY());
				}else{
					coins[i].setCenter(width - wallSize - (coins[i].getSize()/2) - 2, coins[i].getY());
				}
			}
			// At the top or bottom, a coin within the goal's x span at the attacked end passes
			// through toward the goal. Coins elsewhere, and any coin at the side's own end, bounce
			// back inside.
			if((coins[i].getY() - (coins[i].getSize()/2))<=wallSize || (coins[i].getY() + (coins[i].getSize()/2))>=height-wallSize){

				int goalSize = (int) (width/goalSet1);
				if(coins[i].getX() > (width/2)+(goalSize/2) || coins[i].getX() < (width/2)-(goalSize/2) ||
						(turnIA==0 && (coins[i].getY() + (coins[i].getSize()/2)>=height-wallSize)) ||
						(turnIA==1 && (coins[i].getY() - (coins[i].getSize()/2)<=wallSize))){

					coins[i].invertSpeed(0);
					if(coins[i].getY() - (coins[i].getSize()/2)<=wallSize){
						coins[i].setCenter(coins[i].getX(), wallSize + (coins[i].getSize()/2) + 1);
					}else{
						coins[i].setCenter(coins[i].getX(), height - wallSize - (coins[i].getSize()/2) - 1);
					}
				}
			}
		}
	}
	/**
	 * Drops pending ticks. The moving flag is kept so resume can restart the run.
	 */
	public void pause(){
		mHandler.removeCallbacks(moveCoins);
	}
	public void resume(){
		if(moving)mHandler.postDelayed(moveCoins, 50);
	}
	public boolean getAvaiable(){
		return drawCoins;
	}

	public void setMinPass(int inp){
		kickValid = inp;
	}
	/**
	 * Computer shot for side 1. The first turn aims at a random point near the centre (standard
	 * deviation a tenth of each dimension), later turns try a goal once enough turns have passed,
	 * and the rest aim between the other coins.
	 */
	private void chooseShoot(){
		if(numberOfTurn == 0) {
			Random r = new Random();
			int x = (width/2) + (int)(r.nextGaussian()*(width/10));
			int y = (height/2) + (int)(r.nextGaussian()*(height/10));
			coins[clickable].calculateSpeed(x, y, friction);
		}else if(numberOfTurn >= kickValid){
			tryGoal();
		}else{
			calculateSpeed();
		}
		calculateLine();
		moving = true;
		// The one-second delay lets the aim appear before the coin moves.
		mHandler.postDelayed(moveCoins, 1000);
		invalidate();
	}
	/**
	 * Aims at the bottom goal's centre with Gaussian spread goalSize/4. The target y lies midway
	 * between the mouth and post depth lines, about 1805 for a 1920 px table with a 327 px goal.
	 */
	private void tryGoal(){
		Random r = new Random();
		float goalSize = width/goalSet1;
		int scarto = (int) (r.nextGaussian()*(goalSize/4));
		int x = (width/2)+scarto;
		int y = ((height - (int)(goalSize/goalSet3)) + (int)(height-(goalSize/goalSet4)))/2;
		// The shot is used only if a dry run passes between the other coins. The target is then
		// pushed 30% farther along the same direction, and otherwise the plain gate shot is used.
		if(checkValid(x, y)){

			int diffX = x - coins[clickable].getX();
			int diffY = y - coins[clickable].getY();
			float dist = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
			float newDist = (dist) * 1.3f;
			int newDiffX = (int) ((diffX*newDist)/dist);
			int newDiffY = (int) ((diffY*newDist)/dist);
			int finalX = newDiffX + coins[clickable].getX();
			int finalY = newDiffY + coins[clickable].getY();
			coins[clickable].calculateSpeed(finalX, finalY, friction);
		}else{
			calculateSpeed();
		}
	}
	/**
	 * Aims through the midpoint of the other two coins. Higher act.getDiff() values shrink both
	 * random errors.
	 */
	private void calculateSpeed(){
		Random r = new Random();

		int x = (coins[(clickable+1)%3].getX() + coins[(clickable+2)%3].getX())/2;
		int y = (coins[(clickable+1)%3].getY() + coins[(clickable+2)%3].getY())/2;

		int diffX = x - coins[clickable].getX();
		int diffY = y - coins[clickable].getY();
		float dist = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
		float newDist = dist;
		int shortShoot = -1;
		// When the two coins are more than two diameters apart vertically and one is in the top
		// third, the shot is shortened to stop a third of a diameter before the lower coin's y.
		if(Math.abs(coins[(clickable+1)%3].getY() - coins[(clickable+2)%3].getY()) > coins[0].getSize()*2 && 
				Math.min(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY()) < height/3){

			int newY = Math.max(coins[(clickable+1)%3].getY(),coins[(clickable+2)%3].getY()) - coins[0].getSize()/3;
			int newDiffY = newY - coins[clickable].getY();
			newDist = (newDiffY*dist)/diffY;
			if(coins[(clickable+1)%3].getY() > coins[(clickable+2)%3].getY()){
				shortShoot = (clickable+1)%3;
			}else{
				shortShoot = (clickable+2)%3;
			}
		}else{
			// Otherwise the shot travels 2.5 times the midpoint distance plus noise with standard
			// deviation 4/diff, so a diff of 4 gives 2.5 ± 1.
			float dev = (1f/act.getDiff())*4f;
			newDist = (float) ( (dist) * (2.5 + (r.nextGaussian()*dev)) );
		}


		int newDiffX = (int) ((diffX*newDist)/dist);
		int newDiffY = (int) ((diffY*newDist)/dist);

		int finalX = coins[clickable].getX() + newDiffX + (int)(r.nextGaussian()*(dist/act.getDiff()));
		int finalY = coins[clickable].getY() + newDiffY + (int)(r.nextGaussian()*(dist/act.getDiff()));
		// In the shortened case, a target within two diameters of the lower coin is moved 1.5
		// diameters sideways, away from that coin.
		if(shortShoot != -1 && Math.abs(coins[shortShoot].getX() - finalX)< coins[0].getSize()*2){
			if(finalX > coins[shortShoot].getX()){
				finalX += (int)(coins[0].getSize()*1.5);
			}else{
				finalX -= (int)(coins[0].getSize()*1.5);
			}
		}

		coins[clickable].calculateSpeed(finalX, finalY, friction);
	}
	/**
	 * Dry run of a shot with a temporary coin, using the same friction and crossing rule as
	 * checkLine.
	 */
	private boolean checkValid(int inX, int inY){
		int newSign, x1, x2, y1, y2;

		Coin tmp = new Coin();
		tmp.setCenter(coins[clickable].getX(), coins[clickable].getY());
		tmp.setTable(width, height);

		tmp.calculateSpeed(inX, inY, friction);
		tmp.setSize((int) (width / size));

		// Calling calculateLine here also resets valid, validCrash and goal. The sign is copied
		// locally so the dry run does not update the field.
		calculateLine();
		int prevSign = this.prevSign;

		boolean validOut = false;
		while(tmp.isMoving()){
			tmp.move(friction);

			newSign = (int) (Math.signum(slope * tmp.getX() + intercept - tmp.getY()));

			if(newSign != prevSign){
				x1 = Math.min(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
				x2 = Math.max(coins[(clickable+1)%3].getX(), coins[(clickable+2)%3].getX());
				y1 = Math.min(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());
				y2 = Math.max(coins[(clickable+1)%3].getY(), coins[(clickable+2)%3].getY());

				if((tmp.getX() <= x2 && tmp.getX() >= x1) || (tmp.getY() <= y2 && tmp.getY() >= y1)){
					validOut = true;
				}else{
					prevSign = newSign;
				}
			}else{
				prevSign = newSign;
			}
			// Touching either other coin ends the dry run as invalid. Walls and the goal are not
			// simulated.
			if(tmp.isTouching(coins[(clickable+1)%3]) || tmp.isTouching(coins[(clickable+2)%3])) {
				validOut = false;
				tmp.setInitialSpeed(0, 0);
			}


		}
		return validOut;
	}

	/**
	 * Flips the side between 0 and 1.
	 */
	public void changeTurn(){
		turnIA = (turnIA + 1)%2;
	}

	/**
	 * Decodes the bounds first, subsamples by the smaller whole ratio of source to requested size,
	 * then scales to the exact requested size. The arguments are height before width.
	 */
	private Bitmap loadResizedImage(int resId, int reqHeight, int reqWidth) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);
		// A source smaller than requested gives a ratio of 0, which BitmapFactory treats as no
		// subsampling.
		int inSampleSize = (int) (Math.floor((double) options.outHeight/reqHeight));
		inSampleSize = Math.min(inSampleSize, (int) (Math.floor((double) options.outWidth/reqWidth)));

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		Bitmap image = BitmapFactory.decodeResource(getResources(), resId, options);
		return Bitmap.createScaledBitmap(image, reqWidth, reqHeight, true);
	}
	/**
	 * Makes touches count on both sides and stops the computer from shooting.
	 */
	public void setMultiplayer(){
		twoPlayers = true;
	}
	public void savePos(){
		for(int i = 0; i<3; i++){
			posX[i] = coins[i].getX();
			posY[i] = coins[i].getY();
		}
		saveTurn = numberOfTurn;
	}
	/**
	 * initalizeCoins runs first to clear speeds and flags, then the saved centres and turn count
	 * replace its layout, and the clickable coin and gate line are recomputed.
	 */
	public void restorePos(){
		initalizeCoins();
		for(int i = 0; i<3; i++){
			coins[i].setCenter(posX[i],posY[i]);
		}
		numberOfTurn = saveTurn;
		calculateClickable();
		calculateLine();
		invalidate();
	}

	/**
	 * Tutorial layouts for steps 7 and 2. In both, coin 0 ends up with the largest y and so
	 * becomes clickable for side 0.
	 */
	public void setPos(int step){
		switch(step){
		case 7:
			coins[0].setCenter(0, height*3/4);
			coins[1].setCenter(width/4, height/2);
			coins[2].setCenter(width/2, height*4/6);
			break;
		case 2:
			coins[0].setCenter(width*6/10, height/2);
			coins[1].setCenter(width/4, height/3);
			coins[2].setCenter(width*3/4, height/3);
			break;
		default:
			break;
		}
		calculateClickable();
		calculateLine();
		invalidate();
	}
	
	public void setTurn(int i){
		numberOfTurn = i;
	}
	/**
	 * Arranges coins 1 and 2 so the left one is not higher than the right one by swapping their y
	 * values, then recomputes which coin is clickable.
	 */
	public void checkTutorialCoordinates(){
		int id1, id2;
		if(coins[1].getX() < coins[2].getX()){
			id1 = 1;
			id2 = 2;
		}else{
			id1 = 2;
			id2 = 1;
		}
		if(coins[id1].getY() < coins[id2].getY()){
			int tmpY = coins[id1].getY();
			coins[id1].setCenter(coins[id1].getX(), coins[id2].getY());
			coins[id2].setCenter(coins[id2].getX(), tmpY);
		}
		calculateClickable();
	}
	/**
	 * In steps 0 and 1 the last flicked coin must stop within 1.5 diameters of the drawn target.
	 * Every other step passes.
	 */
	private boolean checkTutorialKick(){
		if(act.getStep() == 0){
			int x = (width/2)-(width/7);
			int y = (height/2);
			double dist = Math.sqrt(Math.pow(coins[oldClickable].getX() - x, 2) + Math.pow(coins[oldClickable].getY() - y, 2));
			if(dist > coins[0].getSize()*1.5){
				return false;
			}
		}else if(act.getStep() == 1){
			int x = (width/2)+(width/4);
			int y = (height/2)-(height/4);
			double dist = Math.sqrt(Math.pow(coins[oldClickable].getX() - x, 2) + Math.pow(coins[oldClickable].getY() - y, 2));
			if(dist > coins[0].getSize()*1.5){
				return false;
			}
		}
		return true;
	}
}
