/*
 * Stand-in for com.sun.image.codec.jpeg, gone from the JDK: the quality a JPEG
 * is written with (0.0 to 1.0).
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	float quality = 0.75f;

	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
