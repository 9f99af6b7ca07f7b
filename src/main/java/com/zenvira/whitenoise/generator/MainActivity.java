/*
 * Adds to GeneratorMainActivity only by installing a NoiseGeneratorFragment as its core fragment
 * after the base onCreate.
 */
package com.zenvira.whitenoise.generator;

import android.os.Bundle;

public class MainActivity extends GeneratorMainActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCoreFragment(NoiseGeneratorFragment.newInstance(true, false));
    }
}
