/*
 * Mutable holder of an asset's display and numeric values, with no logic; distribution nests
 * entries of the same shape.
 */
package com.bradelor.android.datasource;

import android.text.Spannable;

import java.util.List;

public class AssetsData {
    public int color;
    public int colorResId;
    public double percentValue = 0;
    public Spannable convertedVolumeText;
    public String percentText;
    public String symbolCode;
    public Double convertedVolumeValue = 0.0;
    public double volumeValue=0;
    public String volumeText;
    public int type ;
    public List<AssetsData>  distribution;
}
