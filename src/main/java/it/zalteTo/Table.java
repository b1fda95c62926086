package it.zalteTo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Draws a bracket of lines for eight slots over four rounds. Each stored code colours in red the
 * lines of one finished round.
 */
public class Table extends View {

	private int width, height;
	private int turn = 0;
	private ArrayList<String> code = new ArrayList<String>();
	private int lineWidth = 0;
	private Paint pnt = new Paint();
	private Paint pnt2 = new Paint();

	/* Constructors are the same, used default by Android */
	public Table(Context context) {
		super(context);
	} // end of Table()

	public Table(Context context, AttributeSet attrs) {
		super(context, attrs);
	} // end of Table() Constructor with Set

	public Table(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} // end of Table() Constructor with Style

	/*
	 * This method set the dimension of the table and of the canvas. Are needed
	 * by the view to store the layout and to evaluate the linewidth
	 */
	void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = this.height;
		params.width = this.width;

		// Example: height 800 gives 800/8/20 = 5 px. Heights under 160 give 0, which the platform
		// draws as a hairline.
		lineWidth = (height / 8) / 20;

	} // end of setDimension method

	/*
	 * This method set the margin between realative layout. Are needed to set
	 * the right side of table canvas
	 */
	void setMargin(int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
	} // end of setMargin() method

	@Override
	public void onDraw(Canvas canvas) {

		pnt.setColor(Color.WHITE);
		pnt.setStrokeWidth(lineWidth);

		pnt2.setColor(Color.RED);
		pnt2.setStrokeWidth(lineWidth);
		int y;

		// draw goalkeeper
		for (int i = 0; i < 8; i++) {
			// Eight rows with their centres at height/16 plus i*height/8.
			y = ((height / 8) * (i)) + (height / 16);
			canvas.drawLine(5, y, width / 5, y, pnt2);

		}

		// draw default lines
		for (int i = 0; i < 4; i++) {
			int y1 = ((height / 8) * (i * 2)) + (height / 16);
			int y2 = ((height / 8) * (i * 2 + 1)) + (height / 16);
			canvas.drawLine(width / 5, y1, width / 5, y2, pnt);

			// Character i*2 of the first code picks the half of each pair drawn red: '1' for the
			// upper half, anything else for the lower. The code must be at least 7 characters
			// long.
			if (turn >= 1) {
				char index = this.code.get(0).charAt(i * 2);
				int y3 = (y1 + y2) / 2;
				if (index == '1') { // RED
					canvas.drawLine(width / 5, y1, width / 5, y3, pnt2);
				} else {
					canvas.drawLine(width / 5, y2, width / 5, y3, pnt2);

				}

			}

		}

		for (int i = 0; i < 4; i++) {
			y = ((height / 4) * (i)) + (height / 8);
			if (turn >= 1) {
				canvas.drawLine((width / 5), y, (width / 5) * 2, y, pnt2);

			} else {
				canvas.drawLine((width / 5), y, (width / 5) * 2, y, pnt);

			}

		}

		for (int i = 0; i < 2; i++) {
			int y1 = ((height / 4) * (i * 2)) + (height / 8);
			int y2 = ((height / 4) * (i * 2 + 1)) + (height / 8);
			canvas.drawLine((width / 5) * 2, y1, (width / 5) * 2, y2, pnt);

			if (turn >= 2) {
				// The second code needs at least 3 characters, read at 0 and 2.
				char index = this.code.get(1).charAt(i * 2);
				int y3 = (y1 + y2) / 2;
				if (index == '1') { // RED
					canvas.drawLine((width / 5) * 2, y1, (width / 5) * 2, y3,
						pnt2);
				} else {
					canvas.drawLine((width / 5) * 2, y2, (width / 5) * 2, y3,
						pnt2);

				}

			}
		}

		for (int i = 0; i < 2; i++) {

			y = ((height / 2) * (i)) + (height / 4);
			// A white line is drawn first and then drawn again in the chosen colour, so the second
			// line is the one that shows.
			canvas.drawLine((width / 5) * 2, y, (width / 5) * 3, y, pnt);
			if (turn >= 2) {

				canvas.drawLine((width / 5) * 2, y, (width / 5) * 3, y, pnt2);
			} else {

				canvas.drawLine((width / 5) * 2, y, (width / 5) * 3, y, pnt);
			}
		}

		int y1 = (height / 4);
		int y2 = (height / 2) + (height / 4);
		canvas.drawLine((width / 5) * 3, y1, (width / 5) * 3, y2, pnt);

		if (turn >= 3) {
			int y3 = (y1 + y2) / 2;
			if (this.code.get(2).charAt(0) == '1') { // RED
				canvas.drawLine((width / 5) * 3, y1, (width / 5) * 3, y3, pnt2);
			} else {
				canvas.drawLine((width / 5) * 3, y3, (width / 5) * 3, y2, pnt2);

			}

		}

		y = (height / 2);
		if (turn >= 3) {

			canvas.drawLine((width / 5) * 3, y, (width / 5) * 4, y, pnt2);
		} else {

			canvas.drawLine((width / 5) * 3, y, (width / 5) * 4, y, pnt);
		}

	} // end of onDraw() method

	/*
	 * This method increases the turn step. It stores the code of the turn and
	 * shows it when needed
	 */
	public void addTurn(String code) {
		// The turn count and the code list grow together, so code.get(turn - 1) is always the
		// latest entry; onDraw reads code entries 0 to 2 once turn reaches 1 to 3.
		this.turn++;
		this.code.add(code);
	}

	/* This method returns the canvas width */
	public int getWidthTable() {
		return this.width;
	}

	/* This method returns the number of turns stored */
	public int getTurn() {
		return this.turn;
	}

	/* This method returns the code stored for the given turn */
	public String getString(int i) {
		return this.code.get(i);
	}

	/* This method returns the canvas width */
	public int myGetWidth() {
		return width;
	}

} // end of Table Class
