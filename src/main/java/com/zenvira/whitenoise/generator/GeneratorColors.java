/*
 * Maps a noise-colour gain to a localized label and supplies the fixed opaque palette for the
 * generator. The named base colours come first, then aliases for noise stops, brainwave bands and
 * noise colour names, each of which returns one of those base colours.
 */
package com.zenvira.whitenoise.generator;

import android.content.res.Resources;
import android.graphics.Color;

import com.zenvira.whitenoise.library.AppResources;

// Generator color palette and noise color labels.
// Each color is an opaque ARGB int.
public class GeneratorColors
{
    // Label for a noise color value, truncated to one decimal place.
    public static String getColorLabel(Resources res, float gain){
        // A null Resources gives an empty label instead of a lookup.
        if(res==null){
            return "";
        }
        // The cast truncates toward zero to tenths: 2.97 gives 29, so 2.9 (white-blue), and -5.99
        // gives -59, so -5.9 (brown-pink, not brown).
        int tenths = (int)(gain*10);
        float frac = tenths/10.0f;

        // Whole stops at -6, -3, 0, 3 and 6 get the pure name, and values strictly between two
        // stops get the blended name; anything below -6 or above 6 falls through to an empty
        // string.
        if(frac==-6.0f){
            return res.getString(AppResources.StringRes.generator_brown);
        }else if(frac>-6.0f && frac<-3.0f){
            return res.getString(AppResources.StringRes.generator_brown_pink);
        }else if(frac==-3.0f){
            return res.getString(AppResources.StringRes.generator_pink);
        }else if(frac>-3.0f && frac<0.0f){
            return res.getString(AppResources.StringRes.generator_pink_white);
        }else if(frac==0.0f){
            return res.getString(AppResources.StringRes.generator_white);
        }else if(frac>0.0f && frac<3.0f){
            return res.getString(AppResources.StringRes.generator_white_blue);
        }else if(frac==3.0f){
            return res.getString(AppResources.StringRes.generator_blue);
        }else if(frac>3.0f && frac<6.0f){
            return res.getString(AppResources.StringRes.generator_blue_violet);
        }else if(frac==6.0f){
            return res.getString(AppResources.StringRes.generator_violet);
        }
        return "";
    }

    /**
     * Bright base colours, all built through rgb, so alpha is always 255.
     */
    public static int red(){       return rgb(  255,   0,   0); }
    public static int orange(){    return rgb(  255, 128,   0); }
    public static int yellow(){    return rgb(  255, 255,   0); }
    public static int green(){     return rgb(    0, 255,   0); }
    public static int skyBlue(){   return rgb(    0, 128, 255); }
    public static int indigo(){    return rgb(  128,   0, 255); }
    public static int coral(){     return rgb(  255,  80,   7); }
    public static int pink(){      return rgb(  255, 110, 207); }
    public static int white(){     return rgb(  255, 255, 255); }

    /**
     * Darker variants, each used by exactly one band colour below.
     */
    public static int darkRed(){   return rgb(  158,   0,   0); }
    public static int brown(){     return rgb(  143,  70,  19); }
    public static int olive(){     return rgb(  144, 110,   0); }
    public static int darkGreen(){ return rgb(   14,  98,   0); }
    public static int navy(){      return rgb(    0,  63, 121); }
    public static int darkMagenta(){ return rgb(110,   0, 110); }

    // Noise colour stops (-6, -3 and 0 dB per octave); +3 and +6 use betaUi and gammaUi.
    public static int gainLowest(){ return coral(); }
    public static int gainLow(){    return pink(); }
    public static int gainZero(){   return white(); }

    // Brainwave bands in ascending order: bright colours for the UI, dark ones for sound art.
    public static int deltaUi(){    return red(); }
    public static int thetaUi(){    return orange(); }
    public static int muUi(){       return yellow(); }
    public static int alphaUi(){    return green(); }
    public static int betaUi(){     return skyBlue(); }
    public static int gammaUi(){    return indigo(); }

    public static int deltaColor(){ return darkRed(); }
    public static int thetaColor(){ return brown(); }
    public static int muColor(){    return olive(); }
    public static int alphaColor(){ return darkGreen(); }
    public static int betaColor(){  return navy(); }
    public static int gammaColor(){ return darkMagenta(); }

    // Noise colour names, matching the colour slider's stops.
    public static int getBrownColor(){  return gainLowest(); }
    public static int getPinkColor(){   return gainLow(); }
    public static int getWhiteColor(){  return gainZero(); }
    public static int getBlueColor(){   return betaUi(); }
    public static int getVioletColor(){ return gammaUi(); }

    /**
     * Components are expected in 0..255.
     */
    public static int rgb(int r,int g,int b){ return Color.argb(255, r, g, b); }
    /**
     * The inverse of rgb without alpha: rgb(255, 128, 0) gives {255, 128, 0}.
     */
    public static int[] toRgbComponents(int c){ return new int[]{ Color.red(c), Color.green(c), Color.blue(c) }; }
}
