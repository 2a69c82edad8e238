/*
 * Checks that a Splash starts with its caption as the status text, keeps that text field on its
 * content pane, and shows the progress value and label on its bar.
 */
package jaltatia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SplashTest
{
	@Test
	public void showsCaptionStatusAndProgress()
	{
		Splash splash = new Splash(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "app-1");
		assertEquals("app-1", splash.getStatusTextField().getText());
		assertSame(splash.getContentPane(), splash.getStatusTextField().getParent());
		splash.setStatusText("loading");
		assertEquals("loading", splash.getStatusTextField().getText());
		splash.progressMade("classes", 40);
		assertEquals(40, splash.getProgressBar().getValue());
		assertEquals("classes", splash.getProgressBar().getString());
		// Disposes the window so it does not outlive the test.
		splash.dispose();
	}
}
