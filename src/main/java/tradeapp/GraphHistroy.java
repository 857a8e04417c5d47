/*
 * Draws a price-history chart in a Swing panel: a price plot (OHLC bars or candles) on top, a
 * volume band below it, an indicator band (MACD or RSI) at the bottom, and straight lines the user
 * drags out with the mouse. setData turns a flat string array into rows of date, high, low, open,
 * close and volume, and records the volume extremes. paint recomputes every band edge from the
 * current panel size, draws frames and grids, then calls the price drawer, which fills
 * barPositions with each row's pixel x and high/low y. drawVolume, drawMacd and drawRsi take their
 * x coordinates from barPositions, so they rely on the price drawer having run earlier in the same
 * paint. The two mouse listener classes share dragStart, dragEnd and lines with the panel to build
 * and store the user's lines.
 */
package tradeapp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * chartStyle 1 draws bars and 2 draws candles, each followed by volume; any other value draws
 * neither prices nor volume. indicator is matched case-insensitively against "MACD" and "RSI", and
 * any other text leaves the indicator band empty.
 */
public class GraphHistroy extends JPanel
{
    private BorderLayout layout = new BorderLayout();
    /**
     * Maps an Integer key to a two-element Point array (start, end). Keys come from the table size
     * at insertion, so they run 0, 1, 2 and so on until clear() empties the table.
     */
    public Hashtable lines = new Hashtable();
    int offset = 0;
    int chartStyle = 1;
    String indicator = "MACD";
    private int height;
    private int width;
    private String symbol;
    private String startDate;
    private String endDate;
    private float maxPrice;
    private float minPrice;
    private long maxVolume = 0;
    /**
     * Starts above any expected volume so the first row's volume replaces it; setData resets it to
     * the same value for each new data set.
     */
    private long minVolume = 10000000000l;
    private int plotLeft;
    private int plotTop;
    private int plotRight;
    private int plotBottom;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int volumeTop;
    private int indicatorRight;
    private int indicatorTop;
    private int indicatorPlotTop;
    private int indicatorBottom;
    /**
     * Set on mouse press and cleared on release; dragEnd is set only while dragging, so both being
     * non-null means a line is being previewed.
     */
    Point dragStart;
    Point dragEnd;
    /**
     * Each row holds six strings: date, high, low, open, close, volume. They are parsed again with
     * Float or Long on every paint.
     */
    String[][] rows; // Prices and volume data.
    /**
     * One entry per row: x, high y, x, low y, in pixels, truncated to whole numbers. Written by
     * drawBars or drawCandles during paint and read by the volume and indicator drawers.
     */
    float[][] barPositions;
    private Color backgroundColor;
    private Color lineColor;
    private int fontSize;
    private Color barColor;
    private Color titleColor;
    private DecimalFormat priceFormat;
    /**
     * Pixel height of one of the five price grid steps, recomputed on each paint.
     */
    private int priceGridStep;
    private int volumeGridStep;

    public GraphHistroy(Color backgroundColor, Color lineColor,
                        int fontSize, Color titleColor, Color barColor)
    {
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.fontSize = fontSize;
        this.barColor = barColor;
        this.titleColor = titleColor;

        try
        {
            // US symbols make the decimal separator a dot, which drawMacd needs because it parses
            // this format's output back with Float.
            priceFormat = new DecimalFormat("#####.##", new DecimalFormatSymbols(Locale.US));
            this.addMouseListener(new GraphHistroyMouseListener(this));
            this.addMouseMotionListener(new GraphHistroyMouseMotionListener(this));
            // With both limits at 2, every price label shows exactly two decimals, so 9.5 prints
            // as 9.50.
            priceFormat.setMaximumFractionDigits(2);
            priceFormat.setMinimumFractionDigits(2);
            this.setLayout(layout);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Expects symbol, start date, end date, maximum price and minimum price, then six fields per
     * row. Numeric fields must parse, or Float and Long throw NumberFormatException.
     */
    public final void setData(String[] rawData)
    {
        this.symbol = rawData[0];
        this.startDate = rawData[1];
        this.endDate = rawData[2];

        // Reset so the extremes describe only this data set and not a previous one.
        this.maxVolume = 0;
        this.minVolume = 10000000000l;

        // Widens the range to whole numbers around the given extremes: a maximum of 10.3 truncates
        // to 10 and becomes 11, and a minimum of 7.01 truncates to 7 and becomes 6.
        this.maxPrice = new Float(rawData[3]).intValue() + 1;
        this.minPrice = new Float(rawData[4]).intValue() - 1;

        // Integer division drops an incomplete trailing group: 5 header fields plus 20 more give
        // (25 - 5) / 6 = 3 rows, and the last two fields are ignored.
        int length = (rawData.length - 5) / 6;
        this.rows = new String[length][6];

        for (int i = 0; i < rows.length; i++)
        {
            // Row i starts at index 6i + 5, so row 0 reads indices 5 to 10 and row 1 reads 11 to
            // 16.
            rows[i][0] = rawData[(i + 1) * 6 - 1]; // Dates
            rows[i][1] = rawData[(i + 1) * 6]; // High Price.
            rows[i][2] = rawData[(i + 1) * 6 + 1];  // Low Price.
            rows[i][3] = rawData[(i + 1) * 6 + 2];  // Open Price.
            rows[i][4] = rawData[(i + 1) * 6 + 3];  // Close Price.
            rows[i][5] = rawData[(i + 1) * 6 + 4]; // Volume

            long volume = new Long(rows[i][5]).longValue();
            // Remember the maximum volume

            if (volume > maxVolume) maxVolume = volume;

            // Remember the minimum volume.

            if (volume < minVolume) minVolume = volume;
        }
        // Sized for the new rows but left at zero; the next paint fills it through the price
        // drawer.
        barPositions = new float[length][4];
        this.repaint();
    }

    /**
     * Removes the data and the user's lines; every drawing method returns early once rows is null,
     * so only frames and grids are painted.
     */
    public final void clear()
    {
        lines.clear();
        dragStart = null;
        dragEnd = null;
        rows = null;
        this.repaint();
    }

    /**
     * Draws three volume labels to the left of the band and one 5-pixel-wide bar per row, rising
     * from the bottom edge of the volume band.
     */
    private void drawVolume(Graphics g)
    {
        g.setColor(lineColor);

        if (rows == null) return;

        // Labels sit at the maximum, two thirds and one third of it: a maximum of 7,983,000 gives
        // a step of 2,661,000 and labels 7,983,000, 5,322,000 and 2,661,000.
        long adjust = maxVolume / 3;

        // The x position backs off from the left margin by an estimated text width, the digit
        // count of the raw number times fontSize / 1.8, plus 10 pixels.
        g.drawString(Vtrade.numberFormat.format(maxVolume),leftMargin-(int)(String.valueOf(maxVolume).length()*fontSize/1.8f)-10,volumeTop);

        g.drawString(Vtrade.numberFormat.format(maxVolume - adjust),
                     leftMargin-(int)(String.valueOf(maxVolume - adjust).length()*fontSize/1.8f)-10,volumeTop+ volumeGridStep);
        g.drawString(Vtrade.numberFormat.format(maxVolume - (adjust << 1)),
                     leftMargin - (int)(String.valueOf(maxVolume - (adjust << 1)).length()*fontSize/1.8f)-10,volumeTop + (volumeGridStep << 1));

        g.setColor(new Color(0, 0, 255));

        if (rows.length > 0)
        {
            for (int i = 0; i < rows.length; i++)
            {
                // Bar height is the band height scaled by volume / maxVolume. With maxVolume
                // 8,000,000, a volume of 2,000,000 and a 60-pixel band, volumeRatio is 4 and the
                // bar is 15 pixels tall. A zero volume gives an infinite ratio and therefore a
                // zero-height bar.
                float volumeRatio = maxVolume / new Float(rows[i][5]).floatValue();
                float y = (indicatorTop - (indicatorTop - volumeTop) / volumeRatio);
                // Relies on barPositions from the price drawer that paint runs just before this
                // method.
                int x = (int) barPositions[i][0];

                // Bar runs from y down to indicatorTop, the bottom edge of the volume band.
                g.fill3DRect(x, (int) y, 5, (int) (indicatorTop - y), false);
            }
        }
    }

    /**
     * Computes a MACD-style line from closing prices with simple moving averages, a 9-value
     * average of that line, and their difference drawn as vertical bars around a zero line.
     */
    private void drawMacd(Graphics g)
    {
        float emas26 = 0.0f;
        float emas12 = 0.0f;
        float emas9 = 0.0f;

        if (rows == null) return;

        // Making sure the data set is big enough for calculations.

        if (rows.length < 35) return;

        // Value i uses closes i through i+25, so it lines up with row i+25: 60 rows give 35
        // values, the first at row 25.
        int macdLength = (rows.length - 25);
        float[] macd = new float[macdLength];
        float maxMacd = 0.0f;
        float minMacd = 0.0f;

        // Calculate the MACD.

        for (int i = 0; i < macd.length; i++)
        {
            // 26-day sum
            for (int k = i; k < (i + 26); k++)
            {
                emas26 = emas26 + new Float(rows[k][4]).floatValue();
            }

            // 12-day sum
            for (int m = (i + 14); m < (i + 26); m++)
            {
                emas12 = emas12 + new Float(rows[m][4]).floatValue();
            }

            // Round to two decimal places.

            macd[i] = new Float(priceFormat.format((emas12 / 12) - (emas26 / 26))).floatValue();
            // The sums are reset here because they are declared outside the loop and reused for
            // each window.
            emas26 = 0.0f;
            emas12 = 0.0f;
        }

        // Finding the maximum and minimum values.

        for (int l = 0; l < macd.length; l++)
        {
            // Keeps the range symmetric around zero at the largest magnitude seen: values 0.3 then
            // -0.5 give plus and minus 0.3, then plus and minus 0.5.
            if (macd[l] > maxMacd)
            {
                maxMacd = macd[l];
                minMacd = -1 * maxMacd;
            }
            else if (macd[l] < minMacd)
            {
                minMacd = macd[l];
                maxMacd = -1 * minMacd;
            }
        }

        // Calculating the 9-day average of the MACD.

        float[] exps9 = new float[macd.length - 8];

        if (macd.length >= 9)
        {
            exps9 = new float[macd.length - 8];

            for (int p = 0; p < exps9.length; p++)
            {
                // exps9[p] averages macd[p] to macd[p+8], so it lines up with macd[p+8] and row
                // p+33.
                for (int q = p; q < p + 9; q++)
                {
                    emas9 = emas9 + new Float(macd[q]).floatValue();
                }

                // Round to two decimal places.

                exps9[p] = new Float(priceFormat.format((emas9 / 9))).floatValue();
                emas9 = 0.0f;
            }

            // Finding the maximum and minimum values.

            for (int r = 0; r < exps9.length; r++)
            {
                // The averages can widen the symmetric range just as the MACD values did.
                if (exps9[r] > maxMacd)
                {
                    maxMacd = exps9[r];
                    minMacd = -1 * maxMacd;
                }
                else if (exps9[r] < minMacd)
                {
                    minMacd = exps9[r];
                    maxMacd = -1 * minMacd;
                }
            }
        }

        // Pushes the range outward to whole numbers; the int cast truncates toward zero, so plus
        // and minus 0.5 become plus and minus 1.
        maxMacd = (int) (maxMacd + 1.0f);
        minMacd = (int) (minMacd - 1.0f);

        int macdHeight = indicatorBottom - indicatorPlotTop;
        // Half the band height, rounded down when the height is odd: 60 and 61 both give 30.
        int middleGridStep = (macdHeight - macdHeight % 2) / 2;

        g.setColor(lineColor);
        // Labels the top, middle and bottom of the band with the maximum, zero and minimum.
        g.drawString((new Float(maxMacd)).toString(), this.rightMargin + 5, this.indicatorPlotTop + 10);
        g.drawString("0", this.rightMargin + 5, this.indicatorPlotTop + 5 + middleGridStep);
        g.drawString((new Float(minMacd)).toString(), this.rightMargin + 5, this.indicatorPlotTop + middleGridStep * 2);

        // Draw the MACD line.

        g.setColor(new Color(0, 0, 255));

        // Holds the unscaled value of the last point drawn.
        float y = 0.0f;
        float lasty = 0.0f;

        if (macd.length > 0)
        {
            // Maps a value v to indicatorPlotTop + height * (max - v) / (max - min). With range
            // plus and minus 1 and a 60-pixel band, 0.5 gives 60 / (2 / 0.5) = 15 pixels below the
            // top. At v = max the division yields infinity and the offset is 0.
            lasty = this.indicatorPlotTop + macdHeight / ((maxMacd - minMacd) / (maxMacd - macd[0]));

            for (int i = 1; i < macd.length; i++)
            {
                y = maxMacd - macd[i];
                float nexty = this.indicatorPlotTop + macdHeight / ((maxMacd - minMacd) / y);

                // macd[i] belongs to row i+25, so each segment joins the x of rows i+24 and i+25.
                g.drawLine((int) barPositions[i + 25 - 1][0], (int) lasty,
                           (int) barPositions[i + 25][0], (int) nexty);
                lasty = nexty;
            }

            // The label shows the latest MACD value.
            g.drawString("MACD(" + "26" + ", " + (26 - 14) + ") :   "
                         + macd[macd.length - 1], this.leftMargin + 5, this.indicatorPlotTop - 2);
        }

        // Draw the 9-day average line.
        g.setColor(new Color(255, 100, 243));

        if (exps9.length > 0)
        {
            lasty = this.indicatorPlotTop + macdHeight / ((maxMacd - minMacd) / (maxMacd - exps9[0]));

            for (int i = 1; i < exps9.length; i++)
            {
                y = maxMacd - exps9[i];
                float nexty = this.indicatorPlotTop + macdHeight / ((maxMacd - minMacd) / y);

                // exps9[i] belongs to row i+33, so segments join rows i+32 and i+33.
                g.drawLine((int) barPositions[i + 25 + 8 - 1][0], (int) lasty,
                           (int) barPositions[i + 25 + 8][0], (int) nexty);
                lasty = nexty;
            }

            g.drawString("EXP (9" + ") :   "
                         + exps9[exps9.length - 1], this.leftMargin + 155, this.indicatorPlotTop - 2);
        }

        // Draw the Divergence.

        g.setColor(new Color(0, 128, 0));

        if (exps9.length > 0)
        {
            for (int i = 1; i < exps9.length; i++)
            {
                // Both values belong to row i+33. A positive difference maps below the zero line
                // and a negative one above it. Index 0 is skipped.
                y = exps9[i] - macd[i + 8];
                float nexty = this.indicatorPlotTop + middleGridStep + (macdHeight / ((maxMacd - minMacd) / y));

                g.drawLine((int) barPositions[i + 25 + 8][0], this.indicatorPlotTop + middleGridStep,
                           (int) barPositions[i + 25 + 8][0], (int) nexty);
            }

            // y still holds the last row's difference, so the label shows MACD minus its average
            // at the final row.
            g.drawString("Divergence:   " + (-y), this.leftMargin + 255, this.indicatorPlotTop - 2);
        }
    }

    /**
     * Draws an RSI-style line from 14-row windows, summing each row's close minus open as gains or
     * losses.
     */
    private void drawRsi(Graphics g)
    {
        float up = 0.0f;
        float down = 0.0f;

        if (rows == null) return;

        // Making sure the data set is big enough for calculations.

        if (rows.length < 14) return;

        // Window i covers rows i to i+13 and lines up with row i+13: 20 rows give 7 windows.
        float[][] updowns = new float[rows.length - 13][2];

        // Calculate the up/down for each day.

        for (int i = 0; i < updowns.length; i++)
        {
            // 14-day up/downs.

            for (int k = i; k < (i + 14); k++)
            {
                float closePrice = new Float(rows[k][4]).floatValue();
                float openPrice = new Float(rows[k][3]).floatValue();

                // If the close is greater than the open, it's an up.

                float change = closePrice - openPrice;

                // A zero change falls into the down branch and adds nothing.
                if (change > 0.0f)
                {
                    up += change;
                }
                else
                {
                    down += (-1 * change);
                }
            }

            updowns[i][0] = up;
            updowns[i][1] = down;
            up = 0.0f;
            down = 0.0f;
        }

        int rsiHeight = indicatorBottom - indicatorPlotTop;
        // A quarter of the band height, rounded down to a whole number; the three labels sit at
        // one, two and three quarters.
        int rsiGridStep = (rsiHeight - rsiHeight % 4) / 4;

        g.setColor(lineColor);
        g.drawString("70", this.rightMargin + 5, this.indicatorPlotTop + rsiGridStep + 2);
        g.drawString("50", this.rightMargin + 5, this.indicatorPlotTop + rsiGridStep * 2 + 2);
        g.drawString("30", this.rightMargin + 5, this.indicatorPlotTop + rsiGridStep * 3 + 2);

        // Draw the RSI line.

        g.setColor(new Color(255, 0, 255));

        float rsi = 0.0f;
        float y = 0.0f;
        float lasty = 0.0f;

        if (updowns.length > 0)
        {
            // RSI = 100 - 100 / (1 + up / down): up 2 and down 1 give 100 - 100 / 3 = 66.67. A
            // window with no losses makes up / down infinite and gives 100.
            float firstRsi = 100.0f - (100.0f / (1.0f + (updowns[0][0] / updowns[0][1])));
            // Maps an RSI value to indicatorBottom - height * rsi / 100: 66.67 in an 80-pixel band
            // sits 53 pixels above the bottom, and 0 maps to the bottom edge.
            lasty = this.indicatorBottom - rsiHeight / (100.0f / firstRsi);

            for (int i = 1; i < updowns.length; i++)
            {
                rsi = 100.0f - (100.0f / (1.0f + (updowns[i][0] / updowns[i][1])));
                y = this.indicatorBottom - rsiHeight / (100.0f / rsi);

                // Joins the x of rows i+12 and i+13, matching each window's last row.
                g.drawLine((int) barPositions[i + 13 - 1][0], (int) lasty,
                           (int) barPositions[i + 13][0], (int) y);
                lasty = y;
            }

            // Shows the last value drawn. With exactly 14 rows there is one window, no segment is
            // drawn, and the label shows 0.0.
            g.drawString("RSI(" + "14" + ") :" + rsi, this.leftMargin + 5, this.indicatorPlotTop - 2);
        }
    }

    /**
     * Draws the title, date and price labels, then one OHLC bar per row, and records each bar's
     * pixel position in barPositions.
     */
    private void drawBars(Graphics g)
    {
        if (rows == null) return;

        g.setFont(new Font("Ms Sans Serif", Font.BOLD, 17));
        g.setColor(titleColor);
        // The x is half the plot width plus half an estimated symbol width, measured from the
        // panel's left edge rather than from plotLeft.
        g.drawString(symbol, (plotRight - plotLeft) / 2 + (symbol.length() * fontSize / 2), plotTop - 7);

        g.setColor(lineColor);
        g.setFont(new Font("Ms Sans Serif", Font.PLAIN, fontSize));
        g.drawString(startDate, leftMargin + 2, indicatorBottom + 12);
        g.drawString(endDate, rightMargin - 60, indicatorBottom + 12);

        // Five equal price steps: a range of 6 to 11 gives a step of 1 and labels 11, 10, 9, 8, 7,
        // 6.
        float priceDiff = (maxPrice - minPrice) / 5;
        // Recomputes the minimum from the step so the bottom label and the scale use the same
        // value as the top label minus five steps.
        minPrice = maxPrice - priceDiff * 5;

        g.drawString(priceFormat.format(maxPrice), plotRight + 5, plotTop + 10);
        g.drawString(priceFormat.format(((maxPrice - priceDiff))), plotRight + 5, plotTop + priceGridStep);
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 2))), plotRight + 5, plotTop + (priceGridStep << 1));
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 3))), plotRight + 5, plotTop + priceGridStep * 3);
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 4))), plotRight + 5, plotTop + (priceGridStep << 2));
        g.drawString(priceFormat.format(minPrice), plotRight + 5, plotBottom);

        // Draw the bars.

        g.setColor(barColor);

        float barWidth = 0.0f;

        try
        {
            // The division is done on ints before the result becomes a float, so 470 pixels and 40
            // rows give a spacing of 470 / 41 = 11. The first bar sits one spacing right of
            // plotLeft.
            barWidth = (plotRight - plotLeft) / ((rows.length + 1));
        }
        catch (Exception err)
        {
            ;
        }

        float x = plotLeft;
        float y = 0.0f;
        float lastClose = 0.0f;

        if (rows.length > 0)
        {
            g.setColor(Color.GREEN);

            for (int i = 0; i < rows.length; i++)
            {
                // Red when the close is below the previous row's close. The first row compares
                // with 0, so it is green for any positive close.
                if (lastClose > new Float(rows[i][4]).floatValue())
                {
                    g.setColor(Color.RED);
                }
                else g.setColor(Color.GREEN);

                // The top of the bar (high).
                y = maxPrice + -1 * new Float(rows[i][1]).floatValue();
                // Maps a price p to plotTop + (plotBottom - plotTop) * (max - p) / (max - min):
                // with plotTop 28, a 250-pixel plot and range 6 to 11, a high of 10.3 maps to 28 +
                // 50 * 0.7 = 63.
                float top = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;

                x += barWidth;

                // The bottom of the bar (low).
                y = maxPrice + -1 * new Float(rows[i][2]).floatValue();
                y = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;

                g.drawLine((int) x, (int) top, (int) x, (int) y);

                // These truncated values supply the x coordinates that the volume and indicator
                // drawers use for row i.
                barPositions[i][0] = (int) x;
                barPositions[i][1] = (int) top;
                barPositions[i][2] = (int) x;
                barPositions[i][3] = (int) y;

                // Draw the left of the bar.
                y = maxPrice + -1 * new Float(rows[i][3]).floatValue();
                y = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;
                // A 5-pixel tick to the left marks the open; the tick to the right marks the
                // close.
                g.drawLine((int) x - 5, (int) y, (int) x, (int) y);

                // Draw the right of the bar.
                y = maxPrice + -1 * new Float(rows[i][4]).floatValue();
                y = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;
                g.drawLine((int) x + 5, (int) y, (int) x, (int) y);

                lastClose = new Float(rows[i][4]).floatValue();
            }
        }
    }

    /**
     * Draws the same title, date and price labels as drawBars, then a candle per row: a high-low
     * wick plus a body between open and close.
     */
    private void drawCandles(Graphics g)
    {
        if (rows == null) return;

        g.setFont(new Font("Ms Sans Serif", Font.BOLD, 17));
        g.setColor(titleColor);
        g.drawString(symbol, (plotRight - plotLeft) / 2 + (symbol.length() * fontSize / 2), plotTop - 7);

        g.setColor(lineColor);
        g.setFont(new Font("Ms Sans Serif", Font.PLAIN, fontSize));
        g.drawString(startDate, leftMargin + 2, indicatorBottom + 12);
        g.drawString(endDate, rightMargin - 60, indicatorBottom + 12);

        float priceDiff = (maxPrice - minPrice) / 5;
        minPrice = maxPrice - priceDiff * 5;

        g.drawString(priceFormat.format(maxPrice), plotRight + 5, plotTop + 10);
        g.drawString(priceFormat.format(((maxPrice - priceDiff))), plotRight + 5, plotTop + priceGridStep);
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 2))), plotRight + 5, plotTop + (priceGridStep << 1));
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 3))), plotRight + 5, plotTop + priceGridStep * 3);
        g.drawString(priceFormat.format(((maxPrice - priceDiff * 4))), plotRight + 5, plotTop + (priceGridStep << 2));
        g.drawString(priceFormat.format(minPrice), plotRight + 5, plotBottom);

        // Draw the bars.

        g.setColor(barColor);

        float barWidth = 0.0f;

        try
        {
            barWidth = (plotRight - plotLeft) / ((rows.length + 1));
        }
        catch (Exception err)
        {
            ;
        }

        float x = plotLeft;
        float y = 0.0f;
        float lastClose = 0.0f;
        float close;
        float open;

        if (rows.length > 0)
        {
            g.setColor(Color.GREEN);

            for (int i = 0; i < rows.length; i++)
            {
                if (lastClose > new Float(rows[i][4]).floatValue())
                {
                    g.setColor(Color.RED);
                }
                else g.setColor(Color.GREEN);

                // The top of the candle (high).
                y = maxPrice + -1 * new Float(rows[i][1]).floatValue();
                float top = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;

                x += barWidth;

                // The bottom of the candle (low).
                y = maxPrice + -1 * new Float(rows[i][2]).floatValue();
                y = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * y) + plotTop;

                g.drawLine((int) x, (int) top, (int) x, (int) y);

                barPositions[i][0] = (int) x;
                barPositions[i][1] = (int) top;
                barPositions[i][2] = (int) x;
                barPositions[i][3] = (int) y;

                // The open price.
                open = maxPrice + -1 * new Float(rows[i][3]).floatValue();
                // Uses the same price-to-pixel mapping as the wick.
                open = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * open) + plotTop;

                // The close price.
                close = maxPrice + -1 * new Float(rows[i][4]).floatValue();
                close = (((float) (plotBottom - plotTop) / (maxPrice - minPrice)) * close) + plotTop;

                // Pixel y grows downward, so an open drawn below the close means the close price
                // is above the open.
                if (open > close)
                {
                    // The outline runs from the close down to the open, 6 pixels wide, in the red
                    // or green chosen from the previous close.
                    g.drawRect((int) x - 3, (int) close, 6, (int) open - (int) close);

                    // Rising candles get a white body inside the colored outline; the color is
                    // reset at the start of the next row.
                    if (new Float(rows[i][3]).floatValue() < new Float(rows[i][4]).floatValue())
                    {
                        g.setColor(Color.WHITE);
                    }

                    // The fill is inset by one pixel on each side so the outline stays visible
                    // around it.
                    g.fillRect((int) x - 2, (int) close + 1, 5, ((int) open - (int) close - 1));
                }
                else
                {
                    // Here the open is at or above the close on screen, so the body runs from the
                    // open down to the close.
                    g.drawRect((int) x - 3, (int) open, 6, (int) close - (int) open);

                    if (new Float(rows[i][3]).floatValue() < new Float(rows[i][4]).floatValue())
                    {
                        g.setColor(Color.WHITE);
                    }

                    g.fillRect((int) x - 2, (int) open + 1, 5, ((int) close - (int) open - 1));
                }

                lastClose = new Float(rows[i][4]).floatValue();
            }
        }
    }

    /**
     * Every paint recomputes the layout from the current size, so resizing rescales all bands. The
     * bands are prices from topMargin to height - 160, volume from there to height - 100, and the
     * indicator header and plot below that, down to height - 20.
     */
    @Override
    public void paint(Graphics g)
    {
        height = this.getHeight();
        width = this.getWidth();

        // Draw the background.

        g.setColor(backgroundColor);
        g.fill3DRect(0, 0, width, height, true);

        // Coordinates
        leftMargin = 70;
        topMargin = 25;
        rightMargin = width - 60;

        // For a height of 460: volumeTop 300, indicatorTop 360, indicatorPlotTop 380,
        // indicatorBottom 440.
        volumeTop = height - 160;

        indicatorRight = width - 60;
        indicatorTop = height - 100;
        indicatorPlotTop = indicatorTop + 20;
        indicatorBottom = height - 20;

        // Rounds the price area down to a multiple of 5, takes 5 pixels off, then divides by 5:
        // with topMargin 25 and volumeTop 300, (275 - 0 - 5) / 5 = 54.
        priceGridStep = (volumeTop - topMargin - ((volumeTop - topMargin) % 5) - 5) / 5;

        // Create boundaries for the prices.

        g.setColor(lineColor);
        g.drawLine(leftMargin, topMargin, rightMargin, topMargin);
        g.drawLine(leftMargin, topMargin, leftMargin, volumeTop);
        g.drawLine(rightMargin, topMargin, rightMargin, volumeTop);

        plotLeft = leftMargin;
        plotTop = topMargin + 3;
        plotRight = rightMargin;
        // plotTop 28 plus 5 steps of 54 gives a plotBottom of 298, just above volumeTop.
        plotBottom = plotTop + priceGridStep * 5;

        // Create grids for the prices.

        g.setColor(new Color(215, 215, 215));
        g.drawLine(plotLeft - 5, plotTop, plotRight, plotTop);
        g.drawLine(plotLeft - 5, plotTop + priceGridStep, plotRight, plotTop + priceGridStep);
        g.drawLine(plotLeft - 5, plotTop + (priceGridStep << 1), plotRight, plotTop + (priceGridStep << 1));
        g.drawLine(plotLeft - 5, plotTop + priceGridStep * 3, plotRight, plotTop + priceGridStep * 3);
        g.drawLine(plotLeft - 5, plotTop + (priceGridStep << 2), plotRight, plotTop + (priceGridStep << 2));
        g.drawLine(plotLeft - 5, plotBottom, plotRight, plotBottom);

        // The volume band height rounded down to a multiple of 3, then split in three: a 60-pixel
        // band gives a step of 20.
        volumeGridStep = (indicatorTop - volumeTop - ((indicatorTop - volumeTop) % 3)) / 3;

        // Create boundaries for the volume.

        g.setColor(lineColor);
        g.drawLine(leftMargin, volumeTop, rightMargin, volumeTop);
        g.drawLine(leftMargin, indicatorTop, indicatorRight, indicatorTop);
        g.drawLine(leftMargin, volumeTop, leftMargin, indicatorTop);
        g.drawLine(rightMargin, volumeTop, indicatorRight, indicatorTop);

        // Create grids for the volume.

        g.setColor(new Color(215, 215, 215));
        g.drawLine(leftMargin, volumeTop, rightMargin, volumeTop);
        g.drawLine(plotLeft - 5, plotTop, plotRight, plotTop);

        g.drawLine(leftMargin, volumeTop + volumeGridStep, rightMargin, volumeTop + volumeGridStep);
        g.drawLine(leftMargin, volumeTop + (volumeGridStep << 1), rightMargin, volumeTop + (volumeGridStep << 1));

        // Draw the prices and the volume.

        if (chartStyle == 1)
        {
            drawBars(g);
            drawVolume(g);
        }
        else if (chartStyle == 2)
        {
            drawCandles(g);
            drawVolume(g);
        }

        // Draw the indicator.

        if (indicator.equalsIgnoreCase("MACD"))
        {
            int indicatorHeight = indicatorBottom - indicatorPlotTop;
            indicatorHeight = indicatorHeight - indicatorHeight % 2;
            int indicatorGridStep = indicatorHeight / 2;

            g.setColor(lineColor);
            g.drawLine(leftMargin, indicatorTop + 1, rightMargin, indicatorTop + 1);
            g.drawLine(leftMargin, indicatorPlotTop + 1, rightMargin, indicatorPlotTop + 1);
            g.drawLine(leftMargin, indicatorBottom, indicatorRight, indicatorBottom);

            g.drawLine(leftMargin, indicatorTop, leftMargin, indicatorBottom);
            g.drawLine(rightMargin, indicatorTop, indicatorRight, indicatorBottom);

            g.drawLine(leftMargin, indicatorTop + 1, rightMargin, indicatorTop + 1);

            g.setColor(new Color(221, 221, 221));
            g.drawLine(leftMargin, indicatorPlotTop + indicatorGridStep, indicatorRight, indicatorPlotTop + indicatorGridStep);

            drawMacd(g);
        }
        else if (indicator.equalsIgnoreCase("RSI"))
        {
            int indicatorHeight = indicatorBottom - indicatorPlotTop;
            indicatorHeight = indicatorHeight - indicatorHeight % 4;
            int indicatorGridStep = indicatorHeight / 4;

            g.setColor(lineColor);
            g.drawLine(leftMargin, indicatorPlotTop + 1, rightMargin, indicatorPlotTop + 1);
            g.drawLine(leftMargin, indicatorTop + 1, rightMargin, indicatorTop + 1);
            g.drawLine(leftMargin, indicatorBottom, indicatorRight, indicatorBottom);

            g.drawLine(leftMargin, indicatorTop, leftMargin, indicatorBottom);
            g.drawLine(rightMargin, indicatorTop, indicatorRight, indicatorBottom);

            g.drawLine(leftMargin, indicatorPlotTop + 1, rightMargin, indicatorPlotTop + 1);

            g.setColor(new Color(255, 102, 102));
            g.drawLine(leftMargin, indicatorPlotTop + indicatorGridStep, indicatorRight, indicatorPlotTop + indicatorGridStep);

            g.setColor(new Color(221, 221, 221));
            g.drawLine(leftMargin, indicatorPlotTop + (indicatorGridStep << 1), indicatorRight, indicatorPlotTop + (indicatorGridStep << 1));

            g.setColor(new Color(102, 102, 255));
            g.drawLine(leftMargin, indicatorPlotTop + indicatorGridStep * 3, indicatorRight, indicatorPlotTop + indicatorGridStep * 3);

            drawRsi(g);
        }

        // Draw the Lines
        Enumeration drawnLines = lines.elements();

        while (drawnLines.hasMoreElements())
        {
            g.setColor(lineColor);

            Point[] nextLine = (Point[]) drawnLines.nextElement();
            g.drawLine((int) nextLine[0].getX(), (int) nextLine[0].getY(), (int) nextLine[1].getX(), (int) nextLine[1].getY());
        }

        // Draw the dragging line.

        if (dragStart != null && dragEnd != null)
        {
            g.setColor(lineColor);
            g.drawLine((int) dragStart.getX(), (int) dragStart.getY(), (int) dragEnd.getX(), (int) dragEnd.getY());
        }
    }

    /**
     * Opens a demo window with fixed colors and a sample data set.
     */
    public static void main(String[] args)
    {
        Vtrade.initialize();
        
        JFrame frame = new JFrame("Graph - History");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        GraphHistroy panel = new GraphHistroy(Color.WHITE, Color.BLACK, 12, Color.BLUE, Color.RED);

        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(600, 460);

        // The sample string lists the header fields, then six fields per day, in the order setData
        // reads them.
        panel.setData(TradeFrame.splitString("TELE|Feb 27, 08|May 25, 08|10.3|7.01|2008-02-27|10.3|10.1|10.2|10.2|1026500|2008-02-28|10.25|10.1|10.2|10.2|295000|2008-02-29|10.2|9.9|10.2|9.95|2332500|2008-03-03|10.05|9.85|9.95|10|1295500|2008-03-04|9.95|9.8|9.9|9.85|758500|2008-03-05|9.9|9.8|9.9|9.85|678000|2008-03-06|10.0|9.75|9.8|9.8|1839000|2008-03-07|10.0|9.75|9.9|9.95|1150000|2008-03-10|10.0|9.65|9.95|9.75|998500|2008-03-11|9.8|9.55|9.8|9.65|385500|2008-03-12|9.8|9.6|9.65|9.75|405000|2008-03-13|9.85|9.6|9.75|9.75|977000|2008-03-14|9.8|9.55|9.65|9.7|669000|2008-03-17|9.65|9.35|9.6|9.45|781000|2008-03-18|9.55|8.8|9.55|9.05|2131500|2008-03-19|9.2|8.95|9.2|9.15|727000|2008-03-20|9.15|9.0|9.15|9|546500|2008-03-24|9.2|8.6|9.15|8.65|1401000|2008-03-25|9.0|8.65|8.8|8.65|15000|2008-03-26|8.9|8.6|8.85|8.65|800000|2008-03-27|8.75|8.5|8.75|8.65|702000|2008-03-28|9.0|8.4|8.55|9|1078000|2008-03-31|9.0|8.65|8.8|9|498500|2008-04-01|9.0|8.85|9|8.9|244500|2008-04-02|9.25|8.85|8.85|9.05|1102000|2008-04-03|9.25|9.0|9.1|9.1|448500|2008-04-04|10.1|9.0|9|10.05|7983000|2008-04-07|10.2|9.65|10.05|9.65|782000|2008-04-08|9.65|9.3|9.55|9.45|690500|2008-04-09|9.7|9.2|9.55|9.3|748000|2008-04-10|9.3|9.0|9.3|9.1|472000|2008-04-11|9.25|9.05|9.05|9.1|205500|2008-04-14|9.1|8.8|9.1|9|221500|2008-04-15|9.05|8.9|9|9|230500|2008-04-16|9.3|8.95|9|9.3|622500|2008-04-17|9.5|9.25|9.4|9.3|408500|2008-04-18|9.3|9.05|9.2|9.1|325500|2008-04-21|9.4|9.1|9.2|9.15|692500|2008-04-22|9.25|8.95|9.2|9|339000|2008-04-23|9.05|8.75|9|9.05|724000|2008-04-24|9.0|8.8|8.9|8.8|301000|2008-04-25|9.1|8.8|8.85|9|257000|2008-04-28|9.2|8.85|8.9|9.2|462500|2008-04-29|9.15|8.95|9.05|9.15|561500|2008-04-30|9.06|8.81|9.02|8.81|440000|2008-05-02|8.8|8.37|8.8|8.45|740500|2008-05-05|8.55|7.55|8.45|7.7|746000|2008-05-06|8.08|7.25|7.75|7.5|432000|2008-05-07|8.5|7.01|7.65|8.5|2584500|2008-05-08|9.05|8.2|9|8.43|1049000|2008-05-09|8.69|7.75|8.69|8.05|850000|2008-05-12|8.39|7.8|8.05|8|361000|2008-05-13|9.0|8.28|8.28|9|2118000|2008-05-14|9.7|9.0|9.1|9.35|3029000|2008-05-15|9.55|9.2|9.4|9.34|778000|2008-05-16|9.2|8.7|9.05|8.8|363000|2008-05-19|9.35|8.71|8.94|8.9|997000|2008-05-20|9.05|8.6|8.71|8.9|759000|2008-05-21|9.05|8.8|9|8.96|569500|2008-05-22|9.17|8.25|9.06|8.31|1530000|2008-05-23|8.11|7.31|8.11|7.31|1529000|2008-05-25|7.65|7.2|7.31|7.5|986500|", "|"));
        // Shown once its data is set, so the event thread never paints a half-filled data set.
        frame.setVisible(true);
    }
}

/** Trend lines: a press starts a line, the release adds it to the panel's lines. */
class GraphHistroyMouseListener extends java.awt.event.MouseAdapter
{
    private final GraphHistroy adaptee;

    GraphHistroyMouseListener(GraphHistroy adaptee)
    {
        this.adaptee = adaptee;
    }

    /**
     * Starts a new line and clears any old end point, so a click without a drag adds nothing.
     */
    public void mousePressed(java.awt.event.MouseEvent e)
    {
        adaptee.dragStart = e.getPoint();
        adaptee.dragEnd = null;
    }

    public void mouseReleased(java.awt.event.MouseEvent e)
    {
        if (adaptee.dragStart != null && adaptee.dragEnd != null)
        {
            // Uses the current size as the key, so each stored line gets the next unused integer.
            adaptee.lines.put(new Integer(adaptee.lines.size()), new Point[] {adaptee.dragStart, adaptee.dragEnd});
        }
        adaptee.dragStart = null;
        adaptee.dragEnd = null;
        // Repaints to remove the preview and show the stored line.
        adaptee.repaint();
    }
}

/** Dragging moves the end of the line being drawn. */
class GraphHistroyMouseMotionListener extends java.awt.event.MouseMotionAdapter
{
    private final GraphHistroy adaptee;

    GraphHistroyMouseMotionListener(GraphHistroy adaptee)
    {
        this.adaptee = adaptee;
    }

    /**
     * Ignores drags without a recorded press; each drag moves the preview's end point and repaints
     * it.
     */
    public void mouseDragged(java.awt.event.MouseEvent e)
    {
        if (adaptee.dragStart != null)
        {
            adaptee.dragEnd = e.getPoint();
            adaptee.repaint();
        }
    }
}
