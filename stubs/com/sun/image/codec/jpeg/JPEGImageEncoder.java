/*
 * Stand-in for com.sun.image.codec.jpeg, gone from the JDK: writes an image as
 * JPEG through javax.imageio, with the quality given.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
	private final OutputStream out;

	JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	/**
	 * The image is ignored here and the quality always starts at 0.75, whereas the JDK's encoder
	 * derived these parameters from the image.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage img)
	{
		return new JPEGEncodeParam();
	}

	public void encode(BufferedImage img, JPEGEncodeParam param) throws java.io.IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = writer.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(param.quality);
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), p);
		}
		finally
		{
			writer.dispose();
		}
	}
}
