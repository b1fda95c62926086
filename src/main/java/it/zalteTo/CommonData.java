/*
 * Keeps the game's persistent state in the private "settings" SharedPreferences file and reads the
 * asset lists the game is built from. Scores, the played flag, the minimum pass count, screen size
 * and the tutorial flag are each written by one method and read by a getter that supplies a
 * default when the key is absent. getFieldData and getCoinData fill caller-owned lists from
 * space-separated asset lines, and loadImage decodes a drawable downsampled to an ImageView's
 * layout size.
 */
package it.zalteTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CommonData {
	/**
	 * Writes -1 to both scores, the same value getScore1 and getScore2 return when the keys are
	 * missing, and clears the played flag, so callers see the state of a game never played;
	 * commit() writes synchronously before returning.
	 */
	public static void reset(Context context){//reset le impostazioni
		SharedPreferences prefs = context.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putInt ("score1", -1);
		editor.putInt ("score2", -1);
		editor.putBoolean ("played", false);
		editor.commit();
	}
	
	public static boolean isPlayed(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getBoolean ("played", false);
	}
	
	public static int getScore1(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("score1", -1);
	}
	
	public static int getScore2(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("score2", -1);
	}
	
	/**
	 * Scores and the played flag go into one commit, so isPlayed turns true together with the
	 * stored scores.
	 */
	public static void setScore(int in1, int in2, Context context){//salvo il punteggio e segno la partita come giocata
		SharedPreferences prefs = context.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putInt ("score1", in1);
		editor.putInt ("score2", in2);
		editor.putBoolean ("played", true);
		editor.commit();
	}
	
	public static int getMinPass(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("minpass", 3);
	}
	
	public static void savePass(Context context, int pass){
		SharedPreferences prefs = context.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putInt ("minpass", pass);
		editor.commit();
	}
	
	/**
	 * getHeight and getWidth read these keys back and fall back to 300 when nothing has been
	 * saved.
	 */
	public static void setDimension(int inHeight, int inWidth, Context cont){
		//salvo le dimensioni dello schermo
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putInt ("heightScreen", inHeight);
		editor.commit();
		editor.putInt ("widthScreen", inWidth);
		editor.commit();
	}
	
	public static int getHeight(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("heightScreen", 300);
	}
		
	public static int getWidth(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("widthScreen", 300);
	}
	
	/**
	 * Each asset line holds a name up to the first space, a friction value up to the second, a
	 * description up to the last space and an integer wall value after it, so only the description
	 * may contain spaces; "grass 0.5 soft green 1" gives grass, 0.5, "soft green", 1. The lists
	 * are cleared first, so repeated calls do not append duplicates and the same index refers to
	 * the same line in all four lists.
	 */
	public static void  getFieldData(ArrayList<String> name, ArrayList<String> description, ArrayList<Float> friction, ArrayList<Integer> wall,
																					Context cont) {
		//inizializzo i vettori
		name.clear();
		description.clear();
		friction.clear();
		wall.clear();
		
		try {
		//apro il file
			InputStreamReader r = new InputStreamReader(cont.getAssets().open("listFields.txt"), "UTF-8");
			BufferedReader br = new BufferedReader(r);
			String line = br.readLine();
			while(line!=null){
				int id1 = -1;
				int id2 = -1;
				int id3 = -1;
				// id1 and id2 take the first two spaces; id3 is overwritten by every later space,
				// so it ends at the last one.
				for(int i = 0; i<line.length(); i++)
					if(line.charAt(i) == ' ')
						if(id1== -1)
							id1 = i;
						else
							if(id2 == -1)
								id2 = i;
							else
								id3 = i;
				String tmp = line.substring(0, id1);
				name.add(tmp);
				float tmpf = Float.valueOf(line.substring(id1+1, id2));
				friction.add(tmpf);
				tmp = line.substring(id2+1, id3);
				description.add(tmp);
				int tmpi = Integer.valueOf(line.substring(id3+1, line.length()));
				wall.add(tmpi);
				line = br.readLine();
			}
			br.close();
		} catch (UnsupportedEncodingException e) {
			// On a read failure the error is only printed, and the lists keep the rows parsed
			// before it.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each line is coin name, size and hat name; id2 ends at the last space, so "gold 1.5 cap"
	 * gives gold, 1.5 and cap, and neither name can contain spaces.
	 */
	public static void getCoinData(ArrayList<String> nameCoins, ArrayList<String> nameHat, ArrayList<Float> size, Context cont){
		//inizializzo i vettori
		nameCoins.clear();
		nameHat.clear();
		size.clear();
		
		try {
			InputStreamReader r = new InputStreamReader(cont.getAssets().open("listCoins.txt"), "UTF-8");
			BufferedReader br = new BufferedReader(r);
			String line = br.readLine();
			while(line!=null){
				int id1 = -1;
				int id2 = -1;
				for(int i = 0; i<line.length(); i++)
					if(line.charAt(i) == ' ')
						if(id1== -1)
							id1 = i;
						else
							id2 = i;
				String tmp = line.substring(0, id1);
				nameCoins.add(tmp);
				float tmpf = Float.valueOf(line.substring(id1+1, id2));
				size.add(tmpf);
				tmp = line.substring(id2+1, line.length());
				nameHat.add(tmp);
				line = br.readLine();
			}
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tutorial key stays 0 until saveTutorial writes 1, so this returns true only before that.
	 */
	public static boolean firstTutorial(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		return prefs.getInt ("tutorial", 0) == 0;
	}
	
	public static void saveTutorial(Context cont){
		SharedPreferences prefs = cont.getSharedPreferences ("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();
		editor.putInt ("tutorial", 1);
		editor.commit();
	}
	
	/**
	 * False when there is no active network, otherwise true while it is connected or connecting.
	 */
	public static boolean isOnline(Context cont) {
	    ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null && 
	       cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	/**
	 * The first decode only fills outWidth and outHeight; the sample factor is the image's shorter
	 * side over the view's size on that axis, so a 1000x500 image in a view 100 high gives
	 * round(500/100) = 5. The layout params must hold explicit pixel sizes, as they serve as
	 * divisors and as the target size.
	 */
	public static void loadImage(int id, ImageView image, Context cont){
		//Ottengo le dimensioni dell'immagine
		ViewGroup.LayoutParams params = image.getLayoutParams ();
	    int ht = params.height;
	    int wd = params.width;
	    BitmapFactory.Options options = new  BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(cont.getResources(), id, options);
	    // Calcolo lo scalamento 
	    int scale;
	    //se l'immagine e' più alta che larga faccio andare in base alla larghezza
	    if(options.outHeight > options.outWidth)
	        scale = Math.round((float) options.outWidth / wd);
	    else
	        scale = Math.round((float) options.outHeight / ht);
	    // A view larger than the image rounds the factor to 0, so it is raised to 1, meaning no
	    // downsampling.
	    scale=Math.max(scale, 1);
	    // Ricarico l'immagine con le (nuove) opzioni laddove tengo conto dello scalamento          
	    options.inSampleSize = scale;
	    options.inJustDecodeBounds = false;
	    Bitmap bmp = BitmapFactory.decodeResource(cont.getResources(), id, options);
	    // The sampled bitmap is then stretched to exactly wd by ht, without keeping its aspect
	    // ratio.
	    bmp= Bitmap.createScaledBitmap(bmp, wd, ht, true);
	    // Setto l'immagine
	    image.setImageBitmap (bmp);
        }
	
}
