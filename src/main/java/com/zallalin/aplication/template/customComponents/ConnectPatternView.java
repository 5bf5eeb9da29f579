/*
 * Draws a grid of up to nine touch cells and records the order in which a finger drags across
 * them, drawing lines between the picked cells. Attributes are read once in the constructors, and
 * the cell rectangles are computed only when the view gets a size. Touch events fill selectedList
 * and redraw it, and on release the sequence goes to PatternListener. After animationDuration the
 * view resets itself. animateClear slides the cells back into place, and it waits and retries
 * until the first layout has happened. While a release is being handled or an animation is
 * running, the view is disabled, so touches are ignored.
 */
package com.zallalin.aplication.template.customComponents;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.zallalin.aplication.template.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectPatternView extends View {

    /**
     * Used three ways: the delay before the reset after a release, the duration of the clear
     * animation, and the delay before animateClear retries when there is no layout yet.
     */
    private final long animationDuration = 700L;
	
	private final int cellNone = 0;
	private final int cellSelected = 1;
	private final int cellError = 2;

	private int cellCount = 9;
	private int gridColor = Color.BLACK;
	private int lineColor = Color.LTGRAY;
	private int errorLineColor = Color.LTGRAY;
	private int lineWidth = 7;
	private int cellRadius = 14;
	private int cellSize = cellRadius * 2;
	private int touchSize = 48;
	/**
	 * 1 makes the cells spread out from the centre cell. Any other value makes them rise from the
	 * bottom edge, and 0 also sets the duration to zero, so they snap into place at once.
	 */
	private int animationMode = 1;
	
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF touchRect = new RectF();
	private int selectedCell = -1;
	
	/**
	 * Slots are in row-major order: 0 is top-left, 4 is the centre and 8 is bottom-right. All
	 * slots stay null until onSizeChanged runs, and animateClear checks slot 0 for this.
	 */
	private RectF[] cellRects = new RectF[9];
	private RectF[] cellInnerRects = new RectF[9];
	private int[] cellIndexes;

	/**
	 * Each side is moved in by 30% of the cell, so the inner hit area is the middle 40%. For a 100
	 * px cell that is 40 px square.
	 */
	float cellInsetRatio = 0.3f;

	/**
	 * Cell slots in the order they were touched. The move handler skips any slot already in the
	 * list.
	 */
	private ArrayList<Integer> selectedList = new ArrayList<Integer>();
	private PatternListener listener;

	private int gridLeft;
	private int gridTop;
	private int gridRight;
	private int gridBottom;
	private int gridCenterX;
	private int gridCenterY;

	private boolean errorMode = false;
	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	private Drawable errorDrawable;

	public ConnectPatternView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public ConnectPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public ConnectPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ConnectPatternView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}

	/**
	 * Scales the built-in defaults to pixels first so that an attribute which is absent falls back
	 * to a density-correct value. For example, at density 2.625, lineWidth 7 becomes 18, because
	 * the compound assignment truncates 18.375.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		// Get Default Values
		float density = context.getResources().getDisplayMetrics().density;
		lineWidth *= density;
		cellRadius *= density;
		cellSize *= density;
		touchSize *= density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConnectPatternView);
		try {
			cellCount = a.getInt(R.styleable.ConnectPatternView_cellCount, cellCount);
			gridColor = a.getColor(R.styleable.ConnectPatternView_gridColor, gridColor);
			cellRadius = (int)a.getDimension(R.styleable.ConnectPatternView_cellRadius, cellRadius);
			cellSize = cellRadius * 2;
			lineColor = a.getColor(R.styleable.ConnectPatternView_lineColor, lineColor);
			errorLineColor = a.getColor(R.styleable.ConnectPatternView_errorLineColor, errorLineColor);
			lineWidth = (int)a.getDimension(R.styleable.ConnectPatternView_lineWidth, lineWidth);
			normalDrawable = a.getDrawable(R.styleable.ConnectPatternView_normalDrawable);
			selectedDrawable = a.getDrawable(R.styleable.ConnectPatternView_selectedDrawable);
			animationMode = a.getInt(R.styleable.ConnectPatternView_animationMode, animationMode);
            errorDrawable = a.getDrawable(R.styleable.ConnectPatternView_errorDrawable);
		} finally {
			a.recycle();
		}
		
		// Chooses which slots are live: 2 gives the top corners, 3 adds the centre, 5 gives the
		// four corners plus the centre, and 9 gives the full grid.
		switch (cellCount) {
		case 2:
			cellIndexes = new int[] { 0, 2 };
			break;
		case 3:
			cellIndexes = new int[] { 0, 2, 4 };
			break;
		case 5:
			cellIndexes = new int[] { 0, 2, 4, 6, 8 };
			break;
		case 9:
			cellIndexes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
			break;
		}

		gridPaint.setColor(gridColor);
		
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gridLeft = getPaddingLeft();
		gridTop = getPaddingTop();
		gridRight = w - getPaddingRight();
		gridBottom = h - getPaddingBottom();
		
		gridCenterX = gridLeft+(gridRight-gridLeft)/2;
		gridCenterY = gridTop+(gridBottom-gridTop)/2;

		// The cell radius follows the view width and replaces any radius from attributes. For
		// example, w = 400 gives 50.52, truncated to 50, so cellSize is 100.
		cellRadius = (int) (w * 12.63 / 100);

		cellSize = cellRadius * 2;
		computeCellRects();
	}

	/**
	 * Places cells in three columns (left edge, centre, right edge) and three rows (top, centre,
	 * bottom) inside the padding. The inner rect for touch testing is derived from each cell
	 * rectangle.
	 */
	private void computeCellRects() {
		cellRects[0] = new RectF(gridLeft, gridTop, gridLeft + cellSize, gridTop + cellSize);
		cellRects[1] = new RectF(gridCenterX - cellRadius, gridTop, gridCenterX + cellRadius, gridTop + cellSize);
		cellRects[2] = new RectF(gridRight - cellSize, gridTop, gridRight, gridTop + cellSize);
		cellRects[3] = new RectF(gridLeft, gridCenterY - cellRadius, gridLeft + cellSize, gridCenterY + cellRadius);
		cellRects[4] = new RectF(gridCenterX - cellRadius, gridCenterY - cellRadius, gridCenterX + cellRadius, gridCenterY + cellRadius);
		cellRects[5] = new RectF(gridRight - cellSize, gridCenterY - cellRadius, gridRight, gridCenterY + cellRadius);
		cellRects[6] = new RectF(gridLeft, gridBottom - cellSize, gridLeft + cellSize, gridBottom);
		cellRects[7] = new RectF(gridCenterX - cellRadius, gridBottom - cellSize, gridCenterX + cellRadius, gridBottom);
		cellRects[8] = new RectF(gridRight - cellSize, gridBottom - cellSize, gridRight, gridBottom);

		for (int i = 0; i < cellRects.length; i++) {
			cellInnerRects[i] = new RectF(cellRects[i].left + cellRects[i].width() * cellInsetRatio, cellRects[i].top + cellRects[i].height()
					* cellInsetRatio, cellRects[i].right - cellRects[i].width() * cellInsetRatio, cellRects[i].bottom - cellRects[i].height()
					* cellInsetRatio);
		}		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Lines are drawn first and cells last, so the cell circles or drawables cover the ends of
		// the lines.
		drawConnectingLines(canvas);
		drawTouchLine(canvas);
		drawCells(canvas);
	}
	
	/**
	 * Draws the rubber-band line from the last picked cell to the finger. touchRect is zeroed on
	 * release, which hides this line.
	 */
	private void drawTouchLine(Canvas canvas) {
		if (touchRect.height()>0 && touchRect.width()>0 && selectedList.size() > 0) {
			selectedCell = selectedList.get(selectedList.size()-1);
			if (selectedCell>-1 && selectedCell<cellRects.length) {
				drawLine(canvas, cellRects[selectedCell], touchRect);
			}
		}
	}

	private void drawConnectingLines(Canvas canvas) {
		for (int i = 0; i < selectedList.size() - 1; i++) {
			drawLine(canvas, cellRects[selectedList.get(i)], cellRects[selectedList.get(i + 1)]);
		}		
	}

	private void drawCells(Canvas canvas) {
		for (int i = 0; i < cellIndexes.length; i++) {
			int index = cellIndexes[i];
			// Plain circles are drawn only when no normal drawable is set. Otherwise the drawable
			// depends on whether the cell is selected and whether errorMode is on.
			if (normalDrawable==null) {
				canvas.drawCircle(cellRects[index].centerX(), cellRects[index].centerY(), cellRadius, gridPaint);
			} else {
				Rect bounds = new Rect();
				cellRects[index].round(bounds);
				
				if (selectedList.contains(index)) {
					if (!errorMode) {
						selectedDrawable.setBounds(bounds);
						selectedDrawable.draw(canvas);
					} else {
					    errorDrawable.setBounds(bounds);
					    errorDrawable.draw(canvas);
                    }
				} else {
					normalDrawable.setBounds(bounds);
					normalDrawable.draw(canvas);
				}
			}
		}
	}

	private void drawLine(Canvas canvas, RectF start, RectF end) {
		canvas.drawLine(start.centerX(), start.centerY(), end.centerX(), end.centerY(), linePaint);
	}

	// Touch Handling
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (!isEnabled()) {
			return false;
		}	
		// Returning false for ACTION_DOWN when the touch misses every cell means Android sends no
		// further events for that gesture, so a pattern must start on a cell.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    setTouchPoint(event);		
			for (int i = 0; i < cellIndexes.length; i++) {
				int index = cellIndexes[i];
				// When RectF.intersect returns true it also shrinks touchRect to the overlap. Each
				// event rebuilds touchRect through setTouchPoint before testing.
				if (touchRect.intersect(cellInnerRects[index])) {
					selectedList.add(index);				
					if (listener != null) {
						listener.onPatternStart();
					}
					handled = true;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
            setTouchPoint(event);
			for (int i = 0; i < cellIndexes.length; i++) {
				int index = cellIndexes[i];
				if (touchRect.intersect(cellInnerRects[index]) && !selectedList.contains(index)) {
					selectedList.add(index);				
				}
			}			
			invalidate();
			handled = true;			
			break;
		case MotionEvent.ACTION_UP:
			// Disabled until the delayed reset runs, so a new pattern cannot start while the
			// result is shown.
			setEnabled(false);

			touchRect.left = 0;
			touchRect.right = 0;
			touchRect.top = 0;
			touchRect.bottom = 0;
			
			// The listener is called before errorMode is checked, so a setError(true) inside
			// onPatternComplete already turns this pattern's lines to the error colour.
			if (listener != null) {
				listener.onPatternComplete(selectedList);
			}

			if (errorMode) {
				linePaint.setColor(errorLineColor);
				invalidate();
			}

			// Clears the selection, the error state and the line colour after animationDuration,
			// and notifies onPatternReset first.
			postDelayed(new Runnable() {
				public void run() {
					setEnabled(true);
					if (listener != null) {
						listener.onPatternReset();
					}
					selectedList.clear();
					errorMode = false;
					linePaint.setColor(lineColor);
					invalidate();					
				}
			}, animationDuration);			
			handled = true;
			break;
		}
		
		return handled;
	}

    private void setTouchPoint(MotionEvent event) {
        // half-size of the touch area: the larger of the line width and a twelfth of the touch size
        int inaccuracies = lineWidth>=touchSize/12?lineWidth:touchSize/12;

        touchRect.top = ((int)event.getY()-inaccuracies);
        touchRect.left = ((int)event.getX()-inaccuracies);
        touchRect.bottom = ((int)event.getY()+inaccuracies);
        touchRect.right = ((int)event.getX()+inaccuracies);
    }

    public void clearPattern() {
		animateClear(0);
	}
	
	/**
	 * Returns at once while disabled, for example during a reset delay or a running animation.
	 */
	public void animateClear(long delay) {
		if (!isEnabled()) {
            return;
        }

		if (getVisibility() == View.GONE) {
			setVisibility(INVISIBLE);
		}

		// Before the first layout there are no cell rects to animate, so the call retries after
		// animationDuration with the same delay.
		if (cellRects[0] == null) {
			postDelayed(new Runnable() {				
				@Override
				public void run() {
					animateClear(delay);
				}
			}, animationDuration);
			return;
		}

		final List<Animator> animators;
		if (animationMode==1) {
			animators = createShowAnimators();
		} else {
			animators = createHideAnimators();
		}
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		// The set's duration applies to every child animator. A duration of zero makes the cells
		// jump straight to their end positions.
		animatorSet.setDuration(animationMode==0? 0 : animationDuration);
		animatorSet.addListener(new AnimatorListener() {				
				@Override
				public void onAnimationStart(Animator animation) {
					setEnabled(false);
					setVisibility(VISIBLE);
					if (listener != null) {
						listener.onAnimationStart2();
					}										
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					setEnabled(true);
					if (listener != null) {
						listener.onAnimationEnd2();
					}										
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
		animatorSet.setStartDelay(delay);
		animatorSet.start();
	}
	
	/**
	 * Each live cell gets two animators that move it from the centre cell's position to its own,
	 * one horizontal and one vertical. The start and end values are read when the animators are
	 * created. Only the vertical listener calls invalidate, and because both animators run
	 * together that redraw also shows the horizontal change.
	 */
	private List<Animator> createShowAnimators() {
		List<Animator> animators = new ArrayList<Animator>();
		
		for (int i = 0; i < cellIndexes.length; i++) {
			int index = cellIndexes[i];
			{
				ValueAnimator animator = ValueAnimator.ofFloat(cellRects[4].left, cellRects[index].left);
				animator.setInterpolator(new OvershootInterpolator());
				final AnimatorUpdateListener listener = new AnimatorUpdateListener() {
					
					RectF cellRect = null;
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float)animation.getAnimatedValue();
						cellRect.left = value;
						cellRect.right = value + cellSize;
					}
					
					// Binds the rectangle to the anonymous listener and returns it, so each
					// animator updates its own cell's RectF.
					public AnimatorUpdateListener setRect(RectF rect) {
						this.cellRect = rect;
						return this;
					}
					
				}.setRect(cellRects[index]);
				animator.addUpdateListener(listener);
				animators.add(animator);
			}
			
			{
				ValueAnimator animator = ValueAnimator.ofFloat(cellRects[4].top, cellRects[index].top);
				animator.setInterpolator(new OvershootInterpolator());
				final AnimatorUpdateListener listener = new AnimatorUpdateListener() {
					
					RectF cellRect = null;
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float)animation.getAnimatedValue();
						cellRect.top = value;
						cellRect.bottom = value + cellSize;
						invalidate();
					}
					
					public AnimatorUpdateListener setRect(RectF rect) {
						this.cellRect = rect;
						return this;
					}
					
				}.setRect(cellRects[index]);
				animator.addUpdateListener(listener);
				animators.add(animator);
			}
		}
		
		return animators;
	}

	private List<Animator> createHideAnimators() {
		List<Animator> animators = new ArrayList<Animator>();
		
		// Uses the screen height when the view has not been measured yet.
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		
		for (int i = 0; i < cellIndexes.length; i++) {
			int index = cellIndexes[i];

			// Remembers the cell's laid-out top as the end value, then moves the rect below the
			// view so the first frame starts off the grid.
			float endPoint = cellRects[index].top;
			cellRects[index].top = height;
			cellRects[index].bottom = cellSize+height;
			
            ValueAnimator animator = ValueAnimator.ofFloat(height, endPoint);
            animator.setInterpolator(new DecelerateInterpolator());
            // Staggers the cells by column. With nine cells, 700 / 9 = 77 ms in long division, so
            // columns 0, 1 and 2 start at 0, 77 and 154 ms.
            animator.setStartDelay(animationDuration / cellIndexes.length * (i % 3));
            final AnimatorUpdateListener listener = new AnimatorUpdateListener() {

                RectF cellRect = null;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    cellRect.top = value;
                    cellRect.bottom = value + cellSize;
                    invalidate();
                }

                public AnimatorUpdateListener setRect(RectF rect) {
                    this.cellRect = rect;
                    return this;
                }

            }.setRect(cellRects[index]);
            animator.addUpdateListener(listener);
            animators.add(animator);
		}
		invalidate();
		
		return animators;
	}
	
	public void setOnConnectPatternListener(PatternListener listener) {
		this.listener = listener;
	}	

	public void setDrawable(Drawable normalDrawable) {
	    this.normalDrawable = normalDrawable;
    }

    public void setDrawableSelect(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public void setDrawableError(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    /**
     * Also updates the paint immediately, so the change shows on the next draw.
     */
    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(color);
    }

    /**
     * Applied only at the next release while errorMode is on.
     */
    public void setLineErrorColor(int color) {
        errorLineColor = color;
    }

    /**
     * Read on release and in drawCells. The delayed reset sets it back to false after each
     * pattern.
     */
    public void setError(boolean error) {
        this.errorMode = error;
    }
	public interface PatternListener {
		public void onPatternStart();
		/**
		 * codes is the view's own selectedList, which the reset runnable clears. A listener that
		 * needs the sequence after onPatternReset must copy it.
		 */
		public void onPatternComplete(ArrayList<Integer> codes);
		public void onPatternReset();
		public void onAnimationStart2();
		public void onAnimationEnd2();		
	}
	
}
