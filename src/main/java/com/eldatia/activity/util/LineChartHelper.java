/*
 * Styles an MPAndroidChart LineChart and feeds it one line whose color gradient shows how far the
 * data strays from a normal value. After construction, setRange must come before initChart because
 * styleAxes reads the bounds, and initChart must come before any data call because it creates
 * dataSet. setIntData and setFloatData replace all points, using each value's index as x.
 * computeColor returns the gradient end color and, as a side effect, sets direction, which the
 * data setters then pass to the data set.
 */
package com.eldatia.activity.util;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.List;

public class LineChartHelper {

	/**
	 * maxValue and minValue persist across setIntData calls, so they only widen. Example: [60, 80]
	 * gives 60..80; a later [90] gives 60..90.
	 */
	private int maxValue = 0;
	private int minValue = 100;
	private LineChart chart;
	private LineData lineData; // line数据管理类
	ArrayList<Entry> entries; // 存取点数据的集合
	private LineDataSet dataSet; // 存取线数据的集合
	/**
	 * Written only by computeColor; it must run before the setters read this value.
	 */
	private float direction; // 折线段的颜色方向递变，1是红到绿，-1反之
	private int chartType;  // 体温1，心跳2，脑电3

	private XAxis xAxis;
	
	/**
	 * A bound of 0 means "no fixed bound": styleAxes resets that side to automatic.
	 */
	private float yMin, yMax;  // Y轴的范围

	public LineChartHelper(LineChart lineChart, int type) {
		chart = lineChart;
		lineData = new LineData();
		chartType = type;
	}

	/**
	 * init the LineChart
	 */
	public void initChart() {
		// Order matters: setupDataSet comes last because it attaches the data set to the chart
		// after the axes are configured.
		styleChart();
		styleAxes();
		styleLegend();
		setupDataSet();
	}

	public void setRange(float min, float max) {
		yMin = min;
		yMax = max;
	}

	/**
	 * set the plotType of the line Chart
	 */
	private void styleChart() {
		chart.getDescription().setEnabled(false);
		chart.setTouchEnabled(false); // 设置是否可以触摸
		// 是否可以缩放
		chart.setPinchZoom(false);
		chart.setScaleXEnabled(false);
		chart.setScaleYEnabled(false);
		// chart的背景颜色
		chart.setDrawGridBackground(false);
		chart.setBackgroundColor(0xFF143360);
		// chart边框线
		chart.setDrawBorders(true);
		chart.setBorderWidth(1f);
		int color = 0xFF28495D;
		chart.setBorderColor(color);
	}

	/**
	 * set the xAxis and yAxis
	 */
	private void styleAxes() {
		// X轴
		xAxis = chart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineWidth(1f);
		xAxis.setTextSize(8f);
		xAxis.setGranularity(1f);
		xAxis.setTextColor(0xFF98BFD8);
		xAxis.setDrawAxisLine(false);
		// 设置轴的位置
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setDrawLabels(false);
		// Y轴
		YAxis leftAxis = chart.getAxisLeft(); // 获取左侧轴只有Y轴
		leftAxis.setTextColor(0xFF98BFD8);
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(0.5f);
		leftAxis.setDrawAxisLine(false);
		// 边线
		leftAxis.setAxisLineColor(0xFF98BFD8);
		leftAxis.setGridColor(0xFF28495D);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setLabelCount(8, true);
		leftAxis.setTextSize(8f);

		if (yMin != 0) {
			leftAxis.setAxisMinimum(yMin);  // 设置Y轴的最小值
		}else {
			leftAxis.resetAxisMinimum();
		}
		if (yMax != 0) {
			leftAxis.setAxisMaximum(yMax);  // 设置Y轴的最大值
		}else {
			leftAxis.resetAxisMaximum();
		}
		// 不显示右侧Y轴
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	private void styleLegend() {
		chart.getLegend().setEnabled(false);
	}

	private void setupDataSet() {
		// Starts with no entries and an empty label; the data setters fill it later.
		dataSet = new LineDataSet(null, ""); // 初始线的集合
		dataSet.setDrawCircles(false);
		dataSet.setLineWidth(1f); // 折线宽度
		dataSet.setChartType(chartType);
		dataSet.setCircleRadius(0f);
		dataSet.setDrawValues(false);
		lineData.addDataSet(dataSet);
		chart.setData(lineData);
	}

	public void setIntData(List<Integer> data) {
		entries = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) { // 转换增加点数据
			maxValue = maxValue > data.get(i) ? maxValue : data.get(i);
			minValue = minValue > data.get(i) ? data.get(i) : minValue;
			entries.add(new Entry(i, data.get(i)));
		}
		
		dataSet.setValues(entries); // 填充线和点的数据

		// 心跳仪，判断在不正常范围范围内变色逻辑
		if (chartType == 2) {
			int value = computeColor(2, dataSet.getYMin(), dataSet.getYMax(),
					70, 16); // 颜色处理
			// Heart data pads the axis by 3 around the tracked extremes, except that a minimum of
			// 0 stays at 0. Example: 62..88 gives an axis of 59..91.
			chart.getAxisLeft().setAxisMinimum(minValue == 0 ? 0f:(float)minValue-3);	
			chart.getAxisLeft().setAxisMaximum(maxValue+3); // 判断最大值 使得y周自适应
			dataSet.setColorDirection(direction);// 设置点变色
			// Direction 1 runs from red to the computed color, -1 the reverse, and any value in
			// between runs from the computed color to green.
			if (direction == 1) {
				dataSet.setGradientColor(0xffff0000, value);
			} else if (direction == -1) {
				dataSet.setGradientColor(value, 0xffff0000);
			} else {
				dataSet.setGradientColor(value, 0xff00ff00);
			}
		}
		
		// For type 3 the floor follows the tracked minimum, the ceiling is fixed at 100 and the
		// gradient is always yellow to red.
		if (chartType == 3) {
			chart.getAxisLeft().setAxisMinimum((float)minValue);
			chart.getAxisLeft().setAxisMaximum(100f);
			dataSet.setGradientColor(0xFFEFE30B, 0xFFDD0000);
		}
		lineData.notifyDataChanged();
		chart.notifyDataSetChanged();
		chart.invalidate();
	}

	/**
	 * Unlike setIntData, this method leaves minValue and maxValue untouched and keeps the axis
	 * bounds set at init.
	 */
	public void setFloatData(List<Float> data) {
		entries = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) { // 转换增加点数据
			entries.add(new Entry(i, data.get(i)));
		}

		dataSet.setValues(entries); // 填充线和点的数据

		// 体温仪变色逻辑
		if (chartType == 1) {
			// Temperature uses a median of 35.5 with an allowed deviation of 0.3.
			int value = computeColor(1, dataSet.getYMin(), dataSet.getYMax(),
					35.5f, (float) 0.3);
			dataSet.setColorDirection(direction);// 设置点变色
			if (direction == 1) {
				dataSet.setGradientColor(0xffff0000, value);
			} else if (direction == -1) {
				dataSet.setGradientColor(value, 0xffff0000);
			} else {
				dataSet.setGradientColor(value, 0xff00ff00);
			}
		}

		dataSet.notifyDataSetChanged();
		lineData.notifyDataChanged();
		chart.notifyDataSetChanged();
		chart.invalidate();

	}

	/**
	 * color map
	 * @param type 体温1，心跳2，脑电3
	 * @param minValue 数据的最小值
	 * @param maxValue 数据的最大值
	 * @param median 中值
	 * @param radian 偏离中值的允许范围
	 * @return 颜色值
	 */
	private int computeColor(int type, float minValue, float maxValue, float median, float radian) {
		// The color goes from green through yellow to red as the deviation val grows from 0 to
		// radian, and is red once val exceeds radian. It is packed as opaque alpha, r<<16 and
		// g<<8.
		float val = 0;
		int r = 0xff;
		int g = 0;
		/*
		 *  数据范围包含中值，且体温最小值不低于27、心跳最大值不超过135时，
		 *  方向为中值在范围中的位置；否则方向为1或-1
		 */
		if (!(minValue > median) && !(maxValue < median)
				&& (type != 1 || !(minValue < 27))
				&& (type != 2 || !(maxValue > 135))) {
			// direction is the share of the range above the median. Example (heart, 62..78): 8/16
			// = 0.5, which is not above 0.5, so val = |62-70| = 8, which is not above 8, so r =
			// 8*2*255/16 = 255 and g = 255, giving yellow 0xFFFFFF00.
			direction = (maxValue - median) / (maxValue - minValue);
			val = Math.abs((direction > 0.5 ? maxValue : minValue) - median);
			if (val > radian) {
				return 0xffff0000;
			}

			// 判断val是否是大于range的一半，小于为绿到黄，大于为黄到红
			if (val > radian / 2) {
				// Example: val 12 with radian 16 gives g = 4*2*255/16 = 127 and r stays 255, an
				// orange.
				g = (int) ((radian - val) * 2 * 255 / radian);
			} else {
				r = (int) (val * 2 * 255 / radian);
				g = 0xff;
			}
			// 黑不透明，红，绿
			return g << 8 | (r << 16 | 0xff000000);
		}

		// Reached when the median lies outside the data range, or when temperature falls below 27
		// or heart rate rises above 135. For types 1 and 2 the direction is then overridden and
		// radian is widened to 4 or 40.
		if (minValue > median) { // 如果最小值大于中值，方向为1
			direction = 1;
		} else {
			direction = -1;
		}

		if (type == 1) { // 体温
			if (minValue < 27) {
				direction = -1;
			} else {
				direction = 1;
			}
			radian = 4;
		} else if (type == 2) { // 心跳
			if (maxValue > 135) {
				direction = 1;
			} else {
				direction = -1;
			}
			radian = 40;
		}

		// Example (temperature 36..37, median 35.5, above the median): direction 1, val = 0.5,
		// which is not above 2, so r = 0.5*2*255/4 = 63 and g = 255, giving 0xFF3FFF00.
		if (direction > 0) {
			val = Math.abs(minValue - median);
		} else {
			val = Math.abs(median - maxValue);
		}

		if (val > radian) {
			return 0xffff0000;
		}

		// 判断val是否是大于range的一半，小于为绿到黄，大于为黄到红
		if (val > radian / 2) {
			g = (int) ((radian - val) * 2 * 255 / radian);
		} else {
			r = (int) (val * 2 * 255 / radian);
			g = 0xff;
		}
		// 黑不透明，红，绿
		return g << 8 | (r << 16 | 0xff000000);
	}
}
