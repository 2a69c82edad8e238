/*
 * A minimal launcher app: init reports two progress steps around filling itself with one centred
 * label that greets the Who parameter. Its splash is a blank 300 by 120 image and its title is
 * fixed.
 */
import jaltatia.launch.LApplet;
import jaltatia.launch.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Example app for the launcher: greets the parameter "Who".
 */
public class HelloApp extends LApplet
{
	public void init(Map parameters, Component parent, ProgressListener progressListener) throws Exception
	{
		progressListener.progressMade("Starting", 50);
		setLayout(new BorderLayout());
		// When the map has no Who entry, get returns null and the label reads "Hello, null".
		add(new JLabel("Hello, " + parameters.get("Who"), JLabel.CENTER), BorderLayout.CENTER);
		progressListener.progressMade("Ready", 100);
	}

	public Image getSplashImage()
	{
		return new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
	}

	public String getTitle()
	{
		return "Hello";
	}
}
