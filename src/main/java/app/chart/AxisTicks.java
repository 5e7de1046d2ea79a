package app.chart;

/**
 * Class represents an axis tick info.
 */
public class AxisTicks {
    public float[] ticks;
    public int tickCount;
    public int decimalPlaces;

    public AxisTicks() {
        ticks = new float[0];
    }
}
