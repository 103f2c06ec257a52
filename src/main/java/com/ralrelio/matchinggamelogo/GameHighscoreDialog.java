/*
 * Dialog that lists local high scores for one game type and difficulty. onCreate copies the
 * database's sorted entries into name and score holders and pads the list to 99 rows with dash
 * placeholders. It then hands the list to ScoreListAdapter, which numbers rows from 1 and reuses
 * row views through a ScoreHolder tag.
 */
package com.ralrelio.matchinggamelogo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GameHighscoreDialog extends Dialog
{
	Context context = null;
    private int gameType = 0;
    private int difficulty = 0;

	public GameHighscoreDialog(@NonNull Context context, int style, int gameType, int difficulty) {
		super(context, style);
		this.context = context;
        this.gameType = gameType;
        this.difficulty = difficulty;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_highscore_dlg);

		HighScoreDatabase database = HighScoreDatabase.getDatabase(context);
		List<ScoreListHolder> scores = new ArrayList<ScoreListHolder>();
		// The database order is kept, so a row's position is its rank.
		for(HighScoreDatabase.HighScoreEntry entry : database.getSortedHighScores(gameType, difficulty)){
			ScoreListHolder hs = new ScoreListHolder();
			hs.name = entry.name;
			hs.score = String.format("%d", entry.score);
			scores.add(hs);
		}
		// Pads to 99 rows, e.g. 12 entries add 87 placeholders; with 99 or more entries the count
		// is zero or negative and no padding is added.
		int emptyRows = 99 - scores.size();
		for(int i = 0;i < emptyRows;++i){
			ScoreListHolder hs = new ScoreListHolder();
			hs.name = "----------";
			hs.score = "-";
			scores.add(hs);
		}
		ScoreListAdapter adapter = new ScoreListAdapter(context, R.layout.highscore_list_item, scores);

		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter);
	}

	public class ScoreListHolder {
		String name = null;
		String score = null;
	}

	public class ScoreHolder {
		TextView positionView = null;
		TextView nameView = null;
		TextView scoreView = null;
	}

	public class ScoreListAdapter extends ArrayAdapter<ScoreListHolder> {
	     
	    // Our custom data objects list.
	    List<ScoreListHolder> holders = null;
	    Context context;
	    int layoutResourceId;
	     
	    /**
	     * Custom list adapter constructor.
	     */
	    public ScoreListAdapter(Context mContext, int mLayoutResourceId, List<ScoreListHolder> data) {
	        // The list is kept in holders rather than passed to super, so getCount and getItem are
	        // overridden to read it.
	        super(mContext, mLayoutResourceId);
	        layoutResourceId = mLayoutResourceId;
	        context = mContext;
		    holders = data;
	    }
	 
	    @Override
	    public int getCount() {
	    	if(holders != null)
	    		return holders.size();
	    	else
	    		return 0;
	    }

	    @Override
	    public View getView(int position, View row, ViewGroup parent) {
	        ScoreHolder holder = null;
	        // A new row is inflated only when the ListView has none to reuse; its child views are
	        // looked up once and stored as the row's tag.
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(layoutResourceId, null);
	            holder = new ScoreHolder();
	            holder.positionView = (TextView)row.findViewById(R.id.scoreListItemPos);
	            holder.nameView = (TextView)row.findViewById(R.id.scoreListItemName);
	            holder.scoreView = (TextView)row.findViewById(R.id.scoreListItemValue);
	            row.setTag(holder);
	        } else {
	            holder = (ScoreHolder)row.getTag();
	           
	        }

		    // Row numbers start at 1, so position 0 shows "1".
		    if(position < holders.size()) {
			    holder.positionView.setText(String.format("%d", position + 1));
			    holder.nameView.setText(holders.get(position).name);
			    holder.scoreView.setText(holders.get(position).score);
		    }
	         
	        return row;
	    }

		@Override
		public ScoreListHolder getItem(int position)
	    {
	    	// Returns null for a position past the list, or when no list was given.
	    	if(holders != null && position < holders.size())
	    		return holders.get(position);
	    	return null;
	    }
	}
}
