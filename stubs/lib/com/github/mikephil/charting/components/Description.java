// Stand-in for MPAndroidChart 3.1: the chart's description text (none is set by the app).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
