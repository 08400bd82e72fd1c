/*
 * A 3x3 touch grid that records the cells a finger passes over and draws them as dots joined by
 * lines. onTouchEvent feeds each touch point to addCellAt, which maps the point to a cell, appends
 * it to mPattern and marks mChosen, so the two always agree. Both are reset only when a new
 * finger-down begins. The listener hears a clear on each press, a start on the first accepted
 * cell, then each added cell and the finished pattern; the callbacks that carry a list get a copy.
 * onDraw reads the same state, plus the display mode and the stealth flag, each time the view is
 * invalidated.
 */
package com.pelvavan.tools.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3手势密码视图
 */
public class LockPatternView extends View {

	/**
	 * 手势中的一个点
	 */
	public static class Cell {
		private final int row;
		private final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * 显示模式：正常或错误
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	/**
	 * 手势输入监听器
	 */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_CELL = Color.GRAY;
	private static final int COLOR_CORRECT = Color.rgb(0x2e, 0x9e, 0x4f);
	private static final int COLOR_WRONG = Color.rgb(0xd8, 0x32, 0x2f);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column]; true for each cell already in mPattern.
	 */
	private final boolean[][] mChosen = new boolean[3][3];
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInStealthMode;
	private boolean mTactileFeedbackEnabled = true;
	/**
	 * Set by the first accepted cell and cleared on up or cancel. Up reports the pattern only
	 * while this is set, so a touch that hit no cell reports nothing.
	 */
	private boolean mInProgress;
	/**
	 * Last touch point, which onDraw uses for the line trailing from the last cell to the finger.
	 */
	private float mTouchX;
	private float mTouchY;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void enableInput() {
		setEnabled(true);
	}

	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedbackEnabled = enabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves a disabled view's touches unconsumed.
		if (!isEnabled()) {
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new press drops the old pattern and any Wrong display before the press point
			// itself is tried as a cell.
			mPattern.clear();
			for (boolean[] chosenRow : mChosen) {
				Arrays.fill(chosenRow, false);
			}
			mDisplayMode = DisplayMode.Correct;
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			addCellAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addCellAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				mInProgress = false;
				if (mListener != null) {
					// A copy, so the listener keeps its list after the next press clears mPattern.
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the gesture without a report; the cells drawn so far stay on screen.
			mInProgress = false;
			break;
		}
		invalidate();
		return true;
	}

	private void addCellAt(float x, float y) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// Cells split the view into thirds: at 300 px wide, x = 250 gives column 2.
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		// The cast truncates toward zero, so x = -50 would still give column 0 and needs the sign
		// check. A row or column of 3 means the point lies past the view.
		if (x < 0 || y < 0 || row > 2 || column > 2 || mChosen[row][column]) {
			return;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// Only a circle of 40% of the cell's shorter side counts. With 100 px cells, a point 35 px
		// from the centre hits and one 45 px away misses, so sweeping past a cell's corner does
		// not pick it.
		float hitRadius = Math.min(cellWidth, cellHeight) * 0.4f;
		if (dx * dx + dy * dy > hitRadius * hitRadius) {
			return;
		}
		// The first accepted cell opens the gesture, so onPatternStart always comes before the
		// first onPatternCellAdded.
		if (!mInProgress) {
			mInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		mChosen[row][column] = true;
		mPattern.add(new Cell(row, column));
		if (mTactileFeedbackEnabled) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	private float centerX(int column) {
		// Centre of a third: at 300 px wide, column 2 sits at 100 × 2.5 = 250.
		return getWidth() / 3f * (column + 0.5f);
	}

	private float centerY(int row) {
		return getHeight() / 3f * (row + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 3f * 0.15f;
		int chosenColor = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		if (!mInStealthMode && !mPattern.isEmpty()) {
			mPaint.setColor(chosenColor);
			mPaint.setStrokeWidth(radius / 2);
			// Starting with last as the first cell makes the first segment zero length; after
			// that, each segment joins a cell to the one before it.
			Cell last = mPattern.get(0);
			for (Cell cell : mPattern) {
				canvas.drawLine(centerX(last.column), centerY(last.row), centerX(cell.column), centerY(cell.row), mPaint);
				last = cell;
			}
			if (mInProgress) {
				canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
			}
		}
		// Dots are drawn after the lines so they sit on top. Chosen dots keep their colour even in
		// stealth mode, which hides only the lines.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				mPaint.setColor(mChosen[row][column] ? chosenColor : COLOR_CELL);
				canvas.drawCircle(centerX(column), centerY(row), radius, mPaint);
			}
		}
	}
}
