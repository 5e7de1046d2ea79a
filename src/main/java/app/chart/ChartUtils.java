package app.chart;

import android.graphics.Color;

public abstract class ChartUtils {

    public static final int[] MAGNITUDES = {1, 10, 100, 1000, 10000, 100000, 1000000};

    public static final int GRID_COLOR_LIGHT = Color.parseColor("#DFDFDF");
    public static final int GRID_COLOR = Color.parseColor("#DDDDDD");

    public static final int BLUE = Color.parseColor("#33B5E5");
    public static final int PURPLE = Color.parseColor("#AA66CC");
    public static final int GREEN = Color.parseColor("#99CC00");
    public static final int ORANGE = Color.parseColor("#FFBB33");
    public static final int RED = Color.parseColor("#FF4444");

    public static final int[] PALETTE = {BLUE, PURPLE, GREEN, ORANGE, RED};

    /**
     * Computes label step, label positions and decimals number to display suitable labels for
     * given data range on an axis with specified maximal number of labels.
     * <p>
     * Notes:
     * <ol>
     * <li> Suitable labels mean "nice looking". For example label step could be 1, 20, 50, 500...
     * but what label step exactly should be is computed here.
     * <li> labelCount is best effort value - it's ok if this method returns less labels.
     * </ol>
     *
     * @param min        minimum data value of the range
     * @param max        maximum data value of the range
     * @param labelCount maximum number of ticks required on the axis
     */
    public static void computeTicks(float min, float max, int labelCount, AxisTicks outTicks) {
        double range = max - min;

        if (labelCount == 0 || range <= 0) {
            outTicks.ticks = new float[0];
            outTicks.tickCount = 0;
            return;
        }

        // Find computed step - 1, 20, 50, 100, 1000 or something else.
        double step = roundToSignificant(range / labelCount);
        double magnitudeGuess = Math.pow(10, (int) Math.log10(step));

        // If the step's leading digit is above 5, use the next power of ten instead.
        int magnitudeMultiplier = (int) (step / magnitudeGuess);
        if (magnitudeMultiplier > 5) {
            step = Math.floor(10 * magnitudeGuess);
        }

        // Compute labels.
        double val = min;

        // Align the first and last tick to multiples of the step.
        val = Math.ceil(val / step) * step;
        double lastTick = nextUp(Math.floor(max / step) * step);

        int count = 0;
        for (double position = val; position <= lastTick; position += step) {
            count++;
        }
        outTicks.tickCount = count;

        if (outTicks.ticks.length < count) {
            outTicks.ticks = new float[count];
        }

        for (int i = 0; i < count; i++) {
            outTicks.ticks[i] = (float) val;
            val += step;
        }

        // Compute number of decimals to be displayed on axis.
        if (step < 1) {
            outTicks.decimalPlaces = (int) Math.ceil(-Math.log10(step));
        } else {
            outTicks.decimalPlaces = 0;
        }
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        int alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(hsv[1] * 1.1f, 1f);
        hsv[2] *= 0.9f;
        int darkerColor = Color.HSVToColor(hsv);
        return Color.argb(alpha, Color.red(darkerColor), Color.green(darkerColor), Color.blue(darkerColor));
    }

    public static int writeDecimal(char[] chars, float val, int labelIdx, int decimals, char point) {
        if (decimals >= MAGNITUDES.length) {
            chars[labelIdx - 1] = '.';
            return 1;
        }
        if (val == 0) {
            chars[labelIdx - 1] = '0';
            return 1;
        }

        boolean isNegative;
        if (val < 0) {
            isNegative = true;
            val = -val;
        } else {
            isNegative = false;
        }
        decimals = (decimals > MAGNITUDES.length) ? MAGNITUDES.length - 1 : decimals;
        long number = Math.round(val * MAGNITUDES[decimals]);

        int idx = labelIdx - 1;
        int chrCount = 0;
        while (number != 0 || chrCount < (decimals + 1)) {
            int digit = (int) (number % 10);
            number = number / 10;
            chars[idx--] = (char) (digit + '0');
            chrCount++;

            if (chrCount == decimals) {
                chars[idx--] = point;
                chrCount++;
            }
        }
        if (isNegative) {
            chars[idx--] = '-';
            chrCount++;
        }
        return chrCount;
    }

    public static double nextUp(double d) {
        if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY)
            return d;
        else {
            d += 0.0d;
            return Double.longBitsToDouble(Double.doubleToRawLongBits(d) +
                                                   ((d >= 0.0d) ? +1L : -1L));
        }
    }

    /**
     * Rounds a number to one significant digit.
     */
    public static float roundToSignificant(double value) {
        double magnitude = value < 0 ? -value : value;
        float significantPos = 1 - (int) (float) Math.ceil((float) Math.log10(magnitude));
        float m = (float) Math.pow(10, significantPos);
        return (float) Math.round(value * m) / m;
    }

    public static int scaleOrUnit(float density, int value) {
        if (value == 0) {
            return 1;
        }
        return (int) (value * density + 0.5f);
    }

    public static int scaleRounded(float density, int value) {
        return (int) (value * density + 0.5f);
    }
}
