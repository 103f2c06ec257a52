/*
 * Serializable snapshot of a game in progress: settings, per-player scores, level, timer and
 * shuffle state. It is saved to and loaded from the app's private file "matchinggamelogo" with
 * Java object serialization. writeToFile writes a temporary file first and then renames it into
 * place.
 */
package com.ralrelio.matchinggamelogo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GameState implements Serializable{

	public static final String GAME_KEY = "game";

	public int gameDifficulty = 0;
	public int numberOfPlayers = 1;
	public int playerVolume = 100;
	public int activePlayer = 0;
	public int[] playersScore = {0,0,0,0};
	public int levelCounter = 1;
	public int gameType = 0;
	public int category = 0;

	public boolean timerControl = false;

	public int timeCounter = 0;

	public boolean signInClicked = false;

	/**
	 * This field is serialized with the rest, so writeObject throws an IOException, caught below,
	 * unless MemoryHelper is serializable.
	 */
	public MemoryHelper game = null;
	public boolean isGameOver = false;
	public ArrayList<Integer> shuffleList = new ArrayList<Integer>();
	public int randomColorArray = 0;
	public int shufflePosition = 0;

	/**
	 * Returns null when no save exists or reading fails; a missing file is silent, while other
	 * errors only print a stack trace.
	 */
	public static GameState readFromFile(final Context context)
	{
		Object object = null;
		ObjectInputStream objectinputstream = null;
		FileInputStream inputStream = null;
		try{
			inputStream = context.getApplicationContext().openFileInput("matchinggamelogo");
			objectinputstream = new ObjectInputStream(inputStream);
			object = objectinputstream.readObject();
		}catch(FileNotFoundException filenotfoundexception){
		}catch(IOException ioexception){
			ioexception.printStackTrace();
		}catch(ClassNotFoundException classnotfoundexception){
			classnotfoundexception.printStackTrace();
		}
		finally{
			// Closing the object stream also closes the file stream under it, so the file stream
			// is closed on its own only when the object stream was never created.
			if(objectinputstream != null){
				try{
					objectinputstream.close();
				}catch(IOException ioexception1){ }
			}else if(inputStream != null){
				try{
					inputStream.close();
				}catch(IOException ioexception1){ }
			}
		}
		// This cast throws ClassCastException if the file holds some other kind of object.
		return (GameState)object;
	}

	public static void removeSavedGameState(final Context context)
	{
		context.getApplicationContext().deleteFile("matchinggamelogo");
	}

	/**
	 * Stores the current volume in the snapshot before saving it.
	 */
	public void writeToFile(final Context context, int playerVolume){
		this.playerVolume = playerVolume;
		writeToFile(context);
	}

	public void writeToFile(final Context context){
		ObjectOutputStream objectoutputstream = null;
		try
		{
			FileOutputStream fileoutputstream = context.getApplicationContext().openFileOutput("matchinggamelogo.tmp", Context.MODE_PRIVATE);
			objectoutputstream = new ObjectOutputStream(fileoutputstream);
			objectoutputstream.writeObject(this);
			objectoutputstream.flush();
			// sync forces the bytes to disk before close, so the save survives a crash right after
			// writing. Only a whole save takes the file's name: a failed one leaves the last save.
			fileoutputstream.getFD().sync();
			objectoutputstream.close();
			context.getApplicationContext().getFileStreamPath("matchinggamelogo.tmp").renameTo(context.getApplicationContext().getFileStreamPath("matchinggamelogo"));
		}catch(IOException ioexception){
			ioexception.printStackTrace();
		}finally{
			if(objectoutputstream != null)
				try{
					// Covers an exception thrown before the close above; closing again after a
					// successful save has no further effect.
					objectoutputstream.close();
				}catch(IOException ioexception1){}
		}
	}
}
