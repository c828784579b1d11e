/*
 * Draws a line chart of money values against day labels. It draws a grey grid of horizontal bands
 * and one vertical line per day, with a label under each column, then red segments joining the
 * points and a circle with the value at the last point. Callers fill the lists and max through the
 * setters, and onDraw paints from them. moneyList needs at least as many entries as dayList, and
 * max sets the vertical scale.
 */
package com.fenvanor.redpacket.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenvanor.redpacket.utils.ScreenAdapterUtil;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class MyChartView extends View {
	private Mstyle mstyle = Mstyle.Line;
	
	public static final int RECT_SIZE = 10;
	
	public enum Mstyle {
		Line, Curve
	}

	private int marginTop = ScreenAdapterUtil.dip2px(20);
	private int marginBottom = ScreenAdapterUtil.dip2px(20);
	private int marginLeft = ScreenAdapterUtil.dip2px(30);
	private int marginRight = ScreenAdapterUtil.dip2px(30);
	private ArrayList<Double> moneyList;
	private ArrayList<String> dayList;
	double max = 0;
	/**
	 * Screen positions of the data points, rebuilt on each draw; lastIndex marks the final one,
	 * which drawLines and the end marker use.
	 */
	Point[] points = new Point[100];
	int lastIndex = 0;
	/**
	 * Number of equal bands between the horizontal grid lines, so onDraw draws xDivider + 1 lines.
	 */
	int xDivider = 5;
	Context context;

	public MyChartView(Context ct) {
		super(ct);
		moneyList = new ArrayList<Double>(7);
		dayList = new ArrayList<String>(7);
		context = ct;
	}

	public MyChartView(Context ct, AttributeSet attrs) {
		super(ct, attrs);
		context = ct;
		moneyList = new ArrayList<Double>(7);
		dayList = new ArrayList<String>(7);
	}

	public MyChartView(Context ct, AttributeSet attrs, int defStyle) {
		super(ct, attrs, defStyle);
		context = ct;
		moneyList = new ArrayList<Double>(7);
		dayList = new ArrayList<String>(7);
	}

	public ArrayList<Double> getMoneyList() {
		return moneyList;
	}

	public void setMoneyList(ArrayList<Double> moneyList) {
		this.moneyList = moneyList;
	}

	public ArrayList<String> getDayList() {
		return dayList;
	}

	public void setDayList(ArrayList<String> dayList) {
		this.dayList = dayList;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn, not even the grid, while there are no day labels.
		if (dayList.size() <= 0) {
			return;
		}
		int totalHeight = getHeight();
		int realHeight = totalHeight - marginTop - marginBottom;
		int realHeightCell = realHeight / xDivider;
		int totalWidth = getWidth();
		int realWidth = totalWidth - marginLeft - marginRight;
		// Columns are spread so the first and last day sit on the two margins; 340 pixels and 7
		// days give 340 / 6 = 56 per column. Math.max keeps a single day from dividing by zero.
		int realWidthCell = realWidth / Math.max(1, dayList.size() - 1);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		lastIndex = dayList.size() - 1;

		for (int i = 0; i <= xDivider; i++) {
			canvas.drawLine(marginLeft, marginTop + realHeightCell * i,
					marginLeft + realWidth,
					marginTop + realHeightCell * i, paint);
		}

		for (int i = 0; i < dayList.size(); i++) {
			canvas.drawLine(marginLeft + realWidthCell * i,
					marginTop, marginLeft + realWidthCell * i, marginTop
							+ realHeight, paint);
			drawText(dayList.get(i), marginLeft + realWidthCell * i,
					totalHeight - marginBottom / 2, canvas);
		}
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);

		// y is measured up from the bottom margin and scaled by max + 1, so a zero max still
		// divides safely. With height 200, margins of 20 pixels, value 5 and max 9, y = 200 - 5 *
		// 160 / 10 - 20 = 100.
		for (int i = 0; i < dayList.size(); i++) {
			points[i] = new Point(
					realWidthCell * i + marginLeft,
					(int) (totalHeight - (moneyList.get(i) * realHeight)
							/ (max + 1.0) - marginBottom));
		}
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);

		drawLines(points, canvas, paint);
		 // Marks the final point with a filled circle of radius RECT_SIZE and writes the last
		 // money value 20 pixels above it.
		 canvas.drawCircle(points[lastIndex].x, points[lastIndex].y, RECT_SIZE,
		 paint);

		drawText(moneyList.get(moneyList.size()-1)+"", points[lastIndex].x, points[lastIndex].y-20, canvas);
	}

	private void drawLines(Point[] point, Canvas canvas, Paint paint) {
		Point pointA = new Point();
		Point pointB = new Point();
		for (int i = 0; i < lastIndex; i++) {
			pointA = point[i];
			pointB = point[i + 1];
			canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paint);
		}
	}

	/**
	 * Joins consecutive points with cubic curves whose two control points share the horizontal
	 * midpoint. The first control point sits at the start's height and the second at the end's, so
	 * each segment leaves and arrives level.
	 */
	private void drawscrollline(Point[] ps, Canvas canvas, Paint paint) {
		Point startp = new Point(); // 曲线的起点
		Point endp = new Point(); // 曲线的终点
		for (int i = 0; i < ps.length - 1; i++) {
			startp = ps[i];
			endp = ps[i + 1];
			int midX = (startp.x + endp.x) / 2;
			Point control1 = new Point();
			Point control2 = new Point();
			control1.y = startp.y;
			control1.x = midX;
			control2.y = endp.y;
			control2.x = midX;

			Path path = new Path();
			path.moveTo(startp.x, startp.y);
			path.cubicTo(control1.x, control1.y, control2.x, control2.y, endp.x, endp.y);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Draws text centred horizontally on x, with y as the baseline, in grey at 10dp.
	 */
	private void drawText(String text, int x, int y, Canvas canvas) {

		Paint p = new Paint();
		p.setColor(0xff949494);
		p.setTextSize(ScreenAdapterUtil.dip2px(10));
		Typeface font = Typeface.create("宋体", Typeface.ITALIC);
		p.setTypeface(font);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, y, p);

	}

	public void setbg(int color) {
		this.setBackgroundColor(color);
	}

	public Mstyle getMstyle() {
		return mstyle;
	}

	public void setMstyle(Mstyle mstyle) {
		this.mstyle = mstyle;
	}

}
