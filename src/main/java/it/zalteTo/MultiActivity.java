/*
 * Shows the two-player setup screen: field and coin lists are filled from CommonData into parallel
 * lists, three spinners record the chosen positions, and the start button packs the entries at
 * those positions into an Intent for ZalteToActivity. Both buttons react on release by playing a
 * shrink animation, locking input through a shared flag and acting 800 ms later. Sizing of the
 * title, labels and buttons runs in a posted runnable, because it reads view heights that are only
 * known after layout. Music and the ad view follow the activity's pause, resume and destroy
 * callbacks.
 */
package it.zalteTo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Screen for a two-player match: the user picks a field and one coin per player, and the choice is
 * passed to ZalteToActivity with "multi" set to true.
 */
public class MultiActivity extends Activity {

    /**
     * Field lists are parallel: the same index gives a field's name, spinner label, friction and
     * wall value, so they must stay equal in length and order.
     */
    ArrayList<String> names=new ArrayList<String>();
    ArrayList<String> descriptionField=new ArrayList<String>();
    ArrayList<Float> frictions=new ArrayList<Float>();
    ArrayList<Integer> wall=new ArrayList<Integer>();
    /**
     * Coin lists are parallel in the same way; both coin spinners show descriptionCoin, so either
     * player's position indexes nameCoins and sizes.
     */
    ArrayList<String> nameCoins=new ArrayList<String>();
    ArrayList<String> descriptionCoin=new ArrayList<String>();
    ArrayList<Float> sizes=new ArrayList<Float>();
    /**
     * Spinner positions start at 0, so starting without touching a spinner uses the first entry.
     */
    int idField=0;
    int idCoin1=0;
    int idCoin2=0;
    /**
     * Shared by both buttons: a release clears it, so later touches on either button are ignored
     * until the delayed action sets it back.
     */
    boolean clickable=true;
    /**
     * Screen size from the launching Intent; it stays 0 when no extras are passed.
     */
    private int width=0;
    private int height=0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title and fullscreen requests come before setContentView, since window features must
        // be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Language.loadLanguage(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            width=extras.getInt("width");
            height=extras.getInt("height");
        }

        // The lists are filled before the adapters below are built on them.
        loadCoinsAndFields();

        setContentView(R.layout.multi);

        Spinner sp = (Spinner) findViewById(R.id.spinnerField);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, descriptionField);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                idField=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        Spinner sp1 = (Spinner) findViewById(R.id.spinnerCoin1);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, descriptionCoin);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adapter1);
        sp1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                idCoin1=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        Spinner sp2 = (Spinner) findViewById(R.id.spinnerCoin2);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, descriptionCoin);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(adapter2);
        sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                idCoin2=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        Button b1=(Button)findViewById(R.id.buttonBeginToPlay);
        setTextLayout(b1);
        b1.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {

                if(clickable)
                {
                    Button b1=(Button)findViewById(R.id.buttonBeginToPlay);
                    // A press turns the text red; a release restores white, starts the hide
                    // animation and schedules the launch.
                    if(event.getAction()==MotionEvent.ACTION_DOWN)
                        b1.setTextColor(Color.RED);
                    else if( event.getAction()==MotionEvent.ACTION_UP)
                    {
                        b1.setTextColor(Color.WHITE);
                        addHideAnimation(b1);
                        clickable=false;
                        final Intent intent = new Intent(getApplicationContext(), ZalteToActivity.class);
                        // Field values come from idField, and the coin name and size come from
                        // idCoin1. The second player's coin contributes only its name, and
                        // diffValue is fixed at 0 for this mode.
                        intent.putExtra("nameField", names.get(idField));
                        intent.putExtra("nameCoin", nameCoins.get(idCoin1));
                        intent.putExtra("friction", frictions.get(idField));
                        intent.putExtra("size", sizes.get(idCoin1));
                        intent.putExtra("diffValue", 0);
                        intent.putExtra("wall", wall.get(idField));
                        intent.putExtra("nameCoin2", nameCoins.get(idCoin2));
                        intent.putExtra("multi",true);

                        // The launch waits 800 ms so the hide animation can play. clickable is
                        // restored before leaving, and finish() removes this screen from the back
                        // stack.
                        b1.postDelayed(new Runnable() {
                            public void run() {
                                clickable=true;
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                                finish();
                            }
                        }, 800);
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }

        });

        Button b11=(Button)findViewById(R.id.buttonExitChoise);
        setTextLayout(b11);
        b11.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {

                if(clickable)
                {
                    Button b1=(Button)findViewById(R.id.buttonExitChoise);
                    if(event.getAction()==MotionEvent.ACTION_DOWN)
                        b1.setTextColor(Color.RED);
                    else if( event.getAction()==MotionEvent.ACTION_UP)
                    {
                        b1.setTextColor(Color.WHITE);
                        addHideAnimation(b1);
                        clickable=false;
                        // Same delayed pattern as the start button, but it only closes the screen
                        // with the reverse slide.
                        b1.postDelayed(new Runnable() {
                            public void run() {
                                clickable=true;
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                        }, 800);
                    }
                }
                return false;
            }

        });

        Typeface font=Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");
        TextView tv=(TextView)findViewById(R.id.textField);
        tv.setTypeface(font);
        TextView tv1=(TextView)findViewById(R.id.textCoin1);
        tv1.setTypeface(font);
        TextView tv2=(TextView)findViewById(R.id.textCoin2);
        tv2.setTypeface(font);

        // request an ad when online, then load the background and size the views
        tv2.postDelayed(new Runnable() {
            public void run() {
                AdView adview = (AdView) findViewById(R.id.adView);
                // Without a connection, no ad is requested and the view is disabled.
                if(CommonData.isOnline(getApplicationContext())){
                    AdRequest re = new AdRequest();
                    adview.loadAd(re);
                }
                else
                    adview.setEnabled(false);

                BackgroundImage bi=(BackgroundImage)findViewById(R.id.BackgroundImage1);
                bi.loadImage(R.drawable.sfondomulti,width,height);

                //size the title keeping the image's aspect ratio
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bitmap's dimensions are decoded, not its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.titlemulti, options);
                ImageView iv =(ImageView)findViewById(R.id.title);
                Button b1=(Button)findViewById(R.id.buttonExitChoise);
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                // The title is twice the exit button's height, with its width set from the image's
                // aspect ratio. If that width exceeds the screen, it is capped at the screen width
                // and the height is scaled to match. For example, a 400x100 image with a 50 px
                // button gives 400x100, and on a 300 px wide screen it gives 300x75.
                params.height= b1.getHeight()*2;
                params.width=params.height*options.outWidth/options.outHeight;
                if(params.width>width){
                    params.width=width;
                    params.height=params.width*options.outHeight/options.outWidth;
                }

                calculateLayout();
            }
        }, 1);
    }

    @Override
    public void onPause(){

        super.onPause();
        // Music pauses whenever this screen leaves the foreground. The ad view is disabled only
        // when online, mirroring onResume.
        MusicManager.pause();
        if(CommonData.isOnline(getApplicationContext()))
        {
            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setEnabled(false);
        }
    }

    public void onResume(){

        System.gc();
        super.onResume();
        MusicManager.resume();
        if(CommonData.isOnline(getApplicationContext()))
        {
            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setEnabled(true);
        }

    }

    public void onDestroy(){
        MusicManager.resume();
        // Drops the background's image through its release method and clears the title's
        // background drawable before the activity is destroyed.
        BackgroundImage bi=(BackgroundImage)findViewById(R.id.BackgroundImage1);
        bi.release();
        ImageView iv =(ImageView)findViewById(R.id.title);
        iv.setBackgroundDrawable(null);
        System.gc();
        super.onDestroy();
    }

    public void setTextLayout(Button b1){
        // Applies the asset font, white text and a fully transparent background, since 0x0000 has
        // zero alpha.
        Typeface font=Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");
        b1.setTypeface(font);
        b1.setTextColor(Color.WHITE);
        b1.setBackgroundColor(0x0000);
    }

    public void addHideAnimation(Button bt){
        AnimationSet set = new AnimationSet(true);

        Animation animation;
        // Two stages scale around the button's centre: first the height shrinks to 10% over 500
        // ms, then, from 500 ms on, the width shrinks to 1% over another 500 ms. Fill-after is
        // disabled on each stage.
        animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.1f, bt.getWidth()/2, bt.getHeight()/2);
        animation.setFillAfter(false);
        animation.setDuration(500);
        set.addAnimation(animation);

        animation = new ScaleAnimation(1.0f, 0.01f, 1.0f, 1.0f, bt.getWidth()/2, bt.getHeight()/2);
        animation.setFillAfter(false);
        animation.setStartOffset(500);
        animation.setDuration(500);
        set.addAnimation(animation);
        bt.setAnimation(set);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is reloaded whenever the configuration changes.
        Language.loadLanguage(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same reverse slide as the exit button.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * One text size, derived from the field label's height, is applied to every label and both
     * buttons. The buttons also take the label's height, so all rows match.
     */
    private void calculateLayout(){
        TextView tv=(TextView)findViewById(R.id.textField);
        int refHeight=tv.getHeight();
        float size=calculateTextSize(tv);
        tv.setTextSize(size);
        tv.setPadding(0, 0, 0, 0);

        TextView tv1=(TextView)findViewById(R.id.textCoin1);
        tv1.setTextSize(size);
        tv1.setPadding(0, 0, 0, 0);

        TextView tv2=(TextView)findViewById(R.id.textCoin2);
        tv2.setTextSize(size);
        tv2.setPadding(0, 0, 0, 0);

        Button bt=(Button)findViewById(R.id.buttonBeginToPlay);
        ViewGroup.LayoutParams params = bt.getLayoutParams();
        params.height=refHeight;
        bt.setTextSize(size);
        bt.setPadding(0, 0, 0, 0);

        Button bt1=(Button)findViewById(R.id.buttonExitChoise);
        params = bt1.getLayoutParams();
        params.height=refHeight;
        bt1.setTextSize(size);
        bt1.setPadding(0, 0, 0, 0);

    }

    /**
     * Measures sample text at size 100 and scales linearly so its glyph height fills 70% of the
     * view. For example, a 40 px view and a measured height of 80 px give 28 / 80 * 100 = 35. The
     * view's original text is restored, but the font, size 100 and horizontal scale 1 stay set on
     * it.
     */
    private float calculateTextSize(TextView b1){
        Typeface font=Typeface.createFromAsset(this.getApplicationContext().getAssets(), "evolution.ttf");
        b1.setTypeface(font);
        String prevText=(String)b1.getText();
        // The sample mixes tall and descending letters, so the measured bounds span the font's
        // full vertical extent.
        String text="tyIpdfghjklbn";
        b1.setText(text);
        b1.setTextSize(100);
        b1.setTextScaleX(1);
        Rect bounds=new Rect();
        TextPaint tp = b1.getPaint();
        tp.getTextBounds(text, 0, text.length(), bounds);
        int h=bounds.bottom-bounds.top;
        float target =b1.getHeight()*0.7f;
        float size=target/h*100;
        b1.setText(prevText);
        return size;

    }

    private void loadCoinsAndFields(){
        // CommonData fills the passed lists in place, one set of parallel lists per call.
        CommonData.getFieldData(names, descriptionField, frictions, wall, getApplicationContext());
        CommonData.getCoinData(nameCoins, descriptionCoin, sizes, getApplicationContext());
    }

}
