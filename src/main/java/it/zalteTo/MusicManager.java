/*
 * Keeps app-wide music in static state: a looping soundtrack and a one-shot goal sound are stored
 * under keys 0 and 1. A mode gates them: 0 is silent, 1 plays both and 2 plays only the goal
 * sound. The mode-changing methods release the players, clear the map and persist the mode under
 * the "sound" key of the "settings" preferences, which loadSetUpSound reads back.
 */
package it.zalteTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.HashMap;

public class MusicManager {
    /**
     * Players are created lazily and reused; once the map is cleared, the next call creates a
     * fresh player.
     */
    private static HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
    /* 0-> first music, 1-> Goal*/
    private static int state=1;/*0=No Music, 1=Complete, 2=Only Goal*/

    public static void start (Context cont)
    {
        // An existing player is started only if idle, so repeated calls never stack a second
        // soundtrack.
        if(state==1){
            MediaPlayer mp = players.get(0);
            if (mp != null) {
                if(!mp.isPlaying())
                    mp.start();
            }
            else
            {
                mp = MediaPlayer.create(cont, R.raw.soundtrack);
                mp.setLooping(true);
                mp.setVolume(100,100);
                mp.start();
                players.put(0,mp);
            }
        }
    }

    public static void pause ()
    {
        if(state==1){
            MediaPlayer mp = players.get(0);
            if (mp != null)
                mp.pause();
        }
    }

    public static void resume ()
    {
        if(state==1){
            MediaPlayer mp = players.get(0);
            if (mp != null)
            {
                if(!mp.isPlaying())
                    mp.start();
            }
        }
    }

    public static void stop()
    {
        if(state==1){
            MediaPlayer mp=players.get(0);
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            // Both players are released before the map is cleared.
            mp=players.get(1);
            if (mp != null)
                mp.release();
            players.clear();
        }
    }

    public static void disableSound(Context cont){
        // The mode changes first, so start and playGoal do nothing even before the preference is
        // written.
        state=0;
        MediaPlayer mp=players.get(0);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        mp=players.get(1);
        if (mp != null)
            mp.release();

        players.clear();

        SharedPreferences prefs = cont.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sound",0);
        editor.commit();
    }

    public static void enableSound(Context cont){
        state=1;
        SharedPreferences prefs = cont.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sound",1);
        editor.commit();
        // The soundtrack starts right away; the goal player is created on the first playGoal.
        start(cont);
    }

    public static void onlyGoals(Context cont){
        state=2;
        MediaPlayer mp=players.get(0);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        mp=players.get(1);
        if (mp != null)
            mp.release();

        players.clear();
        SharedPreferences prefs = cont.getSharedPreferences("settings", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sound",2);
        editor.commit();
    }

    public static void playGoal(Context cont){
        // Plays in modes 1 and 2; a goal sound that is still playing is left alone rather than
        // restarted.
        if(state==1 || state==2){
            MediaPlayer mp=players.get(1);
            if (mp != null) {
                if(!mp.isPlaying())
                    mp.start();
            }
            else
            {
                mp = MediaPlayer.create(cont, R.raw.boato);
                mp.setLooping(false);
                mp.setVolume(100,100);
                mp.start();
                players.put(1, mp);
            }
        }
    }

    public static  void loadSetUpSound(Context cont){
        SharedPreferences prefs = cont.getSharedPreferences("settings", 0);
        // A missing preference reads as 0, so sound stays off until a mode is saved. Values other
        // than 0, 1 and 2 leave the current mode unchanged.
        int tmpState = prefs.getInt("sound",0);
        if(tmpState==1)
        {
            state=1;
            start(cont);
        }
        else if(tmpState==0){
            state=0;
            // Only the soundtrack is stopped and released here, but the whole map is cleared.
            MediaPlayer mp=players.get(0);
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            players.clear();
        }
        else if(tmpState==2)
            state=2;
    }

    public static int getState(){
        return state;
    }
}
