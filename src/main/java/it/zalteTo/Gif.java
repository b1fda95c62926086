/*
 * Plays a frame animation by drawing a numbered series of drawables, one per 40 ms tick. setWin or
 * setLose picks the frame name prefix and frame count and starts a Handler loop whose Runnable
 * advances count and invalidates the view; onDraw then looks up the drawable named prefix plus
 * count, scales it to the layout size and draws it. Nothing is drawn until one of those setters
 * has run.
 */
package it.zalteTo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class Gif extends View{
	private String name = "";
	private int num = 0;
	private int count = 0;
	private Context cont = null;
	private int refWidth = 220;
	private int refHeight = 28;
	private int time = 40;
	private Handler timer = new Handler();
	private Paint pnt = new Paint();
	/**
	 * count wraps modulo num, so with 14 win frames it cycles 0 through 13, and each run reposts
	 * itself after time milliseconds.
	 */
	private Runnable run = new Runnable() {
		   public void run() {
			   //passo al fotogramma successivo e ripianifico
			   count = (count+1) % num;
				invalidate();         
			   timer.postDelayed(run, time);
		   }
		};
	
	
	public Gif(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Gif(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Gif(Context context) {
        super(context);
    }
    
    public void setWin(Context cont){
    	name = "win";
    	num = 14;
    	count = 0;
    	this.cont = cont;
    	timer.postDelayed(run, time);
    }
    
    public void setLose(Context cont){
    	name = "lose";
    	num = 29;
    	count = 0;
    	this.cont = cont;
    	timer.postDelayed(run, time);
    }

    public void onDraw(Canvas canvas) {
		   if(name == "" || num == 0)
			   return;
		   // Frames are resolved by name at draw time, such as "win3", and decoded afresh on every
		   // draw.
		   int id = getResources().getIdentifier(name+count, "drawable", cont.getPackageName() ); 
    	   ViewGroup.LayoutParams params = getLayoutParams ();
		   Bitmap img = BitmapFactory.decodeResource(this.getResources(), id);
		   Bitmap scaledBitmap = Bitmap.createScaledBitmap(img, params.width, params.height, true);
		   canvas.drawBitmap(scaledBitmap, 0, 0, pnt);
	   }
	   
	   public void setDimension(int width){
		   ViewGroup.LayoutParams params = getLayoutParams ();
		   
		   // Height keeps the 220:28 reference ratio: width 440 gives 28*440/220 = 56.
		   params.height = (int) ((float) (refHeight * width)/ refWidth);
		   params.width = width;
		   setLayoutParams(params);
	   }
	   
	   @Override
	   protected void onDetachedFromWindow(){
		   // Without this the frame callback keeps posting itself after the screen has closed.
		   timer.removeCallbacks(run);
		   super.onDetachedFromWindow();
	   }
	   
	   public int getMyWidth(){
		   ViewGroup.LayoutParams params = getLayoutParams ();
		   return params.width;
	   }
	   
	}
