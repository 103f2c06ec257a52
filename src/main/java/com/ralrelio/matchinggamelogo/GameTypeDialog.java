/*
 * Dialog of choice buttons whose labels depend on the stage passed in: game type, difficulty, or
 * continue versus new game. Every child of the button layout gets the same listener, which records
 * 0, 1 or 2 in selectedGameType by button id and then dismisses. The caller therefore reads the
 * choice after dismissal; in the difficulty stage these values match EASY_MODE, MEDIUM_MODE and
 * HARD_MODE.
 */
package com.ralrelio.matchinggamelogo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class GameTypeDialog extends Dialog
{
	public static final int CHOOSING_GAME_TYPE = 0;
	public static final int CHOOSING_GAME_DIFFICULTY = 1;
	public static final int CHOOSING_GAME_CONTINUABLE = 2;
	public static final int NONE = 99;
	public static final int EASY_MODE = 0;
	public static final int MEDIUM_MODE = 1;
	public static final int HARD_MODE = 2;

	Context context = null;
	int choosingStage = NONE;
	int maxBlocks = 0;
	int selectedGameType = NONE;

	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view)
		{
			switch(view.getId()){
				case R.id.memory:
					selectedGameType = 0;
					break;
				case R.id.scratch:
					selectedGameType = 1;
					break;
				case R.id.slide_puzzle:
					selectedGameType = 2;
					break;
				// Any other id leaves selectedGameType at NONE but still closes the dialog.
				default:
					break;
			}
			dismiss();
		}
	};

	public GameTypeDialog(@NonNull Context context, int style, int choosing, int maxBlocks) {
		super(context, style);
		this.context = context;
		this.choosingStage = choosing;
		this.maxBlocks = maxBlocks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_type_dlg);

		String[] gameTypeLabels = {(String)context.getText(R.string.memory), (String)context.getText(R.string.scratch), (String)context.getText(R.string.slidePuzzle)};
		String[] difficultyLabels = {(String)context.getText(R.string.easy), (String)context.getText(R.string.medium), (String)context.getText(R.string.hard)};
		String[] continueLabels = {(String)context.getText(R.string.continueTxt), (String)context.getText(R.string.newGame), ""};

		// Cancelling does not stop onCreate; the buttons are still set up below.
		if(choosingStage == NONE)
			cancel();

		LinearLayout layout = (LinearLayout)findViewById(R.id.button_layout);
		int count = layout.getChildCount();
		// Labels are picked by child index, so the layout must hold at most three children.
		for(int i = 0;i < count;++i) {
			layout.getChildAt(i).setOnClickListener(clickListener);
			switch(choosingStage) {
				case CHOOSING_GAME_TYPE:
					((TextView)layout.getChildAt(i)).setText(gameTypeLabels[i]);
					break;
				case CHOOSING_GAME_DIFFICULTY:
					((TextView)layout.getChildAt(i)).setText(difficultyLabels[i]);
					break;
				case CHOOSING_GAME_CONTINUABLE:
					((TextView)layout.getChildAt(i)).setText(continueLabels[i]);
					// The continue/new-game stage always applies the medium limit, so which
					// buttons it hides depends only on the two constants.
					maxBlocks = MemoryActivity.medium_mode_max_blocks;
					break;
				default:
					break;
			}
		}
		// A maxBlocks of 0 keeps every button; otherwise scratch is hidden below the medium limit
		// and slide_puzzle below the hard limit.
		if(maxBlocks != 0){
			if(maxBlocks < MemoryActivity.medium_mode_max_blocks)
				findViewById(R.id.scratch).setVisibility(View.GONE);
			if(maxBlocks < MemoryActivity.hard_mode_max_blocks)
				findViewById(R.id.slide_puzzle).setVisibility(View.GONE);
		}
	}
}
