package com.ralrelio.matchinggamelogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules of one board. Each face index 0 .. pairs-1 lies under exactly two cells. displayedBoard
 * holds -1 for a hidden tile, -2 for a matched tile that is removed, or the face index of a turned
 * tile. Saved whole with GameState.
 */
public class MemoryHelper implements Serializable {

	public int width;
	public int height;
	public int[][] displayedBoard;

	private final int[][] board;
	/**
	 * firstX -1 means no tile of the pair is turned. The Y and second fields count only while it
	 * is set.
	 */
	private int firstX = -1, firstY, secondX, secondY;
	private boolean waitingForTimeout = false;
	private int removedPairs = 0;
	/**
	 * Wall-clock times, 0 for not set. A restored board's clock therefore includes the time in
	 * between.
	 */
	private long startTime = 0;
	private long endTime = 0;

	public MemoryHelper(int width, int height) {
		this.width = width;
		this.height = height;
		board = new int[width][height];
		displayedBoard = new int[width][height];

		List<Integer> faces = new ArrayList<Integer>();
		for (int i = 0; i < width * height; i++)
			faces.add(i / 2);
		Collections.shuffle(faces);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Reads the shuffled list row by row.
				board[x][y] = faces.get(y * width + x);
				displayedBoard[x][y] = -1;
			}
		}
	}

	/**
	 * Turns a hidden tile. A tile already turned or removed, or any tile while a pair waits,
	 * changes nothing and gives false.
	 */
	public boolean click(int x, int y) {
		// x and y must lie on the board; an index outside throws.
		if (waitingForTimeout || displayedBoard[x][y] != -1)
			return false;

		displayedBoard[x][y] = board[x][y];
		if (firstX < 0) {
			firstX = x;
			firstY = y;
		} else {
			secondX = x;
			secondY = y;
			// Until afterTimeout, every further click is refused.
			waitingForTimeout = true;
		}
		return true;
	}

	public boolean isWaitingForTimeout() {
		return waitingForTimeout;
	}

	public boolean wasLastClickIncorrect() {
		// Valid only while a pair waits. With firstX at -1 this indexes out of range.
		return board[firstX][firstY] != board[secondX][secondY];
	}

	/**
	 * Removes a matched pair or turns a mismatched one back, and ends the wait. The clock stops
	 * with the last pair.
	 */
	public void afterTimeout() {
		int value = -1;
		if (!wasLastClickIncorrect()) {
			value = -2;
			removedPairs++;
		}
		displayedBoard[firstX][firstY] = value;
		displayedBoard[secondX][secondY] = value;
		firstX = -1;
		waitingForTimeout = false;

		if (isDone())
			endTime = System.currentTimeMillis();
	}

	public boolean isDone() {
		// Integer division: 12 tiles need 6 removed pairs.
		return removedPairs == width * height / 2;
	}

	public void showAllTiles() {
		for (int x = 0; x < width; x++)
			System.arraycopy(board[x], 0, displayedBoard[x], 0, height);
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public boolean isStarted() {
		return startTime != 0;
	}

	public long getUsedTimeMs() {
		if (!isStarted())
			return 0;
		// The clock keeps running until the last pair is removed, and then stays fixed.
		return (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
	}
}
