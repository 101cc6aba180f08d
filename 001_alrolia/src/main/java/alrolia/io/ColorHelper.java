package alrolia.io;

import java.awt.Color;
import java.text.DecimalFormat;

import alrolia.DTriple;
import alrolia.DTuple;

/**
 * Simple helper class that provides methods for converting colors.
 */
public class ColorHelper
{
    /**
     * Return 6 hex-character String due to HTML color code.
     * E.g. GREEN = new Color(0, 255, 0); -> #00ff00
     *
     * @return String of color the format #deadbe
     */
    static String RGBToHexString(Color color)
    {
        String red   = Integer.toHexString(color.getRed());
        String green = Integer.toHexString(color.getGreen());
        String blue  = Integer.toHexString(color.getBlue());

        // toHexString gives a single digit for 0 to 15. Padding keeps every channel at two digits,
        // so Color(10, 255, 0) becomes "#0aff00".
        if (red.length() == 1)      red   = "0"+red;
        if (green.length() == 1)    green = "0"+green;
        if (blue.length() == 1)     blue  = "0"+blue;

        return "#"+red+green+blue;
    }

    /**
     * Return 6 hex-character String due to HTML color code,
     * based on rgb values from 0 to 1.
     *
     * @return String of color the format #deadbe
     */
    static String RGBToHexString(DTuple color)
    {
        // Expects channels from 0 to 1. The cast truncates, so 0.5 gives 127.5 and then 127
        // ("7f"). Values outside 0 to 1 do not give two hex digits.
        String red   = Integer.toHexString((int) (color.get(0)*255));
        String green = Integer.toHexString((int) (color.get(1)*255));
        String blue  = Integer.toHexString((int) (color.get(2)*255));

        if (red.length() == 1)      red   = "0"+red;
        if (green.length() == 1)    green = "0"+green;
        if (blue.length() == 1)     blue  = "0"+blue;

        return "#"+red+green+blue;
    }

    /**
     * Returns HTML color code rgb(r,g,b) with values
     * for red, green and blue from 0 to 255.
     * E.g. GREEN = new Color(0, 255, 0); -> rgb(0,255,0)
     */
    static String RGB(Color color)
    {
        int red   = color.getRed();
        int green = color.getGreen();
        int blue  = color.getBlue();

        return "rgb("+red+","+green+","+blue+")";
    }

    /**
     * Returns HTML color code rgb(r,g,b) with values
     * for red, green and blue from 0 to 255, formatted with the given format.
     * E.g. GREEN = new DTuple(0, 1, 0); -> rgb(0,255,0)
     */
    static String RGB(DTuple color, DecimalFormat df)
    {
        // Values are not rounded here; df alone decides how they print. For example, 0.5 gives
        // 127.5.
        double red   = color.get(0)*255;
        double green = color.get(1)*255;
        double blue  = color.get(2)*255;

        return "rgb("+df.format(red)+","+df.format(green)+","+df.format(blue)+")";
    }

    /**
     * Returns a 3-element DTuple with values from 0 to 1
     * for red, green and blue.
     * E.g. GREEN = new Color(0, 255, 0); -> DTuple(0, 1, 0)
     *
     * @param dummyBoolean unused, only distinguishes this overload from RGB(Color)
     */
    static DTuple RGB(Color color, boolean dummyBoolean)
    {
        // Inverse of the scaling by 255: 255 maps to 1.0 and 128 to about 0.502.
        double red   = color.getRed() / 255.0;
        double green = color.getGreen() / 255.0;
        double blue  = color.getBlue() / 255.0;

        return new DTriple(red, green, blue);
    }

    /**
     * Get the color from red, green and blue.
     *
     * @param red   0-255
     * @param green 0-255
     * @param blue  0-255
     */
    static Color get_color(int red, int green, int blue)
    {
        // java.awt.Color throws IllegalArgumentException for any channel outside 0 to 255.
        return new Color(red, green, blue);
    }

    /**
     * Converts a String of the form red,green,blue to a
     * {@link java.awt.Color} object.
     *
     * @param str       String of the form red,green,blue
     * @return Color
     */
    static Color StringToColor(String str)
    {
        String[] rgb = null;
        // Needs at least three comma-separated integers. Integer.parseInt throws
        // NumberFormatException on anything else.
        rgb = stringHelper.get_parameters(str, ",");
        return ColorHelper.get_color(Integer.parseInt(rgb[0]),  Integer.parseInt(rgb[1]),  Integer.parseInt(rgb[2]));
    }

    /**
     * Converts a String of the form red,green,blue to a
     * {@link alrolia.DTuple} object with red, green and blue
     * values between 0 and 1.
     *
     * @param str       String of the form red,green,blue
     * @return DTuple
     */
    static DTuple StringToDTuple(String str)
    {
        String[] rgb = null;
        rgb = stringHelper.get_parameters(str, ",");
        // "0,128,255" becomes (0, about 0.502, 1.0). Unlike StringToColor, nothing checks the
        // range here.
        DTuple tmp = new DTuple(3);
        tmp.set(0, Double.parseDouble(rgb[0])/255.0);
        tmp.set(1, Double.parseDouble(rgb[1])/255.0);
        tmp.set(2, Double.parseDouble(rgb[2])/255.0);
        return tmp;
    }
}
